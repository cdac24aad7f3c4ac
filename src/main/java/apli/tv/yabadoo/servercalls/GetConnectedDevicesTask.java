/*
 * Asks the server for the devices connected to the stored account and reports the HTTP status and
 * body to a listener. doInBackground builds a POST body that carries the auth token only when one
 * is stored. It sends the body to the connected-devices endpoint and keeps the status and text in
 * fields; a socket timeout is reported as status 105. onPostExecute then passes those fields,
 * under this task's name, to the listener on the UI thread. No execute arguments are read.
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Get the Connected Devices
 */
public class GetConnectedDevicesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    public static String taskName = "GetConnectedDevices";
    /**
     * Stays 0 when the call fails before a response code arrives, except after a socket timeout,
     * which sets 105.
     */
    int statusCode = 0;
    String response = "";

    SharedPreferences prefs;

    public GetConnectedDevicesTask(Activity activity, ResponseListener listener){
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            String auth = prefs.getString("auth", "");
            String urlPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ConnectedDevicesEndpointPath;
            URL url = new URL(urlPath);

            // get the params
            Map<String, Object> params2 = new LinkedHashMap<>();
            // add if there is an auth
            if(!auth.equals("")){
                // With no stored token the map stays empty, the loop adds nothing, and the POST
                // goes out with an empty body.
                params2.put("auth", auth);
            }
            StringBuilder postData = new StringBuilder();

            // create parameters
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                // Joins URL-encoded key=value pairs with '&'; a token abc gives the body auth=abc.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] urlParameters = postData.toString().getBytes("UTF-8");

            // client is declared outside the try so the finally block can disconnect it after
            // success, failure or timeout alike.
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("POST");

            client.setDoOutput(true);
            client.setConnectTimeout(AppConfig.LongIntervalMs);
            client.setReadTimeout(AppConfig.LongIntervalMs);
            client.getOutputStream().write(urlParameters);
            // Closing the output stream after writing finishes the request body before the
            // response code is asked for.
            client.getOutputStream().close();

            client.connect();
            // getResponseCode blocks until the status line arrives or the read timeout fires.
            statusCode = client.getResponseCode();

            String line;
            InputStream in;
            StringBuffer jsonResponse = new StringBuffer();

            if(statusCode == 200) { // success
                in = new BufferedInputStream(client.getInputStream());
            }else{ // error
                in = new BufferedInputStream(client.getErrorStream());
            }

            // The body from either stream is read line by line and joined without line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                jsonResponse.append(line);
            }
            br.close();

            response = jsonResponse.toString();
            Log.v("Response", "" + response);
        } catch(SocketTimeoutException e) {
            // status reported to the listener on timeout
            statusCode = 105;
            // 105 is not an HTTP status, so the listener can tell a timeout from a server answer.
            // If the timeout hits while the body is being read, it overwrites the status already
            // read, and response stays empty.
            Log.v("Ex TimeOut ", "" + e.getMessage() + " status: " + statusCode);
        }  catch (Exception e) {
            // Other failures are only logged, leaving statusCode as last set.
            Log.v("MainActivity Async", "" + e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener is called outside any try block, so an exception thrown inside it
        // propagates on the UI thread.
        listener.onResponse(taskName, statusCode, response);
    }

}
