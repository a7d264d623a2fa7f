/*
 * Callback with one method, onTimeBorderExceeded, which takes no arguments.
 */
package ru.sollenix.gymapplib.utils.timer;

public interface TimeBorderExceededListener {

    void onTimeBorderExceeded();
}
