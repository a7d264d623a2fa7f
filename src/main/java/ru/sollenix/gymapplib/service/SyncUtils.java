/*
 * Drives the exchange with the portal: login, registration-style authentication, device-id
 * retrieval and a two-phase data sync. Each step sends a request through RequestGymAppPortalTask.
 * Its callback, AuthTask or SyncTask, writes the response into the database and reports a Result
 * under the "result" key of a map passed to MapPositiveClickListener.positiveClick. A successful
 * auth chains into a system-data sync; its NextActionListener then builds the user-data request
 * off the main thread with FormRequestTask and sends it, so the user phase runs after the system
 * phase whether that succeeded or failed.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;

public class SyncUtils {

	/**
	 * Values placed under the "result" key of the maps given to listeners; each pair of values
	 * tells which step ended and how.
	 */
	public enum Result {
		AUTH_SUCCESS, AUTH_FAIL, DEVICEID_SUCCESS, DEVICEID_FAIL, SYNC_SUCCESS, SYNC_FAIL, LOGIN_SUCCESS, LOGIN_FAIL
	}

    public enum SyncType {
		SYSTEM, USER
	}

	/**
	 * On success AuthTask reports LOGIN_SUCCESS and then runs the system and user syncs, so the
	 * listener hears from the user sync afterwards as well.
	 */
	public static void login(Context context, String login, String password, MapPositiveClickListener listener) {
		String jsonRequest = JsonLoader.formAuthRequest("login", null, login, password);
		RequestGymAppPortalTask.start(context, jsonRequest,
				new AuthTask(listener, context, Result.LOGIN_SUCCESS, Result.LOGIN_FAIL));
	}

	/**
	 * Sends a "registration" request built from the stored token and temporary password, with no
	 * login.
	 */
	public static void auth(final Context context, final MapPositiveClickListener listener) {
		Log.d("LOG_TAG", "SyncUtils.auth");
        ConfigManager cfg = DBHelper.getInstance(context).CFG;
		String token = cfg.get(SettingName.USER_TOKEN);
		String temp_password = cfg.get(SettingName.TEMP_PASSWORD);
		String authJsonRequest = JsonLoader.formAuthRequest("registration", token,
                null, temp_password);
		RequestGymAppPortalTask.start(context, authJsonRequest,
				new AuthTask(listener, context, Result.AUTH_SUCCESS, Result.AUTH_FAIL));
	}

    /**
     * Shared by login, auth and the device-id request; the success and fail values choose which
     * Result the listener sees.
     */
    static class AuthTask extends RequestGymAppPortalTaskCallback {
        private MapPositiveClickListener listener;
		private Context context;
		private Result success;
		private Result fail;

		AuthTask(MapPositiveClickListener listener, Context context, Result success, Result fail) {
			this.listener = listener;
			this.context = context;
			this.success = success;
			this.fail = fail;
		}

        @Override
		protected void onSuccess(String response) {
            DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                JsonLoader.authDB(db, is);
                Map<String, Object> map = new HashMap<>();
                map.put("result", success);
                listener.positiveClick(map);
            } catch (Throwable e) {
                Log.e("LOG_TAG", e.getMessage(), e);
                Map<String, Object> map = new HashMap<>();
                map.put("result", fail);
                map.put("exception", e);
                listener.positiveClick(map);
                // Returning here skips the sync chain after a failed auth, while finally still
                // closes the database and the stream.
                return;
            }
            finally {
                dbHelper.closeDatabase();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }

			final String current_lang = LocaleUtils.getCurrentLang(AndroidApplication.getAppContext());
			String jsonRequest = JsonLoader.formSystemDataRequest(current_lang);
			// The system-phase SyncTask gets a null listener, so its outcome is not reported; only
			// the user phase reaches the listener.
			RequestGymAppPortalTask.start(context, jsonRequest,
					new SyncTask(SyncType.SYSTEM , current_lang, null, new NextActionListener() {

				@Override
				public void nextAction() {
						// The user request is built in the background on the serial executor,
						// since formUserDataRequest is run off the calling thread.
						new FormRequestTask(current_lang, context, listener)
						.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}
			}));
		}

        @Override
        protected void onError(String code, Throwable ex) {
            Map<String, Object> map = new HashMap<>();
            map.put("result", fail);
            map.put("code", code);
            map.put("exception", ex);
            listener.positiveClick(map);
        }
    }

	/**
	 * Runs only the system phase and reports its result straight to the listener; no user-data
	 * sync follows.
	 */
	public static void syncSystemOnly(final Context context, final MapPositiveClickListener listener) {
		Log.d("LOG_TAG", "SyncUtils.sync");
		final String current_lang = LocaleUtils.getCurrentLang(AndroidApplication.getAppContext());
		String jsonRequest = JsonLoader.formSystemDataRequest(current_lang);
		RequestGymAppPortalTask.start(context, jsonRequest,
				new SyncTask(SyncType.SYSTEM, current_lang, listener, null));
	}

	public static void sync(final Context context, final MapPositiveClickListener listener) {
		Log.d("LOG_TAG", "SyncUtils.sync");
        ConfigManager cfg = DBHelper.getInstance(context).CFG;
		String token = cfg.get(SettingName.USER_TOKEN);
		cfg.get(SettingName.TEMP_PASSWORD);
		String device_id = cfg.get(SettingName.DEVICE_ID);
		// With no stored device id, one is requested first; AuthTask then runs the same
		// system-then-user chain as the else branch.
		if (device_id == null || device_id.isEmpty()) {
			// auth
			String authJsonRequest = JsonLoader.formAuthRequest("get_device_id", token,
                    null, null);
			RequestGymAppPortalTask.start(context, authJsonRequest,
					new AuthTask(listener, context, Result.DEVICEID_SUCCESS, Result.DEVICEID_FAIL));
		} else {
			// first sync system data
			final String current_lang = LocaleUtils.getCurrentLang(AndroidApplication.getAppContext());
			String jsonRequest = JsonLoader.formSystemDataRequest(current_lang);
			RequestGymAppPortalTask.start(context, jsonRequest,
					new SyncTask(SyncType.SYSTEM, current_lang, null, new NextActionListener() {

						@Override
						public void nextAction() {
							new FormRequestTask(current_lang, context, listener)
							.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
						}
					}));
		}
	}

    /**
     * Applies one sync response of the given type; the listener is optional, and
     * nextActionListener, if set, runs after both success and failure.
     */
    public static class SyncTask extends RequestGymAppPortalTaskCallback {

        private String current_lang;
        private MapPositiveClickListener listener;
        private NextActionListener nextActionListener;
        private SyncType type;

        SyncTask(SyncType type, String current_lang, MapPositiveClickListener listener,
				 NextActionListener nextActionListener) {
            this.current_lang = current_lang;
            this.listener = listener;
            this.nextActionListener = nextActionListener;
            this.type = type;
        }

        @Override
        protected void onSuccess(String response) {
            DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            InputStream is = null;
            try {
				is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                // The whole response is applied in one transaction; the listener below is called
                // before endTransaction in finally commits it.
                db.beginTransaction();
                JsonLoader.syncDB(type, db, is, current_lang);
                db.setTransactionSuccessful();
				Map<String, Object> map = new HashMap<>();
				map.put("result", Result.SYNC_SUCCESS);
				if (listener != null)
					listener.positiveClick(map);
			} catch (Throwable e) {
				Log.e("LOG_TAG", e.getMessage(), e);
                // Ending the transaction without setTransactionSuccessful rolls the sync back; the
                // inTransaction checks here and in finally keep it from being ended twice.
                if (db.inTransaction())
                    db.endTransaction();
				Map<String, Object> map = new HashMap<>();
				map.put("result", Result.SYNC_FAIL);
				map.put("exception", e);
				if (listener != null)
					listener.positiveClick(map);
			} finally {
                if (db.inTransaction())
                    db.endTransaction();
				dbHelper.closeDatabase();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Placed after finally so that the next step still runs when parsing failed; in sync,
            // a failed system phase still leads to the user phase.
            if (nextActionListener != null) {
                nextActionListener.nextAction();
            }
        }

        @Override
        protected void onError(String code, Throwable ex) {
            Map<String, Object> map = new HashMap<>();
            map.put("result", Result.SYNC_FAIL);
            map.put("exception", ex);
            if (listener != null)
                listener.positiveClick(map);
            if (nextActionListener != null) {
                nextActionListener.nextAction();
            }
        }
    }

    /**
     * Builds the user-data request in the background and, once it is ready, sends it as a
     * USER-type SyncTask that reports to the listener.
     */
    static class FormRequestTask extends PriorityAsyncTask<Void, Void, String> {
		private String current_lang;
		private Context context;
		private MapPositiveClickListener listener;

		FormRequestTask(String current_lang, Context context, MapPositiveClickListener listener) {
			this.current_lang = current_lang;
			this.context = context;
			this.listener = listener;
		}

        @Override
		protected String doInBackground(Void... params) {
            // Stays null when building the request throws, which onPostExecute treats as failure.
            String s = null;
            try {
                s = JsonLoader.formUserDataRequest(current_lang);
                Log.d("LOG_TAG", "SyncUtils.FormRequestTask: " + s);
            } catch (Throwable e) {
                Log.e("LOG_TAG", e.getMessage(), e);
            }
            return s;
		}

        @Override
		protected void onPostExecute(String request) {
            // A null request gives the listener SYNC_FAIL with no exception entry, and nothing is
            // sent.
            if (request != null) {
                RequestGymAppPortalTask.start(context, request,
                        new SyncTask(SyncType.USER, current_lang, listener, null));
            } else if (listener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", Result.SYNC_FAIL);
                listener.positiveClick(map);
            }
		}

		@Override
		protected int getPriority() {
			return 2;
		}

	}

	/**
	 * Step run after a SyncTask finishes, used to chain the user phase after the system phase.
	 */
	interface NextActionListener {
		void nextAction();
	}

}
