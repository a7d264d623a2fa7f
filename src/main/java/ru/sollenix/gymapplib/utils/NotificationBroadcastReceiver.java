/*
 * Keeps one receiver, registered at most once, for minute ticks. On each tick it closes workouts
 * that have been open longer than the "workout_expiring" period. Once none stay open, it
 * unregisters itself, hides the workout notification and stops the saved chronometers and the
 * timer.
 */
package ru.sollenix.gymapplib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Chronometer;

import java.util.concurrent.TimeUnit;

import library.minimize.com.chronometerpersist.ChronometerPersist;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.utils.timer.TimerUtil;

/**
 * Runs while the workout notification is shown: every minute (ACTION_TIME_TICK) it closes a
 * workout left unfinished longer than "workout_expiring", and then removes the notification and
 * stops the workout's timers.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static NotificationBroadcastReceiver instance;

    /**
     * Guards both ways, since unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean registered;

    public static synchronized NotificationBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new NotificationBroadcastReceiver();
        }
        return instance;
    }

    public synchronized void startNotificationReceiver() {
        if (!registered) {
            // TIME_TICK reaches only receivers registered in code; registering on the application
            // context lets it outlive any activity.
            AndroidApplication.getAppContext().registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
            registered = true;
        }
    }

    public synchronized void stopNotificationReceiver() {
        if (registered) {
            registered = false;
            AndroidApplication.getAppContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String period = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("workout_expiring", String.valueOf(TimeUnit.HOURS.toMillis(3)));
        TrainingDurationManger.closeExpiredTrainingStamps(Integer.valueOf(period));
        if (DBHelper.getInstance(context).READ.getOpenTrainingList().isEmpty()) {
            stopNotificationReceiver();
            NotificationHelper.getInstance(context).stopShowNotification();
            // the workout is over: its persisted rest timer and stopwatch stop, as finishWorkout stops them
            SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            for (int id : new int[]{R.id.timer, R.id.full_time}) {
                // A new Chronometer given each id lets ChronometerPersist stop the state kept in
                // these preferences without any screen showing one.
                Chronometer chronometer = new Chronometer(context);
                chronometer.setId(id);
                ChronometerPersist.getInstance(chronometer, preferences).stopChronometer();
            }
            TimerUtil.stop();
        }
    }
}
