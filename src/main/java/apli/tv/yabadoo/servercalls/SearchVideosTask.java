/*
 * Searches videos by posting the auth token, a search query and a service_id to the search
 * endpoint on a background thread. On the UI thread it then dismisses the loading dialog and
 * passes the HTTP status and body to the listener. The dialog is created in the constructor and
 * closed only in onPostExecute. statusCode and response carry the result between the two threads
 * and keep 0 and an empty string if the request fails.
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

public class SearchVideosTask extends AsyncTask<String, Void, Void> {
    public static String requestName= "SearchAvailableVideos";
    String response = "";
    int statusCode = 0;
    Activity activity;
    SharedPreferences prefs;
    ResponseListener listener;
    /**
     * Dismissed only in onPostExecute, and only if it is showing at that point.
     */
    Dialog progressDialog;


    public SearchVideosTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        progressDialog = AppDialogs.createSafeLoadingDialog(this.activity);
        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
    }



    @Override
    protected Void doInBackground(String... params) {

        HttpURLConnection conn = null;
        try {
            String authToken=prefs.getString("auth","");
            String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
            String targetURL = apiUrl + AppConfig.SearchVideosEndpointPath;
            URL url = new URL(targetURL);

            Map<String,Object> params_ = new LinkedHashMap<>();
            params_.put("auth", authToken);

            // params[0] is the query text and params[1] is the service_id; the body order is auth,
            // search_query, service_id.
            params_.put("search_query",params[0]);

            Log.v("SearchAvailableVideos search_query", ""+params[0]);

            params_.put("service_id",params[1]);

            Log.v("SearchAvailableVideos search_query", ""+params[1]);

            StringBuilder postData = new StringBuilder();
            for(Map.Entry<String,Object> param : params_.entrySet()){
                if(postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // URL encoding turns a query such as tom & jerry into tom+%26+jerry, so the
                // ampersand cannot split the field.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // try-with-resources closes the output stream even if the write fails, which also
            // completes the request body before the status is read.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postDataBytes);
            }
            conn.connect();
            this.statusCode  = conn.getResponseCode();

            StringBuffer resBuffer = new StringBuffer();
            InputStream is;
            // Codes other than 200 are read from the error stream, so error bodies still reach the
            // listener.
            if (statusCode == 200){
                is = new BufferedInputStream(conn.getInputStream());
            }else{
                is = new BufferedInputStream(conn.getErrorStream());
            }

            // The reader is closed automatically; line breaks are lost, so the response becomes
            // one concatenated string.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String temp="";
                while((temp = br.readLine()) != null){
                    resBuffer.append(temp);
                }
            }


            response = resBuffer.toString();
            Log.v("SearchAvailableVideos Response", ""+response);
            is.close();

        } catch(Exception ex){
            // Any failure, including missing arguments or timeouts, is only logged; there is no
            // 105 status here, so a timeout arrives as 0 or as the status already read.
            Log.v( "SearchAvailableVideos RefreshService Async", ""+ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss(); // Dismiss the dialog if it's still showing
        }

        // Called after the dismissal, with status 0 and an empty response if the request failed.
        listener.onResponse(requestName, this.statusCode, this.response);
        Log.v("onPostExecute", "status: " + statusCode);
    }


}
