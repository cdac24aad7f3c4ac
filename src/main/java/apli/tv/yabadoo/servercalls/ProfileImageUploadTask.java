/*
 * Uploads the local profile picture as multipart/form-data, with the stored auth token as a text
 * part and the image file as a file part, then reports the HTTP status and body text to a
 * ResponseListener on the UI thread. doInBackground builds the body by hand with the boundary
 * fields and streams the file in chunks of at most 1 MiB. onPostExecute dismisses the loading
 * dialog if it is showing, then calls the listener. A missing file or any I/O error is logged and
 * leaves status 0 and an empty response.
 */
package apli.tv.yabadoo.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileImageUploadTask extends AsyncTask<String, Void, Void> {
    Activity activity;
    String response = "";
    public static String requestName = "ProfileImageUpload";

    int statusCode = 0;

    SharedPreferences prefs;

    /**
     * Created in the constructor; onPostExecute dismisses it only while it is showing.
     */
    Dialog progressDialog;

    ResponseListener listener;

    String lineEnd = "\r\n";
    String twoHyphens = "--";
    /**
     * Must match the boundary in the Content-Type header and in every delimiter line written
     * below.
     */
    String boundary = "*****";
    /**
     * Scratch state for the file copy loop. It is kept in fields, and each task instance runs only
     * once.
     */
    int bytesRead, bytesAvailable, bytesInBuffer;
    /**
     * Caps each chunk at 1048576 bytes.
     */
    int maxBufferSize = 1024 * 1024;
    byte[] buffer;

    DataOutputStream outputStream = null;

    public ProfileImageUploadTask(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        this.progressDialog = AppDialogs.createSafeLoadingDialog(activity);

    }

    @Override
    protected Void doInBackground(String... strings) {
        try {

            String auth = prefs.getString("auth", "");

            String ApiUrlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.StoreProfilePictureEndpointPath;

            URL url = new URL(ApiUrlString);
            Map<String, String> params = new LinkedHashMap<>();

            // If getExternalFilesDir returns null, string concatenation yields "null/…"; the file
            // then fails to open, and the listener gets status 0.
            String lastProfilePath = activity.getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";

            Log.v(requestName + " profile", lastProfilePath + "");
            // The file is opened before any connection, so a missing file skips the network call
            // entirely. The exception is caught by the outer catch.
            FileInputStream fileInputStream = new FileInputStream(new File(lastProfilePath));
            HttpURLConnection conn = null;
            try {

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty(
                        "Content-Type", "multipart/form-data;boundary=" + boundary
                );
                // Sends the local file path as an extra request header.
                conn.setRequestProperty("profile", lastProfilePath);

                outputStream = new DataOutputStream(conn.getOutputStream());

                // The body takes the form "--*****", the auth part, "--*****", the profile part
                // headers, a blank line, the file bytes, then "--*****--". Each line ends in CRLF.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // writeBytes keeps only the low eight bits of each char, so the token and path
                // reach the server intact only if they are ASCII.
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"auth\"" + lineEnd
                );
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(auth + lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"profile\";filename=\"" +
                                lastProfilePath + "\"" + lineEnd
                );
                outputStream.writeBytes(lineEnd);

                bytesAvailable = fileInputStream.available();

                // For example, if available() reports 300000 bytes, a 300000-byte buffer is filled
                // in one read. The next available() returns 0, the read of length 0 returns 0, and
                // the loop stops.
                bytesInBuffer = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bytesInBuffer];

                bytesRead = fileInputStream.read(buffer, 0, bytesInBuffer);

                // The loop ends when read returns 0 or -1.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesInBuffer);

                    bytesAvailable = fileInputStream.available();
                    bytesInBuffer = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bytesInBuffer);
                }

                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Reading the status completes the request; the file must be fully written before
                // this call.
                statusCode = conn.getResponseCode();

                // This local StringBuffer shadows the byte[] buffer field for the rest of the
                // block.
                StringBuffer buffer = new StringBuffer();

                InputStream inputStream = null;
                // Only 200 reads the normal body; other codes read the error stream.
                if (statusCode == 200) {

                    inputStream = new BufferedInputStream(conn.getInputStream());

                } else {
                    inputStream = new BufferedInputStream(conn.getErrorStream());
                }

                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bufferReader.readLine()) != null) {
                    buffer.append(line);
                }
                response = buffer.toString();
                Log.v("status", statusCode + "");
                Log.v(requestName + " jsonResponse", response + "");

                outputStream.flush();
                outputStream.close();
            } finally {
                // The file is closed and the connection dropped on every path, including when the
                // upload throws.
                fileInputStream.close();
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (Exception ex) {
            Log.v(requestName + " Async", ex.getMessage() + "");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The check avoids dismissing a dialog that was never shown or is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        listener.onResponse(requestName, statusCode, response);

    }
}
