package ru.sollenix.gymapplib.utils.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/** Chronometer view of the workout screen; TimerPersist drives it and writes its text. */
public class Timer extends Chronometer {

    public Timer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
