/*
 * Posts the stored auth token plus caller-supplied field pairs to the new-order endpoint, the same
 * endpoint the other gift tasks use. It then dismisses the loading dialog and reports the status
 * and response body to the listener. Each argument is a String array holding a field name at index
 * 0 and its value at index 1. Without a stored token no request is made, and the listener gets
 * status 0 and an empty response. 200 and 202 both read the success stream, and any other code
 * reads the error stream.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

public class SendServiceVodGiftTask extends AsyncTask<String[], Void, Void>{
    int statusCode = 0;
    String response = "";
    Activity activity;
    SharedPreferences prefs;
    Dialog progressDialog;
    ResponseListener listener;


    /**
     * Distinguishes this result from the other tasks that post to the same order endpoint.
     */
    public static String requestName = "SendServiceVODGift";

    public SendServiceVodGiftTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
        progressDialog = AppDialogs.createSafeLoadingDialog(this.activity);
    }



    @Override
    protected Void doInBackground(String[]... params) {

        try {
            String authToken=prefs.getString("auth","");
            // The empty-token check decides whether any network work happens at all.
            if(!authToken.equals("")) {
                String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
                String targetURL = apiUrl + AppConfig.NewOrderEndpointPath;
                URL url = new URL(targetURL);

                Map<String,Object> params_ = new LinkedHashMap<>();
                params_.put("auth", authToken);
                // Fields keep argument order after auth; e.g. pairs {a, 1} and {b, x y} produce
                // auth=...&a=1&b=x+y.
                for(int i = 0; i < params.length; i++){
                    params_.put(params[i][0], params[i][1]);
                    Log.v(params[i][0], params[i][1]);
                }
                StringBuilder postData = new StringBuilder();
                for(Map.Entry<String,Object> param : params_.entrySet()){
                    if(postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                // The inner finally disconnects this connection whether reading succeeds or
                // throws; the outer catch then only logs.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(postDataBytes);
                    os.close();
                    conn.connect();
                    // Set before the body is read, so a failure while reading still reports the
                    // real status, together with an empty response.
                    this.statusCode  = conn.getResponseCode();

                    StringBuffer resBuffer = new StringBuffer();
                    InputStream is;
                    if (statusCode == 200 || statusCode == 202 ){
                        is = new BufferedInputStream(conn.getInputStream());
                    }else{
                        is = new BufferedInputStream(conn.getErrorStream());
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String temp="";
                    while((temp = br.readLine()) != null){
                        resBuffer.append(temp);
                    }

                    // Closing the reader releases the chosen stream before the connection is
                    // disconnected.
                    br.close();
                    this.response = resBuffer.toString();
                    Log.v("llll", ""+response);
                } finally {
                    conn.disconnect();
                }
            }

        } catch(Exception ex){
            // Every failure, including malformed pairs and timeouts, ends in this log line; the
            // listener still runs.
            Log.v( "MainActivity Async", ""+ex.getMessage());
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // The listener runs on the UI thread after the dialog, if it is showing, has been
        // dismissed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss(); // Dismiss the dialog if it's still showing
            }
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }catch (Exception ex){
            // On an exception in the try, the dialog is dismissed without checks and the listener
            // is called again with the same values.
            progressDialog.dismiss();
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }
    }


}
