/*
 * Posts the stored auth token, a rating and a free-text feedback as a form body to the feedback
 * path under the stored API base URL. The request runs on AsyncTask's background thread. The HTTP
 * code and body end up in statusCode and response, which onPostExecute passes to the listener on
 * the main thread under requestName. Callers pass the rating first and the text second.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

/**
 * Posts the user's rating and feedback text. FeedbackTask posts a name, email and message to the
 * same path.
 */
public class FeedbackTask2 extends AsyncTask<String, Void, Void> {
    /**
     * Tag sent with each reply so the listener can tell feedback replies from those of other
     * tasks.
     */
    public static String requestName = "SaveFeedback";
    Activity activity;
    SharedPreferences prefs;
    ResponseListener listener;
    /**
     * 0 if nothing was received, 105 on timeout, otherwise the HTTP code.
     */
    int statusCode = 0;
    /**
     * Kept non-null, so the listener always gets a string.
     */
    String response = "";

    public FeedbackTask2(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Resolved on the caller's thread when the task is built.
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Without a stored token the form still carries auth with an empty value.
            String auth = prefs.getString("auth", "");
            URL url = new URL(prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.FeedbackEndpointPath);
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            // rating is "0" none, "1" dislike, "2" like, "3" awesome.
            postData.put("rating", params[0]);
            // If execute gets fewer than two params this throws out of bounds, reported to the
            // listener as status 0.
            postData.put("feedback", params[1]);

            // Pairs are joined with '&' in insertion order, each URL-encoded as UTF-8.
            StringBuilder body = new StringBuilder();
            // Rating "2" with feedback "Great app!" and token "abc" gives
            // auth=abc&rating=2&feedback=Great+app%21, since URLEncoder turns spaces into '+' and
            // '!' into %21.
            for (Map.Entry<String, Object> param : postData.entrySet()) {
                if (body.length() != 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // One LongIntervalMs limit covers both connecting and each read.
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
            statusCode = conn.getResponseCode();
            // Non-200 replies are read from the error stream so their body still reaches the listener.
            InputStream is = (statusCode == 200) ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder buffer = new StringBuilder();
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                try {
                    String line;
                    // Line breaks vanish as lines are appended, so a multi-line reply reaches the
                    // listener as one line.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    // Kept in finally so the connection is released even when reading throws.
                    reader.close();
                    conn.disconnect();
                }
            }
            response = buffer.toString();
            Log.v("FeedbackTask2 Response", "" + response);
        } catch (SocketTimeoutException ex) {
            // 105 marks a connect or read timeout, as in the other tasks.
            statusCode = 105;
        } catch (Exception ex) {
            statusCode = 0;
            Log.v("FeedbackTask2 Ex", "" + ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, whether the post succeeded or not.
        listener.onResponse(requestName, statusCode, response);
    }
}
