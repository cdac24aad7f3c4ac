/*
 * Loads the list of videos for one service from the server, reports the result, and closes a
 * loading dialog. The constructor opens the app's preferences and creates the dialog through
 * AppDialogs. When an auth token is stored, doInBackground posts it with the service id from
 * params[0] to the service-videos endpoint and saves the HTTP status and body. onPostExecute
 * dismisses the dialog if it is showing, then forwards the status and body to the listener under
 * this task's name. When no token is stored, nothing is sent and the listener gets status 0 with
 * an empty response.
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
 * This class loads the videos of a service
 */
public class RetrieveVideosOfServiceTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    ResponseListener listener;
    /**
     * Lets a shared listener route this result.
     */
    public static String taskName = "RetrieveVideosOfService";
    /**
     * 0 when no token was stored, or when the call failed before a response code arrived.
     */
    int statusCode = 0;
    String response = "";

    SharedPreferences prefs;
    /**
     * Created in the constructor and only dismissed in this class, which never calls show on it.
     */
    Dialog dialog;

    public RetrieveVideosOfServiceTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        dialog = AppDialogs.createSafeLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            Log.v("function", "" + AppConfig.ServiceVideosEndpointPath);
            String auth = prefs.getString("auth", "");
            // A missing token skips the whole request, leaving statusCode 0 and response empty for
            // the listener.
            if (!auth.equals("")) {
                String serviceVideosPath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ServiceVideosEndpointPath;
                URL url = new URL(serviceVideosPath);

                Map<String, Object> params2 = new LinkedHashMap<>();
                params2.put("auth", auth); // the auth
                // params[0] carries the service id; further arguments are ignored, and calling
                // with none throws inside the try.
                params2.put("service_id", params[0]); // the requested id

                StringBuilder postData = new StringBuilder();

                // create parameters
                for (Map.Entry<String, Object> param : params2.entrySet()) {
                    // Produces a form body such as auth=abc&service_id=12, each key and value
                    // URL-encoded in UTF-8 and pairs joined by '&' in insertion order.
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] urlParameters = postData.toString().getBytes("UTF-8");

                // Kept in the outer variable so the finally block can disconnect it even when a
                // later step throws.
                client = (HttpURLConnection) url.openConnection();
                client.setConnectTimeout(AppConfig.LongIntervalMs);
                client.setReadTimeout(AppConfig.LongIntervalMs);
                client.setRequestMethod("POST");

                // add parameters to the post call
                client.setDoOutput(true);
                // Closing the stream after writing finishes the request body before the status is
                // read.
                OutputStream os = client.getOutputStream();
                os.write(urlParameters);
                os.close();

                client.connect();
                // Blocks until the server replies or the read timeout is reached.
                statusCode = client.getResponseCode();

                String line;
                InputStream in;
                StringBuffer jsonResponse = new StringBuffer();

                // Only exactly 200 counts as success; any other status reads the error stream, and
                // its text still becomes the response.
                if(statusCode == 200){ // success
                    in = new BufferedInputStream(client.getInputStream());
                }else{ // error
                    in = new BufferedInputStream(client.getErrorStream());
                }

                // Lines are joined with no separator.
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null) {
                    jsonResponse.append(line);
                }
                br.close();

                response = jsonResponse.toString();
                Log.v("jsonResponse", "" + response);

            }
        } catch (Exception e) {
            // Errors are only logged; the listener is still called with whatever status and body
            // were recorded.
            Log.v("MainActivity Async", "" + e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
        return null;
    }

    /**
     * What will happen if the call is finished
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        // The dialog is closed before the listener acts on the result. If dismiss throws, the
        // listener is skipped and only the exception is logged.
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onResponse(taskName, statusCode, response);
        }catch(Exception e){
            Log.v("Exception", "" + e.getMessage());
        }
    }
}
