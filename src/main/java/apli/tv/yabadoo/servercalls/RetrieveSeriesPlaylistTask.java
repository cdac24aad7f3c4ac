/*
 * Fetches the playlist data for one series service and dismisses a loading dialog once the result
 * is in. The constructor opens the app preferences and creates the dialog through AppDialogs.
 * doInBackground posts the stored auth token and the service id from params[0] to the
 * series-playlist endpoint, but only when a token is stored, and saves the status and body.
 * onPostExecute dismisses the dialog if it is showing, then passes the status and body to the
 * listener under this task's name. Without a stored token no request is made, and the listener
 * receives status 0 and an empty response.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class load the data of a series service
 */
public class RetrieveSeriesPlaylistTask extends AsyncTask<String, Void, Void> {

    /**
     * Tells the listener which request this result belongs to.
     */
    public static String taskName = "RetrieveSeriesPlaylist";
    /**
     * 0 when no request was sent, as when no token is stored, or when the request failed before a
     * status was read.
     */
    int statusCode = 0;
    String response = "";

    SharedPreferences prefs;
    /**
     * Created in the constructor; this class never calls show on it and only dismisses it in
     * onPostExecute.
     */
    Dialog dialog;
    Activity activity;
    ResponseListener listener;

    public RetrieveSeriesPlaylistTask(Activity activity, ResponseListener listener){
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        dialog = AppDialogs.createSafeLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            // log the API function that is called
            Log.v("function", "" + AppConfig.SeriesPlaylistEndpointPath);
            String auth = prefs.getString("auth", "");
            // enter, if there is an auth state
            if (!auth.equals("")) {
                // Only reached with a non-empty token; otherwise the whole request is skipped and
                // the fields keep their defaults.
                String seriesPlaylistPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.SeriesPlaylistEndpointPath;
                URL url = new URL(seriesPlaylistPath);

                Map<String, Object> params2 = new LinkedHashMap<>();
                params2.put("auth", auth); // the auth
                // params[0] is the series service id; no other argument is read.
                params2.put("service_id", params[0]); // the requested id

                StringBuilder postData = new StringBuilder();

                // create parameters
                for (Map.Entry<String, Object> param : params2.entrySet()) {
                    // Yields auth and service_id, each URL-encoded in UTF-8 and joined by '&';
                    // token abc and id 7 give auth=abc&service_id=7.
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] urlParameters = postData.toString().getBytes("UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setConnectTimeout(AppConfig.LongIntervalMs);
                client.setReadTimeout(AppConfig.LongIntervalMs);
                client.setRequestMethod("POST");

                // add parameters to the post call
                client.setDoOutput(true);
                // The output stream is closed after writing so the body is complete before the
                // response code is requested.
                OutputStream os = client.getOutputStream();
                os.write(urlParameters);
                os.close();

                client.connect();
                // Blocks until the status line arrives or the read timeout expires.
                statusCode = client.getResponseCode();

                // Process line-by-line
                String line;
                InputStream in;
                StringBuffer jsonResponse = new StringBuffer();

                if(statusCode == 200){ // success
                    in = new BufferedInputStream(client.getInputStream());
                }else{ // error
                    in = new BufferedInputStream(client.getErrorStream());
                }

                // The body comes from the input stream on 200 and from the error stream otherwise,
                // and its lines are joined without line breaks.
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }
                br.close();
                response = jsonResponse.toString();
                Log.v("jsonResponse", "" + response); // log the response
                Log.v("status", "" + statusCode);

            }
        }catch(Exception e){
            // Failures are only logged; onPostExecute still runs and reports whatever was
            // recorded.
            Log.v("MainActivity Async", "" + e.getMessage());
        } finally {
            if (client != null) client.disconnect();
        }
        return null;
    }

    /**
     * What will happen if the call is finished
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        // Records whether the listener has been reached, so the catch calls it only if the
        // exception came before that point, for example from dismiss.
        boolean notified = false;
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Set before the call, so an exception thrown by the listener itself does not lead to
            // a second notification from the catch.
            notified = true;
            listener.onResponse(taskName, statusCode, response);
        }catch(Exception e){
            // A second dismiss is attempted before the fallback notification.
            dialog.dismiss();
            if (!notified) listener.onResponse(taskName, statusCode, response);
            Log.v("Exception", "" + e.getMessage());
        }
    }
}
