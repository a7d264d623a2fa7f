package ru.sollenix.gymapplib.utils.timer;

import android.widget.Chronometer;

/** A chronometer whose running, paused or stopped state outlives the screen. */
public interface IChronometerPersist {

    /** Puts the chronometer back to its stored state. */
    void resumeState();

    /** Adds a listener told on every tick. */
    void addOnClickListener(Chronometer.OnChronometerTickListener listener);

    void removeTickListener(Chronometer.OnChronometerTickListener listener);

    void clearListenerList();

    boolean isRunning();

    /** Start of the counted time, in SystemClock.elapsedRealtime() terms. */
    long getBase();

    void setBase(long base);

    boolean isCountDown();

    void setCountDown(boolean countDown);

    /** A count-down that has reached its end and has to start again from the full time. */
    boolean isNeedRestart();

    /** Starts from zero, or goes on after a pause. */
    void startChronometer();

    void pauseChronometer();

    /** Stops and resets to zero. */
    void stopChronometer();
}
