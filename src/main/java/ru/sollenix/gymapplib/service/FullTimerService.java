/*
 * Runs an exercise timer inside an Android service that holds a partial wake lock for its whole
 * lifetime. Clients call bind, which first starts the service and then binds, and use
 * ServiceBinder to set a listener and to start, stop or reset the timer. A background thread posts
 * a message every second to a Handler, whose handleMessage calls pastSecond on the active
 * behaviour, and that pushes the current seconds to the listener. Behaviours persist their state
 * in the default SharedPreferences, so a later start command can restore a running timer and
 * resume ticking.
 */
package ru.sollenix.gymapplib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.TimerAlarmBroadcastReceiver;

@Deprecated
public class FullTimerService extends Service {

    public static final String ACTION_STOP = "stop";
    public static final String ACTION_START = "start";
    /**
     * Same ID passed to SetAlarm and CancelAlarm, so a cancel matches the alarm that was set.
     */
    private static final int ALARM_ID = 999;


    /**
     * The thread currently allowed to tick; a loop thread keeps running only while this still
     * points to it. It is volatile because the loop thread and the service's thread both read and
     * write it.
     */
    private volatile Thread loopThread = null;
    /**
     * Asks the current loop thread to exit after its next sleep; it is cleared whenever a new loop
     * starts.
     */
    private volatile boolean stopLoop = false;

    private PowerManager.WakeLock wakeLock = null;
    private SharedPreferences preferences = null;
    private BehaviourInterface behaviour = null;

