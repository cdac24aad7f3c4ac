/*
 * Posts an id to the endpoint at AppConfig.NotificationClicksEndpointPath in the background and
 * reports the reply under the CONTENT_INFO_NAME tag. doInBackground builds a form body from the
 * stored auth token and the first argument as id, then records the HTTP status and body.
 * onPostExecute passes both to the listener on the UI thread. The listener is called on every run,
 * with status 0 and an empty body when the request throws before a status is read.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class ContentInfoTask extends AsyncTask<String, Void, Void> {
    public static String CONTENT_INFO_NAME = "CTRNotificationCall";
    Activity activity;
    SharedPreferences preferences;
    ResponseListener listener;
    /**
     * These are shared between the background step and onPostExecute. They stay at 0 and empty
     * unless the request gets that far.
     */
    int responseCode = 0;
    String responseBody = "";

    public ContentInfoTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {

        HttpURLConnection connection = null;
        try {
            String auth = preferences.getString("auth","");
            String apiUrl = preferences.getString(AppConfig.ApiUrlKey,"");
            String urlString = apiUrl + AppConfig.NotificationClicksEndpointPath;
            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            params = new LinkedHashMap<>();
            params.put("auth",auth);
            // The first argument is required. Without it the index throws, the catch logs it, and
            // no request is made.
            String id= strings[0];
            params.put("id",id);
            Log.v("id", "" + id);

            // The body comes out as auth=<token>&id=<id>. An id of "a&b" is encoded as a%26b, so
            // it cannot split into another field.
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
            // The body is written straight to the output stream; setDoOutput(true) above must come
            // first for getOutputStream to be allowed.
            connection.getOutputStream().write(postDataBytes);

            connection.connect();

            responseCode = connection.getResponseCode();

            StringBuffer jsonResponse = new StringBuffer();
            BufferedInputStream bis;
            // A non-200 status switches to the error stream, so the error body is still captured.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }

            // readLine strips line breaks, so this is the whole reply joined into one line.
            responseBody = jsonResponse.toString();

            Log.v("GetContentInfo Response", "" + responseBody);

            bis.close();

            return null;

        } catch (Exception ex) {
            Log.v("GetContentInfo Ex", "" + ex.getMessage());

        } finally {
            // Disconnects both after the return above and on the exception path.
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Any exception from the listener is caught here and only logged.
        try{
            listener.onResponse(CONTENT_INFO_NAME,responseCode,responseBody);
        }catch (Exception ex){
            Log.v("GetContentInfo Ex", "" + ex.getMessage());
        }
    }
}
