/*
 * Sends a go-live request as a form-encoded POST carrying the stored auth token, an msisdn and a
 * go_live value, then reports the HTTP status and body text to a ResponseListener on the UI
 * thread. The statusCode and response fields carry the result from the background step to
 * onPostExecute. Any failure is logged and leaves 0 (or the status already read) and an empty
 * string.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoLiveEventTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    public static String requestName = "GoLiveEvent";

    /**
     * Stays 0 unless getResponseCode returns; the listener uses it to tell a missing reply from an
     * HTTP error.
     */
    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public GoLiveEventTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        try {

            String auth = prefs.getString("auth", "");

            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.GoLiveEndpointPath;

            URL url = new URL(ApiUrlString);
            Map<String, String> params = new LinkedHashMap<>();

            params.put("auth", auth);
            // strings[0] and strings[1] are both required. For example, ("123", "1") gives
            // "auth=<token>&msisdn=123&go_live=1". A null value is sent as "null".
            params.put("msisdn", strings[0]);
            params.put("go_live", strings[1]);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are set before the connection opens, so they apply to the connect step
            // and to every read.
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            conn.getOutputStream().write(postDataBytes);

            conn.connect();
            statusCode = conn.getResponseCode();

            StringBuffer buffer = new StringBuffer();

            InputStream inputStream = null;
            // Only 200 reads the normal body; other codes read the error stream so the server's
            // error text is kept.
            if (statusCode == 200) {

                inputStream = new BufferedInputStream(conn.getInputStream());

            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }

            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferReader.readLine()) != null) {
                buffer.append(line);
            }
            // Closing the reader also closes the stream it wraps.
            bufferReader.close();
            response = buffer.toString();
            Log.v(requestName + " jsonResponse", response + "");

        } catch (Exception ex) {
            // Any failure, including a timeout, is only logged here, with no special status.
            Log.v(requestName + " Async", ex.getMessage() + "");
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        // No try surrounds this call, so an exception from the listener propagates on the UI
        // thread.
        listener.onResponse(requestName, statusCode, response);

    }

}
