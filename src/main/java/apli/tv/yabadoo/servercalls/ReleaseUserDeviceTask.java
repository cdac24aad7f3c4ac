/*
 * Releases a device for the signed-in user with a form-encoded POST carrying the stored auth token
 * and a device id, and for the code variant also a verification code. The HTTP status and body are
 * then reported to a ResponseListener on the UI thread. The requestType given to the constructor
 * decides both the body's fields and which request name the listener receives. Socket timeouts
 * become status 105. With no stored auth, no request is sent, and the listener gets 0 and an empty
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReleaseUserDeviceTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    public static String postRequestName = "ReleaseUserDevice_post";
    /**
     * These two names select the request shape and are passed back to the listener unchanged.
     */
    public static String codeRequestName = "ReleaseUserDevice_code";
    /**
     * Expected to equal postRequestName or codeRequestName. Any other value sends the plain
     * request, and the listener is never called.
     */
    String requestType;

    int statusCode = 0;

    SharedPreferences prefs;

    ResponseListener listener;

    public ReleaseUserDeviceTask(Activity activity, ResponseListener listener, String requestType) {
        this.activity = activity;
        this.listener = listener;
        this.requestType = requestType;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection conn = null;
        try {

            String auth = prefs.getString("auth", "");

            // An empty token skips the request, leaving statusCode 0 and response "".
            if (!auth.equals("")){

                String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ReleaseDeviceEndpointPath;

                URL url = new URL(ApiUrlString);
                Map<String, String> params = new LinkedHashMap<>();

                params.put("auth", auth);
                // strings[0] is always required. The code variant also needs strings[1]; a missing
                // argument throws an index error, which is caught, and the listener gets status 0.
                params.put("device_id", strings[0]);

                // For the code variant, ("dev1", "4821") gives
                // "auth=<token>&device_id=dev1&verification_code=4821". A null requestType throws
                // here, and the outer catch handles it.
                if (requestType.equals(codeRequestName)) {
                    params.put("verification_code", strings[1]);
                }

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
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
                statusCode = conn.getResponseCode();

                StringBuffer buffer = new StringBuffer();

                InputStream inputStream = null;
                // Only 200 reads the normal body; any other code reads the error stream so the
                // server's message is kept.
                if (statusCode == 200) {

                    inputStream = new BufferedInputStream(conn.getInputStream());

                } else {
                    inputStream = new BufferedInputStream(conn.getErrorStream());
                }

                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bufferReader.readLine()) != null) {
                    // readLine drops line breaks, so the body becomes one string.
                    buffer.append(line);
                }
                response = buffer.toString();
                Log.v("jsonResponse", response + "");

            }

        } catch (SocketTimeoutException ex){
                    // custom status reported for a timed-out request
                    statusCode = 105;
                    Log.v("Exception " + SocketTimeoutException.class.getSimpleName() + " ", ex.getMessage() + " status: " + statusCode);
        }
        catch (Exception ex) {
            // Other failures are only logged, leaving statusCode at 0 or the code already read.
            Log.v("MainActivity Async", ex.getMessage() + "");
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        try {

            // The listener receives the same name that chose the body, so one listener can handle
            // both variants.
            if (requestType.equals(postRequestName)) {
                listener.onResponse(postRequestName, statusCode, response);
            } else if (requestType.equals(codeRequestName)) {
                listener.onResponse(codeRequestName, statusCode, response);
            }

        } catch (Exception ex) {
            // A listener that throws is not called again; the exception is logged.
            Log.v("onPostExecute", "status: " + statusCode + " " + ex.getMessage());

        }

    }

}
