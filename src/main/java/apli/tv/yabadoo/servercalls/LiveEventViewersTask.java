/*
 * Asks the live-viewers endpoint about a service by POSTing the auth token, a service id and a
 * fixed detailed_response flag as a form body. The HTTP status and joined body text are then
 * passed to a ResponseListener on the UI thread. doInBackground writes the statusCode and response
 * fields, and onPostExecute forwards them. Any failure is logged and leaves 0 (or the status
 * already read) and an empty response.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveEventViewersTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    /**
     * Passed to the listener as the reply's name, spelled exactly as it stands, so listeners must
     * compare against this field and not a retyped string.
     */
    public static String requestName = "GetViewersNmberLiveEvent";

    /**
     * 0 means no HTTP status was received before a failure.
     */
    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public LiveEventViewersTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        try {

            String auth = prefs.getString("auth", "");

            // No SocketTimeoutException is mapped to a special status.
            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.LiveViewerCountAltEndpointPath;

            URL url = new URL(ApiUrlString);
            Map<String, String> params = new LinkedHashMap<>();

            params.put("auth", auth);
            // strings[0] is required; a missing argument throws an index error, which is caught,
            // and the listener gets status 0.
            params.put("service_id", strings[0]);
            // Always "true", so callers supply only the service id. With id "9" the body is
            // "auth=<token>&service_id=9&detailed_response=true".
            params.put("detailed_response", "true");

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(postDataBytes);
            // Closing the output stream ends the request body before the response status is read.
            outputStream.close();

            conn.connect();
            statusCode = conn.getResponseCode();

            StringBuffer buffer = new StringBuffer();

            InputStream inputStream = null;
            // Only 200 reads the normal body; any other code reads the error stream so its text
            // still reaches the listener.
            if (statusCode == 200) {

                inputStream = new BufferedInputStream(conn.getInputStream());

            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }

            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferReader.readLine()) != null) {
                // readLine removes line breaks, so the response is a single line.
                buffer.append(line);
            }
            bufferReader.close();
            response = buffer.toString();
            Log.v(requestName + " Res", response + "");

        } catch (Exception ex) {
            Log.v(requestName + " Ex", ex.getMessage() + "");
        } finally {
            // The connection is released on every path, whether the request succeeded or failed.
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        // Called without a try, so an exception from the listener propagates on the UI thread.
        listener.onResponse(requestName, statusCode, response);

    }

}
