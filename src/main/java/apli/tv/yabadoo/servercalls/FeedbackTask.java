/*
 * call() is meant to run on an executor. It posts the feedback form, reads the reply and returns
 * it parsed as a JSON object; on success the listener is not called, and the caller uses the
 * returned value. Any exception, including an error status or a reply that is not a JSON object,
 * is printed. The method then dismisses the loading dialog if it is showing, notifies the listener
 * with FEEDBACK_TAG and returns null. Callers must therefore handle both a JSONObject result and a
 * null result.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

/**
 * Callable that posts the user's name, email and message to the feedback endpoint and returns its
 * reply parsed as a JSON object.
 */
public class FeedbackTask implements Callable<JSONObject> {

    SharedPreferences prefs;
    ResponseListener listener;
    Activity activity;
    public static String FEEDBACK_TAG = "FeedBack";
    /**
     * Nothing in this class assigns statusCode or response, so the failure notification carries 0
     * and an empty string.
     */
    int statusCode = 0;
    String response = "";
    Dialog progressDialog;
    private final String name;
    private final String email;
    private final String message;

    public FeedbackTask(Activity activity, ResponseListener listener, String name,
                        String email, String message){

        this.activity = activity;
        this.listener = listener;
        this.name = name;
        this.email = email;
        this.message = message;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // The dialog is created on the constructor's thread; this class only dismisses it, and
        // only if it is showing.
        progressDialog = AppDialogs.createSafeLoadingDialog(this.activity);
    }

    @Override
    public JSONObject call() throws Exception {

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            String auth = prefs.getString("auth", "");
            String url_api = prefs.getString(AppConfig.ApiUrlKey, "");
            // The endpoint path is appended to the stored API base URL; a missing preference
            // leaves only the path.
            String url_hockey = url_api + AppConfig.FeedbackEndpointPath;
            URL url = new URL(url_hockey);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConfig.LongIntervalMs);
            connection.setReadTimeout(AppConfig.LongIntervalMs);
            // auth, name, email and message are posted in that order, each URL-encoded as UTF-8.
            Map<String, String> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            postData.put("name", name);
            postData.put("email", email);
            postData.put("message", message);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : postData.entrySet()) {
                if (body.length() != 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Writing the body opens the connection, so the following connect() is ignored.
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            connection.connect();

            // HttpURLConnection throws an IOException here for error statuses, so error replies go
            // to the catch block and are never parsed.
            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder buffer = new StringBuilder();
            String line = "";

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String finalJson = buffer.toString();
            // Throws JSONException if the reply is empty or is not a JSON object; that exception
            // is caught below.
            JSONObject parentObject = new JSONObject(finalJson);
            return parentObject;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The finally block runs before the successful return as well, so the connection and
            // reader are released on both paths.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only reached when the request failed
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        listener.onResponse(FEEDBACK_TAG,statusCode,response);

        return null;
    }
}
