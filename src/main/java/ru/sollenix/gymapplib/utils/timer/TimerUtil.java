package ru.sollenix.gymapplib.utils.timer;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.interfaces.controllers.IToolbarController;
import ru.sollenix.gymapplib.service.TimerService;

/**
 * Settings of the workout timers, and the rest timer of TimerService, which sets an alarm for the
 * end of the rest countdown (TimerAlarmBroadcastReceiver) so it is signalled in the background too.
 */
public class TimerUtil {

    /** Stored when no rest time is set: minute 5, second 0 (as in TimerService). */
    private static final long DEFAULT_TIMER_TIME = 1415808300315L;
    private static final String DEFAULT_TIME_BORDER = String.valueOf(TimeUnit.HOURS.toMillis(3));

    private static ServiceConnection connection;
    private static TimerService.ServiceBinder timerService;
    private static boolean started;

    /** True when the rest timer counts up (stopwatch), false when it counts the rest time down. */
    public static boolean isUseStopwatch() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .getBoolean("use_stopwatch", true);
    }

    /** Rest time in milliseconds; "set_timer_time" keeps it as the minute and second of a date. */
    public static Long getStoredTime(SharedPreferences preferences) {
        long time = preferences.getLong("set_timer_time", 0);
        Calendar c = Calendar.getInstance();
        if (time <= 0) {
            time = DEFAULT_TIMER_TIME;
            c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        c.setTimeInMillis(time);
        return TimeUnit.MINUTES.toMillis(c.get(Calendar.MINUTE)) + TimeUnit.SECONDS.toMillis(c.get(Calendar.SECOND));
    }

    /** Time after the last set at which an unfinished workout is closed ("workout_expiring"). */
    public static Long getTimeBorder(SharedPreferences preferences) {
        return Long.valueOf(preferences.getString("workout_expiring", DEFAULT_TIME_BORDER));
    }

    /** The latest set of the open workouts, or null. */
    public static TrainingExSet getLastTrainingExSet() {
        DBHelper dbh = DBHelper.getInstance(AndroidApplication.getAppContext());
        TrainingExSet last = null;
        for (Training training : dbh.READ.getOpenTrainingList()) {
            TrainingExSet set = dbh.READ.getLastTrainingSetTraining(training.getId());
            if (set != null && (last == null || set.getCreateTime() > last.getCreateTime())) {
                last = set;
            }
        }
        return last;
    }

    /** Binds TimerService; a service without a saved rest timer starts from the full rest time. */
    public static void initializeTimer() {
        if (connection != null) {
            return;
        }
        final boolean haveState = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .contains(TimerService.TimerBehaviour.PREFERENCE_TIME);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                timerService = (TimerService.ServiceBinder) service;
                if (!haveState) {
                    timerService.resetExerciseTimer();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                timerService = null;
                connection = null;
            }
        };
        TimerService.bind(AndroidApplication.getAppContext(), connection);
    }

    /** Starts the rest timer; a countdown starts from the full rest time, as the service is reset first. */
    public static void start() {
        started = true;
        if (timerService != null) {
            if (!isUseStopwatch()) {
                timerService.startExerciseTimer();
                timerService.stopExerciseTimer();
                timerService.resetExerciseTimer();
            }
            timerService.startExerciseTimer();
        }
    }

    public static void stop() {
        started = false;
        if (timerService != null) {
            timerService.stopExerciseTimer();
        }
    }

    /** Back to the full rest time; a running rest timer goes on from there. */
    public static void reset() {
        if (timerService != null) {
            timerService.resetExerciseTimer();
            if (started) {
                timerService.startExerciseTimer();
            }
        }
    }

    /** Lets the user pick the rest time (minutes and seconds) and rebuilds the timers with it. */
    public static void showChangeTimeDialog(final ResultActivity activity, final IToolbarController controller) {
        final SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        long stored = getStoredTime(preferences);
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(stored);
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(stored) % 60);
        // the picker's hour and minute fields are used as minutes and seconds
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int minutes, int seconds) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, minutes);
                c.set(Calendar.SECOND, seconds);
                preferences.edit().putLong("set_timer_time", c.getTimeInMillis()).apply();
                controller.onCountDownTimeChanged();
            }
        }, min, sec, true).show();
    }
}
