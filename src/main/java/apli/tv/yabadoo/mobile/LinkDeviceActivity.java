/*
 * Lets the user link another device in two ways: it shows this account's stored link code, which
 * the share icon sends through any installed app, and it posts a code the user types through
 * LinkUserDeviceTask. The activity passes itself as the task's ResponseListener, so the server
 * reply comes back to onResponse. On success onResponse restarts the app at the splash screen in a
 * fresh task; otherwise it shows a dialog chosen by the status code. The link code is only read
 * from preferences here, never written.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.servercalls.LinkUserDeviceTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

public class LinkDeviceActivity extends AppCompatActivity implements ResponseListener {

    SharedPreferences prefs;
    TextView linkCodeView , descriptionView , codeNumberView , toolbarTitle;
    ImageView shareView ;
    EditText codeInput ;
    Button confirmButton ;
    /**
     * Holds the input text read at the last confirm tap; this is the value sent to the server.
     */
    String enteredCode ;
    LinearLayout contentLayout;
    static TextView[] textViews;
    int mode = 0 ;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Only replies tagged with LinkUserDeviceTask's request name are handled. A 400 or 406 shows a
     * dialog and empties the input so a new code can be typed. Any status other than 200, 400,
     * 401, 406 or 500 is treated as no connection.
     */
    @Override
    public void onResponse(String serverRequestName, int requestResult, String responseBody) {
        if (serverRequestName.equals(LinkUserDeviceTask.requestName)) {
            try {
                if (requestResult == 200) {
                    Intent refresh = new Intent(LinkDeviceActivity.this, SplashScreenActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, so the app starts over from the splash screen and Back cannot return
                    // here.
                    refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                    finish();
                }else   if (requestResult == 401) {
                    AppDialogs.showLogoutDialog(LinkDeviceActivity.this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (requestResult == 500) {
                    AppDialogs.showInfoMessageDialog(LinkDeviceActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (requestResult == 400) {
                    AppDialogs.showInfoDialog(LinkDeviceActivity.this, getResources().getString(R.string.Error_title),getResources().getString(R.string.Error_Subtitle) );
                    codeInput.setText("");
                }
                else if (requestResult == 406) {
                    AppDialogs.showInfoDialog(LinkDeviceActivity.this, getResources().getString(R.string.exceided_device),getResources().getString(R.string.exceided_device_subtitle) );
                    codeInput.setText("");
                } else {
                    AppDialogs.showNotConnectedDialog(LinkDeviceActivity.this);
                }

            }catch (Exception e){Log.v("LinkUserDevice Exception" , ""+e.getMessage());}
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkdevice);
        String pageName = getResources().getString(R.string.link_a_device);
        Toolbar src_toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) src_toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(src_toolbar);
        // The toolbar's built-in title is hidden so that the custom title view inside the toolbar
        // shows the page name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(pageName);
        src_toolbar.setNavigationIcon(ContextCompat.getDrawable(LinkDeviceActivity.this, 2131231061));
        src_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // If onBackPressed throws, the catch finishes the activity directly, so the
                    // navigation button still leaves the screen.
                    LinkDeviceActivity.this.onBackPressed();
                } catch (Exception e) {
                    finish();
                    Log.v("Toolbar EX", "" + e.getMessage());
                }
            }
        });
        shareView = (ImageView) findViewById(R.id.share);
        linkCodeView = (TextView) findViewById(R.id.linkcode);
        descriptionView = (TextView) findViewById(R.id.description);
        descriptionView.setText(getResources().getString(R.string.link_device_sub));
        codeInput=(EditText)findViewById(R.id.code);
        confirmButton = (Button) findViewById(R.id.confirm);
        codeNumberView = (TextView) findViewById(R.id.codenumber);
        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // A missing "link_code" gives an empty string, so the label then shows the "code" text
        // followed by a single space.
        String linkCode = prefs.getString( "link_code","");

        linkCodeView.setText(getResources().getString(R.string.link_other_devices));
        codeNumberView.setText(getResources().getString(R.string.code)+" " + linkCode);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so an edit made after a failed attempt is what the
                // next tap sends.
                enteredCode = codeInput.getText().toString();
                // The network is checked before the field. With no network, the Wi-Fi dialog
                // appears and nothing is sent, even when the field is empty.
                if(AppDialogs.isNetworkAvailable(LinkDeviceActivity.this))
                {
                    // Only an exactly empty field is refused. Text is not trimmed, so spaces alone
                    // are sent as typed.
                    if (!enteredCode.equals("")) {
                        // A new task is created on each tap. This activity is both its context and
                        // its listener, so the result arrives in onResponse.
                        new LinkUserDeviceTask(LinkDeviceActivity.this, LinkDeviceActivity.this).execute(enteredCode);
                    } else {
                        codeInput.setError(LinkDeviceActivity.this.getResources().getString(R.string.required_field));
                        codeInput.requestFocus();
                    }
                }else
                {
                    AppDialogs.showWifiConnectionDialog(LinkDeviceActivity.this);
                }

            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareMailTitle = "";
                // The share text is just the link code captured when the screen was built; the
                // subject is left empty.
                String shareMailContent = "" + linkCode;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        shareMailTitle);
                sharingIntent
                        .putExtra(android.content.Intent.EXTRA_TEXT, shareMailContent);
                // createChooser shows the app picker every time instead of using a default share
                // target.
                startActivity(Intent.createChooser(sharingIntent, "Share the code using the installed apps: "));

            }
        });
    }
}
