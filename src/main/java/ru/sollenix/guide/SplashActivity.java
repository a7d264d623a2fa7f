/*
 * Shows a splash layout while a background task logs the database version and applies the saved
 * language, then opens MainActivity and finishes itself. onCreate starts the FetchData task and
 * then takes the analytics tracker from the application, which onResume uses to report a screen
 * view. The task runs splashTask on a worker thread, and its onPostExecute, back on the main
 * thread, starts the main screen and closes the splash. sync picks one of three SyncUtils calls
 * from the stored user token and the count of closed trainings, and each call reports back through
 * a listener that receives a map.
 */
package ru.sollenix.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SplashActivity extends Activity {

    /**
     * Taken from the application in onCreate; onResume checks it for null before sending anything.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.splashscreen);

        // Because navigation happens in onPostExecute, the main screen opens only after splashTask
        // has finished, however long the database work takes.
        new FetchData().execute();

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Runs on the AsyncTask worker thread, so the DBHelper work stays off the UI thread. Any
     * Throwable from reading the version is caught, so a failure still lets the task complete and
     * the main screen open. The stored language is applied afterwards, before onPostExecute starts
     * MainActivity.
     */
    private void splashTask() {
        try {
            Log.i("LOG_TAG", "DB VERSION SPLASH: "
                    + DBHelper.getInstance(this).getVersion());
        } catch (Throwable e) {
            // Throwables with a null or empty message are caught and dropped without any log
            // entry.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                Log.e("LOG_TAG", e.getMessage(), e);
            }
        }

        // A null language leaves the current locale unchanged.
        String lang = LocaleUtils.getCurrentLang(this);
        if (lang != null) {
            AndroidApplication.getInstance().setLocale(lang);
        }
    }

    /**
     * Chooses between three calls. With 8 or more closed trainings and a null token it runs
     * SyncUtils.auth. Otherwise a non-empty token runs SyncUtils.sync, and a null or empty token
     * runs syncSystemOnly. Example: 10 trainings and a null token go to auth; 3 trainings and a
     * null token go to syncSystemOnly; 10 trainings and an empty token also go to syncSystemOnly,
     * because the first test requires null. Each listener reads a SyncUtils.Result from the
     * "result" key and, on failure, an exception from "exception".
     */
    public void sync() {
        ConfigManager cfg = DBHelper.getInstance(this).CFG;
        final String user_token = cfg.get(SettingName.USER_TOKEN);
        if (DBHelper.getInstance(this).READ.getClosedTrainingCount() >= 8
                && user_token == null) {
            SyncUtils.auth(this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map
                            .get("result");
                    switch (result) {
                        // After a successful auth, the stored device id is written onto records
                        // whose device id is empty; this is skipped when no device id is stored.
                        case AUTH_SUCCESS: {
                            String device_id = DBHelper.getInstance(
                                    SplashActivity.this).CFG
                                    .get(SettingName.DEVICE_ID);
                            if (device_id != null) {
                                DBHelper.getInstance(SplashActivity.this).WRITE
                                        .updateAllEmptyDeviceId(device_id);
                            }
                        }
                        break;
                        case AUTH_FAIL: {
                            // Only PortalExchangeException is examined, and only two of its codes;
                            // any other exception or code gives the user no feedback.
                            Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND: {
                                        // Stores "1" under TEMP_PASSWORD and shows a long toast
                                        // asking the user to re-enter credentials; the same
                                        // handling is repeated in all three listeners.
                                        DBHelper.getInstance(SplashActivity.this).CFG
                                                .put(SettingName.TEMP_PASSWORD,
                                                        "1");
                                        Toast.makeText(
                                                SplashActivity.this,
                                                R.string.user_name_problem_reenter_credentials,
                                                Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    // Only a toast is shown here; no setting is changed.
                                    case API_VERSION_ERROR: {
                                        Toast.makeText(
                                                SplashActivity.this,
                                                R.string.you_have_an_old_version_of_the_application,
                                                Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // An empty token counts as absent here, so it falls through to syncSystemOnly.
            if (user_token != null && !user_token.isEmpty()) {
                SyncUtils.sync(this, new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        SyncUtils.Result result = (SyncUtils.Result) map
                                .get("result");
                        switch (result) {
                            // This listener acts only on DEVICEID_SUCCESS and SYNC_FAIL; any other
                            // result value passes through the switch with no effect.
                            case DEVICEID_SUCCESS: {
                                String device_id = DBHelper
                                        .getInstance(SplashActivity.this).CFG
                                        .get(SettingName.DEVICE_ID);
                                DBHelper.getInstance(SplashActivity.this).WRITE
                                        .updateAllEmptyDeviceId(device_id);
                            }
                            break;
                            case SYNC_FAIL: {
                                Exception ex = (Exception) map.get("exception");
                                if (ex instanceof PortalExchangeException) {
                                    PortalExchangeException e = (PortalExchangeException) ex;
                                    switch (e.getCode()) {
                                        case USER_NOT_FOUND: {
                                            DBHelper.getInstance(SplashActivity.this).CFG
                                                    .put(SettingName.TEMP_PASSWORD,
                                                            "1");
                                            Toast.makeText(
                                                    SplashActivity.this,
                                                    R.string.user_name_problem_reenter_credentials,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                        case API_VERSION_ERROR: {
                                            Toast.makeText(
                                                    SplashActivity.this,
                                                    R.string.you_have_an_old_version_of_the_application,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                });
            } else {
                // Used when there is no usable token; it handles the same two results as the full
                // sync.
                SyncUtils.syncSystemOnly(this, new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        SyncUtils.Result result = (SyncUtils.Result) map
                                .get("result");
                        switch (result) {
                            case DEVICEID_SUCCESS: {
                                String device_id = DBHelper
                                        .getInstance(SplashActivity.this).CFG
                                        .get(SettingName.DEVICE_ID);
                                DBHelper.getInstance(SplashActivity.this).WRITE
                                        .updateAllEmptyDeviceId(device_id);
                            }
                            break;
                            case SYNC_FAIL: {
                                Exception ex = (Exception) map.get("exception");
                                if (ex instanceof PortalExchangeException) {
                                    PortalExchangeException e = (PortalExchangeException) ex;
                                    switch (e.getCode()) {
                                        case USER_NOT_FOUND: {
                                            DBHelper.getInstance(SplashActivity.this).CFG
                                                    .put(SettingName.TEMP_PASSWORD,
                                                            "1");
                                            Toast.makeText(
                                                    SplashActivity.this,
                                                    R.string.user_name_problem_reenter_credentials,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                        case API_VERSION_ERROR: {
                                            Toast.makeText(
                                                    SplashActivity.this,
                                                    R.string.you_have_an_old_version_of_the_application,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen-view hit named after the class's simple name each time the activity comes
        // to the foreground, provided the application returned a tracker.
        if (mTracker != null) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Parameter, progress and result types are all Void, because the task exists only to run
     * splashTask off the main thread and then navigate.
     */
    private class FetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            splashTask();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Calling finish() after startActivity removes the splash from the back stack, so Back
            // from the main screen does not return here.
            Intent mainIntent = new Intent(SplashActivity.this,
                    MainActivity.class);
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    }
}
