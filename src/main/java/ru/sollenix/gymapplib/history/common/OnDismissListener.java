/*
 * Declares a single no-argument callback, onDismiss, for dismissal notifications.
 */
package ru.sollenix.gymapplib.history.common;

public interface OnDismissListener {
    void onDismiss();
}
