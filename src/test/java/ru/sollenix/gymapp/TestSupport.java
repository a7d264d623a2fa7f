package ru.sollenix.gymapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: a fresh database built by the app, starting screens, waiting for their tasks. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static byte[] builtDb;

    /**
     * Forgets the previous test's database helper and settings cache and gives the app a fresh database:
     * the first call lets the app build it from its raw data; later calls start from a copy of that build.
     */
    public static DBHelper freshDb() {
        freshInstall();
        File file = app().getDatabasePath(DBHelper.DATABASE_NAME);
        try {
            if (builtDb != null) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), builtDb);
            }
            DBHelper.refresh(app());
            DBHelper db = DBHelper.getInstance(app());
            db.getWritableDatabase();
            if (builtDb == null) {
                db.close();
                builtDb = Files.readAllBytes(file.toPath());
                DBHelper.refresh(app());
                db = DBHelper.getInstance(app());
            }
            return db;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh install: forgets the previous test's database helper and settings cache; no database yet. */
    public static void freshInstall() {
        try {
            Field instance = ConfigManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DBHelper.refresh(app());
    }

    /** Starts an activity as the system does (create, start, resume, visible) and lets its tasks finish. */
    public static <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(app(), type));
    }

    public static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs the main looper until background tasks (AsyncTask, groundy, threads) have posted their
     * results: at least 0.4 s, then until the AsyncTask pool and the looper stay quiet (at most a minute).
     * The clock doesn't move: delayed posts need shadowOf(getMainLooper()).idleFor(...).
     */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 6000 && (i < 40 || quiet < 5); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = done ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, by class name (null if none). */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Every visible text under a view, to assert on what the user sees. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
