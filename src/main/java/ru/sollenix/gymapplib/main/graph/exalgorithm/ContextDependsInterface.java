/*
 * Lets an object be handed an Android Context after it is built.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm;

import android.content.Context;

public interface ContextDependsInterface {

    public void setContext(Context context);
    public Context getContext();

}
