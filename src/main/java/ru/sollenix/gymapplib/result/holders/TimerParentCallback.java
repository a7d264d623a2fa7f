/*
 * Callback that tells a parent its timer has started.
 */
package ru.sollenix.gymapplib.result.holders;

public interface TimerParentCallback {
    void onParentTimerStarted();
}
