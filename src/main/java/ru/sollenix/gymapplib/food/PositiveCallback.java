/*
 * Argument-free callback that runs after a positive dialog action.
 */
package ru.sollenix.gymapplib.food;

public interface PositiveCallback {
    public void onPositiveClick();
}
