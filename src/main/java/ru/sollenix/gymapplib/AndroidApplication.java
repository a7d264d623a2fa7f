/*
 * Holds process-wide state: a static instance set in onCreate, a cached device id and language, a
 * main-thread handler that debounces portal syncs, and a lazily built analytics tracker. onCreate
 * must run before getInstance or getAppContext are used, because both read the static instance it
 * assigns. Language changes go through setLocale, which also stores the choice in the settings
 * database, or through setLocaleNoDb. onConfigurationChanged re-applies the chosen language.
 * Uncaught exceptions reach analytics by wrapping the previous default handler, and sendStatistic
 * and trackException report through the same tracker.
 */
package ru.sollenix.gymapplib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.exception.ExceptionUtils;

import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class AndroidApplication extends Application {
    private Tracker mTracker;

    private Queue<String> jsonRequestQueue = new ConcurrentLinkedQueue<String>();
    private String deviceId;
    private String imei;
    private String lang;
    private Locale locale;
    private Handler handler;
    /**
     * Debounce window for delayedSync, in milliseconds.
     */
    private static final long SYNC_DELAY = 3000;
    /**
     * Assigned in onCreate and null until then, so getInstance and getAppContext must not be
     * called earlier.
     */
    private static AndroidApplication sInstance;

    public static AndroidApplication getInstance() {
        return sInstance;
    }

    Location location = null;

    public Queue<String> getJsonRequestQueue() {
        return jsonRequestQueue;
    }

    public boolean isProVersion() {
        Log.d("FooLibrary", this.getPackageName());
        // The edition comes only from the package name, compared case-insensitively:
        // "ru.sollenix.gymapp" has no "pro", so it returns false.
        return getPackageName().toLowerCase().contains("pro");
    }

    public boolean isGymGuide() {
        Log.d("FooLibrary", this.getPackageName());
        return getPackageName().toLowerCase().contains("guide");
    }

    public int getAppId() {
        // Guide builds get id 2 and every other build gets 1, so this id also depends only on the
        // package name.
        return this.isGymGuide() ? 2 : 1;
    }

    public String getProjectPackageName() {
        return this.getPackageName().toLowerCase();
    }

    /** Syncs with the portal a few seconds after the last change; a later change postpones it. */
    public void delayedSync() {
        // Removing every pending message cancels any SyncTask already scheduled. A burst of calls
        // therefore yields one sync, three seconds after the last call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new SyncTask(), SYNC_DELAY);
    }

    /**
     * Runs on the main looper and syncs only when a non-empty user token is stored. On
     * DEVICEID_SUCCESS it stamps the stored device id onto records that have none.
     */
    class SyncTask implements Runnable {

        @Override
        public void run() {
            Log.d("Sync", "SyncTask.delayedSync.run");
            ConfigManager cfg = DBHelper.getInstance(AndroidApplication.this).CFG;
            String user_token = cfg.get(SettingName.USER_TOKEN);
            if (user_token != null && !user_token.isEmpty()) {
                SyncUtils.sync(AndroidApplication.this, new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                        switch (result) {
                            case DEVICEID_SUCCESS:
                                String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        Log.i("SPLASH_PROBLEM", "AndroidApplication.onCreate");
        sInstance = this;
        // The handler is bound to the main looper, so SyncTask runs on the UI thread whichever
        // thread calls delayedSync.
        handler = new Handler(Looper.getMainLooper());
        try {
            // Forces AsyncTask's class to load on the main thread at startup; any failure is
            // swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }

        // load current language
        lang = LocaleUtils.getCurrentLang(this);
        if (lang != null) {
            // Applies the saved language without writing it to the settings database.
            AndroidApplication.getInstance().setLocaleNoDb(lang);
        }

        // Google analytics
        ExceptionReporter reporter =
                new ExceptionReporter(getDefaultTracker(), Thread.getDefaultUncaughtExceptionHandler(), this);
        // Uncaught exceptions are reported with thread name and full stack trace, then passed on
        // to the previous default handler captured above.
        reporter.setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(reporter);
    }

    public class AnalyticsExceptionParser implements ExceptionParser {

        @Override
        public String getDescription(String threadName, Throwable throwable) {
            // Produces "Thread: main, Exception: " followed by the complete stack trace of the
            // throwable.
            return "Thread: " + threadName + ", Exception: "
                    + ExceptionUtils.getStackTrace((Throwable) throwable);
        }
    }

    public static Context getAppContext() {
        AndroidApplication app = AndroidApplication.getInstance();
        // Throws NullPointerException if called before onCreate has set the instance.
        return app.getApplicationContext();
    }

    /**
     * Dismisses every DialogFragment in this manager and, by recursion, in each fragment's child
     * manager, depth first.
     */
    public static void dismissAllDialogs(FragmentManager manager) {
        List<Fragment> fragments = null;
        fragments = manager.getFragments();
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                // do not use just .dismiss!
                dialogFragment.dismissAllowingStateLoss();
                Log.d("PARCELABLE_PROBLEM", "dismiss");
            }
            // The fragment list can contain null entries for removed fragments, so these are
            // skipped before descending.
            if (fragment != null) {
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager != null) {
                    dismissAllDialogs(childFragmentManager);
                }
            }
        }
    }

    public void test() {
        // The database opened here is handed to the READ helper, and the finally block closes it
        // even if that call throws.
        SQLiteDatabase database = DBHelper.getInstance(getAppContext()).getReadableDatabase();
        try
        {
                DBHelper.getInstance(getAppContext()).READ.test(database);
        } finally {
            DBHelper.getInstance(getAppContext()).closeDatabase();
        }
    }

    public void setCacheDeviceId(String value) {
        deviceId = value;
    }

    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Makes lang the process default locale and applies it to the base context's resources after
     * storing it under CURRENT_LANG.
     */
    public void setLocale(String lang) {
        this.lang = lang;
        Log.i("Lang change", "lang=" + lang);
        ConfigManager cfg = DBHelper.getInstance(this).CFG;
        cfg.put(SettingName.CURRENT_LANG, lang);
        this.locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Log.i("Lang change", "Locale=" + locale);
        Resources resources = getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Same steps as setLocale but without the database write, which is the form used from
     * onCreate.
     */
    public void setLocaleNoDb(String lang) {
        this.lang = lang;
        Log.i("Lang change", "lang=" + lang);
        this.locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Log.i("Lang change", "Locale=" + locale);
        Resources resources = getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

   /**
    * Reads DEVICE_ID through the caller's open database only while the cache is empty. A null
    * result is not cached, so the lookup repeats until a value exists.
    */
   public String getDeviceId(SQLiteDatabase database) {
        if (deviceId == null) {
            deviceId = DBHelper.getInstance(getAppContext()).CFG.get(database, SettingName.DEVICE_ID);
        }
        return deviceId;
    }

    /**
     * Re-applies the selected application language after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is restored until setLocale or setLocaleNoDb has run, since those set both
        // fields.
        if (this.lang == null) {
            return;
        }
        if (this.locale == null) {
            return;
        }
        // The incoming configuration carries the system language, so the chosen language is
        // rebuilt from lang and pushed back into the resources.
        this.locale = new Locale(this.lang);
        Locale.setDefault(this.locale);
        Configuration config = new Configuration();
        config.locale = this.locale;
        Resources resources = getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Built once, under this method's lock, from the R.xml.global_tracker configuration.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public void sendStatistic(String category, String action, String label) {
        // Any Exception from analytics is logged and swallowed so reporting does not break the
        // caller; the two overloads below do the same.
        try {
            getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getLocalizedMessage(), e);
        }
    }

    public void sendStatistic(String category, String action) {
        try {
            getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getLocalizedMessage(), e);
        }
    }

    public void sendStatistic(String category, String action, String label, long value) {
        try {
            getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value).build());
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getLocalizedMessage(), e);
        }
    }

    public void trackException(String description, Throwable t) {
        // A null throwable is ignored. Otherwise a non-fatal hit is sent whose description is the
        // caller's text, a space, and the standard parser's summary for the current thread.
        if (t == null) return;
        Tracker t1 = getDefaultTracker();
        t1.send(new HitBuilders.ExceptionBuilder()
                .setDescription(description + " " + new StandardExceptionParser(this, null)
                        .getDescription(Thread.currentThread().getName(), t))
                .setFatal(false)
                .build()
        );
    }
}
