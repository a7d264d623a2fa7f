/*
 * Schedules and cancels wake-up alarms that broadcast to this receiver, and on each broadcast
 * vibrates for a second and plays the default notification sound. getInstance keeps one instance
 * and sets its application context on every call. SetAlarm and CancelAlarm depend on that context,
 * while onReceive uses only the context passed to it. So onReceive also works on an instance whose
 * context field was never set.
 */
package ru.sollenix.gymapplib.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

/**
 * Signals the end of the rest countdown: TimerService sets an alarm for it, and when the alarm goes
 * off this receiver vibrates and plays the notification sound.
 */
public class TimerAlarmBroadcastReceiver extends BroadcastReceiver {

    private static final long VIBRATION_MILLIS = 1000;

    private static TimerAlarmBroadcastReceiver instance;

    private Context context;

    public static synchronized TimerAlarmBroadcastReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new TimerAlarmBroadcastReceiver();
        }
        // Set on every call, not only on creation, so the stored context always comes from the
        // latest caller's application.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Sets alarm {@code id} to go off at {@code time} (System.currentTimeMillis() terms). */
    public void SetAlarm(long time, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = pendingIntent(id);
        // From Android 12, setExact needs the exact-alarm permission; without it the inexact set
        // is used, and the signal may come later than the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void CancelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel matches an equal PendingIntent, so it must get the same id that SetAlarm was
        // given.
        alarmManager.cancel(pendingIntent(id));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATION_MILLIS);
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private PendingIntent pendingIntent(int id) {
        // The intent is the same for all alarms; only the request code id tells them apart.
        // SetAlarm(t, 1) and SetAlarm(t, 2) are two alarms, and a second SetAlarm with id 1
        // replaces the first.
        Intent intent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }
}
