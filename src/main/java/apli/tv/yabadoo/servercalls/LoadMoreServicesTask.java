/*
 * Requests the next batch of services from the load-more endpoint, beginning at a caller-given
 * index and optionally narrowed by an is_movie flag. The background step posts the stored auth
 * token and the index, plus is_movie when exactly two arguments are passed. It keeps the HTTP
 * status and the joined response lines in fields. After it returns, onPostExecute runs on the UI
 * thread and forwards both values with this task's name to the listener, logging rather than
 * rethrowing any listener failure. LoadMoreMoviesTask sends the identical request and reports
 * under a different name.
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
 * Loads more services starting at the given index
 */
public class LoadMoreServicesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    /**
     * The name the listener receives, which tells this call apart from the same request sent by
     * LoadMoreMoviesTask.
     */
    public static String taskName = "LoadMoreServices";
    String response = "";
    /**
     * 0 means no response code was read, for example when the URL is malformed or the connection
     * fails.
     */
    int statusCode = 0;
    SharedPreferences prefs;

    public LoadMoreServicesTask(Activity activity, ResponseListener listener) {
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
            // An empty stored base leaves only the endpoint path, which new URL may reject,
            // sending control to the catch.
            URL url = new URL(urlPath);

            // get the parameters
            Map<String, Object> params2 = new LinkedHashMap<>();
            params2.put("auth", auth);
            // params[0] is the starting index as text and is sent unchanged; with no arguments
            // this lookup throws and the listener gets status 0.
            params2.put("index", params[0]);
            Log.v("LoadMoreServices index", "" + params[0]);

            // optional is_movie flag as second parameter
            if(params.length == 2){
                // With one argument only auth and index are sent; with more than two, is_movie is
                // also omitted because the check is for exactly two.
                params2.put("is_movie", params[1]);
                Log.v("LoadMoreServices is_movie", "" + params[1]);
            }

            StringBuilder postData = new StringBuilder();

            // Form-encodes each pair as UTF-8 and joins them with '&'; auth abc and index 40 with
            // no flag become auth=abc&index=40.
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] urlParameters = postData.toString().getBytes("UTF-8");

            // The timeouts are set before the connection opens, which happens when getOutputStream
            // is called below.
            client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(AppConfig.LongIntervalMs);
            client.setReadTimeout(AppConfig.LongIntervalMs);
            client.setRequestMethod("POST");

            client.setDoOutput(true);
            client.getOutputStream().write(urlParameters);

            client.connect();
            // Blocks until the server answers or the read timeout expires.
            statusCode = client.getResponseCode();

            // Process line-by-line
            String line;
            InputStream in;
            StringBuffer jsonResponse = new StringBuffer();

            // Any status except 200 reads the error stream instead.
            if (statusCode == 200) {
                in = new BufferedInputStream(client.getInputStream());
            } else {
                in = new BufferedInputStream(client.getErrorStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // Lines are appended without separators, so a multi-line body arrives as one line.
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            response = jsonResponse.toString();
            Log.v("LoadMoreServices Response", "" + response);
            in.close();
        } catch (Exception e) {
            Log.v("LoadMoreServices RefreshService Async", "" + e.getMessage());

        } finally {
            // Once the connection object exists, disconnect runs on success and after any
            // exception.
            if (client != null) client.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A throwing listener is caught here and only logged, together with the status.
        try{
            listener.onResponse(taskName, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }catch(Exception e){
            Log.v("onPostExecute", "status: " + statusCode + " " + e.getMessage());
        }
    }

}
