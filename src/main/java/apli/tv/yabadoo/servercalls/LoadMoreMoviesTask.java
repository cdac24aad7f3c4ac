/*
 * Fetches the next page of services from the server, starting at an index given by the caller,
 * with an optional is_movie filter. doInBackground reads the stored auth token and API base and
 * POSTs auth and index to the load-more endpoint, adding is_movie when a second argument is
 * passed. It stores the status code and body. onPostExecute hands them to the listener on the UI
 * thread under this task's name, catching and logging anything the listener throws. It posts to
 * the same endpoint as LoadMoreServicesTask with the same parameters, and differs only in task
 * name and log tags.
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
 * Loads more movie services starting at the given index
 */
public class LoadMoreMoviesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    /**
     * Distinguishes this task's results from LoadMoreServicesTask's in the listener, since both
     * call the same endpoint with the same parameters.
     */
    public static String taskName = "LoadMoreMoviesServices";
    String response = "";
    /**
     * Left at 0 when the call fails before a status is read.
     */
    int statusCode = 0;
    SharedPreferences prefs;

    public LoadMoreMoviesTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            String auth = prefs.getString("auth", "");
            String urlPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.LoadMoreServicesEndpointPath;
            URL url = new URL(urlPath);

            // get the parameters
            Map<String, Object> params2 = new LinkedHashMap<>();
            // The token is sent even when it is empty.
            params2.put("auth", auth);
            // params[0] is required; with no arguments the lookup throws, the catch logs it, and
            // the listener gets status 0 and an empty response.
            params2.put("index", params[0]);
            Log.v("LoadMoreMoviesServices index", "" + params[0]);

            // optional is_movie flag as second parameter
            if(params.length == 2){
                // is_movie is only sent when exactly two arguments are given; with three or more
                // it is dropped as well, because the check is length == 2.
                params2.put("is_movie", params[1]);
                Log.v("LoadMoreMoviesServices is_movie", "" + params[1]);
            }

            StringBuilder postData = new StringBuilder();

            // Keys come out in insertion order; auth abc, index 20 and is_movie 1 give
            // auth=abc&index=20&is_movie=1, each part URL-encoded in UTF-8.
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] urlParameters = postData.toString().getBytes("UTF-8");

            // Held in the variable declared before the try so the finally block can disconnect it
            // whatever happens.
            client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(AppConfig.LongIntervalMs);
            client.setReadTimeout(AppConfig.LongIntervalMs);
            client.setRequestMethod("POST");

            client.setDoOutput(true);
            // getOutputStream opens the connection, so the later connect call has no further
            // effect.
            client.getOutputStream().write(urlParameters);

            client.connect();
            statusCode = client.getResponseCode();

            // Process line-by-line
            String line;
            InputStream in;
            StringBuffer jsonResponse = new StringBuffer();

            // A status other than 200, such as 201 or 404, takes the error stream, and its text
            // still becomes the response.
            if (statusCode == 200) {
                in = new BufferedInputStream(client.getInputStream());
            } else {
                in = new BufferedInputStream(client.getErrorStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            response = jsonResponse.toString();
            Log.v("LoadMoreMoviesServices Response", "" + response);
            // Closing the input stream is skipped if reading throws, but the finally block still
            // disconnects.
            in.close();
        } catch (Exception e) {
            Log.v("LoadMoreMoviesServices RefreshService Async", "" + e.getMessage());
        } finally {
            if (client != null) client.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Any exception from the listener is caught and logged with the status, so a failing
        // handler does not reach the UI thread.
        try{
            listener.onResponse(taskName, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }catch(Exception e){
            Log.v("onPostExecute", "status: " + statusCode + " " + e.getMessage());
        }
    }

}
