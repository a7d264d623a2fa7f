/*
 * Covers local backup from the settings screen. The first test inserts a workout, sets the backup
 * folder from a file picker result and grants the storage permission, which writes one backup
 * file. It then deletes the workout, restores that backup, and checks for a restart into
 * SplashActivity with the workout present again. The second test opens restore with no backups and
 * expects a message. The TemporaryFolder rule gives each test its own directory.
 */
package ru.sollenix.gymapplib.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.SplashActivity;
import ru.sollenix.gymapplib.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back up the database to a chosen folder and restore it. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * JUnit creates this directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backupToAChosenFolderAndRestoreBringsTheDataBack() throws Exception {
        DBHelper db = TestSupport.freshDb();
        // The id is kept so the same row can be looked up after it is removed and again after the
        // restore.
        long workout = db.WRITE.insertTraining(1L, 1L, System.currentTimeMillis(), "Day 1", 1L);
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup");

        settings.tap("backup_folder");
        Intent picker = shadowOf(settings.activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Using the canonical path keeps symbolic links in the temp directory from breaking the
        // summary comparison below.
        File folder = tmp.newFolder("backups").getCanonicalFile();
        // The picker result is a content URI with the folder path appended to a provider root. The
        // summary check shows that settings turns it back into that path.
        shadowOf(settings.activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://ru.sollenix.gymapp.provider/root" + folder.getPath())));
        assertEquals(folder.getPath(), settings.shown().findPreference("backup_folder").getSummary());

        settings.tap("backup");
        // The first tap only asks for the permission; the backup runs once the answer is delivered
        // below.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant makes permission checks succeed, and calling onRequestPermissionsResult by
        // hand delivers the answer that the request would have produced.
        settings.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one file in the folder: the backup just made.
        assertEquals(1, folder.list().length);

        db.WRITE.removeTraining(workout);
        assertNull(db.READ.getTrainingById(workout));

        settings.tap("restore");
        // Picks the first entry; there is only one backup.
        settings.choose(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the confirm click posted before the restart is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplashActivity.class.getName(), TestSupport.nextStarted(settings.activity));
        // Reads through DBHelper.getInstance again rather than the db handle taken before the
        // restore.
        assertNotNull(DBHelper.getInstance(TestSupport.app()).READ.getTrainingById(workout));
    }

    @Test
    public void restoreWithoutBackupsSaysSo() throws Exception {
        TestSupport.freshDb();
        // Granted up front, so no permission request stands between the tap and the message.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsScreen settings = new SettingsScreen().tap("nested_screen_backup");
        settings.tap("restore");
        assertTrue(TestSupport.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("No backups found"));
    }
}
