/*
 * Requests the user's favorites for the index given as the first execute() argument and passes the
 * HTTP status and reply text to a ResponseListener. The constructor opens preferences that hold
 * the auth token and the API base URL. doInBackground posts auth and index as form fields and
 * stores the status and body in fields. onPostExecute hands those fields to the listener on the UI
 * thread under GET_FAVORITES_TAG.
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

public class GetFavoritesTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    ResponseListener listener;
    Activity activity;
    public static String GET_FAVORITES_TAG = "GetUserFavorites";
    /**
     * Stays 0 when the request fails before a status arrives; 105 marks a socket timeout.
     */
    int statusCode = 0;
    String response = "";


    public GetFavoritesTask(Activity context, ResponseListener listener){

        this.activity = context;
        this.listener = listener;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Only strings[0] is used, as the index. If no argument is given, the index error is caught
     * and the listener gets status 0 and an empty body.
     */
    @Override
    protected Void doInBackground(String... strings) {

        HttpURLConnection conn = null;
        try {

            String auth = prefs.getString("auth","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.UserFavoritesEndpointPath;
            URL url = new URL(link);
            // Insertion order is kept, so the body is auth followed by index.
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            postData.put("index", strings[0]);

            // Both fields are UTF-8 URL-encoded and joined with '&'; for example, index "2" with
            // token "t" gives auth=t&index=2.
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
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.close();
            // The output stream has already opened the connection, so connect() has no further
            // effect here.
            conn.connect();
            statusCode = conn.getResponseCode();

            StringBuffer strBuffer = new StringBuffer();
            InputStream is;
            // Non-200 replies are read from the error stream, so their body is still passed on.
            if( statusCode == 200 ) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader( is ));
            String inputLine = "";
            // Line breaks are dropped while reading, so the stored reply is a single line.
            while ((inputLine = reader.readLine()) != null) {
                strBuffer.append(inputLine);
            }
            reader.close();
            response = strBuffer.toString();
            Log.v("GetUserFavorites jsonResponse",""+response);
        }
        catch (SocketTimeoutException e)
        {
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ",e.getMessage()+" status: "+statusCode);
        }
        catch(Exception ex){

            Log.v("GetUserFavorites Async",""+ex.getMessage());
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
    /**
     * Runs on the UI thread after the background step and reads the status and body it stored.
     */
    protected void onPostExecute(Void voids) {

        // The listener is called once; if it throws, the exception is logged.
        try {
            listener.onResponse(GET_FAVORITES_TAG, statusCode, response);
        }
        catch (Exception ex){

            Log.v("GetUserFavorites listener",""+ex.getMessage());
        }

    }
}
