/*
 * One task class serves three settings actions, chosen by the action string passed to the
 * constructor. Every action posts to the same settings endpoint with the stored auth token. A
 * notification toggle adds a flag, a language change adds a language, and getting the settings
 * sends auth alone. onPostExecute reports the status and reply under the tag that matches the
 * action.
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

public class UserSettingsTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    public static String GET_SETTINGS_TAG = "GetUserSettigns";
    public static String NOTIFICATION_TOGGLE_TAG = "NotificationToggle";
    public static String LANGUAGE_CHANGING_TAG = "LanguageChanging";
    ResponseListener listener;
    Activity activity;
    int statusCode = 0;
    String response = "";
    /**
     * Compared with equals against the three tag constants. Any other value sends only auth, and
     * the listener is never called.
     */
    String action;

    public UserSettingsTask(Activity context, ResponseListener listener, String action){

        this.activity = context;
        this.listener = listener;
        this.action = action;
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {

        HttpURLConnection conn = null;
        try {
            String auth = prefs.getString("auth","");
            String url_api = prefs.getString(AppConfig.ApiUrlKey,"");
            String link = url_api + AppConfig.UserSettingsEndpointPath;
            URL url = new URL(link);
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("auth", auth);
            // For example, action NOTIFICATION_TOGGLE_TAG with "1" produces the body
            // auth=...&flag=1, while LANGUAGE_CHANGING_TAG with "en" produces
            // auth=...&language=en.
            if(action.equals(NOTIFICATION_TOGGLE_TAG)){

                postData.put("flag", params[0]);
            }
            else if(action.equals(LANGUAGE_CHANGING_TAG)){

                postData.put("language", params[0]);
            }
            StringBuilder postReqData = new StringBuilder();
            for (Map.Entry<String, Object> param : postData.entrySet()) {

                if (postReqData.length() != 0) postReqData.append('&');
                postReqData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postReqData.append('=');
                postReqData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postReqData.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.close();
            // Writing the body has already opened the connection, so this call is ignored.
            conn.connect();
            statusCode = conn.getResponseCode();

            StringBuffer strBuffer = new StringBuffer();
            InputStream is;
            // Non-200 replies are read from the error stream, so their text still reaches the
            // listener.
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

            Log.e("userSettings response",""+response);
        }
        catch(Exception ex){

            Log.e("Settings Ex",""+ex.getMessage());
        }
        finally {
            if (conn != null) conn.disconnect();
        }


        return null;
    }

    /**
     * Each branch reports under the tag that matches the action, so a listener can branch on the
     * tag. For an unknown action no branch matches and no callback is made.
     */
    protected void onPostExecute(Void voids) {

        if(action.equals(GET_SETTINGS_TAG)) {
            listener.onResponse(GET_SETTINGS_TAG, statusCode, response);
        }
        else if(action.equals(NOTIFICATION_TOGGLE_TAG)){

            listener.onResponse(NOTIFICATION_TOGGLE_TAG, statusCode, response);

        }
        else if(action.equals(LANGUAGE_CHANGING_TAG)){

            listener.onResponse(LANGUAGE_CHANGING_TAG, statusCode, response);

        }
    }
}
