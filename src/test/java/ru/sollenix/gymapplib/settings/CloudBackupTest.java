/*
 * Runs cloud backup from the settings screen against the PortalServer that StandIn starts for each
 * test. The first test chooses the single registered account and uploads a backup. It then deletes
 * the workout, downloads and restores, and checks the restart into SplashActivity with the workout
 * back. Network steps finish off the test thread, so the test waits with StandIn.await on
 * something visible, such as a dialog closing or a button appearing. The second test saves and
 * recreates the activity while the account chooser is open, and checks that the chooser is not
 * recreated.
 */
package ru.sollenix.gymapplib.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.sollenix.gymapp.StandIn;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.SplashActivity;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.dialog.ChooseAccountDialog;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud backup against the stand-in: choose the account, upload, download and restore. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * A new server per test, stopped in tearDown.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Granting the permission and adding exactly one account makes that account the first
        // radio button in the chooser.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(TestSupport.app())).addAccount(new Account("me@example.com", "com.google"));
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void uploadABackupAndRestoreIt() {
        DBHelper db = TestSupport.freshDb();
        // The id is kept to check that the row is gone after removal and back after the download.
        long workout = db.WRITE.insertTraining(1L, 1L, System.currentTimeMillis(), "Day 1", 1L);
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup");

        settings.tap("choose_email");
        Dialog accounts = ShadowDialog.getLatestDialog();
        RadioGroup emails = (RadioGroup) accounts.findViewById(R.id.radio_group);
        assertEquals("me@example.com", ((RadioButton) emails.getChildAt(0)).getText().toString());
        accounts.findViewById(R.id.ok_button).performClick();
        // Waits for the dialog to close, which ends the account check, instead of sleeping for a
        // fixed time.
        StandIn.await("the account check", () -> !accounts.isShowing());
        assertEquals("me@example.com", settings.shown().findPreference("choose_email").getSummary());

        settings.tap("cloud_upload");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The accept button shows only when the upload has finished.
        StandIn.await("the upload", () -> progress.findViewById(R.id.accept_button).isShown());
        assertEquals("Done", ((TextView) progress.findViewById(R.id.waiting_text)).getText().toString());
        // The last-upload date summary is filled in once the upload succeeds.
        assertTrue(settings.shown().findPreference("cloud_update_date").getSummary().length() > 0);
        progress.findViewById(R.id.accept_button).performClick();

        db.WRITE.removeTraining(workout);
        assertNull(db.READ.getTrainingById(workout));

        settings.tap("cloud_download");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog download = ShadowDialog.getLatestDialog();
        Button restart = (Button) download.findViewById(R.id.accept_button);
        // The restart button shows once the download has finished.
        StandIn.await("the download", restart::isShown);
        restart.performClick();
        assertEquals(SplashActivity.class.getName(), TestSupport.nextStarted(settings.activity));
        assertNotNull(DBHelper.getInstance(TestSupport.app()).READ.getTrainingById(workout));
    }

    @Test
    public void theAccountChoiceIsNotShownAgainAfterTheSystemEndsTheApp() {
        TestSupport.freshDb();
        // setup() takes the activity through create, start and resume.
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        new SettingsScreen(first.get()).tap("nested_screen_backup").tap("choose_email");
        Bundle saved = new Bundle();
        // Pausing, stopping and saving state mirror what happens before the system ends the
        // process; the bundle then seeds a new activity.
        first.pause().stop().saveInstanceState(saved);
        SettingsActivity restored = Robolectric.buildActivity(SettingsActivity.class).setup(saved).get();
        // Lets fragment restoring and pending transactions finish before the fragments are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty fragment list also passes; the loop only rules out a ChooseAccountDialog.
        for (Fragment fragment : restored.getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ChooseAccountDialog); // its OK would have nothing to call
        }
    }
}
