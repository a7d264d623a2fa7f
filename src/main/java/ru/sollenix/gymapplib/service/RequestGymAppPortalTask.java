/*
 * Posts one JSON request to the portal in a Groundy background task and returns the response body
 * as a string. Each start overload picks a mode. String mode adds the JSON to the application's
 * request queue, and the task polls it from there. Writer mode passes a serializable RequestWriter
 * as a task argument, and the writer writes the body directly. On HTTP 200 the body, with line
 * breaks dropped, is returned as the "response" value; other statuses and exceptions become
 * failures delivered to a RequestGymAppPortalTaskCallback.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;

import com.peltadex.groundy.Groundy;
import com.peltadex.groundy.GroundyTask;
import com.peltadex.groundy.TaskResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.utils.Log;

public class RequestGymAppPortalTask extends GroundyTask {

    private static final String REQUEST_WRITER_ARG = "request_writer_arg";
    private static final String REQUEST_TYPE = "request_type";
    /** Set this system property to use another portal server (e.g. a local one). */
    public static final String URL_PROPERTY = "gymapp.portal.url";

    @Override
    protected TaskResult doInBackground() {

        TaskResult result;
        HttpURLConnection conn = null;

        try {

            RequestWriter requestWriter = null;
            String jsonRequest = null;

            // The type arrives serialized in the task arguments; if it is missing, the equals call
            // below throws and the run is reported as a failure.
            final RequestType type = (RequestType) getArgs().getSerializable(REQUEST_TYPE);
            Log.d("SYNC", "type: " + type);

            if (type.equals(RequestType.REQUEST_WRITER_TYPE)) {
                // Writer mode needs the writer argument; a missing one fails the task before any
                // connection is opened.
                requestWriter = (RequestWriter) getArgs().getSerializable(REQUEST_WRITER_ARG);
                if (requestWriter == null) throw new NullPointerException("RequestWriter is null");
            }else {
                if (type.equals(RequestType.REQUEST_STRING_TYPE)) {
                    // String mode takes one entry from the shared queue, not from the arguments; a
                    // null entry fails the task.
                    jsonRequest =  AndroidApplication.getInstance().getJsonRequestQueue().poll();
                    if (jsonRequest == null) throw new NullPointerException("Json request is null");
                    Log.d("SYNC", "jsonRequest: " + jsonRequest);
                }
            }

            // Same property and fallback as the auth task, so both reach the same server.
            URL url = new URL(System.getProperty(URL_PROPERTY, "https://api.portal.example/"));

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout( 120000 /* milliseconds */ );
            conn.setConnectTimeout( 40000 /* milliseconds */ );
            conn.setRequestMethod( "POST" );
            conn.setDoOutput( true );
            conn.setDoInput( true );
            conn.setUseCaches( false );
            // No Content-Length is set here, unlike the auth task; writer mode writes a body of
            // unknown size.
            conn.setRequestProperty( "charset", "utf-8");
            conn.setRequestProperty( "Content-Type", "application/json");
            conn.setRequestProperty( "Accept", "application/json");
            conn.connect();

            OutputStream outputStream = conn.getOutputStream();
            // The writer writes straight into the connection stream, which is flushed and closed
            // afterwards to send the request.
            if (type.equals(RequestType.REQUEST_WRITER_TYPE)) requestWriter.write(outputStream);
            else  if (type.equals(RequestType.REQUEST_STRING_TYPE))  outputStream.write(jsonRequest.getBytes("UTF-8"));

            outputStream.flush();
            outputStream.close();

            //receiving data
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other status becomes a failure with the status as
            // error_code.
            if(code == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                try {

                    // The whole body is read into memory, with line terminators removed.
                    final String jsonResponse = convertStreamToString(is);
                    Log.d("SYNC", "jsonResponse: " + jsonResponse);

                    result = succeeded().add("response",jsonResponse);

                } finally {
                    if (is != null) is.close();
                }
            }else{
                result = failed().add("error_code", String.valueOf(code));
            }

        }catch ( Exception e ) {
            Log.e("SYNC", e.getMessage(), e);
            // Any exception becomes a failure with an empty error_code and the exception attached.
            result =  failed().add("error_code", "").add("error_exception", e);
        } finally {
            if (conn != null) conn.disconnect();
        }

        return result;
    }

    /**
     * Reads UTF-8 lines and joins them without separators, so "a\nb" becomes "ab"; it returns null
     * for a null stream and leaves closing it to the caller.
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
     * The JSON is added to the application-wide queue before the task is queued, so the queue
     * holds an entry when the task runs; only the type goes into the task arguments.
     */
    public static void start(Context context, String jsonRequest, RequestGymAppPortalTaskCallback gymAppPortalTaskCallback){
        Log.d("LOG_TAG", "start");
        AndroidApplication.getInstance().getJsonRequestQueue().add(jsonRequest);
        Groundy.create( RequestGymAppPortalTask.class )
                .callback( gymAppPortalTaskCallback )
                .arg(REQUEST_TYPE, RequestType.REQUEST_STRING_TYPE)
                .queueUsing( context );
    }

    /**
     * The writer is stored as a Serializable argument, so it and everything it references must be
     * serializable.
     */
    public static void start(Context context, RequestWriter requestWriter, RequestGymAppPortalTaskCallback gymAppPortalTaskCallback){
        Log.d("LOG_TAG", "start");
        Groundy.create( RequestGymAppPortalTask.class )
                .callback( gymAppPortalTaskCallback )
                .arg(REQUEST_WRITER_ARG, requestWriter)
                .arg(REQUEST_TYPE, RequestType.REQUEST_WRITER_TYPE)
                .queueUsing( context );
    }

    /**
     * Chooses how doInBackground obtains the body; it travels as a Serializable task argument.
     */
    private static enum RequestType  {
        REQUEST_WRITER_TYPE, REQUEST_STRING_TYPE
    }
}
