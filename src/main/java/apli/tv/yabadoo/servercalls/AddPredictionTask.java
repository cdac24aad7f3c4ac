/*
 * Posts the user's chosen answer to a prediction and passes the HTTP status and reply text to a
 * ResponseListener. Preferences opened in the constructor supply the auth token, the username and
 * the API base URL. doInBackground encodes these together with the four execute() arguments as a
 * form POST and stores the status and body in fields. onPostExecute hands those fields to the
 * listener under ADD_PREDICTION_TAG.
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

public class AddPredictionTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    ResponseListener listener;
    Activity activity;
    public static String ADD_PREDICTION_TAG = "AddUserPrediction";
    /**
     * Stays 0 if no response code was read; it becomes 105 after a socket timeout.
     */
    int statusCode = 0;
    String response = "";

    public AddPredictionTask(Activity context, ResponseListener listener){

        this.activity = context;
        this.listener = listener;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Needs four arguments, in order: prediction id, prediction title, answer id and answer title.
     * With fewer, the index error is caught and the listener receives status 0 and an empty body.
     */
    @Override
    protected Void doInBackground(String... strings) {

        HttpURLConnection conn = null;
        try {
            String auth = prefs.getString("auth","");
            // The username comes from the stored "phonenumb" preference and is an empty string if
            // that preference was never saved.
            String user_name = prefs.getString("phonenumb","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.AddPredictionEndpointPath;
            URL url = new URL(link);
            // Insertion order is kept, so the body lists auth, username, prediction_id,
            // prediction_title, answer_id and answer_title.
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            postData.put("username", user_name);
            postData.put("prediction_id", strings[0]);
            postData.put("prediction_title", strings[1]);
            postData.put("answer_id", strings[2]);
            postData.put("answer_title", strings[3]);
            Log.v("params",strings[0]+"  "+strings[1]+" "+strings[2]+" "+strings[3]+" "+ user_name);
            // Each key and value is UTF-8 URL-encoded; for example, the title "Who wins?" is sent
            // as Who+wins%3F.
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
            // getOutputStream has already opened the connection, so this call is ignored.
            conn.connect();
            statusCode = conn.getResponseCode();
            StringBuffer strBuffer = new StringBuffer();
            InputStream is;
            // For non-200 statuses the error stream is read instead, so the listener still
            // receives the server's error body.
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

            Log.v("Ex Pred",""+ex.getMessage());
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
    /**
     * Runs on the UI thread after the background step and passes the fields that step filled.
     */
    protected void onPostExecute(Void voids) {

        // An exception from the listener is logged and the listener is not called again.
        try {
            listener.onResponse(ADD_PREDICTION_TAG, statusCode, response);
        }
        catch (Exception ex){

            Log.v("Ex Pred listener",""+ex.getMessage());
        }

    }
}
