/*
 * Decides where the launch screen leads. onCreate hands any launch with a data URI to the referral
 * handler. Otherwise it seeds a default operator and country, starts the dots animation, and, when
 * online, either opens registration or starts an InitializeAppTask with the stored language.
 * onResponse then combines the response code with the is_update preference to open MainActivity or
 * one of the dialogs here. Each retry button starts a fresh task in the shared serverTask field,
 * and onBackPressed cancels whichever task that field holds at the time.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.DotsProgressBar;
import apli.tv.yabadoo.servercalls.InitializeAppTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import org.json.JSONObject;

/**
 * Implements ResponseListener and is passed to every InitializeAppTask it creates, so onResponse
 * is where each initialization outcome is handled.
 */
public class SplashScreenActivity extends Activity implements ResponseListener {

    ImageView splashImage, logoImage;
    /**
     * Assigned in onCreate only after the deep-link check; onResponse and the store-button
     * handlers read it, so they rely on onCreate having reached that assignment.
     */
    SharedPreferences prefs;
    /**
     * language is read once in onCreate and reused unchanged by every retry, so a repeated task
     * sends the same value as the first one.
     */
    String country, operatorName, language;

    DotsProgressBar progressBar;
    /**
     * Holds the most recent task; each retry handler overwrites it, and only showWifiAccessDialog
     * cancels the previous task before doing so.
     */
    InitializeAppTask serverTask;

    boolean autoStart = true;
    boolean deepLinkHandled = false;

