/*
 * Shows the splash layout while a background task reads the database version and applies the saved
 * language, then opens StartTrainingActivity and finishes itself. onCreate starts that task before
 * fetching the analytics tracker, and onResume sends a screen view once the tracker is set. sync
 * picks one of three cases from the stored user token and the number of closed trainings:
 * authenticate, run a full sync, or run a system-only sync. Each callback either writes a received
 * device id into records lacking one or turns portal errors into a toast.
 */
package ru.sollenix.gymapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.StartTrainingActivity;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SplashActivity extends Activity {
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splashscreen);
        // Starts splashTask off the main thread; onPostExecute later navigates away, so nothing
        // here waits for it.
        new FetchData().execute();
        AndroidApplication application = (AndroidApplication) getApplication();
        // Get tracker.
        mTracker = application.getDefaultTracker();
    }

    private void splashTask() {
        // work with db
        try {
            // Errors are logged only when they carry a non-empty message, otherwise they are
            // dropped. In both cases the splash goes on to the language step.
            Log.i("LOG_TAG", "DB VERSION SPLASH: " + DBHelper.getInstance(AndroidApplication.getAppContext()).getVersion());
        } catch (Throwable e) {
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                Log.e("LOG_TAG", e.getMessage(), e);
            }
        }
        String currentLang = LocaleUtils.getCurrentLang(this);
        if(currentLang!=null) {
            // setLocale also writes the language back to CURRENT_LANG, unlike setLocaleNoDb in the
            // application's onCreate; here it runs on the worker thread.
            AndroidApplication.getInstance().setLocale(currentLang);
        }
    }

    public void sync() {
        ConfigManager cfg = DBHelper.getInstance(this).CFG;
        final String user_token = cfg.get(SettingName.USER_TOKEN);
        // With 10 closed trainings and no token stored, this authenticates. A non-empty token
        // gives a full sync. Everything else goes to syncSystemOnly, such as 3 trainings with no
        // token, or an empty token with 10 trainings.
        if (DBHelper.getInstance(this).READ.getClosedTrainingCount() >= 8 && user_token == null) {
            SyncUtils.auth(SplashActivity.this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {
                        case AUTH_SUCCESS:
                            String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            // The null check keeps records from being stamped with a null device
                            // id after login.
                            if (device_id != null) {
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);
                            }
                            break;
                        case AUTH_FAIL:
                            // Only PortalExchangeException is handled; other exceptions, or codes
                            // besides the two below, give no feedback.
                            Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        // Sets TEMP_PASSWORD to "1" and shows a toast asking the
                                        // user to re-enter credentials.
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;
                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                            break;
                    }
                }
            });
        } else if (user_token != null && !user_token.isEmpty()) {
            // Handles results like the auth branch, except that success is DEVICEID_SUCCESS and
            // the device id is written without a null check.
            SyncUtils.sync(this, new MapPositiveClickListener() {

                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {
                        case DEVICEID_SUCCESS:
                            String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);
                            break;
                        case SYNC_FAIL:
                            Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;
                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                            break;
                    }
                }
            });
        } else {
            // Chosen when no non-empty token applies; results are handled exactly as in the
            // full-sync branch.
            SyncUtils.syncSystemOnly(this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {
                        case DEVICEID_SUCCESS:
                            String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);
                            break;
                        case SYNC_FAIL:
                            Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;
                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            // Screen views are reported under names like "Image~SplashActivity".
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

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
            // Runs on the main thread after splashTask returns, whether or not its database step
            // failed. finish removes the splash so Back does not return to it.
            Intent mainIntent = new Intent(SplashActivity.this, StartTrainingActivity.class);
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    }
}
