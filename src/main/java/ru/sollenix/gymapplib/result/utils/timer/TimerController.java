/*
 * Drives the exercise timer's screen controls on top of the bound TimerService: a play/pause
 * button, a restart button, an MM:SS text and optional menu copies of all three. Play and pause
 * swap the button's icon and click handler. The first play also binds the service and tells the
 * parent callback, so the workout timer starts too. In countdown mode, when the use_stopwatch
 * preference is false, the text shows a stored default time and tapping it opens a picker to
 * change it. One instance is held statically, and newInstance replaces it.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.result.holders.TimerParentCallback;

public class TimerController extends AbstractTimerController {

    private static TimerController singleton;

    private TextView timerText;
    private ImageView pause;
    private ImageView restart;
    private ImageView menuPause;
    private ImageView menuRestart;
    private TextView menuTimerText;
    /**
     * Notified from the play handlers when the timer is not yet bound.
     */
    private TimerParentCallback callback;
    private Context context;

    private TimerController(TextView timerText, ImageView pause, ImageView restart, TimerParentCallback callback, Context context) {
        this.timerText = timerText;
        this.pause = pause;
        this.restart = restart;
        this.callback = callback;
        this.context = context;
        // Both depend only on preferences and run before any binding, so the default time shows at
        // once.
        setOnTimerTextListener();
        setDefaultTime();
    }

    public static TimerController newInstance(TextView timerText, ImageView pause, ImageView restart, TimerParentCallback callback, Context context) {
        singleton = new TimerController(timerText, pause, restart, callback, context);
        return singleton;
    }

    public static TimerController getInstance() {
        return singleton;
    }

    @Override
    public void initListeners() {
        // The button state follows the stored started flag, so a recreated screen shows pause if
        // the timer was left running.
        if (isTimerStarted()) {
            setPauseListener(pause);
        } else {
            setPlayListener(pause);
            setListener(null);
        }

        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExerciseTimer();
                resetExerciseTimer();
                // In stopwatch mode the text is zeroed here; in countdown mode the
                // resetExerciseTimer override has already shown the default time.
                if (isUseStopwatch()) {
                    timerText.setText("00:00");
                    if (menuTimerText != null) menuTimerText.setText("00:00");
                }
                setPlayListener(pause);
            }
        });

        setDefaultTime();
    }

    @Override
    public void startExerciseTimer() {
        super.startExerciseTimer();
        setPauseListener(pause);
    }

    @Override
    public void stopExerciseTimer() {
        super.stopExerciseTimer();
        // Clears the flag even when unbound, a case where the base method leaves it unchanged.
        setTimerStarted(false);
        setPlayListener(pause);
    }

    @Override
    public void resetExerciseTimer() {
        super.resetExerciseTimer();
        setPlayListener(pause);
        // Shows the countdown default again after a reset; in stopwatch mode this does nothing.
        setDefaultTime();
    }

    @Override
    public void unBind() {
        super.unBind();
        timerText.setText("00:00");
        if (menuTimerText != null) menuTimerText.setText("00:00");
        setPlayListener(pause);
        setDefaultTime();
    }

    @Override
    public void onExerciseTimeChanged(int time) {
        setTime(time);
    }

    private void setTime(int time) {
        // Minutes are not capped at 60: 3725 seconds shows as 62:05.
        int min = time / 60;
        int sec = time % 60;
        String sMin;
        String s;
        if (min < 10) sMin = "0" + min;
        else sMin = min + "";

        if (sec < 10) s = "0" + sec;
        else s = sec + "";

        timerText.setText(sMin + ":" + s);
        // The menu copy is updated only when all three menu views have been supplied.
        if (checkMenuItems()) menuTimerText.setText(sMin + ":" + s);
    }

    public void setMenuTimerText(TextView menuTimerText) {
        // A null argument is ignored and the previous view is kept.
        if (menuTimerText != null) this.menuTimerText = menuTimerText;
    }

    /**
     * Run once the timer service is connected; both controllers use it.
     */
    public interface TimerReadyCallback {
        void onTimerReady();
    }

    /**
     * Shows the pause icon and makes a click stop the timer and switch back to play. When called
     * with menuPause itself, as setMenuPause does, the main button is left as it was.
     */
    private void setPauseListener(final ImageView imageView) {
        imageView.setImageResource(R.drawable.pause);
        if (menuPause != null) {
            menuPause.setImageResource(R.drawable.pause);
            menuPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    setPlayListener(imageView);
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExerciseTimer();
                setPlayListener(imageView);
            }
        });
    }

    private void setPlayListener(final ImageView imageView) {
        imageView.setImageResource(R.drawable.play);

        if (menuPause != null) {
            menuPause.setImageResource(R.drawable.play);
            menuPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same flow as the main button's handler below.
                    if (!isTimerInitialized()) {
                        initializeTimer(new TimerReadyCallback() {
                            @Override
                            public void onTimerReady() {
                                startExerciseTimer();
                                stopExerciseTimer();
                                resetExerciseTimer();
                                startExerciseTimer();
                            }
                        });
                        callback.onParentTimerStarted();
                    }

                    startExerciseTimer();
                    setPauseListener(imageView);
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first click binds the service, and the real start comes from the ready
                // callback, which cycles start, stop, reset, start once connected. At that point
                // the startExerciseTimer call below finds no binder and only switches the icon to
                // pause. The parent is notified right away, so the workout timer starts too.
                if (!isTimerInitialized()) {
                    initializeTimer(new TimerReadyCallback() {
                        @Override
                        public void onTimerReady() {
                            startExerciseTimer();
                            stopExerciseTimer();
                            resetExerciseTimer();
                            startExerciseTimer();
                        }
                    });
                    callback.onParentTimerStarted();
                }
                startExerciseTimer();
                setPauseListener(imageView);
            }
        });
    }

    public void setMenuPause(ImageView menuPause) {
        if (menuPause != null) {
            this.menuPause = menuPause;
            // The icon and handler follow the stored started flag.
            if (isTimerStarted()) setPauseListener(menuPause);
            else setPlayListener(menuPause);
        }
    }

    public void setMenuRestart(ImageView menuRestart) {
        if (menuRestart != null) {
            this.menuRestart = menuRestart;
            menuRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    resetExerciseTimer();
                    // Unlike the main restart button, this sets the text to 00:00 in countdown
                    // mode too, replacing the default that resetExerciseTimer just showed. The
                    // button handlers were already reset to play by the stop and reset overrides.
                    timerText.setText("00:00");
                    if (menuTimerText != null) menuTimerText.setText("00:00");
                    pause.setImageResource(R.drawable.play);
                    if (menuPause != null) menuPause.setImageResource(R.drawable.play);
                }
            });
        }
    }

    private boolean checkMenuItems() {
        return menuRestart != null && menuTimerText != null && menuPause != null;
    }

    private void setDefaultTime() {
        if (!isUseStopwatch()) {
            // Only the minute and second of the stored instant are used, so its hour is ignored.
            // With nothing stored the default is 5 minutes: 300 seconds, shown as 05:00. A stored
            // pick of 2 and 30 gives 150 seconds, shown as 02:30.
            long time = (AndroidApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE)).getLong("set_timer_time", 0);
            Calendar c = Calendar.getInstance();
            if (time > 0) {
                c.setTimeInMillis(time);
            } else {
                c.set(Calendar.MINUTE, 5);
                c.set(Calendar.SECOND, 0);
            }
            int min = c.get(Calendar.MINUTE);
            int sec = c.get(Calendar.SECOND);
            setTime(min * 60 + sec);
        }
    }

    private void showChangeTimeDialog() {
        Calendar c = Calendar.getInstance();
        int min = 5;
        int sec = 0;
        // The dialog opens on the stored minutes and seconds, or on 5 and 0 when none are stored.
        Long timerTimeLong = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getLong("set_timer_time", 0);
        if (timerTimeLong != 0) {
            c.setTimeInMillis(timerTimeLong);
            min = c.get(Calendar.MINUTE);
            sec = c.get(Calendar.SECOND);
        }
        // the picker's hour and minute fields are used as minutes and seconds
        TimePickerDialog.OnTimeSetListener timePickerDialogListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, hour);
                c.set(Calendar.SECOND, min);
                SharedPreferences.Editor sPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                // The whole current instant with the chosen minute and second is stored;
                // setDefaultTime reads back only those two fields.
                long time = c.getTimeInMillis();
                sPref.putLong("set_timer_time", time);
                sPref.apply();
                // Stopping and resetting make the display show the new default at once.
                stopExerciseTimer();
                resetExerciseTimer();
            }
        };
        // In 24-hour mode the first field runs from 0 to 23, so the longest countdown that can be
        // picked is 23:59.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, timePickerDialogListener, min, sec, true);
        timePickerDialog.show();
    }

    private void setOnTimerTextListener() {
        // Checked once at construction; changing the preference later neither adds nor removes the
        // click handler.
        if (!isUseStopwatch()) {
            timerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeTimeDialog();
                }
            });
        }
    }
}
