/*
 * Loads one page of the account's transaction log, starting at a caller-given index, and reports
 * the raw result to a listener. doInBackground posts the stored auth token and the index to the
 * transaction-logs endpoint, then saves the HTTP status and the concatenated body lines in fields.
 * onPostExecute forwards those values on the UI thread under this task's name. It logs, rather
 * than rethrows, any exception raised by the listener.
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
 * Loads the log history starting at the given index
 */
public class LogHistoryTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    /**
     * Passed to the listener so it knows which request the status and body belong to.
     */
    public static String taskName = "LogHistory";
    String response = "";
    /**
     * Remains 0 if no response code was received.
     */
    int statusCode = 0;
    SharedPreferences prefs;

    public LogHistoryTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            String auth = prefs.getString("auth", "");
            // The base URL and token come from the preferences opened in the constructor; missing
            // values default to empty strings.
            String urlPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.TransactionLogsEndpointPath;
            URL url = new URL(urlPath);

            Map<String, Object> params2 = new LinkedHashMap<>();
            // The token is posted even when it is empty; only the index comes from the caller.
            params2.put("auth", auth);
            // params[0] must be present; execute with no arguments throws inside the try and ends
            // with status 0 and an empty response.
            params2.put("index", params[0]);
            Log.v("LogHistory index", "" + params[0]);

            StringBuilder postData = new StringBuilder();

            // With auth abc and index 0 the body is auth=abc&index=0, each part URL-encoded in
            // UTF-8.
            for (Map.Entry<String, Object> param : params2.entrySet()) {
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


            client.setDoOutput(true);
            // Writing the body opens the connection, so the connect call below changes nothing.
            client.getOutputStream().write(urlParameters);

            client.connect();
            statusCode = client.getResponseCode();

            // Process line-by-line
            String line;
            InputStream in;
            StringBuffer jsonResponse = new StringBuffer();

            // The status decides which stream holds the body: 200 uses the input stream, and
            // anything else uses the error stream.
            if (statusCode == 200) {
                in = new BufferedInputStream(client.getInputStream());
            } else {
                in = new BufferedInputStream(client.getErrorStream());
            }

            // Reads every line and joins them with no line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            response = jsonResponse.toString();
            Log.v("LogHistory Response", "" + response);
            // Skipped if a read throws; the finally block still disconnects.
            in.close();
        } catch (Exception e) {
            Log.v("LogHistory Exc", "" + e.getMessage());

        } finally {
            if (client != null) client.disconnect();
        }
        return null;
    }

    /**
     * What will happen if the call is finished
     */
    @Override
    protected void onPostExecute(Void result) {
        // The listener call is wrapped so a failure in it is logged with the status instead of
        // reaching the UI thread.
        try{
            listener.onResponse(taskName, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }catch(Exception e){
            Log.v("onPostExecute", "status: " + statusCode + " " + e.getMessage());
        }
    }

}
