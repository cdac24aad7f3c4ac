/*
 * Asks the server for more bundles in the background and passes the raw reply to a listener.
 * doInBackground reads the stored auth token and API base URL. It posts auth and the index given
 * as the first argument as a form body, and keeps the HTTP status and body in fields.
 * onPostExecute calls the listener with the BUNDLES_LOAD_MORE_NAME tag even after a failure; the
 * status then stays 0 and the body empty if no reply was read.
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

public class BundlesLoadMoreTask extends AsyncTask<String, Void, Void> {
    public static String BUNDLES_LOAD_MORE_NAME = "BundlesLoadMore";
    /**
     * The listener gets these defaults of 0 and an empty string if the request throws before a
     * status is read.
     */
    int responseCode = 0;
    String responseBody = "";
    Activity activity;
    ResponseListener listener;
    SharedPreferences preferences;

    public BundlesLoadMoreTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, activity.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String auth = preferences.getString("auth", "");
            String apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");

            String urlString = apiUrl + AppConfig.LoadMoreBundlesEndpointPath;
            URL url = new URL(urlString);

            // Parameters
            Map<String, Object> params;
            params = new LinkedHashMap<>();
            params.put("auth", auth);

            // The index is sent as given. Calling execute with no argument throws here, and the
            // request is skipped.
            params.put("index", strings[0]);
            Log.v("BundlesLoadMore index", "" + strings[0]);

            // Builds auth=<token>&index=<index>, each part URL-encoded as UTF-8; for index "20"
            // the tail is index=20.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
            // Non-200 replies are read from the error stream, so their body still reaches the
            // listener.
            if (responseCode == 200) {
                bis = new BufferedInputStream(connection.getInputStream());
            } else {
                bis = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            // The inner finally closes the stream and disconnects even when reading a line throws.
            // That exception then falls to the outer catch.
            try {
                String line;
                // Lines are appended without separators, so the body is one string with its line
                // breaks removed.
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }

                responseBody = jsonResponse.toString();
                Log.v("bndlLoadmore res", "" + responseBody);
            } finally {
                bis.close();
                connection.disconnect();
            }

            return null;

        } catch (Exception ex) {
            // Any failure is only logged; the fields keep whatever values were set before it.
            Log.v("bndlLoadmore Ex", "" + ex.getMessage());
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread. Exceptions thrown by the listener are caught and logged, so they
        // do not leave onPostExecute.
        try{
            listener.onResponse(BUNDLES_LOAD_MORE_NAME,responseCode,responseBody);
        }catch (Exception ex){
            Log.v("bndlLoadmore Ex", "" + ex.getMessage());
        }

    }
}
