/*
 * Portal account tests against the PortalServer that StandIn starts for each test. A training
 * counts as synced once it has a positive master id. Registration and manual sync set that id. A
 * set logged on the workout screen syncs by itself after a delay. Sign-out deletes the database
 * and restarts the app. Signing in again restores the trainings. The other tests cover a sign-out
 * whose backup fails, a wrong password, and a token the server does not know. The Config installs
 * SettingsTest.ShadowRestart, whose restarts counter records restarts, and instruments
 * SettingsLogic.
 */
package ru.sollenix.gymapplib.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sollenix.gymapp.StandIn;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.result.Workout;
import standin.PortalServer;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal account against the stand-in: register, sync, sign out, sign in again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowRestart.class, instrumentedPackages = "ru.sollenix.gymapplib.settings.SettingsLogic")
public class PortalTest {

    private PortalServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // The counter is static, so it is reset before every test.
        SettingsTest.ShadowRestart.restarts = 0;
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /**
     * Looked up on each call because tests replace the database partway through, and a handle kept
     * from earlier could point at the old one.
     */
    private static DBHelper db() {
        return DBHelper.getInstance(TestSupport.app());
    }

    /**
     * Writes one training that links the first stored exercise and holds one set with values 50
     * and 10, then returns the training id.
     */
    private static long logTraining(String name) {
        Exercise exercise = db().READ.getAllExercises().get(0);
        long time = System.currentTimeMillis();
        long training = db().WRITE.insertTraining(0L, 0L, time, name, 1L);
        TrainingToExercise tte = db().WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), training, 0L, false, "easy", null));
        db().WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 50d, 10d));
        return training;
    }

    /**
     * A null or non-positive master id means the server has not taken the training yet. The lookup
     * throws if the training no longer exists.
     */
    private static boolean sent(long training) {
        Long master = db().READ.getTrainingById(training).getMasterId();
        return master != null && master > 0;
    }

    @Test
    public void registerSyncSignOutAndSignInAgainBringsTheTrainingsBack() {
        // Uses Workout.fresh so the workout screen opened later can bind TimerService.
        Workout.fresh();
        long legs = logTraining("Legs");
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup");

        settings.tap("sync_gymmapp_org_registration");
        // Registration also runs a first sync, so it is done once the first training has a master
        // id.
        StandIn.await("registration and first sync", () -> sent(legs));
        String login = db().CFG.get(SettingName.LOGIN);
        String password = db().CFG.get(SettingName.TEMP_PASSWORD);
        // Reopening the screen makes the summary reflect the login and password that were just
        // stored.
        settings = new SettingsScreen().tap("nested_screen_backup");
        assertEquals("Login: " + login + "\nTemporary password: " + password,
                settings.shown().findPreference("sync_gymmapp_org_user_name").getSummary().toString());

        long arms = logTraining("Arms");
        settings.tap("sync_gymmapp_org");
        StandIn.await("sync", () -> sent(arms));

        // a set logged on the workout screen reaches the portal by itself a few seconds later
        Workout.logSet(Workout.openLegDayExercise(db(), 0), 60, 10);
        // Logging the set opened a training; its id is what the automatic sync must send.
        long legDay = db().READ.getOpenTraining().getId();
        // Moves the main looper's clock 5 seconds ahead so the delayed sync runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandIn.await("automatic sync", () -> sent(legDay));

        settings.tap("sync_gymmapp_org_logout");
        try {
            StandIn.await("sign-out", () -> SettingsTest.ShadowRestart.restarts == 1);
        } catch (RuntimeException afterTheRestart) {
            // on a device the restart (System.exit) ends the process; here the sync task goes on to the closed database
        }
        // Exactly one restart, and the database file is gone from disk.
        assertEquals(1, SettingsTest.ShadowRestart.restarts);
        assertTrue(!TestSupport.app().getDatabasePath(DBHelper.DATABASE_NAME).exists());

        TestSupport.freshDb(); // the app starts anew, without the user's data
        assertNull(db().READ.getTrainingById(legs));
        settings = new SettingsScreen().tap("nested_screen_backup").tap("sync_gymmapp_org_authorize");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_username)).setText(login);
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText(password);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits until the training has its exercise link as well as its row, so the whole training
        // has been synced back.
        StandIn.await("sign-in and sync", () -> db().READ.getTrainingById(arms) != null
                && db().READ.getTrainingById(arms).getTrainingToExerciseList().size() == 1);
        Training back = db().READ.getTrainingById(legs);
        assertEquals("Legs", back.getDayName());
        // 50 is the set value written by logTraining.
        assertEquals(50d, back.getTrainingToExerciseList().get(0).getTrainingSets().get(0).getValue1(), 0.001);
    }

    @Test
    public void aSignOutWhoseBackupFailsKeepsTheTrainings() throws Exception {
        TestSupport.freshDb();
        long legs = logTraining("Legs");
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup");
        settings.tap("sync_gymmapp_org_registration");
        StandIn.await("registration and first sync", () -> sent(legs));

        // A regular file, so a folder under it cannot be created and the backup before sign-out
        // fails.
        File card = File.createTempFile("card", ""); // the backup folder can't be written
        // commit() writes synchronously, so the bad path is stored before the screen is opened
        // again.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("backup_folder", new File(card, "TrainingDiary").getPath()).commit();
        settings = new SettingsScreen().tap("nested_screen_backup");
        settings.tap("sync_gymmapp_org_logout");
        try {
            // The wait ends on whichever comes first, a restart or an error toast; the assertions
            // below tell the two apart.
            StandIn.await("sign-out", () -> SettingsTest.ShadowRestart.restarts == 1
                    || "Error".equals(ShadowToast.getTextOfLatestToast()));
        } catch (RuntimeException afterTheRestart) {
            // as above: after a restart the sync task goes on to the closed database
        }
        assertEquals(0, SettingsTest.ShadowRestart.restarts);
        assertEquals("Legs", db().READ.getTrainingById(legs).getDayName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        TestSupport.freshDb();
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup").tap("sync_gymmapp_org_registration");
        // A stored token means registration has finished.
        StandIn.await("registration", () -> db().CFG.get(SettingName.USER_TOKEN) != null);
        String login = db().CFG.get(SettingName.LOGIN);

        // A second fresh database drops the local token while the server still knows the login.
        TestSupport.freshDb();
        new SettingsScreen().tap("nested_screen_backup").tap("sync_gymmapp_org_authorize");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_username)).setText(login);
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("wrong password");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        // The message stays empty until the server answers.
        StandIn.await("the answer", () -> message.getText().length() > 0);
        assertEquals("Wrong login or password", message.getText().toString());
        assertNull(db().CFG.get(SettingName.USER_TOKEN));
    }

    @Test
    public void aSyncOfAnAccountTheServerDoesNotKnowAsksToSignInAgain() {
        // Sets up an account with a token the server never issued.
        DBHelper db = TestSupport.freshDb();
        db.CFG.put(SettingName.LOGIN, "user9");
        db.CFG.put(SettingName.USER_TOKEN, "a token the server never gave");
        db.CFG.put(SettingName.DEVICE_ID, "device9");
        db.CFG.put(SettingName.TEMP_PASSWORD, "0");
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup").tap("sync_gymmapp_org");
        // The answer shows as TEMP_PASSWORD changing from "0" to "1"; the summary then asks the
        // user to sign in.
        StandIn.await("the answer", () -> "1".equals(db.CFG.get(SettingName.TEMP_PASSWORD)));
        assertEquals("Login: user9\nStatus: sign-in required",
                settings.shown().findPreference("sync_gymmapp_org_user_name").getSummary().toString());
    }
}
