/*
 * Runs a background service that drives either a countdown timer or a stopwatch, chosen on each
 * call by the "use_stopwatch" preference, and reports the current seconds to one bound listener.
 * Clients call bind, which first starts the service, and then use the ServiceBinder to set the
 * listener and to start, stop or reset the timing. A worker thread posts an empty message every
 * second to a Handler, which calls pastSecond on the current behaviour on the handler's thread.
 * Both behaviours save their state in default SharedPreferences, so onStartCommand can restore it
 * and resume ticking. The countdown also schedules an alarm for its end time.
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
import java.util.TimeZone;

import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.TimerAlarmBroadcastReceiver;

public class TimerService extends Service {
    /**
     * SetAlarm and both CancelAlarm calls share this id, so a stop or stop command cancels the
     * alarm that a start scheduled.
     */
    private static final int ALARM_ID = 999;
    /**
     * Intent actions read by onStartCommand; any action other than ACTION_STOP takes the normal
     * restore path.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";

    /**
     * Receives the seconds to show: the time left for the countdown, the elapsed time for the
     * stopwatch.
     */
    public interface TimerServiceListener {
        public void onExerciseTimeChanged(int time);
    }

    /**
     * Contract that both timing modes implement; the state methods take the preferences, and each
     * mode keeps its own keys there.
     */
    public interface BehaviourInterface {
        public void pastSecond();
        public void startExerciseTimer();
        public void stopExerciseTimer();
        public void resetExerciseTimer();
        public void saveState(SharedPreferences sp);
        public boolean haveState(SharedPreferences sp);
        public void restoreState(SharedPreferences sp);
        public void removeState(SharedPreferences sp);
    }

    /**
     * Countdown mode: exerciseTime holds the seconds left as of lastCheck (epoch seconds), and
     * started marks whether it is running.
     */
    public class TimerBehaviour implements BehaviourInterface {
        public static final String PREFERENCE_TIME = "TimerService.TimerBehaviour.Time";
        public static final String PREFERENCE_CHECK = "TimerService.TimerBehaviour.Check";

        private long lastCheck;
        private int exerciseTime;
        private boolean started;
        private TimerAlarmBroadcastReceiver alarmReceiver = null;

        public TimerBehaviour() {
            lastCheck = 0;
            exerciseTime = 0;
            started = false;
            alarmReceiver = TimerAlarmBroadcastReceiver.getInstance(TimerService.this);
        }

        public void pastSecond() {
            // With no listener the tick loop is stopped, but this tick still runs, so the
            // countdown can still reach zero and save.
            if(binder.listener == null) {
                stopLoopThread();
            }

            if(started) {
                // вычитаем из оставшегося времени сколько прошло
                exerciseTime = now();
                lastCheck = Math.round(System.currentTimeMillis()/1000.0);
                // On reaching zero the timer stops and saves 0 with a zero check value, so a later
                // restore sees it as not running.
                if(exerciseTime <= 0) {
                    exerciseTime = 0;
                    started = false;
                    lastCheck = 0;
                    saveState(preferences);
                }

                if(binder.listener != null) {
                    binder.listener.onExerciseTimeChanged(exerciseTime);
                }
            }
        }

        public void startExerciseTimer() {
            started = true;
            lastCheck = Math.round(System.currentTimeMillis()/1000.0);
            // The alarm fires at the current time plus the seconds left, e.g. 90 s left gives the
            // current millis + 90000.
            alarmReceiver.SetAlarm(this.exerciseTimeToAlarmTime(exerciseTime), ALARM_ID);
            saveState(preferences);
        }

        public void stopExerciseTimer() {
            // The remaining time is frozen only while running; stopping a stopped timer keeps the
            // stored value.
            exerciseTime = started ? now() : exerciseTime;
            started = false;
            lastCheck = 0;
            alarmReceiver.CancelAlarm(ALARM_ID);
            saveState(preferences);
        }

        public void resetExerciseTimer() {
            started = false;
            // A reset reloads the configured duration, not zero, and clears the saved state, so a
            // later start command restores nothing.
            exerciseTime = getExerciseTime();
            lastCheck = 0;
            if(binder.listener != null) {
                binder.listener.onExerciseTimeChanged(exerciseTime);
            }
            removeState(preferences);
        }

        public void saveState(SharedPreferences sp) {
            // lastCheck is stored only while running; a zero marks a paused timer, and
            // restoreState relies on that.
            sp.edit()
                    .putInt(PREFERENCE_TIME, exerciseTime)
                    .putLong(PREFERENCE_CHECK, started ? lastCheck : 0)
                    .apply();
        }

        public boolean haveState(SharedPreferences sp) {
            return sp.contains(PREFERENCE_TIME) && sp.contains(PREFERENCE_CHECK);
        }

        public void restoreState(SharedPreferences sp) {
            // started comes from a nonzero check; since lastCheck keeps its old value, the next
            // now() also counts the time that passed while the service was gone.
            lastCheck = sp.getLong(PREFERENCE_CHECK, 0);
            started = lastCheck > 0;
            exerciseTime = sp.getInt(PREFERENCE_TIME, 0);
        }

        public void removeState(SharedPreferences sp) {
            sp.edit()
                    .remove(PREFERENCE_TIME)
                    .remove(PREFERENCE_CHECK)
                    .apply();
        }

        // вернет время отдыха в секундах
        private int getExerciseTime() {
            // The duration is taken from the minute and second fields of a stored timestamp; hours
            // are ignored, so the result stays between 0 and 3599, e.g. minute 1, second 30 gives
            // 90.
            SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            long time = sp.getLong("set_timer_time", 0);
            Calendar c = Calendar.getInstance();
            // With no stored value, a fixed timestamp is read in UTC so its fields don't depend on
            // the device zone; stored values use the default zone.
            if(time <= 0) {
                time = 1415808300315L;
                c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            c.setTimeInMillis(time);

            int min = c.get(Calendar.MINUTE);
            int sec = c.get(Calendar.SECOND);

            return 60*min + sec;
        }

        private long exerciseTimeToAlarmTime(int exerciseTime) {
            return Calendar.getInstance().getTimeInMillis() + exerciseTime*1000;
        }

        private int now() {
            // Whole seconds since lastCheck, rounded; the result is clamped at zero so an overdue
            // countdown never goes negative.
            int past = (int)(Math.round(System.currentTimeMillis()/1000.0) - lastCheck);
            return Math.max(0, exerciseTime - past);
        }
    }

    /**
     * Stopwatch mode: exerciseTime holds the seconds gathered by earlier runs, and startTime holds
     * the epoch second the current run began, or 0 when stopped.
     */
    public class StandardBehaviour implements BehaviourInterface {
        public static final String PREFERENCE_TIME = "TimerService.StandardBehaviour.Time";
        public static final String PREFERENCE_STARTED = "TimerService.StandardBehaviour.Started";

        private long startTime;
        private int exerciseTime;
        private boolean started;

        public StandardBehaviour() {
            startTime = 0;
            exerciseTime = 0;
            started = false;
        }

        public void pastSecond() {
            if(binder.listener == null) {
                stopLoopThread();
            }

            // плюсуем в основное время сколько прошло
            if(started) {
                // Nothing is stored per tick; the elapsed time is computed afresh from startTime
                // and goes only to the listener.
                if(binder.listener != null) {
                    binder.listener.onExerciseTimeChanged(now(preferences));
                }
            }
        }

        public void startExerciseTimer() {
            // Starting twice keeps the first start time.
            if(!started) {
                started = true;
                startTime = Math.round(System.currentTimeMillis() / 1000.0);

                saveState(preferences);
            }
        }

        public void stopExerciseTimer() {
            if(started) {
                // Adds the running interval to the total, e.g. total 30, started at 1000 and
                // stopped at 1045 gives 75.
                exerciseTime = exerciseTime + (int)(Math.round(System.currentTimeMillis()/1000.0) - startTime);
            }
            started = false;
            startTime = 0;

            saveState(preferences);
        }

        public void resetExerciseTimer() {
            started = false;
            startTime = 0;
            exerciseTime = 0;
            if(binder.listener != null) {
                binder.listener.onExerciseTimeChanged(exerciseTime);
            }
            removeState(preferences);
        }

        /**
         * As in the countdown, a zero start value marks a stopped stopwatch for restoreState.
         */
        public void saveState(SharedPreferences sp) {
            sp.edit()
                    .putLong(PREFERENCE_STARTED, started ? startTime : 0)
                    .putInt(PREFERENCE_TIME, exerciseTime)
                    .apply();
        }

        public boolean haveState(SharedPreferences sp) {
            return sp.contains(PREFERENCE_STARTED) && sp.contains(PREFERENCE_TIME);
        }

        public void restoreState(SharedPreferences sp) {
            startTime = sp.getLong(PREFERENCE_STARTED, 0);
            started = startTime > 0;
            exerciseTime = sp.getInt(PREFERENCE_TIME, 0);
        }

        public void removeState(SharedPreferences sp) {
            sp.edit()
                    .remove(PREFERENCE_STARTED)
                    .remove(PREFERENCE_TIME)
                    .apply();
        }

        /**
         * Total plus the seconds since startTime; pastSecond calls it only while started.
         */
        private int now(SharedPreferences sp) {
            int res = exerciseTime;
            return res + (int)(Math.round(System.currentTimeMillis()/1000.0) - startTime);
        }
    }

    /**
     * Client handle returned by onBind; both behaviours read the listener it holds.
     */
    public class ServiceBinder extends Binder {
        protected TimerServiceListener listener = null;

        public TimerServiceListener getListener() {
            return listener;
        }

        /**
         * Setting a listener starts the tick loop so display updates resume; setting null lets the
         * next tick stop the loop.
         */
        public ServiceBinder setListener(TimerServiceListener listener) {
            this.listener = listener;
            startLoopThread();
            return this;
        }

        public void startExerciseTimer() {
            // The loop is started before the behaviour so that ticks follow the start.
            startLoopThread();
            getBehaviour().startExerciseTimer();
        }

        public void stopExerciseTimer() {
            getBehaviour().stopExerciseTimer();
        }

        public void resetExerciseTimer() {
            getBehaviour().resetExerciseTimer();
        }
    }

    /**
     * Volatile because the worker thread reads these while other threads write them under the
     * service lock.
     */
    private volatile Thread    loopThread = null;
    private volatile boolean   stopLoop   = false;
    /**
     * Partial wake lock, acquired in onCreate and released in onDestroy, so the CPU keeps running
     * ticks while the screen is off.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set in onCreate; every behaviour call reads it, so the behaviours need the service to be
     * created first.
     */
    private SharedPreferences preferences = null;
    private BehaviourInterface behaviour = null;

    private ServiceBinder binder = new ServiceBinder();


    // методы-обертки для прозрачного управления работателем юзераем с контекстом только
    public static void bind(Context context, ServiceConnection serviceConnection) {
        // всегда создаем сервис до того как будет попытка его забиндить
        start(context);

        // Starting first makes this a started service, so it keeps running after clients unbind,
        // until ACTION_STOP arrives.
        context.bindService(new Intent(context, TimerService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    /**
     * The stop goes out as a start command; a service not yet running is created only to clear
     * state and stop itself.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, TimerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    private static void start(Context context) {
        Intent intent = new Intent(context, TimerService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }


    // Создание и разрушение сервиса
    @Override
    public void onCreate() {
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        this.wakeLock  = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        this.wakeLock.acquire();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The loop thread sees this after its current sleep and exits.
        stopLoop = true;

        try {
            this.wakeLock.release();
        }
        catch (Throwable th) {
            Log.e("LOG_TAG", "wakeLock.release() Exception");
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent also counts as a stop; it clears the saved state of the current mode only
        // and cancels the alarm.
        if(intent == null || intent.getAction().equals(ACTION_STOP)) {
            // если нужно остановить обнуляем все
            getBehaviour().removeState(preferences);
            TimerAlarmBroadcastReceiver.getInstance(this).CancelAlarm(ALARM_ID);

            stopSelf();
        }
        else {
            // выполняется обычная работа

            // актуализация статуса занятий
            if(getBehaviour().haveState(preferences)) {
                // Saved state of the current mode is restored and ticking resumes; without it the
                // behaviour keeps its in-memory values.
                getBehaviour().restoreState(preferences);
                startLoopThread();
            }
        }

        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    // реализация таймера
    private BehaviourInterface getBehaviour() {
        // The default true means stopwatch unless it is turned off. Switching mode builds a new
        // behaviour and drops the old one's in-memory state; its saved keys stay in the
        // preferences.
        final boolean useTimer = !preferences.getBoolean("use_stopwatch", true);
        if(useTimer) {
            if (!(behaviour instanceof TimerBehaviour)) {
                behaviour = new TimerBehaviour();
            }
        }
        else {
            if (!(behaviour instanceof StandardBehaviour)) {
                behaviour = new StandardBehaviour();
            }
        }
        return behaviour;
    }

    private synchronized void startLoopThread() {
        // At most one live loop thread; a call while one is running does nothing.
        if(loopThread == null || !loopThread.isAlive()) {

            stopLoop = false;
            loopThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean noStop = true;
                    while (noStop) {
                        // The tick goes through the handler so pastSecond runs on the handler's
                        // thread, not here.
                        handler.sendEmptyMessage(0); // запускаем handle в основной нити

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.e("LOG_TAG", "timer service task Exception");

                            // On an interrupt, a thread still registered as the loop replaces
                            // itself with a fresh one; a thread already detached just exits.
                            synchronized (TimerService.this) {
                                if(loopThread == Thread.currentThread()) {
                                    loopThread = null;
                                    stopLoop   = false;
                                    startLoopThread();
                                }
                            }
                            return;
                        }

                        // The loop ends when asked to stop or when another thread has replaced it
                        // as loopThread.
                        noStop = !stopLoop && loopThread == Thread.currentThread();
                    }

                    synchronized (TimerService.this) {
                        // Only the registered thread clears the field, so a newer loop started in
                        // the meantime stays registered.
                        if(loopThread == Thread.currentThread()) {
                            loopThread = null;
                            stopLoop   = false;
                        }
                    }
                }
            });
            loopThread.setName("TimerServiceLooper");
            loopThread.start();
        }
    }

    /**
     * Clearing loopThread at once lets a following startLoopThread create a new thread while the
     * old one sleeps; the old thread exits at its next check because it is no longer loopThread.
     */
    private synchronized void stopLoopThread() {
        if(loopThread != null) {
            stopLoop = true;
            loopThread = null;
        }
    }

    /**
     * Created with the service, so it runs on the looper of the thread that constructed the
     * service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getBehaviour().pastSecond();
        }
    };
}
