/*
 * Posts this device's id to a user-info URL in the background and reports the reply under the
 * GetUserNumber tag. The URL depends on the stored country and operator. The configured partner
 * pair selects a fixed partner URL; any other pair uses the stored API base URL plus a user-info
 * path. doInBackground sends the device id as the only form field and records the HTTP status and
 * body. onPostExecute passes them to the listener only when the task was created with
 * USER_NUMBER_NAME.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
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
import java.util.UUID;

import apli.tv.yabadoo.classes.AppConfig;

public class UserNumberTask extends AsyncTask<String, Void, Void> {
    public static String USER_NUMBER_NAME = "GetUserNumber";
    int responseCode = 0;
    String responseBody = "";
    ResponseListener listener;
    Activity activity;
    SharedPreferences preferences;
    /**
     * Must equal USER_NUMBER_NAME for the listener to be called. Any other value makes the task
     * run without reporting.
     */
    String name;

    public UserNumberTask(Activity activity, ResponseListener listener, String name) {
        this.activity = activity;
        this.listener = listener;
        this.name = name;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection connection = null;
        try {
            String country = preferences.getString(AppConfig.CountryNameKey,"");
            String operatorName = preferences.getString(AppConfig.OperatorNameKey,"");
            String urlString="";
            // The request goes to the fixed partner URL only when both the country and the
            // operator match the configured partner values.
            if (country.equals(AppConfig.CameroonIsoCode) && operatorName.equals(AppConfig.PartnerOperatorName)){
                String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
                urlString = AppConfig.PartnerUserInfoUrl;
                Log.v("urlString", ""+ urlString);
            } else {
                String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
                urlString = apiUrl.replace("https://","http://") + AppConfig.UserInfoEndpointPath;
                Log.v("urlString", ""+ urlString);
            }

            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            params = new LinkedHashMap<>();

            // ANDROID_ID is read from the secure settings. If that lookup throws, a random UUID is
            // sent instead, and it differs on every run.
            String deviceID;
            try {
                deviceID = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                UUID uuid = UUID.randomUUID();
                deviceID = uuid.toString();
            }
            // This is the only form field, so the body is device_id=<id> with the id URL-encoded;
            // no auth token is sent.
            params.put("device_id",deviceID);
            Log.v("GetUserNumber deviceid",""+deviceID);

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
            // try-with-resources closes the output stream once the body is written, before the
            // status is requested.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(postDataBytes);
            }

            connection.connect();

            responseCode = connection.getResponseCode();

            StringBuffer jsonResponse = new StringBuffer();
            BufferedInputStream bis;
            // Other statuses read the error stream, so the server's error text still reaches the
            // listener.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            // The reader is closed automatically, and lines are joined without separators.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(bis))) {
                String line;
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }
            }
            responseBody = jsonResponse.toString();

            Log.v("GetUserNumber Response", "" + responseBody);
            Log.v("GetUserNumber status", "" + responseCode);

        } catch (Exception ex) {
            // Failures are only logged. Status and body keep the values set before the failure, or
            // 0 and empty if none were set.
            Log.v("GetUserNumber Async", "" + ex.getMessage());
        } finally {
            // Disconnect runs whether or not the request succeeded.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread. Exceptions from the listener are not caught here.
        if (name.equals(USER_NUMBER_NAME))
            listener.onResponse(USER_NUMBER_NAME,responseCode,responseBody);
    }


}
