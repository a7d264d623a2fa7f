/*
 * Starts ProgramActivity on a fresh database and follows its remove-ads menu item. goPro clicks
 * the item, checks and confirms the pro offer dialog, and returns the data of the VIEW intent that
 * follows. By default the shadow records any started intent, so the market URI comes back. The
 * second test makes the shadow check resolution and registers only the web page, so the web
 * address is chosen. The third test rebuilds the activity from saved state and checks that the
 * offer dialog is not restored with it.
 */
package ru.sollenix.gymapplib.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.training.ProgramActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Remove ads" offers the pro version; "Go" opens its market page, on the web when no market app answers. */
@RunWith(RobolectricTestRunner.class)
public class MarketPageTest {

    /**
     * The only intent the second test makes resolvable. It is also the value that test expects
     * goPro to return.
     */
    private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=ru.sollenix.gymapppro";

    private ProgramActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshDb();
        activity = TestSupport.start(ProgramActivity.class);
    }

    @Test
    public void removeAdsOpensTheProOfferAndItsMarketPage() {
        Toolbar toolbar = activity.findViewById(R.id.plain_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_disable_ads).isVisible()); // the app is not pro
        assertEquals("market://details?id=ru.sollenix.gymapppro", goPro());
    }

    @Test
    public void fallsBackToTheWebPageWhenNoMarketAppAnswers() {
        // With activity checking on, starting an intent that nothing resolves fails instead of
        // being recorded. Registering just the web intent leaves the market URI unanswered.
        shadowOf(TestSupport.app()).checkActivities(true);
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), new ResolveInfo());
        assertEquals(WEB_PAGE, goPro());
    }

    @Test
    public void theOfferIsNotShownAgainAfterTheSystemEndsTheApp() {
        // A separate controller, not the activity from setUp, so its lifecycle can be driven up to
        // saving state.
        ActivityController<ProgramActivity> first = Robolectric.buildActivity(ProgramActivity.class).setup();
        shadowOf(first.get()).clickMenuItem(R.id.action_disable_ads);
        TestSupport.idle();
        Bundle saved = new Bundle();
        // The activity is paused and stopped before its state is saved, in the order the system
        // uses.
        first.pause().stop().saveInstanceState(saved);
        ProgramActivity restored = Robolectric.buildActivity(ProgramActivity.class).setup(saved).get();
        TestSupport.idle();
        for (Fragment fragment : restored.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof AboutProDialog); // its "Go" would have nothing to call
        }
    }

    private String goPro() {
        shadowOf(activity).clickMenuItem(R.id.action_disable_ads);
        // Idling lets posted work run, so the offer dialog exists before getLatestDialog reads it.
        TestSupport.idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(offer.getWindow().getDecorView()).contains("Pro version"));
        // The positive button is the offer's "Go". Idling after it lets the click's work post the
        // VIEW intent.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }
}
