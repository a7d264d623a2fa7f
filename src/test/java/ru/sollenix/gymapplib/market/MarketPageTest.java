package ru.sollenix.gymapplib.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J41: the market page opens in the market app, or on the web when no market app answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AndroidApplication is not in the build yet
public class MarketPageTest {

    @Test
    public void fallsBackToTheWebPageWhenNoMarketAppAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=ru.sollenix.gymapp")),
                new android.content.pm.ResolveInfo());
        new AppLiteMarketPage().open(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("http://play.google.com/store/apps/details?id=ru.sollenix.gymapp",
                shadow.getNextStartedActivity().getDataString());
    }
}