    /**
     * Shown for response code 105; reuses the server-issue layout but builds its own title and
     * subtitle from string resources formatted with the stored operator name.
     */
    @SuppressLint("InflateParams")
    public void showRetryDialog(Activity activity){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Back can still dismiss the dialog without running either button's action, while taps
        // outside it are ignored.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        final TextView title = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView subtitle = (TextView) dialogView.findViewById(R.id.name);
        Button okBtn = (Button) dialogView.findViewById(R.id.confirmed);
        Button retryButton = (Button) dialogView.findViewById(R.id.retry);

        SharedPreferences prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operator = prefs.getString(AppConfig.OperatorNameKey, "");
        String country = prefs.getString(AppConfig.CountryNameKey, "");

        title.setText(""+ getResources().getString(R.string.Connection_failure_title,operator));
        subtitle.setText(""+getResources().getString(R.string.Connection_failure_subtitle,operator));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK closes the activity itself, not just the dialog, which ends the launch.
                activity.finish();
                alertDialog.dismiss();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Retry starts a fresh task with the same language, and its result comes back
                // through onResponse.
                serverTask = new InitializeAppTask(SplashScreenActivity.this, SplashScreenActivity.this);
                serverTask.execute( language);
            }
        });
    }
    /**
     * Used when is_update is 1; its only button goes to the store, and no button here leads on to
     * MainActivity.
     */
    @SuppressLint("InflateParams")
    public void showForcedUpdateDialog(Activity activity, String title, String subtitle){
        final Activity context = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.forced_update_layout, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        final TextView text = (TextView) dialogView.findViewById(R.id.icon_type_description);
        text.setText("2131886822");
        final TextView subTitle = (TextView) dialogView.findViewById(R.id.name);
        subTitle.setText("2131886600");
        Button okBtn = (Button) dialogView.findViewById(R.id.confirmed);
        okBtn.setText(getResources().getString(R.string.update));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    alertDialog.dismiss();
                    // finish only marks the activity to close, so the store intent below is still
                    // started from this click.
                    finish();
                    // An empty stored link parses to an empty Uri; if no activity can view it, the
                    // ActivityNotFoundException is logged, and because finish already ran, the
                    // screen closes with nothing opened.
                    String storeUrl = prefs.getString(AppConfig.StoreLinkKey,"");

                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(storeUrl));
                    startActivity(i);
                }catch (ActivityNotFoundException e)
                {
                    Log.e("ActivityNotFoundEx", ""+e.getMessage());
                }
                catch (Exception ez)
                {
                    Log.e("Exception", ""+ez.getMessage());
                }
            }
        });


        // The caller's title and subtitle replace the texts set when the views were looked up, so
        // these are what the user sees.
        text.setText(""+title);
        subTitle.setText(""+subtitle);

    }

    /**
     * Used when is_update is 2; besides the store button it offers skip, which continues to
     * MainActivity like an up-to-date start but without the CLEAR_TOP flag.
     */
    @SuppressLint("InflateParams")
    public void showOptionalUpdateDialog(Activity activity, String title, String subtitle){

        final Activity context = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.optional_update_available_layout, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        final TextView text = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView subTitle = (TextView) dialogView.findViewById(R.id.name);
        Button okBtn = (Button) dialogView.findViewById(R.id.confirmed);
        Button skipButton = (Button) dialogView.findViewById(R.id.skip);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    alertDialog.dismiss();
                    finish();
                    String storeUrl = prefs.getString(AppConfig.StoreLinkKey,"");

                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(storeUrl));
                    startActivity(i);
                }catch (ActivityNotFoundException e)
                {
                    Log.e("ActivityNotFoundEx", ""+e.getMessage());
                }
                catch (Exception ez)
                {
                    Log.e("Exception", ""+ez.getMessage());
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               alertDialog.dismiss();
               finish();
               Intent navBarIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
               startActivity(navBarIntent);
            }
        });
        text.setText(""+title);
        subTitle.setText(""+subtitle);

    }
    /**
     * Shared by onResponse for codes 400 and 500 and by showNoConnectionDialog; the caller
     * supplies the texts, and the cancel settings are left at the builder's defaults, unlike the
     * other dialogs.
     */
    @SuppressLint("InflateParams")
    public void showServerIssueDialog(Activity activity, String title, String subtitle){

        final Activity context = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        final TextView text = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView subTitle = (TextView) dialogView.findViewById(R.id.name);
        Button okBtn = (Button) dialogView.findViewById(R.id.confirmed);
        Button retryButton = (Button) dialogView.findViewById(R.id.retry);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                alertDialog.dismiss();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                serverTask = new InitializeAppTask(SplashScreenActivity.this, SplashScreenActivity.this);
                serverTask.execute(language);
            }
        });

        text.setText(""+title);
        subTitle.setText(""+subtitle);
    }

    /**
     * Formats the not-connected texts with the stored operator name and routes them through
     * showServerIssueDialog, so its retry also starts a new InitializeAppTask.
     */
    public void showNoConnectionDialog(Activity activity){

        SharedPreferences prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operator = prefs.getString(AppConfig.OperatorNameKey, "");
        String country = prefs.getString(AppConfig.CountryNameKey, "");

        String title = activity.getResources().getString(R.string.not_connected,operator);
        String subtitle = activity.getResources().getString(R.string.please_go_to_settings_and_connect,operator);

        showServerIssueDialog(activity,title,subtitle);
    }
    /**
     * Shown when offline with a non-empty stored auth, and by onResponse for any code it does not
     * match; it offers retry or continuing to MainActivity offline.
     */
    @SuppressLint("InflateParams")
    public void showWifiAccessDialog(Activity activity){

        final Activity  context  = activity;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.wifi_second_access, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        final TextView text = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView subTitle = (TextView) dialogView.findViewById(R.id.name);
        // The layout's cancel button is relabelled as retry and the confirmed button as stay
        // offline; the setText calls below set both labels.
        Button yesButton = (Button) dialogView.findViewById(R.id.cancel);
        Button okBtn = (Button) dialogView.findViewById(R.id.confirmed);

        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operator = prefs.getString(AppConfig.OperatorNameKey, "");
        String country = prefs.getString(AppConfig.CountryNameKey, "");

        text.setText(context.getResources().getString(R.string.not_connected,operator));
        subTitle.setText(context.getResources().getString(R.string.please_go_to_settings_and_connect,operator));
        yesButton.setText(R.string.retry);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                // Cancelling first keeps an earlier task from running alongside the new one when
                // retry is pressed before it finished.
                if(serverTask != null) {
                    serverTask.cancel(true);
                    serverTask = null;
                }

                serverTask = new InitializeAppTask(SplashScreenActivity.this, SplashScreenActivity.this);
                serverTask.execute( language);
            }
        });
        okBtn.setText(R.string.stay_offline);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try{

                   alertDialog.dismiss();
                   context.finish();
                   Intent navBarIntent = new Intent(context, MainActivity.class);
                   Bundle bun = new Bundle();
                   // Only this path adds the offlinemode extra; every other intent to MainActivity
                   // in this class carries no extras.
                   bun.putString("offlinemode","notconnected");
                   navBarIntent.putExtras(bun);
                   context.startActivity(navBarIntent);

               }catch (ActivityNotFoundException e)
               {
                   Log.e("ActivityNotFoundEx", ""+e.getMessage());
               }
               catch (Exception ex)
               {
                   Log.e("Exception", ""+ex.getMessage());
               }
            }
        });
    }

    /**
     * Branches on responseCode first. For 200 it branches on is_update: 0 opens MainActivity, 1
     * shows the forced update, 2 the optional update, and any other value does nothing. 204 or 401
     * clear auth, 105 shows retry, 400 or 500 show the server dialog, and every other code shows
     * the wifi dialog.
     */
    @Override
    public void onResponse(String TaskName, int responseCode, String responseBody) {

        prefs.getString("auth", "");
        // Read before the branch; e.g. a 200 response with is_update "1" shows the forced update
        // dialog even though initialization succeeded.
        String updateStatus = prefs.getString("is_update", "");
        Log.v("updtee",""+updateStatus);

        try {
            if(responseCode == 200){

                //Initialization successful.
                if(updateStatus.equals("0")){
                    finish();
                    Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    // CLEAR_TOP makes an existing MainActivity in the task the top again by
                    // removing the activities above it, instead of stacking another instance on
                    // them.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
                else if(updateStatus.equals("1")){
                    //Forced update present.
                    showForcedUpdateDialog(SplashScreenActivity.this, getResources().getString(R.string.update_available), getResources().getString(R.string.new_version_released));
                }
                else if(updateStatus.equals("2")){
                    //Optional update present.
                    showOptionalUpdateDialog(SplashScreenActivity.this, getResources().getString(R.string.update_available), getResources().getString(R.string.new_version_released));
                }
            }
            else if((responseCode == 204) || (responseCode == 401)){
                // An empty body skips the logout, so a 204 or 401 with no body keeps the stored
                // auth.
                if (!responseBody.equals("")) {

                    // Parsing acts as a check: a body that is not valid JSON throws, the outer
                    // catch logs it, and auth is neither cleared nor is the logout dialog shown.
                    new JSONObject(responseBody);
                    if (!responseBody.equals("")) {
                        SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();
                        // Auth is set to empty rather than removed, which is enough to make
                        // onCreate's offline check fail on the next start because that check needs
                        // a non-empty value.
                        editor.putString("auth", "");
                        editor.apply();

                        AppDialogs.showLogoutDialog(SplashScreenActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    }
                }
            }
            else if(responseCode == 105){
                showRetryDialog(SplashScreenActivity.this);
            }
            else if((responseCode == 400) || (responseCode == 500)){
                showServerIssueDialog(SplashScreenActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
            }
            else{
                // Any code not matched above lands here; e.g. a 404 or a 503 shows the wifi
                // dialog.
                showWifiAccessDialog(SplashScreenActivity.this);
            }

        }
        catch(Exception e){
            // Failures in any branch are only logged, so no dialog opens and the splash stays on
            // screen.
            Log.v("Exception", ""+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

        // Requests cancellation of the task started from onCreate or a dialog retry before
        // leaving.
        if(serverTask != null) {
            serverTask.cancel(true);
            serverTask = null;
        }

        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView because Android requires features
        // to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        try{

            Intent intent = getIntent();
            Uri data = intent.getData();

            // A launch carrying data is handed to handleReferralLink, and onCreate returns,
            // leaving prefs, language and serverTask unset. If handling throws, startup continues
            // down the normal path.
            if(data != null){

                try{

                    AppDialogs.handleReferralLink(SplashScreenActivity.this);
                    return;

                }catch (Exception e){
                    Log.v("Deep link Ex",""+e.getMessage());
                }

            }
        }catch (Exception e){
            Log.v("Deep link Ex",""+e.getMessage());
        }

        try{
            prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            country = prefs.getString(AppConfig.CountryNameKey, "");
            operatorName = prefs.getString(AppConfig.OperatorNameKey, "");

            // Defaults are written only when both values are empty, so a single missing value is
            // kept as is. The country and operatorName fields still hold the empty values read above.
            if(country.equals("")
                    && operatorName.equals("")){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.OperatorNameKey, AppConfig.DefaultOperatorName);
                editor.putString(AppConfig.CountryNameKey, AppConfig.CameroonIsoCode);
                editor.apply();
            }

            String auth_key = prefs.getString("auth", "");
            language = prefs.getString(AppConfig.LanguagesKey, "");
            splashImage = (ImageView)findViewById(R.id.splash_screen_image);
            logoImage = (ImageView)findViewById(R.id.LogoImage);
            progressBar = (DotsProgressBar)findViewById(R.id.dotsProgressBar);
            // Five dots are configured now; the animation is posted to start one second later on
            // the main looper.
            progressBar.setDotsCount(5);

            try{
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        progressBar.startAnimation();
                    }
                }, 1000);
            }catch (Exception e){
                Log.e("Error: Anim", ""+e.getMessage());
            }

            if (AppDialogs.isNetworkAvailable(this)){
                //Check Authentication setting. If it is set and the user is not registered, redirect to registration.
                if(AppConfig.AuthenticationSetting.equals("1")) {

                        // Registration is decided only by whether the phonenumb key exists,
                        // whatever its value; this branch starts no task and does not finish the
                        // splash.
                        if(!prefs.contains("phonenumb")){
                            //Redirect to register.
                            Intent registerIntent = new Intent(this, RegistrationActivity.class);
                            startActivity(registerIntent);
                        }
                        else{
                            //Registered. Proceed to initialize.
                            serverTask = new InitializeAppTask(SplashScreenActivity.this, this);
                            serverTask.execute( language);
                        }

                }
                else{
                    //Authentication setting off. Proceed to initialize.
                    serverTask = new InitializeAppTask(SplashScreenActivity.this, this);
                    serverTask.execute( language);
                }

            }
            else{

                // Offline mode is offered only with a non-empty stored auth; e.g. after a 401
                // cleared it, the no-internet dialog is shown instead.
                if ((!auth_key.equals("")) && (prefs.contains("auth"))){
                    showWifiAccessDialog(this);
                }
                else{
                    AppDialogs.showNoInternetDialog(this);
                }

            }
        }catch (Exception e){
            // Setup failures are logged and not rethrown; steps completed before the failure, such
            // as a started task, stay in effect.
            Log.v("Splash Screen EX", ""+e.getMessage());
        }


    }
}
