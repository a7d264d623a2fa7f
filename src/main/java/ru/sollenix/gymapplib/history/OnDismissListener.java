/*
 * Callback with one notification method, onDismiss, which takes no arguments.
 */
package ru.sollenix.gymapplib.history;

public interface OnDismissListener {
    public abstract void onDismiss();
}
