/*
 * Fetches the user's notifications for the index passed to execute() and passes the HTTP status
 * and reply text to a ResponseListener. Auth token and API base URL come from preferences opened
 * in the constructor. doInBackground posts auth and index as a form body, reads the reply from the
 * normal or error stream, and keeps the status and body in fields. onPostExecute forwards those
 * fields under GET_NOTIFICATIONS_TAG and logs the status.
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

public class GetNotificationsTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    ResponseListener listener;
    Activity activity;
    public static String GET_NOTIFICATIONS_TAG = "GetUserNotifications";
    String response = "";
    /**
     * Remains 0 if no response code was read; a socket timeout sets it to 105.
     */
    int statusCode = 0;

    public GetNotificationsTask(Activity activity, ResponseListener listener) {

        this.activity = activity;
        this.listener = listener;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Uses strings[0] as the index. A call with no arguments is caught and reported with status 0
     * and an empty body.
     */
    @Override
    protected Void doInBackground(String... strings) {

        HttpURLConnection conn = null;
        // Declared outside the try block so the finally block can close it when reading throws
        // partway through.
        InputStream is = null;
        try {
            String auth = prefs.getString("auth","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.UserNotificationsEndpointPath;
            URL url = new URL(link);
            // Insertion order is kept, so the body is auth then index, each UTF-8 URL-encoded; for
            // example, index "10" becomes index=10.
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            postData.put("index", strings[0]);
            Log.v("GetUserNotifications index",""+strings[0]);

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
            // The connection is already open from the output-stream call, so this is ignored.
            conn.connect();

            statusCode = conn.getResponseCode();

            StringBuffer strBuffer = new StringBuffer();

            // Any status other than 200 is read from the error stream so that the server's error
            // text reaches the listener.
            if( statusCode == 200 ) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader( is ));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                strBuffer.append(inputLine);
            }
            response = strBuffer.toString();
            Log.v("GetUserNotifications Response",""+response);

            // The finally block closes the stream again and ignores any exception, so the stream
            // is released even when reading fails before this line.
            is.close();

        }

        catch (SocketTimeoutException e)
        {
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ",e.getMessage()+" status: "+statusCode);
        }
        catch(Exception ex){

            Log.v("GetUserNotifications RefreshService Async",""+ex.getMessage());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * The success log runs only if the listener returns normally; otherwise the catch logs the
     * status with the exception message.
     */
    protected void onPostExecute(Void voids) {

        // Runs on the UI thread. The listener is called once; if it throws, the exception is
        // logged.
        try{

            listener.onResponse(GET_NOTIFICATIONS_TAG, statusCode, response);
            Log.v("onPostExecute", "status: "+statusCode);
        }
        catch (Exception ex){

            Log.v("onPostExecute", "status: "+statusCode+" "+ex.getMessage());
        }
    }
}
