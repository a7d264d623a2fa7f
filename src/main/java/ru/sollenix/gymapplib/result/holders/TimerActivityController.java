/*
 * Activity-side hooks that finish the workout and start the timer.
 */
package ru.sollenix.gymapplib.result.holders;

public interface TimerActivityController {

    void finishWorkout();

    void startTimer();
}
