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
 * Buys a service plan: pairs service_id, duration, balance, disconnect_time[, is_renew].
 * The order is charged by the server; 202 (pending) is read like 200.
 */
public class ServicePurchaseTask extends AsyncTask<String[], Void, Void> {
    public static String operationName = "ServicePurchase";
    Activity activity;
    SharedPreferences prefs;
    ResponseListener listener;
    int statusCode = 0;
    String response = "";

    public ServicePurchaseTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String[]... params) {
        HttpURLConnection conn = null;
        try {
            String auth = prefs.getString("auth", "");
            // With no stored auth nothing is sent, and the listener gets status 0 and "".
            if (!auth.equals("")) {
                URL url = new URL(prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.NewOrderEndpointPath);
                Map<String, Object> postData = new LinkedHashMap<>();
                postData.put("auth", auth);
                // Each String[] is one {name, value} pair, added after auth in the order given.
                for (int i = 0; i < params.length; i++) {
                    postData.put(params[i][0], params[i][1]);
                }
                // Pairs are joined with '&' in insertion order, each URL-encoded as UTF-8.
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Object> param : postData.entrySet()) {
                    if (body.length() != 0) body.append('&');
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    body.append('=');
                    body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);
                conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                statusCode = conn.getResponseCode();
                // Non-200/202 replies are read from the error stream so their body still reaches the listener.
                InputStream is = (statusCode == 200 || statusCode == 202) ? conn.getInputStream() : conn.getErrorStream();
                StringBuilder buffer = new StringBuilder();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                }
                response = buffer.toString();
                Log.v("ServicePurchaseTask Response", "" + response);
            }
        } catch (SocketTimeoutException ex) {
            // 105 marks a connect or read timeout, as in the other tasks.
            statusCode = 105;
        } catch (Exception ex) {
            Log.v("ServicePurchaseTask Ex", "" + ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(operationName, statusCode, response);
    }
}
