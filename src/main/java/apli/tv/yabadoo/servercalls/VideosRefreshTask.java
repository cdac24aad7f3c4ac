/*
 * Fetches videos for one service in the background and passes the raw reply to a listener under
 * VIDEOS_REFRESH_NAME. Callers pass a service id and an index as the two arguments. doInBackground
 * adds the stored auth token, posts all three as a form body to the stored API base URL plus
 * AppConfig.ServiceVideosAltEndpointPath, and records the status and body. onPostExecute always
 * calls the listener. The status is 105 after a socket timeout and 0 after other failures that
 * happen before a status is read.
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

public class VideosRefreshTask extends AsyncTask<String, Void, Void> {
    public static String VIDEOS_REFRESH_NAME = "VideosPullToRefresh";
    /**
     * doInBackground sets these, and onPostExecute reads them on the UI thread.
     */
    int responseCode = 0;
    String responseBody = "";
    ResponseListener listener;
    Activity activity;
    SharedPreferences preferences;

    public VideosRefreshTask(Activity activity, ResponseListener listener) {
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

            String urlString = apiUrl + AppConfig.ServiceVideosAltEndpointPath;
            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            params = new LinkedHashMap<>();
            params.put("auth",auth);

            // Both arguments are required, the service id and the index. With fewer than two, an
            // index lookup throws and no request is sent.
            String first_serv_id = strings[0];
            params.put("service_id",first_serv_id);
            Log.v("GetVideosOfService service_id", "" + first_serv_id);
            params.put("index",strings[1]);
            Log.v("GetVideosOfService index", "" + strings[1]);

            // With service id "3" and index "0", the body is auth=<token>&service_id=3&index=0.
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
            connection.setConnectTimeout(AppConfig.LongIntervalMs);
            connection.setReadTimeout(AppConfig.LongIntervalMs);
            // Writing the body needs setDoOutput(true) from above; the write is what sends the
            // POST.
            connection.getOutputStream().write(postDataBytes);

            connection.connect();

            responseCode = connection.getResponseCode();

            StringBuffer jsonResponse = new StringBuffer();
            BufferedInputStream bis;
            // Statuses other than 200 are read from the error stream, so the error body is kept.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;
            // readLine removes line breaks, so the stored body is the reply joined into one line.
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }

            responseBody = jsonResponse.toString();

            Log.v("VideosPullToRefresh Response", "" + responseBody);

            bis.close();

            // The finally below still disconnects after this return.
            return null;

        } catch (SocketTimeoutException e) {
            // 105 marks a timed-out request for the listener
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ",e.getMessage()+" status: "+responseCode);
        } catch (Exception ex) {
            // Other exceptions are only logged. The status stays as already set, or 0 if no reply
            // was read.
            Log.v("VideosPullToRefresh RefreshService Async", "" + ex.getMessage());

        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Exceptions from the listener are caught and logged together with the status that was
        // passed.
        try{
            listener.onResponse(VIDEOS_REFRESH_NAME,responseCode,responseBody);
            Log.v("onPostExecute","status: "+responseCode);
        }catch (Exception ex){
            Log.v("onPostExecute","status: "+responseCode+" "+ex.getMessage());
        }

    }
}
