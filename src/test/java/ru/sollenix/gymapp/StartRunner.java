/*
 * Runs as a Robolectric test but works as a launcher. It asks the package manager for the
 * MAIN/LAUNCHER activities of the app's own package and keeps those matching the launcher system
 * property, or all of them when it is empty. Each is started and settled, then up to three
 * activities it starts in turn are followed the same way; the last one reached is treated as the
 * first screen. That screen's visible texts are printed and its decor view is drawn into a PNG in
 * the build directory. A launcher that throws on start is reported and skipped.
 */
package ru.sollenix.gymapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * README's start command: starts a MAIN/LAUNCHER activity of the manifest under Robolectric,
 * follows the activities it starts to the first screen, prints that screen's texts and writes a PNG.
 * mvn -B -q test -Dtest=StartRunner -Dlauncher=ru.sollenix.gymapplib.SplashActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 x 1920 pixels, the size of the PNG
public class StartRunner {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
        String wanted = System.getProperty("launcher", "");
        for (ResolveInfo info : launchers) {
            String name = info.activityInfo.name;
            if (!wanted.isEmpty() && !wanted.equals(name)) continue;
            System.out.println("== launcher " + name);
            Activity activity;
            try {
                activity = startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
            } catch (Throwable t) {
                System.out.println("   does not start: " + t);
                continue;
            }
            // Following stops after three hops, or earlier when an activity starts nothing; a
            // splash that opens one screen takes one hop.
            for (int hops = 0; hops < 3; hops++) {
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) break;
                System.out.println("   -> " + next.getComponent().getClassName());
                activity = startActivity(next);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("   first screen: " + activity.getClass().getName());
            printTexts(decor);
            // xxhdpi is density 3, so the configured 360 × 640 dp is 1080 × 1920 px; measuring and
            // laying out at exactly that size draws the whole screen into the bitmap.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Dots become underscores, so a.b.Splash gives a_b_Splash.png.
            File png = new File(buildDir(), name.replace('.', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getAbsolutePath());
        }
    }

    /** The build directory (target/): where the build put resources.ap_ for Robolectric. */
    private static File buildDir() throws IOException {
        Properties config = new Properties();
        // The properties file on the test classpath names the resource APK; that file's parent
        // folder is the build directory.
        try (InputStream in = StartRunner.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible;
        // background work is settled afterwards.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Lets the screen's background work (database build, list loading) finish and post its results,
     * up to a minute; the clock stays, so delayed posts (the first-run drawer) don't run.
     */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends after five idle checks in a row or after 6000 rounds, which with the 10 ms
        // sleep is about a minute at most; any busy round sets quiet back to 0.
        for (int i = 0, quiet = 0; i < 6000 && quiet < 5; i++) {
            // Runs what is due on the main looper without moving the clock.
            ShadowLooper.idleMainLooper();
            // Idle means no AsyncTask is running or queued and nothing is left due on the main
            // looper.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void printTexts(View view) {
        // A view that isn't visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
