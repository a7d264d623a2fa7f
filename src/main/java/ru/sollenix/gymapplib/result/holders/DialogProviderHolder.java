/*
 * Lets a holder take the current and latest string lists and rebind its list view.
 */
package ru.sollenix.gymapplib.result.holders;

import java.util.ArrayList;

public interface DialogProviderHolder {

    void setAdapterToRecyclerView(ArrayList<String> data, ArrayList<String> latestData);
}
