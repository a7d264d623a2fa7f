/*
 * Operations a timer controller offers: bind with a ready callback, then start, stop, reset and
 * unbind.
 */
package ru.sollenix.gymapplib.result.holders;

import ru.sollenix.gymapplib.result.utils.timer.TimerController;

public interface TimerHolder {
    void initializeTimer(TimerController.TimerReadyCallback callback);

    void stopExerciseTimer();

    void resetExerciseTimer();

    void startExerciseTimer();

    void unBind();
}
