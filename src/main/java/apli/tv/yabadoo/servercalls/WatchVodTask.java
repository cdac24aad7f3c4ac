/*
 * Posts caller-chosen key-value pairs to the endpoint at AppConfig.WatchVodEndpointPath and
 * reports the reply under WATCH_VOD_NAME. Each argument to execute is a String array whose first
 * two elements are a field name and its value. doInBackground sends these after the stored auth
 * token, but only when a token is stored. onPostExecute dismisses the loading dialog built in the
 * constructor if it is showing, then always calls the listener with the status and body.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.app.Dialog;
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
import apli.tv.yabadoo.classes.AppDialogs;

public class WatchVodTask extends AsyncTask<String[], Void, Void> {
    public static String WATCH_VOD_NAME = "WatchVodFromPackage";
    /**
     * These stay 0 and empty when no auth token is stored or the request fails before a status is
     * read.
     */
    int responseCode = 0;
    String responseBody = "";
    Activity activity;
    ResponseListener listener;
    SharedPreferences preferences;
    Dialog dialog;

    public WatchVodTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
        // The loading dialog is created here; this class only dismisses it, in onPostExecute.
        dialog = AppDialogs.createSafeLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String[]... strings) {
        HttpURLConnection connection = null;
        try {
            String auth = preferences.getString("auth", "");

            // With no stored token, no request is made, and the listener later gets 0 and an empty
            // body.
            if (!auth.equals("")) {

                String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
                String urlString = apiUrl + AppConfig.WatchVodEndpointPath;

                URL url = new URL(urlString);

                // Parameters
                Map<String, Object> params;
                params = new LinkedHashMap<>();
                params.put("auth", auth);

                // Pair i becomes the field strings[i][0] with value strings[i][1]. A repeated
                // name, "auth" included, overwrites the earlier value but keeps its first position
                // in the LinkedHashMap. A pair with fewer than two elements throws, and the catch
                // logs it.
                for (int i = 0; i < strings.length; i++) {
                    params.put(strings[i][0], strings[i][1]);
                    Log.v(strings[i][0], strings[i][1]);
                }

                // For pairs {"id","12"} and {"type","vod"} the body is
                // auth=<token>&id=12&type=vod, each part URL-encoded.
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
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(postDataBytes);
                os.close();

                connection.connect();

                responseCode = connection.getResponseCode();

                StringBuffer jsonResponse = new StringBuffer();
                BufferedInputStream bis;
                // Non-200 statuses read the error stream, so the error body is kept.
                if (responseCode == 200) {
                    bis = new BufferedInputStream(connection.getInputStream());
                } else {
                    bis = new BufferedInputStream(connection.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String line;
                // Lines are joined with their breaks removed.
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }
                br.close();

                responseBody = jsonResponse.toString();

                Log.v("llll", "" + responseBody);
            }
        } catch (Exception ex) {
            // Failures are only logged; the listener still runs with whatever values were set.
            Log.v("MainActivity Async", "" + ex.getMessage());
        } finally {
            // Runs on every path. The connection is still null when no token was stored, so
            // nothing is disconnected then.
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // The dialog is closed before the listener runs, and any exception from either step is
            // caught and logged.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            listener.onResponse(WATCH_VOD_NAME,responseCode,responseBody);
        } catch (Exception ex) {
            Log.v("WatchVodTask", "" + ex.getMessage());
        }
    }
}
