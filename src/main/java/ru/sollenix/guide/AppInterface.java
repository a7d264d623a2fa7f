/*
 * Contract for a host that hands out its search view as a plain View.
 */
package ru.sollenix.guide;

import android.view.View;

public interface AppInterface {
    View getMySearchView();
}
