/*
 * Checks the ad flow of the non-pro build through the real screens. setUp gives each test a copied
 * database and clears AdsController's static adsController field by reflection, so a controller
 * made in one test cannot carry its state into the next. The first test counts what sits in the
 * start screen's ad container. The second registers a launcher for a video app and clicks the
 * video button on an exercise screen. It expects the view intent only after the background work
 * has been drained.
 */
package ru.sollenix.gymapplib.ads;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.main.StartTrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The non-pro app shows the ad banner and an interstitial before an exercise's video (ads stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {

    private DBHelper db;

    @Before
    public void setUp() throws ReflectiveOperationException {
        db = TestSupport.freshDb();
        // a fresh app process: no controller kept from another test's screens
        Field kept = AdsController.class.getDeclaredField("adsController");
        kept.setAccessible(true);
        // The field is static, so it is set with a null instance.
        kept.set(null, null);
    }

    @Test
    public void theStartScreenShowsTheBanner() {
        StartTrainingActivity activity = TestSupport.start(StartTrainingActivity.class);
        ViewGroup ads = activity.findViewById(R.id.ads_layout);
        // Exactly one child is expected, so a second banner added on top would fail this count.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theVideoOpensAfterTheInterstitial() {
        // the YouTube app is installed: the video opens at its own address
        ResolveInfo youTube = new ResolveInfo();
        youTube.activityInfo = new ActivityInfo();
        youTube.activityInfo.packageName = "com.google.android.youtube";
        youTube.activityInfo.name = "Main";
        // The package manager answers only this exact launcher query, with the category and the
        // package included. The exercise screen therefore sees the app as installed.
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youTube);

        // Any exercise will do. Its id is passed both on its own and as a one-element array.
        Exercise exercise = db.READ.getAllExercises().get(0);
        ExerciseViewActivity details = TestSupport.start(ExerciseViewActivity.class, new Intent()
                .putExtra("ex_id", exercise.getId()).putExtra("exercise_array", new long[]{exercise.getId()}));
        details.findViewById(R.id.youtubeButton).performClick();
        assertNull(shadowOf(details).getNextStartedActivity()); // the ad comes first
        // Draining the looper and the task pool lets the interstitial path finish and post the
        // start of the video.
        TestSupport.idle();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The intent carries the exercise's stored video address unchanged as its data.
        assertEquals(exercise.getVideo(), video.getDataString());
    }
}
