/*
 * Robolectric tests that drive the settings screen through SettingsScreen and check what each
 * choice changes: shared preferences, the config table, the app's locale, open workouts in the
 * database, the timer preference and the alarm the workout screen schedules. ShadowRestart
 * replaces SettingsLogic.restartAppLang, so a language change adds to a counter instead of ending
 * the process, and setUp zeroes that counter and creates a new database before each test. Tests
 * that need a workout swap db for the one Workout.fresh returns, and the private workout helper
 * writes into whichever db is current at that moment.
 */
package ru.sollenix.gymapplib.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.CalendarMainActivity;
import ru.sollenix.gymapplib.main.StartTrainingActivity;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.Workout;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;
import ru.sollenix.gymapplib.utils.timer.TimerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, the language, closing unfinished workouts, the rest timer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowRestart.class, instrumentedPackages = "ru.sollenix.gymapplib.settings.SettingsLogic")
public class SettingsTest {

    /** The language change ends the process (System.exit) for Android to start it anew; here it is counted. */
    @Implements(SettingsLogic.class)
    public static class ShadowRestart {
        /**
         * Static, so it outlives a single test; setUp resets it before each one.
         */
        static int restarts;

        /**
         * Robolectric calls this body in place of the real method because the class is listed
         * under shadows and SettingsLogic is named in instrumentedPackages.
         */
        @Implementation
        protected void restartAppLang() {
            restarts++;
        }
    }

    /**
     * Reassigned by some tests before workout() is called, so the helper and the assertions use
     * the same database.
     */
    private DBHelper db;

    @Before
    public void setUp() {
        db = TestSupport.freshDb();
        ShadowRestart.restarts = 0;
    }

    @Test
    public void opensFromTheDrawerAndTheMenu() {
        CalendarMainActivity calendar = TestSupport.start(CalendarMainActivity.class);
        // Settings is reached both from the calendar's drawer row and from the programs screen's
        // menu; each path must start SettingsActivity.
        calendar.findViewById(R.id.llSettings).performClick();
        // Runs main looper tasks posted with a delay of up to 200 ms, so a start posted after the
        // click happens before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted(calendar));
        ProgramActivity programs = TestSupport.start(ProgramActivity.class);
        shadowOf(programs).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted(programs));

