/*
 * Requests a prediction for one service in the background and passes the reply to a listener under
 * PREDICTION_NAME. doInBackground reads the auth token, the value stored under "phonenumb" as
 * username, the language and the API base URL from the cached preferences. It posts them with the
 * service id from the first argument and records the HTTP status and body. A socket timeout sets
 * the status to 105 instead of leaving it at 0, so the listener can tell timeouts from other
 * failures.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class UserPredictionTask extends AsyncTask<String, Void, Void> {
    public static String PREDICTION_NAME = "GetUserPrediction";
    /**
     * These stay 0 and empty when the request fails before a status is read; a timeout sets the
     * status to 105.
     */
    int responseCode = 0;
    String responseBody = "";
    Activity activity;
    ResponseListener listener;
    SharedPreferences preferences;

    public UserPredictionTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpURLConnection connection = null;
        try {
            String auth = preferences.getString("auth", "");
            String username = preferences.getString("phonenumb", "");
            String lang = preferences.getString(AppConfig.LanguagesKey, "");
            String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
            String urlString = apiUrl + AppConfig.PredictionEndpointPath;
            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            // Insertion order fixes the body as auth, username, language, service_id.
            params = new LinkedHashMap<>();
            params.put("auth", auth);
            params.put("username", username);

            params.put("language", lang);
            // The service id is the required first argument. A call without one throws here, and
            // nothing is sent.
            params.put("service_id", strings[0]);
            Log.v("Paramsss", "" + strings[0]+"  "+username+"  language: "+lang);

            // For language "en" and service id "7", the tail of the body is
            // language=en&service_id=7, each value URL-encoded in UTF-8.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // These timeouts cover both connecting and reading. Going past either raises the
            // SocketTimeoutException handled below.
            connection.setConnectTimeout(AppConfig.LongIntervalMs);
            connection.setReadTimeout(AppConfig.LongIntervalMs);
            connection.getOutputStream().write(postDataBytes);

            connection.connect();

            responseCode = connection.getResponseCode();

            StringBuffer jsonResponse = new StringBuffer();
            BufferedInputStream bis;
            // Non-200 replies come from the error stream, so their text still reaches the
            // listener.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;
            // Lines are joined without the line breaks that readLine strips.
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            responseBody = jsonResponse.toString();
            Log.v("GetUserPrediction jsonResponse", "" + responseBody);

        } catch (SocketTimeoutException e) {
            // 105 marks a timed-out request for the listener
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
        } catch (Exception ex) {
            // Other failures keep the status already set, or 0 if no reply was read.
            Log.v("GetUserPrediction Async", "" + ex.getMessage());

        } finally {
            // Disconnect runs on success and on both exception paths.
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread and always calls the listener. Exceptions from the listener are
        // caught and logged.
        try{
            listener.onResponse(PREDICTION_NAME, responseCode, responseBody);
        }catch (Exception ex){
            Log.v("GetUserPrediction Ex", "" + ex.getMessage());
        }

    }

}
