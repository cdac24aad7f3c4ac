/*
 * Posts the stored auth token and a caller-supplied msisdn as a URL-encoded form to the nickname
 * endpoint on a background thread, then hands the HTTP status and body to the listener on the UI
 * thread. doInBackground fills statusCode and response, and onPostExecute reads them, so these two
 * fields carry the result between the threads. If the request fails before a status is read, the
 * listener still fires with status 0 and an empty body.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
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

public class GetNickNameTask extends AsyncTask<String, Void, Void> {

    int statusCode = 0;
    String response = "";
    SharedPreferences prefs;
    /**
     * Tag passed to the listener so that a shared listener can tell this result from other tasks'
     * results.
     */
    public static String requestName = "GetNickName";
    Activity activity;
    ResponseListener listener;

    public GetNickNameTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;

        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
    }

    @Override
    protected Void doInBackground(String... params) {

        HttpURLConnection conn = null;
        try {

            // Missing keys read as empty strings, and the token is sent even when it is empty.
            String authToken=prefs.getString("auth","");
            String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
            String targetURL = apiUrl + AppConfig.NickNameEndpointPath;
            URL url = new URL(targetURL);

            Map<String,Object> params_ = new LinkedHashMap<>();
            params_.put("auth", authToken);
            // params[0] is required; calling execute with no arguments throws inside the try, and
            // the exception is only logged.
            params_.put("msisdn", params[0]);

            StringBuilder postData = new StringBuilder();
            // LinkedHashMap keeps insertion order, so auth comes first; e.g. token abc and msisdn
            // +123 give auth=abc&msisdn=%2B123.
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
            // Writing the body opens the connection, so the later connect call has no further
            // effect; the stream is closed before the status is read.
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.close();
            conn.connect();
            this.statusCode  = conn.getResponseCode();

            StringBuffer resBuffer = new StringBuffer();
            InputStream is;
            // Non-200 responses are read from the error stream so that the server's error body
            // still reaches the listener.
            if (statusCode == 200){
                is = new BufferedInputStream(conn.getInputStream());
            }else{
                is = new BufferedInputStream(conn.getErrorStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String temp="";
            // readLine drops line breaks, so a body whose two lines are a and b arrives as ab.
            while((temp = br.readLine()) != null){
                resBuffer.append(temp);
            }

            br.close();
            response = resBuffer.toString();
            Log.v("GetNickName Res", ""+response);



        } catch(Exception ex){
            Log.v("Ex Async", ""+ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result){

        listener.onResponse(requestName ,this.statusCode, this.response);
    }

}