    @Override
    public void onCreate() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        // Acquired once per service instance and released in onDestroy, so the CPU stays awake
        // while the service exists, whether or not a timer is running.
        wakeLock.acquire();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Makes any running loop thread exit at its next check.
        stopLoop = true;
        try {
            // A failing release is only logged, so super.onDestroy still runs.
            wakeLock.release();
        }catch (Throwable th) {
            Log.e("LOG_TAG", "wakeLock.release() Exception");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or the stop action clears the saved timer state and then stops the
        // service.
        if ((intent == null) || (intent.getAction().equals(ACTION_STOP))) {
            getBehaviour().removeState(preferences);
            stopSelf();
        }else {
            // resume a saved timer state, if any
            if (getBehaviour().haveState(preferences)) {
                // Restores a timer saved by the behaviour and restarts ticking; with no saved
                // state the start does nothing beyond keeping the service started.
                getBehaviour().restoreState(preferences);
                startLoopThread();
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // resuming depends on the next start command finding saved state.
        return START_NOT_STICKY;
    }

    public static void bind(Context context, ServiceConnection conn){
        // Starting before binding keeps the service alive after unbind until stop is sent; the
        // start command also resumes any saved timer.
        start(context);
        context.bindService(new Intent(context, FullTimerService.class), conn,
                Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection conn){
        context.unbindService(conn);
    }

    /**
     * Goes through startService, so onStartCommand clears the state and calls stopSelf; the
     * service is destroyed only once all clients have also unbound.
     */
    public static void stop(Context context){
        Intent intent = new Intent(context, FullTimerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    private static void start(Context context){
        Intent intent = new Intent(context, FullTimerService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    /**
     * A single binder shared by all clients, so only one listener is held at a time.
     */
    private ServiceBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {

        /**
         * Behaviours read this directly on each tick; when it is null, the next tick stops the
         * loop.
         */
        protected FullTimerServiceListener listener = null;

        public FullTimerServiceListener getListener() {
            return listener;
        }

        /**
         * Setting a listener also starts the loop if none is alive, so ticks resume; setting null
         * lets the loop stop on its next tick.
         */
        public ServiceBinder setListener(FullTimerServiceListener listener) {
            this.listener = listener;

            startLoopThread();

            return this;
        }

        /**
         * The loop is started before the behaviour so a freshly started timer gets ticks;
         * pastSecond still stops the loop on its first tick if no listener is set.
         */
        public void startExerciseTimer(){
            startLoopThread();
            getBehaviour().startExerciseTimer();
        }

        /**
         * Stop and reset leave the loop thread running; pastSecond reports nothing while the timer
         * is stopped.
         */
        public void stopExerciseTimer(){
            getBehaviour().stopExerciseTimer();
        }

        public void resetExerciseTimer(){
            getBehaviour().resetExerciseTimer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Creates the behaviour lazily and replaces anything that is not a StandardBehaviour, so this
     * method always yields a StandardBehaviour.
     */
    private BehaviourInterface getBehaviour(){
        if (behaviour instanceof StandardBehaviour) return behaviour;

        behaviour = new StandardBehaviour();
        return  behaviour;
    }


    /**
     * Bound to the looper of the thread that constructs the service, the main thread, so
     * pastSecond and listener callbacks run there rather than on the loop thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getBehaviour().pastSecond();
        }
    };

    /**
     * Keeps at most one live loop thread: a live one is reused, and a dead one is discarded and
     * replaced.
     */
    private void startLoopThread(){
        if (loopThread != null) {
            if (loopThread.isAlive())
                return;
            else {
                loopThread = null;
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The loop ends when stopLoop is set or when loopThread no longer points to this
                // thread, for example after stopLoopThread nulls it or a newer thread replaces it.
                do {
                    try {
                        // One tick per second is only approximate; behaviours compute elapsed time
                        // from the clock, not from the tick count.
                        handler.sendEmptyMessage(0);

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        // An interrupt does not end ticking; it starts a fresh loop thread and
                        // this one returns.
                        Log.e("LOG_TAG", "timer service task Exception");
                        loopThread = null;
                        stopLoop = false;

                        startLoopThread();
                        return;
                    }
                } while (!stopLoop && loopThread == Thread.currentThread());

                // Shared fields are cleared only if this thread is still the current one, so an
                // old thread on its way out cannot reset a newer thread's state.
                if (loopThread == Thread.currentThread()) {
                    loopThread = null;
                    stopLoop = false;
                }
            }
        };

        // Cleared before the new thread starts, so a leftover stop request does not end it at
        // once.
        stopLoop = false;
        loopThread = new Thread(r);
        loopThread.setName("FullTimerServiceLooper");
        loopThread.start();
    }

    /**
     * Does not interrupt the thread; it exits after its current sleep because loopThread no longer
     * matches it.
     */
    private void stopLoopThread() {
        if (loopThread != null) {
            stopLoop = true;
            loopThread = null;
        }
    }


    public interface FullTimerServiceListener{
        /**
         * Receives the timer value in whole seconds, on the handler's thread.
         */
        void onExerciseTimeChanged(int second);
    }

    /**
     * Timer strategy: pastSecond runs once per tick, and the state methods write and read
     * SharedPreferences so a timer survives service restarts.
     */
    public interface BehaviourInterface{
        void pastSecond();

        void stopExerciseTimer();

        void startExerciseTimer();

        void resetExerciseTimer();

        void saveState(SharedPreferences preferences);

        boolean haveState(SharedPreferences preferences);

        void restoreState(SharedPreferences preferences);

        void removeState(SharedPreferences preferences);
    }

    /**
     * Countdown: exerciseTime is the seconds remaining as of lastCheck, an epoch time in whole
     * seconds, and an alarm is set for when the countdown would reach zero.
     */
    public class TimerBehaviour implements BehaviourInterface {
        public static final String PREFERENCE_TIME = "FullTimerService.TimerBehaviour.Time";
        public static final String PREFERENCE_CHECK = "FullTimerService.TimerBehaviour.Check";

        private long lastCheck = 0;
        private int exerciseTime = 0;
        private boolean started = false;
        private TimerAlarmBroadcastReceiver alarmReceiver = null;

        public TimerBehaviour(){
            alarmReceiver = TimerAlarmBroadcastReceiver.getInstance(FullTimerService.this);
        }

        @Override
        public void pastSecond(){
            // With no listener the loop is stopped, but this tick still updates the countdown.
            if (binder.listener == null) stopLoopThread();
            if (started){
                // Each tick subtracts the seconds since the previous tick and moves lastCheck
                // forward. For example, exerciseTime 60 with lastCheck 1000 and a tick at 1001
                // gives 59, with lastCheck 1001.
                exerciseTime = now();

                lastCheck = Math.round(System.currentTimeMillis() / 1000.0);

                // At zero the timer stops itself and saves a stopped state with nothing remaining.
                if (exerciseTime <= 0){
                    exerciseTime = 0;
                    started = false;
                    lastCheck = 0;
                    saveState(preferences);
                }

                if (binder.listener != null)
                    binder.listener.onExerciseTimeChanged(exerciseTime);
            }
        }

        @Override
        public void startExerciseTimer() {
            started = true;
            lastCheck = Math.round(System.currentTimeMillis() / 1000.0);

            // Alarm time is now plus the remaining seconds; for example, 90 remaining gives now +
            // 90000 ms.
            alarmReceiver.SetAlarm(exerciseTimeToAlarmTime(exerciseTime), ALARM_ID);
            saveState(preferences);
        }

        @Override
        public void stopExerciseTimer() {
            started = false;
            // Remaining time is frozen before lastCheck is cleared, because now() reads lastCheck.
            exerciseTime = now();
            lastCheck =0;
            alarmReceiver.CancelAlarm(ALARM_ID);
            saveState(preferences);
        }

        @Override
        public void resetExerciseTimer() {
            started = false;
            // Reset loads the configured duration instead of zero, reports it, and deletes the
            // saved state.
            exerciseTime = getExerciseTime();
            lastCheck = 0;
            if (binder.listener != null)
                binder.listener.onExerciseTimeChanged(exerciseTime);

            removeState(preferences);
        }

        @Override
        public void saveState(SharedPreferences preferences) {
            // lastCheck is stored only while running, so restoreState can infer started from a
            // non-zero value.
            preferences.edit()
                    .putInt(PREFERENCE_TIME, exerciseTime)
                    .putLong(PREFERENCE_CHECK, started ? lastCheck : 0).apply();
        }

        @Override
        public boolean haveState(SharedPreferences preferences) {
            return preferences.contains(PREFERENCE_TIME)
                    && preferences.contains(PREFERENCE_CHECK);
        }

        @Override
        public void restoreState(SharedPreferences preferences) {
            lastCheck = preferences.getLong(PREFERENCE_CHECK, 0);
            started= lastCheck > 0;
            exerciseTime = preferences.getInt(PREFERENCE_TIME, 0);
        }

        @Override
        public void removeState(SharedPreferences preferences) {
            preferences.edit()
                    .remove(PREFERENCE_TIME)
                    .remove(PREFERENCE_CHECK)
                    .apply();
        }

        /**
         * Reads the configured duration from the separate "preferences" file, not the default
         * preferences used for state. Only the minute and second fields of that time are used and
         * hours are dropped, so minute 2 and second 15 give 135.
         */
        private int getExerciseTime(){
            long time =FullTimerService.this
                    .getSharedPreferences("preferences", MODE_PRIVATE)
                    .getLong("set_timer_time", 0);
            if (time <= 0) time = 1415808300315L; // default when no timer time is stored
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);

            final int min = c.get(Calendar.MINUTE);
            final int sec = c.get(Calendar.SECOND);

            return min*60 + sec;
        }

        private long exerciseTimeToAlarmTime(int exerciseTime){
            Calendar c = Calendar.getInstance();
            return c.getTimeInMillis() + exerciseTime*1000;
        }

        /**
         * Seconds left, clamped at zero: with exerciseTime 10 and 15 s since lastCheck, it returns
         * 0, not -5.
         */
        private int now(){
            int past = (int)(Math.round(System.currentTimeMillis() / 1000.0) - lastCheck );
            return Math.max(0, exerciseTime - past);
        }
    }


    /**
     * Stopwatch counting up: exerciseTime holds the seconds accumulated in earlier runs, and
     * startTime is the epoch second when the current run began.
     */
    public class StandardBehaviour implements BehaviourInterface {
        public static final String PREFERENCE_TIME = "FullTimerService.StandardBehaviour.Time";
        public static final String PREFERENCE_STARTED = "FullTimerService.StandardBehaviour.Started";

        private long startTime = 0;
        private int exerciseTime = 0;
        private boolean started = false;

        @Override
        public void pastSecond(){
            // With no listener the loop is stopped and nothing is reported.
            if (binder.listener == null) stopLoopThread();
            if (started && binder.listener != null)
                binder.listener.onExerciseTimeChanged(now(preferences));
        }

        public void startExerciseTimer(){
            // A second start is ignored, so the first startTime is kept.
            if (started) return;
                started = true;
                startTime = Math.round(System.currentTimeMillis() / 1000.0);
                saveState(preferences);
        }

        public void stopExerciseTimer(){
            if (!started) return;
            started = false;
            // Folds the running interval into the total; for example, total 30 with startTime
            // 1000, stopped at 1045, becomes 75.
            exerciseTime = (int) (exerciseTime +(Math.round(System.currentTimeMillis() / 1000.0) - startTime));
            startTime = 0;
            saveState(preferences);
        }

        public void resetExerciseTimer(){
            // Reset zeroes all fields, reports 0, and deletes the saved state, so haveState is
            // false until the next start or stop saves again.
            started = false;
            startTime = 0;
            exerciseTime = 0;
            if (binder.listener != null)
                binder.listener.onExerciseTimeChanged(exerciseTime);

            removeState(preferences);
        }

        @Override
        public void saveState(SharedPreferences preferences) {
            // startTime is stored only while running; 0 marks a stopped timer.
            preferences.edit()
                    .putLong(PREFERENCE_STARTED, started ? startTime : 0)
                    .putInt(PREFERENCE_TIME, exerciseTime).apply();
        }

        @Override
        public boolean haveState(SharedPreferences preferences) {
            return preferences.contains(PREFERENCE_STARTED)
                    && preferences.contains(PREFERENCE_TIME);
        }

        @Override
        public void restoreState(SharedPreferences preferences) {
            // A positive stored startTime resumes counting from that second, so time that passed
            // while the service was gone is included.
            startTime = preferences.getLong(PREFERENCE_STARTED, 0);
            started = startTime > 0;
            exerciseTime = preferences.getInt(PREFERENCE_TIME, 0);
        }

        @Override
        public void removeState(SharedPreferences preferences) {
            preferences.edit()
                    .remove(PREFERENCE_STARTED)
                    .remove(PREFERENCE_TIME)
                    .apply();
        }

        /**
         * Saved total plus seconds since startTime; this is meaningful only while started, which
         * pastSecond checks before calling it.
         */
        private int now(SharedPreferences preferences){
            int res = exerciseTime;
            res+=(int)(Math.round(System.currentTimeMillis() / 1000.0) - startTime);

            return res;
        }
    }

}
