/*
 * Sends a follow or unfollow request for one service to the server and hands the outcome back to
 * the caller. The constructor opens the app's private preferences. doInBackground takes the stored
 * auth token and API base URL, form-encodes auth, service_id and is_follow into a POST body, and
 * stores the HTTP status and body text in fields. onPostExecute, which AsyncTask runs on the UI
 * thread after the background step, passes those two fields to the listener under this task's
 * name.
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

/**
 * Follow/Unfollow Channels
 */
public class FollowUnfollowChannelTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    /**
     * Identifies this task in ResponseListener.onResponse, so one listener can tell apart the
     * results of several task types.
     */
    public static String taskName = "FollowUnfollowChannel";
    /**
     * Stays 0 if the request fails before a response code is read, so the listener sees 0 for
     * setup or network errors.
     */
    int statusCode = 0;
    /**
     * Empty until a response body has been read; if an exception is thrown before that, it stays
     * empty.
     */
    String response = "";

    SharedPreferences prefs;

    public FollowUnfollowChannelTask(Activity activity, ResponseListener listener){
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // if a channel is following or not
            String auth = prefs.getString("auth", "");
            // An empty stored base URL leaves only the endpoint path, which new URL may reject,
            // ending in the catch below.
            String urlPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.FollowChannelEndpointPath;
            URL url = new URL(urlPath);

            // LinkedHashMap keeps insertion order, so the body always lists auth, service_id and
            // is_follow in that order. params[0] is the service id and params[1] the follow flag;
            // fewer than two arguments throws inside the try and leaves statusCode at 0.
            Map<String, Object> params2 = new LinkedHashMap<>();
            params2.put("auth", auth);
            params2.put("service_id", params[0]);
            Log.v("service_id", "" +  params[0]);
            params2.put("is_follow", params[1]);

            StringBuilder postData = new StringBuilder();

            // Builds a form body with each key and value URL-encoded as UTF-8 and pairs joined by
            // '&'; auth abc, service_id 42 and is_follow 1 give
            // auth=abc&service_id=42&is_follow=1.
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] urlParameters = postData.toString().getBytes("UTF-8");

            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(AppConfig.LongIntervalMs);
            client.setReadTimeout(AppConfig.LongIntervalMs);
            client.setRequestMethod("POST");


            // setDoOutput must be set before getOutputStream, and getOutputStream opens the
            // connection, so the connect call below has no further effect.
            client.setDoOutput(true);
            client.getOutputStream().write(urlParameters);

            client.connect();
            statusCode = client.getResponseCode();

            String line;
            InputStream in;
            StringBuffer jsonResponse = new StringBuffer();

            // Only exactly 200 reads the normal stream; any other code reads the error stream, and
            // that text still becomes the response.
            if(statusCode == 200){
                in = new BufferedInputStream(client.getInputStream());
            }else{
                in = new BufferedInputStream(client.getErrorStream());
            }

            // Lines are concatenated without their line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            try {
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }
            } finally {
                // Closing and disconnecting in finally still happens if a read throws partway
                // through the body.
                br.close();
                client.disconnect();
            }

            response = jsonResponse.toString();
            Log.v("FollowUnfollow Res", "" + response);

        } catch (Exception e) {
            // Failures are only logged; the task returns normally, so onPostExecute reports
            // whatever status and response were set.
            Log.v("FollowUnfollow Ex", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground returns, so the listener can update views
        // directly.
        listener.onResponse(taskName, statusCode, response);
    }
}
