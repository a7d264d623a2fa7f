/*
 * Tests the guide's settings screen, reached the way a user reaches it. setUp opens a fresh guide
 * screen, taps its settings menu item and starts the activity from the intent that tap produced.
 * tap clicks the list row of a preference, and choose picks an entry in the dialog that row opens.
 * The config puts the shadow below in place of the activity's restart. The language test can then
 * check the stored language, the app's locale and a newly started guide screen in one process.
 */
package ru.sollenix.guide;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The guide's settings: measure system (the calculators follow it) and language. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.ShadowRestart.class, instrumentedPackages = "ru.sollenix.guide.SettingsActivity")
public class SettingsActivityTest {

    /** The language change ends the process (System.exit) for Android to start it anew; here it is counted. */
    @Implements(SettingsActivity.class)
    public static class ShadowRestart extends ShadowActivity {
        /**
         * The counter is static, so setUp sets it back to zero before each test.
         */
        static int restarts;

        /**
         * instrumentedPackages in the config has Robolectric instrument SettingsActivity, so this
         * body runs instead of the real restartAppLang.
         */
        @Implementation
        public void restartAppLang() {
            restarts++;
        }
    }

    private MainActivity main;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        ShadowRestart.restarts = 0;
        main = GuideScreens.main();
        shadowOf(main).clickMenuItem(R.id.menu_settings_overflow);
        settings = TestSupport.start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imperialUnitsReachTheCalculators() {
        assertNotNull(settings.findPreference("go_pro")); // the app is not pro
        tap("measure_system");
        choose(1); // Imperial

        // findViewById returns the first matching view inside the list, which is the first card.
        View card = GuideScreens.tab(main, 2, CalcMainFragment.class).getView()
                .findViewById(android.R.id.list).findViewById(R.id.container);
        assertEquals("lb", ((EditText) card.findViewById(R.id.first_param_field)).getHint().toString());
        card.performClick();
        ((EditText) card.findViewById(R.id.first_param_field)).setText("100");
        ((EditText) card.findViewById(R.id.second_param_field)).setText("5");
        card.findViewById(R.id.calc_button).performClick();
        // This is the same 114.24 the calculator tests get with kg; only the unit label follows
        // the setting.
        assertEquals("MAX WEIGHT:  114.24 lb", ((TextView) card.findViewById(R.id.calc_value_text_view)).getText().toString());
    }

    @Test
    public void languageChangeRestartsTheGuideInTheNewLanguage() {
        tap("lang");
        choose(1); // Русский

        assertEquals(1, ShadowRestart.restarts);
        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(settings).getString("lang", null));
        assertEquals("ru", TestSupport.app().getResources().getConfiguration().locale.getLanguage());
        // A guide screen started after the change shows its first tab's label in Russian.
        assertEquals("Упражнения", ((TabLayout) TestSupport.start(MainActivity.class).findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }

    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object; the click uses the
            // adapter's position and id for that row.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Running the main looper lets the click open its choice dialog before choose
                // reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static void choose(int index) {
        // Position and id are both the index; the looper run afterwards applies the choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
