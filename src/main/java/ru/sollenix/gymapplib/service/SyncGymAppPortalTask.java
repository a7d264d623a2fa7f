/*
 * Groundy background task that POSTs a request to the portal and, on HTTP 200, streams the
 * response into the local database as a system-data sync inside one transaction. The outcome goes
 * back through Groundy as success, or as failure carrying an "error_code" string that
 * SyncGymAppPortalTaskCallback hands to onError. start queues the task with such a callback
 * attached.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peltadex.groundy.Groundy;
import com.peltadex.groundy.GroundyTask;
import com.peltadex.groundy.TaskResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SyncGymAppPortalTask extends GroundyTask {

	@Override
	protected TaskResult doInBackground() {
		TaskResult result;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("https://api.trainer-portal.example/");

			// Send request
			conn = (HttpURLConnection) url.openConnection();
			// Read timeout is 120 seconds and connect timeout 40 seconds; exceeding either throws,
			// which the outer catch turns into "unexpected error".
			conn.setReadTimeout(120 * 1000);
			conn.setConnectTimeout(40 * 1000);
			conn.setRequestProperty("charset", "UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// The language is captured before the request so that the response is stored under the
			// same language it was requested in.
			String current_lang = LocaleUtils.getCurrentLang(AndroidApplication
					.getAppContext());
			String jsonRequest = "";
			Log.d("ForSync", "jsonRequest: " + jsonRequest);
			conn.setRequestProperty("charset", "utf-8");
			// Content-Length has to match the number of bytes later written by writeBytes, or the
			// server may truncate the body or wait for more.
			conn.setRequestProperty("Content-Length",
					"" + Integer.toString(jsonRequest.getBytes().length));
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.connect();
			DataOutputStream printout = new DataOutputStream(
					conn.getOutputStream());
			printout.writeBytes(jsonRequest);
			printout.flush();
			printout.close();

			// Receive response
			int code = conn.getResponseCode();
			// Only status 200 has its body parsed; any other status becomes a failure whose
			// error_code is the numeric status, for example 500 gives "500".
			if (code == 200) {
				InputStream is = conn.getInputStream();
				DBHelper dbHelper = DBHelper
						.getInstance(AndroidApplication.getAppContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					// The transaction makes the sync all-or-nothing: if syncDB throws,
					// endTransaction in finally runs without setTransactionSuccessful and every
					// change is rolled back.
					db.beginTransaction();
					JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, is, current_lang);
					db.setTransactionSuccessful();
					result = succeeded();
				} catch (PortalExchangeException ex) {
					// Portal-side errors are reported by the name of their code enum, so the
					// callback can tell them apart from HTTP status codes.
					result = failed().add("error_code", ex.getCode().name());
				} finally {
					db.endTransaction();
					dbHelper.closeDatabase();
					if (is != null) {
						is.close();
					}
				}
			} else {
				result = failed().add("error_code", String.valueOf(code));
			}
		} catch (Exception e) {
			Log.e("LOG_TAG", e.getMessage(), e);
			result = failed().add("error_code", "unexpected error");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public static void start(Context context, SyncGymAppPortalTaskCallback callback) {
        Log.d("LOG_TAG", "SyncGymAppPortalTask.start");
		Groundy.create(SyncGymAppPortalTask.class)
                .callback(callback)
                .queueUsing(context);
	}

}
