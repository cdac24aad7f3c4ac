/*
 * Sends the stored auth token and a notification id as a form-encoded POST to the
 * clear-notification endpoint in the background, then gives the status code and body text to a
 * ResponseListener on the UI thread. The statusCode and response fields carry the result from
 * doInBackground to onPostExecute. A socket timeout is reported as 105, and other failures leave 0
 * (or an already-read status) and an empty response.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClearNotificationTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    public static String requestName = "ClearNotification";

    /**
     * 0 until a status arrives. A socket timeout sets it to 105 and overwrites any status that was
     * already read.
     */
    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public ClearNotificationTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        try {

            String auth = prefs.getString("auth", "");

            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ClearNotificationEndpointPath;
            URL url = new URL(ApiUrlString);
            Map<String,String> params = new LinkedHashMap<>();

            params.put("auth", auth);
            // strings[0] must be present; a null id is sent as the text "null" by String.valueOf
            // below.
            params.put("notification_id", strings[0]);
            Log.v("notification_id", strings[0] + "");

            StringBuilder postData = new StringBuilder();
            // Insertion order gives auth=…&notification_id=…, each URL-encoded as UTF-8.
            for (Map.Entry<String,String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);

            conn.getOutputStream().write(postDataBytes);

            conn.connect();
            // Blocks until the server answers or the read timeout runs out. A timeout surfaces as
            // the SocketTimeoutException handled below.
            statusCode = conn.getResponseCode();

            StringBuffer buffer = new StringBuffer();

            InputStream inputStream;
            // Only 200 reads the normal body; other codes read the error stream so their text
            // still reaches the listener.
            if (statusCode == 200) {

                inputStream = new BufferedInputStream(conn.getInputStream());

            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }

            // The finally closes the input stream even when reading fails midway, and the failure
            // still reaches the catch clauses below.
            try {
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // readLine strips line breaks, so a multi-line reply is joined into one line.
                while ((line = bufferReader.readLine()) != null) {
                    buffer.append(line);
                }
                // Assigned only after the whole body is read, so a failed read leaves response as
                // the empty string.
                response = buffer.toString();
                Log.v("NotClear Response", response + "");
            } finally {
                inputStream.close();
            }

        } catch (SocketTimeoutException ex){
            // custom status reported for a timed-out request
            statusCode = 105;
            Log.v("Ex TimeOut ", ex.getMessage() + " status: " + statusCode);
        }
        catch (Exception ex) {
            // Any other failure leaves statusCode at 0, or at the code already read, and is only
            // logged.
            Log.v(requestName + " Ex", ex.getMessage() + "");
        } finally {
            if (conn != null) {
                // Runs on every path, including after a timeout, so the connection is released
                // even when the request fails.
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        // The listener is called once; if it throws, the exception is logged.
        try {
            listener.onResponse(requestName, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);

        } catch (Exception ex) {
            Log.v("onPostExecute", "status: " + statusCode + " " + ex.getMessage());
        }
    }

}
