/*
 * Shared base for exercise-timer controllers that binds once to TimerService and forwards start,
 * stop and reset to its binder. Callers must call initializeTimer first; until the service
 * connects, every timer operation does nothing and ready callbacks wait in a queue. Whether the
 * timer runs is kept in default shared preferences under isTimerStarted, so it outlives the
 * controller object. Subclasses supply initListeners, which runs right after the bind request.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.result.holders.TimerHolder;
import ru.sollenix.gymapplib.service.TimerService;

public abstract class AbstractTimerController implements TimerService.TimerServiceListener, TimerHolder {
    private boolean timerInitialized = false;
    private ServiceConnection timerServiceConnection = null;
    private TimerService.ServiceBinder timerService = null;
    /**
     * Callbacks that arrived after binding began but before the connection was made; the list is
     * drained on connect and cleared on disconnect.
     */
    private final List<TimerController.TimerReadyCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public void initializeTimer(final TimerController.TimerReadyCallback callback) {
        // Already bound: the callback runs now if connected, or is queued for onServiceConnected.
        if (timerInitialized) {
            if (callback != null && timerService != null) {
                callback.onTimerReady();
            } else if (callback != null) {
                pendingCallbacks.add(callback);
            }
        } else {
            timerInitialized = true;

            final AbstractTimerController controller = this;

            timerServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // This controller is registered for time updates before any callback runs, so
                    // a callback that starts the timer already has a listener in place.
                    timerService = (TimerService.ServiceBinder) service;
                    timerService.setListener(controller);
                    if (callback != null) {
                        callback.onTimerReady();
                    }
                    // The queue is copied and emptied before any callback runs, so a callback that
                    // calls disconnect, which clears the list, cannot disturb the iteration.
                    List<TimerController.TimerReadyCallback> ready = new ArrayList<>(pendingCallbacks);
                    pendingCallbacks.clear();
                    for (TimerController.TimerReadyCallback pending : ready) {
                        pending.onTimerReady();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the binder is dropped; timerInitialized stays true, so later
                    // initializeTimer calls queue their callbacks instead of binding again.
                    timerService = null;
                }
            };

            TimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);

            initListeners();
        }
    }

    @Override
    public void stopExerciseTimer() {
        if (timerService != null) {
            timerService.stopExerciseTimer();
            setTimerStarted(false);
        }
    }

    @Override
    public void resetExerciseTimer() {
        if (timerService != null) {
            timerService.resetExerciseTimer();
            setTimerStarted(false);
        }
    }

    @Override
    public void startExerciseTimer() {
        if (timerService != null) {
            // In countdown mode the service is cycled through start, stop and reset before the
            // real start, so each start follows a reset; in stopwatch mode it starts directly.
            if (!isUseStopwatch()) {
                timerService.startExerciseTimer();
                timerService.stopExerciseTimer();
                timerService.resetExerciseTimer();
            }
            timerService.startExerciseTimer();

            setTimerStarted(true);

            // Reattaches this controller if the listener was cleared, for example by
            // setListener(null).
            if (timerService.getListener() == null) {
                timerService.setListener(this);
            }
        }
    }

    protected void setListener(TimerService.TimerServiceListener listener) {
        if (timerService != null) {
            timerService.setListener(listener);
        }
    }

    @Override
    public void unBind() {
        disconnect();
        setTimerStarted(false);
    }

    public void disconnect() {
        if (timerServiceConnection != null) {
            try {
                TimerService.unbind(AndroidApplication.getAppContext(), timerServiceConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), TimerService.class));
            }

            if (timerService != null) {
                setListener(null);
            }

            // Resetting all state lets the next initializeTimer bind afresh; nothing happens when
            // no connection exists.
            timerService = null;
            timerServiceConnection = null;
            timerInitialized = false;
            pendingCallbacks.clear();
        }
    }

    protected boolean isTimerInitialized() {
        return timerInitialized;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so
     * isTimerStarted sees the new value immediately.
     */
    protected void setTimerStarted(boolean isTimerStarted) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).edit();
        edit.putBoolean("isTimerStarted", isTimerStarted);
        edit.apply();
    }


    public boolean isTimerStarted() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getBoolean("isTimerStarted", false);
    }

    protected boolean isUseStopwatch() {
        // Stopwatch mode is assumed when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getBoolean("use_stopwatch", true);
    }

    public abstract void initListeners();
}
