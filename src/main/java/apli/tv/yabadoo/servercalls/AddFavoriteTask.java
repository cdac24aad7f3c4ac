/*
 * Posts a request to add an item to the user's favorites and passes the HTTP status and reply text
 * to a ResponseListener. The constructor opens the shared preferences that supply the auth token
 * and the API base URL. doInBackground builds a form-encoded POST body from those values and the
 * execute() arguments, sends it, and stores the status and body in fields. onPostExecute then
 * reads those fields, so they are the only state shared between the background step and the UI
 * step.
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.classes.AppConfig;

public class AddFavoriteTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    ResponseListener listener;
    Activity activity;
    /**
     * Passed as the first argument of onResponse, so a listener shared by several tasks can tell
     * this reply apart.
     */
    public static String ADD_FAVORITES_TAG = "AddUserFavorites";
    /**
     * Stays 0 if the request fails before a response code is read; a socket timeout sets it to
     * 105.
     */
    int statusCode = 0;
    String response = "";

    public AddFavoriteTask(Activity context, ResponseListener listener){

        this.activity = context;
        this.listener = listener;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Expects strings[0] as content_type and strings[1] as content_id; service_id is added only
     * when exactly three arguments are given. With fewer than two, the index error is caught below
     * and the listener gets status 0 and an empty body.
     */
    @Override
    protected Void doInBackground(String... strings) {

        HttpURLConnection conn = null;
        try {
            String auth = prefs.getString("auth","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.AddFavoritesEndpointPath;
            URL url = new URL(link);
            // LinkedHashMap keeps insertion order, so the body always reads auth, content_type,
            // content_id and then service_id if present.
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            postData.put("content_type", strings[0]);
            Log.v("content_type",""+strings[0]);
            postData.put("content_id", strings[1]);
            Log.v("content_id",""+strings[1]);
            if(strings.length == 3){
                postData.put("service_id", strings[2]);
                Log.v("service_id",""+strings[2]);
            }
            // Keys and values are URL-encoded as UTF-8 and joined with '&'; for example,
            // content_type "a b" becomes content_type=a+b.
            StringBuilder postReqData = new StringBuilder();
            for (Map.Entry<String, Object> param : postData.entrySet()) {

                if (postReqData.length() != 0) postReqData.append('&');
                postReqData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postReqData.append('=');
                postReqData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postReqData.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            //Here is the code for the connection timeout in milliseconds
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            //Here is the code for the read timeout in milliseconds
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            // Getting the output stream opens the connection, so the later connect() call is
            // ignored.
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.close();
            conn.connect();
            statusCode = conn.getResponseCode();
            StringBuffer strBuffer = new StringBuffer();
            InputStream is;
            // Any status other than 200 is read from the error stream, so the server's error body
            // still reaches the listener.
            if( statusCode == 200 ) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader( is ));
            String inputLine = "";
            // readLine strips line breaks, so a multi-line reply is stored as one unbroken string.
            while ((inputLine = reader.readLine()) != null) {
                strBuffer.append(inputLine);
            }
            reader.close();
            response = strBuffer.toString();
            Log.v("jsonResponse",""+response);
        }
        catch (SocketTimeoutException e)
        {
            statusCode = 105;
            Log.v("Ex Timeout",e.getMessage()+" status: "+statusCode);
        }
        catch(Exception ex){

            Log.v("Ex addFav",""+ex.getMessage());
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    /**
     * Runs on the UI thread after doInBackground returns. It reads the fields that doInBackground
     * set and does not guard against exceptions thrown by the listener.
     */
    protected void onPostExecute(Void voids) {

        listener.onResponse(ADD_FAVORITES_TAG,statusCode,response);

    }
}
