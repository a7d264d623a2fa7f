// Stand-in for library.minimize.com.chronometerpersist.ChronometerPersist (ChronometerPersist):
// drives a Chronometer (start / pause / stop) and keeps its state in SharedPreferences, so that
// resumeState() puts a new Chronometer (e.g. after the activity is rebuilt or the app restarted) back
// to the same running time, paused time or stopped state. Works for count-down chronometers too.
// Each chronometer keeps its own keys, named after its view id.
package library.minimize.com.chronometerpersist;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Chronometer;

public class ChronometerPersist {
    private static final int STOPPED = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;

    private final Chronometer chronometer;
    private final SharedPreferences preferences;
    private final String keyState;
    private final String keyBase;
    private final String keyPaused;

    private ChronometerPersist(Chronometer chronometer, SharedPreferences preferences) {
        this.chronometer = chronometer;
        this.preferences = preferences;
        String prefix = "chronometer_persist_" + chronometer.getId() + "_";
        keyState = prefix + "state";
        keyBase = prefix + "base_wall_time";
        keyPaused = prefix + "paused_elapsed";
    }

    public static ChronometerPersist getInstance(Chronometer chronometer, SharedPreferences preferences) {
        return new ChronometerPersist(chronometer, preferences);
    }

    /** Starts counting from zero, or goes on from the paused time. */
    public void startChronometer() {
        long base = SystemClock.elapsedRealtime();
        if (getState() == PAUSED) {
            base -= preferences.getLong(keyPaused, 0);
        }
        startChronometer(base);
    }

    /** Starts counting from the given base (a SystemClock.elapsedRealtime() time, as in Chronometer). */
    public void startChronometer(long base) {
        chronometer.setBase(base);
        chronometer.start();
        preferences.edit()
                .putInt(keyState, RUNNING)
                .putLong(keyBase, System.currentTimeMillis() + base - SystemClock.elapsedRealtime())
                .apply();
    }

    public void pauseChronometer() {
        chronometer.stop();
        preferences.edit()
                .putInt(keyState, PAUSED)
                .putLong(keyPaused, SystemClock.elapsedRealtime() - chronometer.getBase())
                .apply();
    }

    public void stopChronometer() {
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
        preferences.edit().putInt(keyState, STOPPED).remove(keyBase).remove(keyPaused).apply();
    }

    /** Puts the chronometer back to the stored state. */
    public void resumeState() {
        long now = SystemClock.elapsedRealtime();
        switch (getState()) {
            case RUNNING:
                chronometer.setBase(now + preferences.getLong(keyBase, System.currentTimeMillis())
                        - System.currentTimeMillis());
                chronometer.start();
                break;
            case PAUSED:
                chronometer.setBase(now - preferences.getLong(keyPaused, 0));
                chronometer.stop();
                break;
            default:
                chronometer.setBase(now);
                chronometer.stop();
                break;
        }
    }

    public boolean isRunning() {
        return getState() == RUNNING;
    }

    public boolean isPaused() {
        return getState() == PAUSED;
    }

    private int getState() {
        return preferences.getInt(keyState, STOPPED);
    }
}
