/*
 * Wraps a ChronometerPersist that keeps the run state, and a Timer view whose text it writes
 * itself through showTime on every tick and after every change. Elapsed time comes from the view's
 * base while running and from pausedElapsed while paused, and is zero otherwise. In count-down
 * mode, showTime subtracts it from the stored rest time and stops at zero. Changes of mode and of
 * rest time reset TimerUtil's rest timer only while this one is not running.
 */
package ru.sollenix.gymapplib.utils.timer;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Chronometer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import library.minimize.com.chronometerpersist.ChronometerPersist;
import ru.sollenix.gymapplib.utils.timer.settings.SettingType;
import ru.sollenix.gymapplib.utils.timer.settings.SettingsObserver;

/**
 * A Timer view whose state ChronometerPersist keeps. It shows the time counted so far, or in
 * count-down mode the time left of the stored rest time (TimerUtil.getStoredTime), as "mm:ss" or,
 * with hourFormat, "hh:mm:ss". It also passes each tick to its listeners.
 */
public class TimerPersist implements IChronometerPersist, SettingsObserver {

    private final SharedPreferences preferences;
    private final ChronometerPersist chronometerPersist;
    private final Timer timer;
    private final boolean hourFormat;
    private final Chronometer.OnChronometerTickListener onTickListener;
    /**
     * Duplicates are allowed: a listener added twice is called twice per tick, and one
     * removeTickListener drops one entry.
     */
    private final List<Chronometer.OnChronometerTickListener> listeners = new ArrayList<>();
    private boolean countDown;
    /** Time counted before the pause, while paused. */
    private long pausedElapsed;

    private TimerPersist(Builder builder) {
        preferences = builder.preferences;
        chronometerPersist = builder.chronometerPersist;
        timer = builder.timer;
        countDown = builder.countDown;
        hourFormat = builder.hourFormat;
        onTickListener = builder.onTickListener;
        // Replaces any tick listener already on the view. The order on each tick is the text, then
        // the Builder's listener, then the added listeners.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                showTime();
                if (onTickListener != null) {
                    onTickListener.onChronometerTick(chronometer);
                }
                // Iterating a copy lets listeners add or remove listeners during a tick without a
                // ConcurrentModificationException.
                for (Chronometer.OnChronometerTickListener listener : new ArrayList<>(listeners)) {
                    // a listener may have been removed by one called before it
                    if (listeners.contains(listener)) {
                        listener.onChronometerTick(chronometer);
                    }
                }
            }
        });
        // Writes the text at once instead of waiting for the first tick.
        showTime();
    }

    @Override
    public void resumeState() {
        chronometerPersist.resumeState();
        // Used only if the restored state is paused: with base 10000 and elapsedRealtime 70000, it
        // is 60000 ms, shown as "01:00".
        pausedElapsed = SystemClock.elapsedRealtime() - timer.getBase();
        showTime();
    }

    @Override
    public void addOnClickListener(Chronometer.OnChronometerTickListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeTickListener(Chronometer.OnChronometerTickListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListenerList() {
        listeners.clear();
    }

    @Override
    public boolean isRunning() {
        return chronometerPersist.isRunning();
    }

    @Override
    public long getBase() {
        return timer.getBase();
    }

    @Override
    public void setBase(long base) {
        if (isRunning()) {
            // While running, the new base goes through ChronometerPersist so its stored state
            // matches. Otherwise only the view's base changes.
            chronometerPersist.startChronometer(base);
        } else {
            timer.setBase(base);
        }
        showTime();
    }

    @Override
    public boolean isCountDown() {
        return countDown;
    }

    @Override
    public void setCountDown(boolean countDown) {
        // The rest timer is reset only when the mode really changes and this timer is stopped or
        // paused.
        if (countDown != this.countDown && !isRunning()) {
            TimerUtil.reset(); // the service takes the new mode from its full rest time
        }
        this.countDown = countDown;
        showTime();
    }

    @Override
    public boolean isNeedRestart() {
        // With a 90000 ms rest time and 95000 ms elapsed, this is true; counting up never needs a
        // restart.
        return countDown && getElapsed() >= TimerUtil.getStoredTime(preferences);
    }

    @Override
    public void startChronometer() {
        chronometerPersist.startChronometer();
        showTime();
    }

    @Override
    public void pauseChronometer() {
        // Taken before pausing, because getElapsed reads the running base only while isRunning is
        // true.
        pausedElapsed = getElapsed();
        chronometerPersist.pauseChronometer();
        showTime();
    }

    @Override
    public void stopChronometer() {
        chronometerPersist.stopChronometer();
        showTime();
    }

    /** The rest time was changed in the settings: show the new one; a stopped rest timer counts it. */
    @Override
    public void onSettingUpdate(long value, SettingType type) {
        if (type == SettingType.TIMER_TIME) {
            if (!isRunning()) {
                TimerUtil.reset();
            }
            showTime();
        }
    }

    private long getElapsed() {
        if (isRunning()) {
            return SystemClock.elapsedRealtime() - timer.getBase();
        }
        // Neither running nor paused counts as zero, so a count-down then shows the full rest
        // time.
        return chronometerPersist.isPaused() ? pausedElapsed : 0;
    }

    private void showTime() {
        long millis = getElapsed();
        if (countDown) {
            // Rest 90000 ms with 30500 ms elapsed leaves 59500 ms, shown as "00:59"; with 100000
            // ms elapsed it shows "00:00".
            millis = Math.max(0, TimerUtil.getStoredTime(preferences) - millis);
        }
        long seconds = millis / 1000;
        if (hourFormat) {
            // 3725 s gives "01:02:05". Without hourFormat, minutes do not wrap, so the same time
            // gives "62:05".
            timer.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        } else {
            timer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    /**
     * Only preferences are required by the constructor. Flags default to false and the tick
     * listener to null, but a Timer must be set, as TimerPersist calls methods on it while being
     * built.
     */
    public static class Builder {
        private final SharedPreferences preferences;
        private ChronometerPersist chronometerPersist;
        private Timer timer;
        private boolean countDown;
        private boolean hourFormat;
        private Chronometer.OnChronometerTickListener onTickListener;

        public Builder(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public Builder chronometerPersist(ChronometerPersist chronometerPersist) {
            this.chronometerPersist = chronometerPersist;
            return this;
        }

        public Builder timer(Timer timer) {
            this.timer = timer;
            return this;
        }

        public Builder countDown(boolean countDown) {
            this.countDown = countDown;
            return this;
        }

        public Builder hourFormat(boolean hourFormat) {
            this.hourFormat = hourFormat;
            return this;
        }

        public Builder onTickListener(Chronometer.OnChronometerTickListener onTickListener) {
            this.onTickListener = onTickListener;
            return this;
        }

        public IChronometerPersist build() {
            return new TimerPersist(this);
        }
    }
}
