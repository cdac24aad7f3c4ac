/*
 * Collects a recharge code and posts it, together with the stored session auth, to the
 * prepaid-card endpoint in a background task. The task's onPostExecute decides the outcome. A 200
 * reply whose status is "success" ends the activity with result code 222 and carries the status
 * and message as extras. Other replies with a status field show it in a dialog, and 204, 400 or
 * 401 replies also clear the input. Home in the action bar just finishes without setting a result.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class NumPadActivity extends Activity {

    EditText rechargeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.purchase_number_profile );
        final Button confirmButton = (Button)findViewById(R.id.confirmedd);
        rechargeInput = (EditText)findViewById(R.id.rechargenumber);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // title of the activity
        setTitle(R.string.numpadactivity_title);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an error instead of sending. Otherwise each tap starts a
                // new RechargeTask with the current text.
                if (!rechargeInput.getText().toString().equals("")) {
                    RechargeTask task = new RechargeTask();
                    task.execute(rechargeInput.getText().toString());
                } else {
                    rechargeInput.setError(getResources().getString(R.string.required_field));
                    rechargeInput.requestFocus();
                }
            }
        });


    }
    /**
     * Reuses the launching intent, adds the status and message extras, and returns it with result
     * code 222, where the caller can read them in onActivityResult.
     */
    void finishWithResult(String status ,String message)
    {
        Intent i = getIntent();
        Bundle b= new Bundle();
        b.putString("status", status);
        b.putString("message", message);
        i.putExtras(b);
        setResult(222, i);
        finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    class RechargeTask extends AsyncTask<String, Void, Void> {
        /**
         * responseBody and responseCode are written in doInBackground and read in onPostExecute,
         * which AsyncTask runs on the main thread after the background work ends. If the request
         * fails early, the code stays 0.
         */
        String responseBody = "";
        int responseCode = 0;
        SharedPreferences prefs;
        Activity activity;
        /**
         * Created along with the task and dismissed when onPostExecute runs.
         */
        Dialog progressDialog = AppDialogs.createSafeLoadingDialog(NumPadActivity.this);

        public RechargeTask() {
            prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

        }

        @Override
        protected Void doInBackground(String... data) {
            HttpURLConnection conn = null;
            try {
                String sessionAuth = prefs.getString("auth", "");
                String base = prefs.getString(AppConfig.ApiUrlKey, "");
                URL url = new URL(base + AppConfig.PrepaidCardEndpointPath);

                // LinkedHashMap keeps insertion order, so the body is always auth first, then
                // code.
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("auth", sessionAuth);
                parameters.put("code", data[0]);

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : parameters.entrySet()) {
                    // An ampersand goes before every pair except the first, and each key and value
                    // is URL-encoded. For example, auth a+b and code 123 give auth=a%2Bb&code=123.
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }

                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                // The same long interval bounds both connecting and reading.
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Writing the body already opens the connection, so the connect() call that
                // follows has no further effect.
                conn.getOutputStream().write(postDataBytes);
                conn.connect();

                responseCode = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                BufferedInputStream isr = null;

                // Non-200 replies are read from the error stream, so the server's JSON for a 400
                // or 401 still reaches onPostExecute.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    isr = new BufferedInputStream(conn.getInputStream());

                } else {

                    isr = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(isr));
                String inputLine = "";

                // readLine drops line breaks, so a multi-line body is joined into one line; JSON
                // parsing is not affected.
                while ((inputLine = in.readLine()) != null) {

                    sb.append(inputLine);

                }
                responseBody = sb.toString();
               Log.v("response" , responseBody);
            } catch (Exception e) {
                // Any failure while building, sending or reading the request ends up here and is
                // only logged, leaving responseCode at its last value.
                Log.v("User recharge Async", "" + e.getMessage());
            } finally {
                // The connection is released whether or not the request succeeded.
                if (conn != null) conn.disconnect();
            }

            return null;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (!responseBody.equals("")) {
                        JSONObject mainObject = new JSONObject(responseBody);
                        if (!mainObject.isNull("status")) {
                            // "success" is matched ignoring case, so "Success" also finishes the
                            // activity. The status is passed on as the server wrote it. If "msg"
                            // is missing, getString throws, nothing is shown and the exception is
                            // only logged.
                            if (mainObject.getString("status").toLowerCase().equals("success")) {
                                finishWithResult(mainObject.getString("status"),mainObject.getString("msg"));
                            } else {
                                // For any other status the screen stays open with the server's
                                // status and message in a dialog, and the input keeps its text.
                                String status = mainObject.getString("status"), msg = mainObject.getString("msg");
                                AppDialogs.showInfoDialog(NumPadActivity.this, status, msg);

                            }

                        }
                    }
                } else if (responseCode == 204 || responseCode == 400 || responseCode == 401) {
                    if (!responseBody.equals("")) {
                        JSONObject mainObject = new JSONObject(responseBody);
                        if (!mainObject.isNull("status")) {
                            AppDialogs.showInfoDialog(NumPadActivity.this, mainObject.getString("status"), mainObject.getString("msg"));

                            rechargeInput.setText("");
                        }
                    }

                }


            }catch (Exception e){
                Log.v("Exception" , e.getMessage());
            }
        }


    }
}
