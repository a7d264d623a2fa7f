/*
 * Runs the cloud backup flows against a Retrofit service, each one a chain of asynchronous calls
 * where one request's callback starts the next. Every flow first registers the email to get a
 * token, then uploads a zipped database copy, checks the last backup time, or checks and then
 * downloads and restores. The methods keep no fields: each fetches the service from RetroClient,
 * sends api_version as 1, and passes the Activity, ProgressDialog and Preference down the chain.
 * On Android, Retrofit delivers these callbacks on the main thread, so toasts, dialogs and
 * preference updates run directly inside them.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.ProgressDialog;

public class CloudApiUtils {

    //registerAndUpload
    //  -> uploadBackup();

    public static void registerAndUpload(String email, final Activity activity, Preference preference) {
        // The dialog is created here but shown only after the zip step succeeds, so a zip failure
        // returns without ever showing it.
        ProgressDialog dialog = ProgressDialog.newInstance();

        BackupApiService service = RetroClient.getApiService();
        // This only builds the registration call; it is not sent until enqueue below, after the
        // backup file exists.
        Call<JsonObject> resultCall = service.registrationUser(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("email", email));
        File finalFile = null;
        try {
            // The database is copied into the cache as toCloud.db and zipped into the cache
            // directory before any network work starts. An IOException ends the flow with a toast
            // and no request.
            finalFile = ZipUtils.zipFiles(
                    BackupManager.backupToCache(activity, "toCloud.db"),
                    activity.getCacheDir()
            );
        } catch (IOException e) {
            Log.e("CloudS", e.getMessage(), e);
            Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a variable that is never reassigned, because the anonymous callback can
        // capture only effectively final locals and finalFile is assigned twice.
        File toCloud = finalFile;
        dialog.showDialog(activity.getFragmentManager(), true);
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The token sits at user.token in the JSON body; a missing object or field
                        // throws and ends up in the catch below.
                        String token = response.body().getAsJsonObject("user").get("token").getAsString();
                        Log.d("CloudS", "token received");
                        // The dialog stays open and is handed on, so the upload step decides
                        // whether it ends with okayResult or dismiss.
                        uploadBackup(toCloud, token, activity, dialog, preference);
                    } else {
                        Log.e("CloudD", "error");
                        dialog.dismiss();
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("CloudE", e.toString());
                    dialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("CloudE", t.toString());
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sends the zipped file as a multipart part named file, together with the token and this app's
     * id. A successful reply carries update_time, which becomes the preference summary and the
     * stored last backup time.
     */
    private static void uploadBackup(File file, String token, Activity activity, ProgressDialog dialog, Preference preference) {
        BackupApiService service = RetroClient.getApiService();

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        Call<JsonObject> resultCall = service.uploadBackup(
                body,
                MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("token", token),
                MultipartBody.Part.createFormData("app_id", String.valueOf(AndroidApplication.getInstance().getAppId())));
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // update_time is read as a string of seconds since the epoch.
                        String time = response.body().get("update_time").getAsString();
                        Log.d("CloudS", time);
                        DateFormat df = DateFormat.getDateTimeInstance();
                        // Seconds are turned into milliseconds for Date: a value of "90" becomes
                        // 90000 ms, then it is formatted in the device locale's date-time style.
                        String formatedTime = df.format(new Date(Long.parseLong(time)*1000));
                        preference.setSummary(formatedTime);
                        // The formatted text, not the raw seconds, is stored under lastBackupTime,
                        // so readers of that key get display text.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastBackupTime",
                                formatedTime).apply();
                        // Only this success path ends with okayResult; the failure paths use
                        // dismiss.
                        dialog.okayResult();
                    } else {
                        Log.e("CloudD", response.body().getAsJsonObject("errors").getAsString());
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Log.e("CloudE", e.toString());
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("CloudE", t.toString());
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    //registerAndDownload
    //  -> downloadBackup()

    public static void registerAndDownload(String email, Activity activity) {
        ProgressDialog dialog = ProgressDialog.newInstance();
        BackupApiService service = RetroClient.getApiService();
        Call<JsonObject> resultCall = service.registrationUser(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("email", email));
        dialog.showDialog(activity.getFragmentManager(), false);
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        String token = response.body().getAsJsonObject("user").get("token").getAsString();
                        Log.d("CloudS", "token received");
                        // The token goes to a check that must succeed before any download is
                        // requested.
                        getLastTimeBackupAndDownloadHimAsPossible(token, activity, dialog);
                    } else {
                        Log.e("CloudD", response.body().get("errors").getAsString());
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Log.e("CloudE", e.toString());
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Log.d("CloudE", t.toString());
                Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    //registerAndCheck
    //  -> getLastTimeBackup()

    public static void registerAndCheck(String email, final Activity activity, Preference preference) {

        BackupApiService service = RetroClient.getApiService();
        Call<JsonObject> resultCall = service.registrationUser(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("email", email));
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        String token = response.body().getAsJsonObject("user").get("token").getAsString();
                        Log.d("CloudS", "token received");
                        // The Preference is passed on so the next step can set its summary once
                        // update_time arrives.
                        getLastTimeBackup(token, activity, preference);
                    } else {
                        Log.e("CloudD", response.body().get("errors").getAsString());
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("CloudE", e.toString());
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("CloudE", t.toString());
                Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Asks the server for this app's last backup time and, on success, sets the preference summary
     * and lastBackupTime the same way the upload does. Exceptions and network failures here are
     * only logged, so a background refresh stays silent on those paths.
     */
    private static void getLastTimeBackup(String token, Activity activity, Preference preference) {
        BackupApiService service = RetroClient.getApiService();
        Call<JsonObject> resultCall = service.getLastTimeBackup(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("app_id", String.valueOf(AndroidApplication.getInstance().getAppId())),
                MultipartBody.Part.createFormData("token", token));
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        String time = response.body().get("update_time").getAsString();
                        Log.d("CloudS", time);
                        DateFormat df = DateFormat.getDateTimeInstance();
                        // Same seconds-to-milliseconds step as the upload: "90" becomes 90000 ms
                        // before formatting.
                        String formatedTime = df.format(new Date(Long.parseLong(time)*1000));
                        preference.setSummary(formatedTime);
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastBackupTime",
                                formatedTime).apply();
                    } else {
                        Log.e("CloudD", response.body().get("errors").getAsString());
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("CloudSE", e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("CloudE", t.toString());
            }
        });
    }

    /**
     * Uses the last-backup-time request as a gate: a successful reply leads to the download, and
     * update_time is only logged. The token and dialog are passed through unchanged.
     */
    private static void getLastTimeBackupAndDownloadHimAsPossible(String token, Activity activity, ProgressDialog dialog) {
        BackupApiService service = RetroClient.getApiService();
        Call<JsonObject> resultCall = service.getLastTimeBackup(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("app_id", String.valueOf(AndroidApplication.getInstance().getAppId())),
                MultipartBody.Part.createFormData("token", token));
        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        String time = response.body().get("update_time").getAsString();
                        Log.d("CloudS", time);
                        // The download starts only after this reply succeeds.
                        downloadBackup(activity, token, dialog);
                    } else {
                        Log.e("CloudD", response.body().get("errors").getAsString());
                        Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Log.e("CloudSE", e.toString());
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Log.e("CloudE", t.toString());
            }
        });
    }

    /**
     * Public, so callers that already hold a token can start at the download step. A successful
     * reply's body is unzipped and restored on a background thread; the dialog ends with
     * restartResult on success or dismiss on failure.
     */
    public static void downloadBackup(final Activity activity, String token, ProgressDialog dialog) {
        BackupApiService service = RetroClient.getApiService();
        Call<ResponseBody> resultCall = service.downloadBackup(MultipartBody.Part.createFormData("api_version", String.valueOf(1)),
                MultipartBody.Part.createFormData("token", token),
                MultipartBody.Part.createFormData("app_id", String.valueOf(AndroidApplication.getInstance().getAppId())));
        resultCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The body stream is read and unzipped inside doInBackground, because this
                    // callback runs on the main thread and the restore is blocking I/O.
                    new AsyncTask<Void, Long, Void>() {
                        // Set in doInBackground and read in onPostExecute, which AsyncTask runs on
                        // the UI thread after the background work ends. It picks which way the
                        // dialog is closed.
                        private boolean failed;

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // The unzipped files from the body's byte stream go straight into
                                // the restore; any exception from either step is caught below.
                                BackupManager.restoreFromCloud(
                                        activity,
                                        ZipUtils.unzipFiles(activity, response.body().byteStream()));
                            } catch (Exception e) {
                                failed = true;
                                // a toast has to be shown from the UI thread
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // On failure the dialog is only dismissed, because the error toast was
                            // already posted from the background thread.
                            if (failed) {
                                dialog.dismiss();
                            } else {
                                // Reached only when unzip and restore both finished without an
                                // exception.
                                dialog.restartResult();
                            }
                        }
                    }.execute();
                } else {
                    // errorBody() is concatenated as an object, so the log shows its string form,
                    // not the body's content.
                    Log.e("CloudS", "Connection failed " + response.errorBody());
                    dialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("CloudE", t.toString());
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.the_operation_has_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
