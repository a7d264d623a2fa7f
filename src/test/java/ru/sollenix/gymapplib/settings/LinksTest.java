/*
 * Checks the link preferences on the settings screen. Each tap must start an ACTION_VIEW intent
 * whose data string matches. The about preference must show the app version in its summary and in
 * its dialog. The second test makes the package manager resolve only the web address of the social
 * page, so the link has to fall back to the browser.
 */
package ru.sollenix.gymapplib.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import ru.sollenix.gymapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, privacy policy, social page and rating from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * A new settings screen for each test, after a fresh database.
     */
    private SettingsScreen settings;

    @Before
    public void setUp() {
        TestSupport.freshDb();
        settings = new SettingsScreen();
    }

    @Test
    public void linksOpenTheirPages() {
        assertEquals("market://details?id=ru.sollenix.gymapp", opened("rate_app"));
        assertEquals("https://portal.example/privacy-policy", opened("privacy_policy"));
        assertEquals("instagram://user?username=example_team", opened("instagram"));

        assertEquals("Version 2.11.12", settings.shown().findPreference("about").getSummary().toString());
        settings.tap("about");
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Version 2.11.12"));
    }

    @Test
    public void socialPageOpensInTheBrowserWithoutTheInstagramApp() {
        ShadowApplication app = shadowOf(TestSupport.app());
        // With activity checking on, starting an intent that nothing resolves fails. Only the web
        // intent is given a resolve info, so the in-app link cannot start and the browser address
        // is used.
        app.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_team"));
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals("http://instagram.com/example_team", opened("instagram"));
    }

    /**
     * Taps the preference and returns the data string of the intent it started. If the tap started
     * nothing, getNextStartedActivity returns null and the call fails.
     */
    private String opened(String key) {
        settings.tap(key);
        Intent intent = shadowOf(settings.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
