/*
 * Places an order by posting the stored auth token plus caller-supplied name/value pairs to the
 * new-order endpoint, then dismisses the loading dialog and reports the status and body to the
 * listener. Each argument to execute is a String array holding a field name and its value. Nothing
 * is sent when no auth token is stored, and the listener then receives status 0 and an empty
 * response. Both 200 and 202 count as success when the code chooses which stream to read.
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

/**
 * String[] parameters let one execute call carry any number of form fields.
 */
public class SendPackageGiftTask extends AsyncTask<String[], Void, Void>{
    int statusCode = 0;
    String response = "";
    Activity activity;
    SharedPreferences prefs;
    Dialog progressDialog;
    ResponseListener listener;

    public static String requestName = "SendPackageGift";

    public SendPackageGiftTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
        progressDialog = AppDialogs.createSafeLoadingDialog(this.activity);
    }

    @Override
    protected Void doInBackground(String[]... params) {

        HttpURLConnection conn = null;
        try {

            String authToken=prefs.getString("auth","");
            // An empty token skips the whole request rather than sending it without credentials.
            if(!authToken.equals("")) {
                String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
                String targetURL = apiUrl + AppConfig.NewOrderEndpointPath;
                URL url = new URL(targetURL);

                Map<String,Object> params_ = new LinkedHashMap<>();
                params_.put("auth", authToken);
                // Pairs are added after auth in argument order; a repeated name overwrites the
                // earlier value but keeps its original position, and a pair named auth replaces
                // the token. Each array needs at least two elements, or the index access throws
                // into the catch.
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
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(postDataBytes);
                os.close();

                conn.connect();
                this.statusCode  = conn.getResponseCode();

                StringBuffer resBuffer = new StringBuffer();
                InputStream is;
                // 202 counts as success alongside 200, so the body of an accepted order is read
                // from the normal input stream.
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
                // Closing the reader also closes the wrapped stream; the disconnect in finally
                // releases the connection on every path once it exists.
                br.close();

                this.response = resBuffer.toString();
                Log.v("llll", ""+response);
            }

        } catch(Exception ex){
            Log.v("MainActivity Async", String.valueOf(ex.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // Dismissal and the listener call share one try, so a failure in either leads to the
        // catch.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss(); // Dismiss the dialog if it's still showing
            }
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }catch (Exception ex){
            // The fallback dismisses again without the null or showing checks, then calls the
            // listener a second time with the same status and response.
            progressDialog.dismiss();
            listener.onResponse(this.requestName, this.statusCode, this.response);
        }
    }
}