        // Started with an empty intent, so the root preference screen is shown.
        SettingsScreen settings = new SettingsScreen();
        assertTrue(TestSupport.texts(settings.activity.getWindow().getDecorView()).contains("App settings"));
        settings.tap("nested_screen_app_settings");
        assertTrue(TestSupport.texts(settings.activity.getWindow().getDecorView()).contains("Close an unfinished workout after"));
        // Back pops the nested screen instead of finishing, which is why the root's backup entry
        // is found again.
        settings.activity.onBackPressed();
        assertTrue(settings.shown().findPreference("nested_screen_backup") != null);
    }

    @Test
    public void languageChangeRestartsTheAppInTheNewLanguage() {
        // Index 1 of the language list dialog; the restart is counted by ShadowRestart instead of
        // killing the test process.
        new SettingsScreen().tap("nested_screen_app_settings").tap("lang").choose(1); // Русский

        assertEquals(1, ShadowRestart.restarts);
        Context app = TestSupport.app();
        // The new language is written to three places: default shared preferences, the
        // CURRENT_LANG setting and the app's resource configuration.
        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
        assertEquals("ru", db.CFG.get(SettingName.CURRENT_LANG));
        assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
        // A freshly started screen shows Russian strings, proving the resources were switched
        // before any restart.
        List<String> shown = TestSupport.texts(TestSupport.start(StartTrainingActivity.class).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Текущая программа", "Последний замер тела", "Вес (кг)")));
    }

    @Test
    public void workoutExpiringClosesAnOlderOpenWorkout() {
        // The stopwatch is only reachable from a workout screen, so this test uses the prepared
        // workout database.
        db = Workout.fresh();
        ResultActivity result = Workout.openLegDayExercise(db, 0);
        result.findViewById(R.id.pause).performClick(); // the stopwatch
        new SettingsScreen().tap("nested_screen_app_settings").tap("workout_expiring").choose(0); // 1 hour
        // Two hours back is past the one-hour border just chosen.
        long twoHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        long old = workout(twoHoursAgo);

        // The receiver must be registered before the time-tick broadcast is sent, otherwise
        // nothing handles it.
        NotificationBroadcastReceiver.getInstance().startNotificationReceiver();
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();

        assertTrue(db.READ.getOpenTrainingList().isEmpty());
        assertTrue(db.READ.getTrainingById(old).getIsFinalStatus());
        // Closing the workout also has to reach the open ResultActivity and stop its running
        // stopwatch.
        assertFalse("the stopwatch stops with the workout", result.getFullTimer().isRunning());
    }

    @Test
    public void theDefaultBorderKeepsAYoungerWorkoutOpenAndDropsAnEmptyOne() {
        // A workout with a set, two hours old: the default border must be longer than that, since
        // it stays open below.
        long young = workout(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        // An open workout with no exercises, which the tick removes even though it was just
        // started.
        db.WRITE.insertTraining(1L, 1L, System.currentTimeMillis(), "Day 1", 0L);

        // onReceive is called directly here, so no registration is needed.
        NotificationBroadcastReceiver.getInstance().onReceive(TestSupport.app(), new Intent(Intent.ACTION_TIME_TICK));

        assertEquals(1, db.READ.getOpenTrainingList().size());
        assertEquals(young, db.READ.getOpenTrainingList().get(0).getId().longValue());
    }

    @Test
    public void restTimerTimeAndModeChosenFromTheWorkout() {
        db = Workout.fresh();
        ResultActivity result = Workout.openLegDayExercise(db, 0);
        // Settings opened from the workout's day menu are started for a result; that intent is
        // reused so the screen behaves as launched from there.
        shadowOf(result).clickMenuItem(R.id.action_day_menu);
        Workout.clickPopupItem(result.getString(R.string.menu_settings));
        SettingsScreen settings = new SettingsScreen(shadowOf(result).getNextStartedActivityForResult().intent)
                .tap("nested_screen_app_settings").tap("nested_screen_timer_set");
        // Tapping the switch turns the stopwatch mode off, so the rest timer is used.
        settings.tap("use_timer");
        assertFalse(TimerUtil.isUseStopwatch());

        // The wheels set 1 minute and 30 seconds: 1 × 60000 + 30 × 1000 = 90000 ms, stored in the
        // "preferences" file and shown as the summary.
        settings.tap("set_timer_time");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.set_timer_wheel_min)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.set_timer_wheel_sec)).setCurrentItem(30);
        ((Button) dialog.findViewById(R.id.set_timer_btn_yes)).performClick();
        assertEquals(90000L, TimerUtil.getStoredTime(TestSupport.app().getSharedPreferences("preferences", Context.MODE_PRIVATE)).longValue());
        assertEquals("1 min 30 sec", settings.shown().findPreference("set_timer_time").getSummary().toString());

        // Three backs walk timer screen, app settings, root, then finish; shown() first flushes
        // pending fragment transactions so each back acts on the right screen.
        for (int screen = 0; screen < 3; screen++) {
            settings.shown();
            settings.activity.onBackPressed();
        }
        assertTrue("Back returns to the workout", settings.activity.isFinishing());
        // A pause and resume makes the workout screen reread the stored time, so its timer text
        // becomes 01:30.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(result);
        assertEquals("01:30", ((TextView) result.findViewById(R.id.timer)).getText().toString());
        // Pressing the button now starts the rest timer, which schedules an alarm 90 s ahead; 2000
        // ms of slack covers the time spent between scheduling and this check.
        result.findViewById(R.id.pause).performClick();
        TestSupport.idle();
        AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(90000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 2000);
    }

    /** A workout with one set, started at {@code start}. */
    private long workout(long start) {
        // Inserts the training, one exercise (101) linked to it and one set stamped at the same
        // start time; the set is what distinguishes it from an empty workout.
        long id = db.WRITE.insertTraining(1L, 1L, start, "Day 1", 0L);
        TrainingToExercise exercise = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, 101L, id, null, true, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, exercise.getId(), start, 50.0, 10.0));
        return id;
    }
}
