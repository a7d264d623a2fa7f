/*
 * Launches the diary's splash screen and checks both where it leads and what database it leaves
 * behind. The first test starts with no database at all, so the splash itself has to build it. The
 * second starts from a copied build and stores a language preference first. Both tests let
 * TestSupport.start drain the background work before they read the results through DBHelper's READ
 * and CFG accessors.
 */
package ru.sollenix.gymapplib;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.main.StartTrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The diary's launcher builds the database from the raw system data and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The default locale is shared by the whole process. It is captured before each test and
     * restored after it, because theSavedLanguageIsApplied changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void freshInstallBuildsTheDatabaseAndOpensTheStartScreen() {
        // Unlike freshDb, this leaves no database file, so every assertion below checks what the
        // splash built itself.
        TestSupport.freshInstall();
        SplashActivity splash = TestSupport.start(SplashActivity.class);

        assertEquals(StartTrainingActivity.class.getName(), TestSupport.nextStarted(splash));
        DBHelper db = DBHelper.getInstance(splash);
        assertEquals(27, db.getVersion());
        assertFalse(db.READ.getAllExercises().isEmpty());
        assertFalse(db.READ.getAllBodyParams().isEmpty());
        assertNotNull(db.READ.getProgramById(1L));
        assertEquals("en", db.CFG.get(SettingName.CURRENT_LANG));
    }

    @Test
    public void theSavedLanguageIsApplied() {
        TestSupport.freshDb();
        // commit writes the preference synchronously, so the value is stored before the splash
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("lang", "ru").commit();
        SplashActivity splash = TestSupport.start(SplashActivity.class);

        assertEquals(StartTrainingActivity.class.getName(), TestSupport.nextStarted(splash));
        assertEquals("ru", DBHelper.getInstance(splash).CFG.get(SettingName.CURRENT_LANG));
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals("ru", TestSupport.app().getResources().getConfiguration().locale.getLanguage());
    }
}
