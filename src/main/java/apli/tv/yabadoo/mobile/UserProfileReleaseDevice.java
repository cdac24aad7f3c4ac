/*
 * Shows one stored device and lets the user release it from the account through
 * ReleaseUserDeviceTask, with this activity as the listener for every reply. onCreate loads the
 * device row by the id extra and wires two buttons: release sends the id alone, and confirm sends
 * the id with the typed code under a second tag. onResponse sorts each reply by status code and
 * tag. Only a 200 whose status is present and not "Failed" reaches onReleased, which deletes the
 * local row and then either returns to the caller or wipes the preferences and ends the process.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.DeviceDatabase;
import apli.tv.yabadoo.servercalls.ReleaseUserDeviceTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.Device;

import org.json.JSONObject;

/**
 * Releases the device given in the "device_id" extra. A refused plain release ("Failed") shows
 * the server's message and asks for the verification code, which is sent with the code request.
 * A released device leaves DeviceDatabase and the result is 200; releasing the current device
 * logs out as MainActivity does on a release (result 210).
 */
public class UserProfileReleaseDevice extends AppCompatActivity implements ResponseListener {

    /**
     * Set from the "device_id" extra in onCreate and reused by both buttons and by onReleased, so
     * every request and the local delete target the same row.
     */
    String deviceId = "";
    /**
     * Read once in onCreate; an activeDevice of "1" decides both the label shown here and, after
     * release, whether the app logs out.
     */
    Device device;
    /**
     * This code makes it visible only on a "Failed" reply, so the code field is offered once the
     * server has refused the plain release.
     */
    View codeLayout;
    EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_device);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getResources().getString(R.string.mydevices));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The database is opened, read and closed around this one lookup, so no handle stays open
        // while the screen is shown.
        deviceId = getIntent().getStringExtra("device_id");
        DeviceDatabase deviceDatabase = new DeviceDatabase(this);
        deviceDatabase.open();
        device = deviceDatabase.getDevice(deviceId);
        deviceDatabase.close();

        TextView deviceName = (TextView) findViewById(R.id.device_id);
        // The current device gets a fixed label; any other joins its parts with spaces, e.g.
        // platform "Android" and OS version "13" give "Android", the version text, then "13".
        if (device.activeDevice.equals("1")) {
            deviceName.setText(getResources().getString(R.string.Current_device));
        } else {
            deviceName.setText(device.platform + " " + getResources().getString(R.string.version) + " " + device.deviceOsVersion);
        }

        codeLayout = findViewById(R.id.code_linearlayout);
        codeInput = (EditText) findViewById(R.id.verification_code);

        findViewById(R.id.release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plain release carries only the device id under postRequestName, a tag
                // onResponse does not single out, so a 400 here shows the server-issue dialog.
                new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.postRequestName).execute(deviceId);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString();
                // An empty field sends nothing and shows nothing; the tap is simply ignored.
                if (!code.equals("")) {
                    // The codeRequestName tag is what lets onResponse show a 400 reply as a wrong
                    // code rather than a server problem.
                    new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.codeRequestName).execute(deviceId, code);
                }
            }
        });
    }

    @Override
    public void onResponse(String tag, int code, String content) {
        // Any exception, such as a 200 body that is not JSON, is only logged, so the screen stays
        // as it was with no dialog.
        try {
            if (code == 200) {
                JSONObject responseJSON = new JSONObject(content);
                // A 200 with no status key, or a JSON null status, ends here without a dialog or
                // any change.
                if (responseJSON.isNull("status")) {
                    return;
                }
                // A "Failed" status from either request shows the server's msg (optString gives ""
                // when absent) and leaves the code field visible for another try.
                if (responseJSON.getString("status").equals("Failed")) {
                    AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseJSON.optString("msg"));
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    onReleased();
                }
            } else if (code == 401) {
                AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
            } else if (code == 400 && tag.equals(ReleaseUserDeviceTask.codeRequestName)) {
                AppDialogs.showInfoDialog(this, getResources().getString(R.string.wrong_code), getResources().getString(R.string.entered_wrong_code));
            } else if (code == 415) {
                AppDialogs.showInfoDialog(this, getResources().getString(R.string.temporerly_locked_title), getResources().getString(R.string.temporerly_locked_subtitle));
            } else if (code == 400 || code == 500) {
                AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
            } else {
                // Every code not matched above lands here, such as 105 or 0.
                AppDialogs.showNotConnectedDialog(this);
            }
        } catch (Exception e) {
            Log.v("ReleaseDevice Ex", "" + e.getMessage());
        }
    }

    /**
     * Runs only after an accepted release. The row is deleted first, so it is gone whichever
     * branch follows.
     */
    void onReleased() {
        DeviceDatabase deviceDatabase = new DeviceDatabase(this);
        deviceDatabase.open();
        deviceDatabase.deleteDevice(deviceId);
        deviceDatabase.close();

        if (device.activeDevice.equals("1")) {
            // Same logout as MainActivity's release handler: only the tutorial flag and the
            // language are kept, then the app closes.
            SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            // The language is read before clear() so it can be written back; read afterwards it
            // would already be lost.
            String language = preferences.getString(AppConfig.LanguagesKey, "");
            preferences.edit().clear().apply();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConfig.TutorialFlagKey, "1");
            editor.putString(AppConfig.LanguagesKey, language);
            editor.apply();
            // 210 tells a logout apart from the ordinary 200. setResult has to come before
            // finishAffinity so the result is attached when this activity finishes.
            setResult(210, getIntent());
            finishAffinity();
            System.exit(0);
        } else {
            setResult(200, getIntent());
            finish();
        }
    }
}
