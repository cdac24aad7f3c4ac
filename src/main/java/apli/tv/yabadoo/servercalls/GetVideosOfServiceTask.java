/*
 * Requests videos for a service by POSTing the auth token, a service id and an index value as a
 * form body, then passes the HTTP status and the joined body text to a ResponseListener on the UI
 * thread. doInBackground stores its results in the statusCode and response fields, and
 * onPostExecute forwards them. Socket timeouts are reported as status 105. Other failures give 0
 * or the status already read, with an empty response.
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

public class GetVideosOfServiceTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    public static String requestName = "GetVideosOfService";

    /**
     * Holds 0 until getResponseCode returns, or 105 after a socket timeout.
     */
    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public GetVideosOfServiceTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        // Declared outside the try so the finally block can close it on every path.
        InputStream inputStream = null;
        try {

            String auth = prefs.getString("auth", "");

            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ServiceVideosAltEndpointPath;
            URL url = new URL(ApiUrlString);
            Map<String,String> params = new LinkedHashMap<>();

            params.put("auth", auth);
            // strings[0] and strings[1] are both required; a missing one throws an index error,
            // which is caught, and the listener gets status 0.
            params.put("service_id", strings[0]);
            Log.v(requestName + " service_id", strings[0] + "");
            // With ("12", "0") the body becomes "auth=<token>&service_id=12&index=0", with each
            // part URL-encoded as UTF-8.
            params.put("index", strings[1]);
            Log.v(requestName + " index", strings[1] + "");

            StringBuilder postData = new StringBuilder();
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
            // A timeout while waiting here or while reading below jumps to the
            // SocketTimeoutException branch.
            statusCode = conn.getResponseCode();

            StringBuffer buffer = new StringBuffer();

            // Only 200 reads the normal body; any other code reads the error stream, so error text
            // is still delivered.
            if (statusCode == 200) {

                inputStream = new BufferedInputStream(conn.getInputStream());

            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }

            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Line breaks are dropped by readLine, so the response is one string without newlines.
            while ((line = bufferReader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();
            Log.v("GetVideosOfService Response", response + "");
            // Closed here on success and again in the finally block; by the Closeable contract,
            // closing an already-closed stream has no effect.
            inputStream.close();

        } catch (SocketTimeoutException ex){
            // custom status reported for a timed-out request
            statusCode = 105;
            Log.v("Exception " + SocketTimeoutException.class.getSimpleName() + " ", ex.getMessage() + " status: " + statusCode);
        } catch (Exception ex) {
            // Non-timeout failures are only logged; response stays empty unless the body was fully
            // read.
            Log.v("GetVideosOfService RefreshService Async", ex.getMessage() + "");
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            // Disconnect happens on every path, after the input stream is closed.
            if (conn != null) conn.disconnect();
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
