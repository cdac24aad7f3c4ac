/*
 * Requests one page of child services for a parent service by posting the auth token, service_id
 * and index to the parent-services endpoint, and reports the status and body to the listener. It
 * sends the same request as GetServiceOfParentTask and differs only in its request name, so a
 * shared listener can tell a pull-to-refresh result from a normal load. doInBackground fills
 * statusCode and response, onPostExecute hands them over on the UI thread, and a socket timeout is
 * reported as status 105.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class GetServiceOfParentRefreshTask extends AsyncTask<String, Void, Void> {
    /**
     * Name reported with every result; it identifies the refresh path to the listener.
     */
    public static String requestName= "GetServiceOfParentPullToRefresh";
    String response = "";
    int statusCode = 0;
    Activity activity;
    SharedPreferences prefs;
    ResponseListener listener;

    public GetServiceOfParentRefreshTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
    }

    @Override
    protected Void doInBackground(String... params) {

        HttpURLConnection conn = null;
        InputStream is = null;
        try {

            String authToken=prefs.getString("auth","");
            String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
            String targetURL = apiUrl + AppConfig.ParentServicesEndpointPath;
            URL url = new URL(targetURL);

            // Insertion order fixes the body as auth, service_id, index; e.g. service 7 and index
            // 0 give auth=...&service_id=7&index=0. Both params[0] and params[1] are required;
            // with fewer arguments the code throws into the generic catch, leaving status 0.
            Map<String,Object> params_ = new LinkedHashMap<>();
            params_.put("auth", authToken);

            params_.put("service_id",params[0]);

            Log.v("GetServiceOfParent service_id", ""+params[0]);

            params_.put("index",params[1]);

            Log.v("GetServiceOfParent index", ""+params[1]);

            StringBuilder postData = new StringBuilder();
            for(Map.Entry<String,Object> param : params_.entrySet()){
                if(postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setReadTimeout(AppConfig.LongIntervalMs /* milliseconds */);
            conn.setConnectTimeout(AppConfig.LongIntervalMs /* milliseconds */);
            // The inner finally closes the output stream even if the write fails, and closing it
            // completes the body before the status is requested.
            OutputStream os = conn.getOutputStream();
            try {
                os.write(postDataBytes);
            } finally {
                os.close();
            }
            conn.connect();
            this.statusCode  = conn.getResponseCode();

            StringBuffer resBuffer = new StringBuffer();
            // Any status other than 200 is read from the error stream, so the server's error text
            // is kept.
            if (statusCode == 200){
                is = new BufferedInputStream(conn.getInputStream());
            }else{
                is = new BufferedInputStream(conn.getErrorStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String temp="";
            // Lines are joined without separators because readLine strips line endings.
            while((temp = br.readLine()) != null){
                resBuffer.append(temp);
            }


            response = resBuffer.toString();
            Log.v("GetServiceOfParent Response", ""+response);
            is.close();

        } catch (SocketTimeoutException e) {
            // A connect or read timeout overwrites any status already read with 105; other
            // exceptions keep whatever status was read, or 0 if none was.
            statusCode=105;
            // Handle timeout exception
            Log.v( "Exception SocketTimeoutException ", e.getMessage()+" status: "+statusCode);
        }catch(Exception ex) {
            Log.v("GetServiceOfParent RefreshService Async", "" + ex.getMessage());
        } finally {
            // The input stream is closed again here so that it is released on failure paths too;
            // errors from this close are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // Results are delivered even after a timeout or failure, so the listener must handle
        // status 0, status 105 and an empty response.
        try {

            // The listener is called once; if it throws, the exception is logged.
            listener.onResponse(this.requestName, this.statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);

        }catch (Exception ex){
            Log.v("onPostExecute", "status: " + statusCode + " " + ex.getMessage());

        }
    }


}
