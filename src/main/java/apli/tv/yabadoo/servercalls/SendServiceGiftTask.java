/*
 * Sends a service order by posting the stored auth token plus caller-supplied name/value pairs to
 * the new-order endpoint. On the UI thread it then dismisses the loading dialog and passes the
 * status and body to the listener. Each execute argument is a two-element array of field name and
 * value, added to the form after auth. No request is made without a stored token, which leaves
 * status 0 and an empty response. The HTTP work sits in its own try, so the connection is
 * disconnected before the outer catch logs any error.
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

public class SendServiceGiftTask extends AsyncTask<String[], Void, Void>{
    int statusCode = 0;
    String response = "";
    Activity activity;
    SharedPreferences prefs;
    Dialog progressDialog;
    ResponseListener listener;


    /**
     * Reported to the listener; this task uses the same endpoint as SendPackageGiftTask, so this
     * name is what tells the two results apart.
     */
    public static String requestName = "SendServiceGift";

    public SendServiceGiftTask(Activity activity, ResponseListener listener) {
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
            // An empty token skips everything, including opening a connection.
            if(!authToken.equals("")) {
                String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
                String targetURL = apiUrl + AppConfig.NewOrderEndpointPath;
                URL url = new URL(targetURL);

                Map<String,Object> params_ = new LinkedHashMap<>();
                params_.put("auth", authToken);
                // A later pair with a name already used overwrites that value, and a pair named
                // auth overwrites the token. Arrays shorter than two elements throw into the outer
                // catch.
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

                // Timeouts are set before the inner try; from setRequestMethod on, the inner
                // finally makes sure the connection is disconnected.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(postDataBytes);
                    // Closing the output stream finishes the body before getResponseCode, which
                    // waits for the server's reply.
                    os.close();
                    conn.connect();
                    this.statusCode  = conn.getResponseCode();

                    StringBuffer resBuffer = new StringBuffer();
                    InputStream is;
                    // Both 200 and 202 read the normal stream; all other codes read the error
                    // stream.
                    if (statusCode == 200 || statusCode == 202){
                        is = new BufferedInputStream(conn.getInputStream());
                    }else{
                        is = new BufferedInputStream(conn.getErrorStream());
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String temp="";
                    while((temp = br.readLine()) != null){
                        resBuffer.append(temp);
                    }
                    br.close();


                    this.response = resBuffer.toString();
                    Log.v("status", ""+statusCode);
                    Log.v("jsonResponse", ""+response);
                } finally {
                    conn.disconnect();
                }
            }

        } catch(Exception ex){
            Log.v( "MainActivity Async", ""+ex.getMessage());
        }


        return null;

    }

    @Override
    protected void onPostExecute(Void result){
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss(); // Dismiss the dialog if it's still showing
            }
            // Delivers status 0 and an empty body when the token was missing or the request failed
            // before a status was read.
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }catch (Exception ex){
            // If the try failed, the dialog is dismissed without checks and the listener is called
            // again with identical arguments.
            progressDialog.dismiss();
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }
    }


}
