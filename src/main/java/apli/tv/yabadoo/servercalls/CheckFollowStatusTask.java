/*
 * Sends the stored auth token and a service id as a form-encoded POST to the follow-status
 * endpoint on a background thread, then passes the HTTP status and the body text to a
 * ResponseListener on the UI thread. The constructor reads SharedPreferences once. doInBackground
 * fills the statusCode and response fields, and onPostExecute reads them afterwards. If the
 * request fails before a status arrives, the listener gets 0 and an empty string. An AsyncTask
 * instance runs only once, so each check needs a new task.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CheckFollowStatusTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    /**
     * Passed to the listener so one listener can tell this reply from others; it also prefixes the
     * log tags.
     */
    public static String requestName = "CheckFollowStatus";

    /**
     * Stays 0 unless getResponseCode returns, so 0 tells the listener that no HTTP status was
     * received.
     */
    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public CheckFollowStatusTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        BufferedReader bufferReader = null;
        try {

            String auth = prefs.getString("auth", "");

            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.FollowStatusEndpointPath;

            URL url = new URL(ApiUrlString);
            Map<String, String> params = new LinkedHashMap<>();

            params.put("auth", auth);
            // strings[0] is required. With no argument, the index error is caught below and the
            // listener gets status 0. A null value is sent as the text "null", because
            // String.valueOf turns null into that word.
            params.put("service_id", strings[0]);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair except the first; for example, auth "x y"
                // and service_id "7" give "auth=x+y&service_id=7".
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
            try {
                outputStream.write(postDataBytes);
            } finally {
                outputStream.close();
            }

            conn.connect();
            statusCode = conn.getResponseCode();

            StringBuffer buffer = new StringBuffer();

            InputStream inputStream = null;
            // Only 200 reads the normal body; any other code reads the error stream, so the
            // server's error text can still reach the listener.
            if (statusCode == 200) {

                inputStream = new BufferedInputStream(conn.getInputStream());

            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }

            bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // readLine drops line terminators, so a multi-line body becomes one string with no
            // newlines.
            while ((line = bufferReader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();
            Log.v(requestName + " Res", response + "");

        } catch (Exception ex) {
            // Timeouts after LongIntervalMs, bad URLs and I/O errors all end here. The + "" turns
            // a null message into the text "null".
            Log.v(requestName + " Ex", ex.getMessage() + "");
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        listener.onResponse(requestName, statusCode, response);

    }

}
