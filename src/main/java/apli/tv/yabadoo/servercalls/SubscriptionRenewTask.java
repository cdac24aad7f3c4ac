/*
 * Turns automatic renewal on or off for an order and passes the HTTP status and reply to a
 * ResponseListener. The constructor reads preferences from a plain Context and creates a
 * non-cancelable progress dialog. doInBackground posts auth, is_renew and order_id, and stores the
 * status and body. onPostExecute dismisses the dialog if it is showing and then calls the
 * listener, so any caller that shows the dialog gets it closed before the callback. Nested
 * try/finally blocks close the output stream, the reader and the connection even when a step
 * throws.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

public class SubscriptionRenewTask extends AsyncTask<String, Void, Void> {


    SharedPreferences prefs;
    ResponseListener listener;
    Context context;
    public static String SUBSCRIPTION_RENEW_TAG = "SubscribtionProfileAutoRenew";
    /**
     * Stays 0 unless a response code was read; no other value is set for timeouts.
     */
    int statusCode = 0;
    String response = "";
    Dialog progressDialog;

    public SubscriptionRenewTask(Context context, ResponseListener listener){

        this.context = context;
        this.listener = listener;
        prefs = this.context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // This class never shows the dialog; onPostExecute dismisses it only if a caller has shown
        // it.
        progressDialog = AppDialogs.createNonCancelableExecutingDialog(this.context);
    }

    @Override
    protected Void doInBackground(String... strings) {

        try {
            String auth = prefs.getString("auth","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.ToggleOrderRenewEndpointPath;
            URL url = new URL(link);
            // Insertion order is kept, so the body reads auth, is_renew, order_id; for example,
            // is_renew "1" and order_id "42" give auth=...&is_renew=1&order_id=42.
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth",auth);

            postData.put("is_renew",strings[0]);
            Log.v("SubscribtionProfileAutoRenew is_renew ",""+strings[0]);
            postData.put("order_id",strings[1]);
            Log.v("SubscribtionProfileAutoRenew order_id ",""+strings[1]);

            StringBuilder postReqData = new StringBuilder();
            for (Map.Entry<String, Object> param : postData.entrySet()) {

                if (postReqData.length() != 0) postReqData.append('&');
                postReqData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postReqData.append('=');
                postReqData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postReqData.toString().getBytes("UTF-8");
            // The connection is local to this block; failures before this line, such as a bad URL,
            // never open a connection that needs releasing.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                // The stream is closed even when write throws, and the exception still reaches the
                // outer catch.
                try {
                    os.write(postDataBytes);
                } finally {
                    os.close();
                }
                conn.connect();
                statusCode = conn.getResponseCode();
                StringBuffer strBuffer = new StringBuffer();
                InputStream is;
                // Non-200 statuses are read from the error stream, so the server's error body is
                // kept.
                if( statusCode == 200 ) {
                    is = new BufferedInputStream(conn.getInputStream());
                } else {
                    is = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader( is ));
                // The reader is closed even when readLine throws partway through.
                try {
                    String inputLine = "";
                    while ((inputLine = reader.readLine()) != null) {
                        strBuffer.append(inputLine);
                    }
                } finally {
                    reader.close();
                }
                response = strBuffer.toString();
                Log.v("SubscribtionProfileAutoRenew jsonResponse",""+response);
            } finally {
                conn.disconnect();
            }

        }
        catch(Exception ex){

            Log.v("SubscribtionProfileAutoRenew Async",""+ex.getMessage());

        }
        return null;
    }
    /**
     * Runs on the UI thread and closes the dialog before the listener runs, so the listener sees
     * it already dismissed.
     */
    protected void onPostExecute(Void voids) {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        listener.onResponse(SUBSCRIPTION_RENEW_TAG,statusCode,response);
    }
}
