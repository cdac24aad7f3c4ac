/*
 * Posts the auth token, a service_id and an index to the parent-services endpoint in the
 * background and passes the HTTP status and body to the listener on the UI thread. doInBackground
 * writes statusCode and response, and onPostExecute reads them; both keep their defaults, 0 and an
 * empty string, when the request fails early. A socket timeout is reported as status 105 instead.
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
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class GetServiceOfParentTask extends AsyncTask<String, Void, Void> {
    /**
     * Lets the listener tell this result apart from GetServiceOfParentPullToRefresh, which hits
     * the same endpoint with the same fields.
     */
    public static String requestName = "GetServiceOfParent";
    String response="";
    int statusCode = 0;
    Activity activity;
    SharedPreferences prefs;
    ResponseListener listener;


    public GetServiceOfParentTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        SharedPreferences prefs =  activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.prefs=prefs;
    }



    @Override
    protected Void doInBackground(String... params) {

        HttpURLConnection conn = null;
        try {
            String authToken=prefs.getString("auth","");
            String apiUrl = prefs.getString(AppConfig.ApiUrlKey,"");
            String targetURL = apiUrl + AppConfig.ParentServicesEndpointPath;
            URL url = new URL(targetURL);

            // Body order is auth, service_id, index; params[0] and params[1] must both be
            // supplied, or the index access throws into the generic catch.
            Map<String,Object> params_ = new LinkedHashMap<>();
            params_.put("auth", authToken);

            params_.put("service_id",params[0]);

            Log.v("service_id", ""+params[0]);

            params_.put("index",params[1]);

            Log.v("index", ""+params[1]);

            StringBuilder postData = new StringBuilder();
            for(Map.Entry<String,Object> param : params_.entrySet()){
                if(postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // Keys and values are form-encoded in UTF-8, so a space becomes + and & becomes
                // %26, which keeps the field separators unambiguous.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setReadTimeout(AppConfig.LongIntervalMs /* milliseconds */);
                conn.setConnectTimeout(AppConfig.LongIntervalMs /* milliseconds */);
                // The body is written straight to the connection's output stream, which also opens
                // the connection before connect is called.
                conn.getOutputStream().write(postDataBytes);
                conn.connect();
            this.statusCode  = conn.getResponseCode();

                StringBuffer resBuffer = new StringBuffer();
                InputStream is;
                // Only 200 counts as success here; every other code is read from the error stream.
                if (statusCode == 200){
                    is = new BufferedInputStream(conn.getInputStream());
                }else{
                    is = new BufferedInputStream(conn.getErrorStream());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String temp="";
                while((temp = br.readLine()) != null){
                    resBuffer.append(temp);
                }


                response = resBuffer.toString();
                Log.v("Response", ""+response);
                is.close();

        } catch (SocketTimeoutException e) {
            // A timeout while connecting, writing or reading replaces the status with 105, even if
            // a real status was read first.
            statusCode=105;
            // Handle timeout exception
            Log.v( "Ex TimeOut ", e.getMessage()+" status: "+statusCode);
        }catch(Exception ex){
            Log.v( "Ex Async", ""+ex.getMessage());
        } finally {
            // Disconnect runs on every path once the connection object exists.
            if (conn != null) conn.disconnect();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        try {

            // The listener is called once; if it throws, the exception is logged.
            listener.onResponse(this.requestName, this.statusCode, response);
            // The status is logged only after the listener returns normally.
            Log.v("onPostExecute", "status: " + statusCode);
        }catch (Exception ex){
            Log.v("onPostExecute", "status: " + statusCode + " " + ex.getMessage());

        }
    }


}
