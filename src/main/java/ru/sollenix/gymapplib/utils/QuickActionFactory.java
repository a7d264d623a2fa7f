package ru.sollenix.gymapplib.utils;

import android.content.Context;

import net.londatiga.android.QuickAction;

/** Makes the popup action menus of the lists; the caller adds the items and the listener. */
public class QuickActionFactory {

    public static QuickAction getInstance(Context context) {
        return new QuickAction(context);
    }
}
