/*
 * Sends one authentication request to the portal as a background Groundy task and stores a
 * successful reply in the local database. Each static starter queues the task with an auth_request
 * kind, plus either a token or an email and password. doInBackground reads those arguments and
 * posts the JSON built from them to the portal URL. On HTTP 200 it hands the response stream to
 * JsonLoader.authDB with a writable database. Results go to an AuthGymAppPortalTaskCallback:
 * success carries no values, and failure carries error_code and, for exceptions, error_exception.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peltadex.groundy.Groundy;
import com.peltadex.groundy.GroundyTask;
import com.peltadex.groundy.TaskResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.utils.Log;

public class AuthGymAppPortalTask extends GroundyTask {

    @Override
    @SuppressWarnings( "unchecked" )
    protected TaskResult doInBackground() {
        TaskResult result;
        HttpURLConnection conn = null;
        try {

            // Arguments the caller did not set come back as null: startLogin sets no token, and
            // the token starters set no email or password.
            final String token = getStringArg("token", null);
            final String auth_request = getStringArg("auth_request", null);
            final String email = getStringArg("email", null);
            final String password = getStringArg("password", null);

            // The portal address comes from the system property defined on
            // RequestGymAppPortalTask, so both tasks switch servers together; the fallback address
            // is used when the property is unset.
            URL url = new URL(System.getProperty(RequestGymAppPortalTask.URL_PROPERTY, "https://api.portal.example/"));
            String jsonRequest = JsonLoader.formAuthRequest(auth_request, token, email, password);

            conn = (HttpURLConnection) url.openConnection();
            // Read timeout is 120 s and connect timeout is 40 s.
            conn.setReadTimeout( 120000 /* milliseconds */ );
            conn.setConnectTimeout( 40000 /* milliseconds */ );
            conn.setRequestMethod( "POST" );
            conn.setDoOutput( true );
            conn.setDoInput( true );
            conn.setUseCaches( false );

            Log.d("LOG_TAG", "auth_request: " + auth_request);

            conn.setRequestProperty( "charset", "utf-8");
            // Content-Length is the UTF-8 byte count, the same encoding written below, so it can
            // exceed the character count; for example "é" is one char but two bytes.
            conn.setRequestProperty( "Content-Length", Integer.toString( jsonRequest.getBytes("UTF-8").length ));
            conn.setRequestProperty( "Content-Type", "application/json");
            conn.setRequestProperty( "Accept", "application/json");

            conn.connect();

            // The body is fully written and the stream closed before the response code is read,
            // which is what sends the request.
            DataOutputStream printout = new DataOutputStream(conn.getOutputStream ());
            printout.write(jsonRequest.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            //receiving data
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, becomes a
            // failure whose error_code is the numeric status.
            if(code == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();

                // The database comes from the shared helper and is released through closeDatabase
                // in the finally block, so it is closed even when authDB throws; that exception
                // then reaches the outer catch.
                final DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    JsonLoader.authDB(db, is);
                }finally {
                    dbHelper.closeDatabase();
                    if (is != null) is.close();
                }
                Log.d("LOG_TAG", "succeeded()");
                result = succeeded();
            }else{
                result = failed().add("error_code", String.valueOf(code));
            }

        }catch ( Exception e ) {
            // Any exception, such as a malformed URL, a timeout or a failure inside authDB,
            // becomes a failure with an empty error_code and the exception attached.
            Log.e("LOG_TAG", e.getMessage(), e);
            result =  failed().add("error_code", "").add("error_exception", e);
        } finally {
            // Runs on every path once a connection was opened.
            if (conn != null) conn.disconnect();
        }


        return result;

    }

    /**
     * Reads the stream as UTF-8 line by line. readLine drops line terminators, so "a\nb" becomes
     * "ab". It returns null for a null stream and leaves closing the stream to the caller.
     */
    public String convertStreamToString(java.io.InputStream is) throws IOException
    {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Queues a "registration" request carrying the token.
     */
    public static void startAuth(Context context, String token, AuthGymAppPortalTaskCallback authGymAppPortalTaskCallback){
        Log.d("LOG_TAG", "startAuth");
        Groundy.create( AuthGymAppPortalTask.class )
                .callback( authGymAppPortalTaskCallback )
                .arg("auth_request", "registration")
                .arg("token", token)
                .queueUsing( context );
    }

    /**
     * Same as startAuth, but with the "get_device_id" request kind.
     */
    public static void startDeviceId(Context context, String token, AuthGymAppPortalTaskCallback authGymAppPortalTaskCallback){
        Log.d("LOG_TAG", "startDeviceId");
        Groundy.create( AuthGymAppPortalTask.class )
                .callback( authGymAppPortalTaskCallback )
                .arg("auth_request", "get_device_id")
                .arg("token", token)
                .queueUsing( context );
    }

    /**
     * Queues a "login" request with email and password and no token.
     */
    public static void startLogin(Context context, String email, String password, AuthGymAppPortalTaskCallback authGymAppPortalTaskCallback){
        Log.d("LOG_TAG", "startLogin.email: " + email);
        Groundy.create( AuthGymAppPortalTask.class )
                .callback( authGymAppPortalTaskCallback )
                .arg("auth_request", "login")
                .arg("email", email)
                .arg("password", password)
                .queueUsing( context );
    }

}
