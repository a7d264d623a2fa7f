/*
 * Tracks total workout time through FullTimerService, shows it as HH:MM:SS in one text view, and
 * ends the workout through the activity controller once the elapsed seconds reach the
 * workout_expiring preference. One instance is kept in a static field; newInstance replaces it,
 * and the service connection registers whatever that field holds when it connects. The exercise
 * timer starts this one through onParentTimerStarted. Whether it runs is stored under
 * isFullTimerStarted in default shared preferences, so the flag survives recreating the
 * controller.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.holders.TimerHolder;
import ru.sollenix.gymapplib.result.holders.TimerParentCallback;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;

public class FullTimerController implements TimerParentCallback, FullTimerService.FullTimerServiceListener, TimerHolder {

    private static FullTimerController singleton;

    private TextView fullTimerText;
    private TimerActivityController controller;
    private boolean timerInitialized = false;
    private ServiceConnection timerServiceConnection = null;
    private FullTimerService.ServiceBinder timerService = null;

    private FullTimerController(TextView fullTimerText, TimerActivityController controller) {
        this.fullTimerText = fullTimerText;
        this.controller = controller;
    }

    public static FullTimerController newInstance(TextView fullTimerText, TimerActivityController controller) {
        // Each call replaces the instance that getInstance returns and that the connection
        // registers as the service listener.
        singleton = new FullTimerController(fullTimerText, controller);
        return singleton;
    }

    public static FullTimerController getInstance() {
        return singleton;
    }

    @Override
    public void initializeTimer(final TimerController.TimerReadyCallback callback) {
        if (timerInitialized) {
            // When already bound, the callback is not queued: it runs only if connected and the
            // workout timer is not running, otherwise it is dropped. This keeps repeated exercise
            // starts from restarting a workout already in progress.
            if (callback != null && timerService != null && !isFullTimerStarted()) {
                callback.onTimerReady();
            }
        } else {
            timerInitialized = true;

            timerServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    timerService = (FullTimerService.ServiceBinder) service;
                    // The static instance is registered, which is not necessarily the object that
                    // created this connection.
                    timerService.setListener(singleton);
                    if (callback != null) {
                        callback.onTimerReady();
                    }
                }


                @Override
                public void onServiceDisconnected(ComponentName name) {
                    timerService = null;
                    // On an unexpected disconnect the same connection is bound again, and
                    // timerInitialized stays true.
                    FullTimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
                }
            };

            FullTimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
        }
    }

    @Override
    public void stopExerciseTimer() {
        if (timerService != null) {
            timerService.stopExerciseTimer();
        }
    }

    @Override
    public void resetExerciseTimer() {
        if (timerService != null) {
            timerService.resetExerciseTimer();
        }
    }

    @Override
    public void startExerciseTimer() {
        if (timerService != null) {
            timerService.startExerciseTimer();
        }

        // The started flag is written even when the service is not yet connected.
        setFullTimerStarted(true);
    }

    @Override
    public void unBind() {
        disconnect();
        setFullTimerStarted(false);
    }

    public void disconnect() {
        if (timerServiceConnection != null) {
            try {
                FullTimerService.unbind(AndroidApplication.getAppContext(), timerServiceConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            if (timerService != null) {
                timerService.setListener(null);
            }

            timerService = null;
            timerServiceConnection = null;
            timerInitialized = false;
        }
        // The display is cleared even when there was no connection.
        fullTimerText.setText("00:00:00");
    }


    @Override
    public void onExerciseTimeChanged(int time) {
        // The limit is stored as a string of milliseconds and defaults to 10800000, which is 10800
        // seconds or three hours; time here is in seconds.
        String workoutExpiringTimeout = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getString("workout_expiring", String.valueOf(10800000));
        try {
            // Parsed with the default locale's number format. A value that cannot be parsed skips
            // the limit check, and the time is simply shown.
            int workoutTime = NumberFormat.getNumberInstance().parse(workoutExpiringTimeout).intValue() / 1000;
            // Example: with "3600000" the limit is 3600, so the update carrying 3600 seconds
            // finishes the workout and the display resets instead of showing 01:00:00.
            if (time >= workoutTime) {
                try {
                    controller.finishWorkout();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), TimerService.class));
                    AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), FullTimerService.class));
                } finally {
                    fullTimerText.setText("00:00:00");
                }
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setFullTimerText(time);
    }

    @Override
    public void onParentTimerStarted() {
        // Once connected, the callback runs start, stop, reset, start, so the workout count begins
        // from a reset.
        initializeTimer(new TimerController.TimerReadyCallback() {
            @Override
            public void onTimerReady() {
                startExerciseTimer();
                stopExerciseTimer();
                resetExerciseTimer();
                startExerciseTimer();
            }
        });
    }

    private void setFullTimerText(int time) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05. Hours
        // are not wrapped, so 100 hours shows three digits.
        int hours = time / 3600;
        int min = (time / 60) % 60;
        int sec = time % 60;

        String sHours, sMin, sSec;

        if (hours < 10) sHours = "0" + hours;
        else sHours = hours + "";

        if (min < 10) sMin = "0" + min;
        else sMin = min + "";

        if (sec < 10) sSec = "0" + sec;
        else sSec = sec + "";

        fullTimerText.setText(sHours + ":" + sMin + ":" + sSec);
    }

    private void setFullTimerStarted(boolean isFullTimerStarted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).edit();
        editor.putBoolean("isFullTimerStarted", isFullTimerStarted);
        editor.apply();
    }

    public boolean isFullTimerStarted() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getBoolean("isFullTimerStarted", false);
    }
}
