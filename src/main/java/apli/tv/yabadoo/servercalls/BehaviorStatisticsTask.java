/*
 * Posts one behaviour event to the endpoint at AppConfig.BehaviorStatisticsEndpointPath off the UI
 * thread and reports the result to a listener. The constructor caches the private preferences.
 * doInBackground reads the stored auth token and API base URL from them, form-encodes auth, action
 * and an optional description, and stores the HTTP status and body in fields. onPostExecute then
 * passes those fields to the listener under the name given at construction. Callers start it with
 * execute(action) or execute(action, description).
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class BehaviorStatisticsTask extends AsyncTask<String, Void, Void> {
    /**
     * These are the two accepted values for name. onPostExecute calls the listener only when name
     * equals one of them, and it passes on the matching constant as the tag.
     */
    public static String BEHAVIOR_LOGOUT_NAME = "BehaviorStatisticsLogout";
    public static String BEHAVIOR_NAME = "BehaviorStatistics";
    /**
     * doInBackground writes these results and onPostExecute reads them. They keep 0 and an empty
     * string when the request fails before a status is read, and that is what the listener then
     * receives.
     */
    int responseCode = 0;
    String responseBody = "";
    Activity activity;
    ResponseListener listener;
    SharedPreferences preferences;
    String name;

    public BehaviorStatisticsTask(Activity activity, ResponseListener listener, String name) {
        this.activity = activity;
        this.listener = listener;
        this.name = name;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection connection = null;
        try {
            // Both values come from the preferences cached in the constructor; a missing key gives
            // an empty string, not null.
            String auth = preferences.getString("auth", "");
            String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
            String urlString = apiUrl + AppConfig.BehaviorStatisticsEndpointPath;
            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            // A LinkedHashMap keeps insertion order, so the body always lists auth, then action,
            // then description when present.
            params = new LinkedHashMap<>();
            params.put("auth", auth);
            params.put("action", strings[0]);

            Log.v("behStat params", "" + strings[0]);

            // Only exactly two arguments add a description; extra arguments beyond two are
            // ignored. With no arguments, strings[0] above throws and the request is never sent.
            if (strings.length==2) {
                params.put("description", strings[1]);
                Log.v("description","description  "+strings[1]);
            }

            // For auth "a b" and action "open" this builds auth=a+b&action=open, because
            // URLEncoder turns a space into a plus.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConfig.LongIntervalMs);
            connection.setReadTimeout(AppConfig.LongIntervalMs);
            // setDoOutput must come before getOutputStream. Writing the body sends the POST, and
            // the stream is closed before the status is read.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(postDataBytes);
            os.close();

            connection.connect();

            responseCode = connection.getResponseCode();

            StringBuffer jsonResponse = new StringBuffer();
            BufferedInputStream bis;
            // A non-200 status reads the error stream instead, so the listener sees the server's
            // error body alongside its status.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;
            // readLine drops line terminators, so a multi-line reply is stored as one joined
            // string.
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            br.close();

            responseBody = jsonResponse.toString();

            Log.v("behStat jsonResponse", "" + responseBody);
            Log.v("behStat status", "" + responseCode);

        } catch (Exception ex) {
            // Any failure, including a missing first argument, is only logged. The listener still
            // gets whatever status and body were set before it.
            Log.v("behStat Ex", "" + ex.getMessage());

        } finally {
            // Runs on success and failure alike and releases the connection after the body is
            // read.
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground. A name other than the two constants means
        // the listener is never called.
        if (name.equals(BEHAVIOR_LOGOUT_NAME)) {
            listener.onResponse(BEHAVIOR_LOGOUT_NAME,responseCode,responseBody);
        } else if (name.equals(BEHAVIOR_NAME)) {
            listener.onResponse(BEHAVIOR_NAME,responseCode,responseBody);
        }
    }

}
