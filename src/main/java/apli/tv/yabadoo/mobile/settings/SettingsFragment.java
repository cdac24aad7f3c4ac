/*
 * Builds the settings screen, which shows an app-version footer, a notifications switch and
 * buttons for language, theme and linked devices. Server work runs through UserSettingsTask,
 * started with one of three tags, and each result comes back to onResponse, which branches on that
 * tag. The notification flag is shared as a "1"/"0" string in the app preferences under
 * NotificationPrefKey. It is read when there is no network and rewritten after each successful
 * server reply. Whenever the code itself sets the switch, it first detaches notificationListener
 * so that no toggle request goes to the server, then reattaches it. A successful language-change
 * reply applies the new locale and relaunches MainActivity.
 */
package apli.tv.yabadoo.mobile.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.UserSettingsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ResponseListener so that every UserSettingsTask started with SettingsFragment.this
 * reports its tag, HTTP status and body back to onResponse.
 */
public class SettingsFragment extends Fragment implements ResponseListener{

    TextView languageTitle, selectLanguageText, footerText,themeText,devicesTitle;
    RadioButton frenchRadio, englishRadio, arabicRadio, burmeseRadio,defaultThemeRadio,redThemeRadio;
    RadioGroup languageGroup,themeGroup;
    Button languageButton,themeButton,devicesButton;
    ImageView logoImage, themeImage;
    SharedPreferences preferences;
    SwitchCompat notificationSwitch;
    /**
     * notificationFlag holds the cached "1"/"0" string, and pendingLanguage holds the language
     * code from the last successful language-change reply.
     */
    String notificationFlag,appVersion,pendingLanguage,pendingTitle,themeName;
    /**
     * Last locale built by setLanguage, which is also made the JVM default.
     */
    private Locale locale;

    AnimationDrawable loadingAnimation;
    Animation fadeAnimation;
    Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views looked up below are kept in fields because onResponse and updateTexts change
        // them after this method returns.
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // Falls back to an empty string when no version was stored, so the footer then shows only
        // the label and the colon.
        appVersion = preferences.getString("device_appversion","");
        footerText = (TextView) rootView.findViewById(R.id.info);
        footerText.setText(getResources().getString(R.string.footer) + ": " + appVersion + "\n" + "www.videoportal.example");
        // Turns the web address in the footer into a tappable link.
        Linkify.addLinks(footerText, Linkify.WEB_URLS);

        selectLanguageText = (TextView) rootView.findViewById(R.id.text);
        devicesTitle= (TextView) rootView.findViewById(R.id.textView5);
        devicesTitle.setText(getResources().getString(R.string.devices_managment));

        languageButton = (Button) rootView.findViewById(R.id.language);
        themeButton=(Button) rootView.findViewById(R.id.theme);
        devicesButton=(Button) rootView.findViewById(R.id.mydevices);


        notificationFlag = preferences.getString(AppConfig.NotificationPrefKey,"");
        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.notification_switch);

        // When online, the switch is left as it is until the GET_SETTINGS reply sets it; when
        // offline, it shows the cached flag instead.
        if(AppDialogs.isNetworkAvailable(getActivity())) {
            new UserSettingsTask(getActivity(),SettingsFragment.this,UserSettingsTask.GET_SETTINGS_TAG).execute();
        }
        else{
            notificationFlag = preferences.getString(AppConfig.NotificationPrefKey,"");
            // Only the exact string "1" checks the switch, so an empty or missing value leaves it
            // off.
            if(notificationFlag.equals("1")) notificationSwitch.setChecked(true);
            else notificationSwitch.setChecked(false);
        }
        // Attached only after the offline branch has set the initial state, so that setting it
        // does not fire a toggle request.
        notificationSwitch.setOnCheckedChangeListener(notificationListener);

             languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no network, tapping the language button shows the connection dialog.
                if(!AppDialogs.isNetworkAvailable(getActivity())) {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }

            }
        });

        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        devicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The devices screen opens only when a network is available; otherwise the
                // connection dialog is shown.
                if(AppDialogs.isNetworkAvailable(getActivity())) {

                    Intent intent = new Intent(getActivity(), UserProfileShowDevices.class);
                    startActivity(intent);

                }
                else {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }

            }
        });

        return rootView;
    }

    /**
     * Kept in a field so that onResponse can detach it and reattach the same instance around
     * programmatic changes to the switch.
     */
    CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {

            if (!AppDialogs.isNetworkAvailable(getActivity())) {
                // Offline: undo the toggle
                notificationSwitch.setChecked(ischecked ? false : true);
                AppDialogs.showWifiConnectionDialog(getActivity());

            } else {
                if (ischecked) {
                    Log.v("Checked", "checked");

                    // The new state is sent as "1" for on and "0" for off, the same format that is
                    // cached under NotificationPrefKey.
                    new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.NOTIFICATION_TOGGLE_TAG).execute("1");

                } else {
                    Log.v("unchecked", "unchecked");
                    new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.NOTIFICATION_TOGGLE_TAG).execute("0");

                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Reloads each label from resources so it appears in the language that setLanguage has just
     * put into the configuration; setLanguage is its only caller.
     */
    private void updateTexts() {

        languageTitle.setText(R.string.language);
        frenchRadio.setText(R.string.french);
        englishRadio.setText(R.string.english);
        arabicRadio.setText(R.string.arabic);
        burmeseRadio.setText(R.string.burmese);
        languageButton.setText(R.string.selectlanguage);
        selectLanguageText.setText(R.string.select_your_language);
        devicesTitle.setText(R.string.link_device_title);
        devicesButton.setText(R.string.devices);


        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
        footerText.setText(getResources().getString(R.string.footer) + ": " + appVersion + "\n" + "www.videoportal.example");

    }


    /**
     * An empty key leaves everything unchanged; otherwise a code such as "fr" becomes the Locale,
     * is saved to preferences, is made the default and is pushed into the base context's resources
     * before the labels are refreshed.
     */
    public void setLanguage(String key) {

        if (key.equalsIgnoreCase("")) return;
        locale = new Locale(key);
        writeLanguage(key);
        Locale.setDefault(locale);

        // A fresh Configuration that carries only the locale, applied with the current display
        // metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        updateTexts();

    }

    /**
     * An empty theme name is ignored, so a stored name is never cleared through this method.
     */
    public void saveTheme(String key){

        if(key.equalsIgnoreCase("")) return;
        writeThemeName(key);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * apply() makes the value visible to later reads at once and writes it to disk in the
     * background.
     */
    public void writeLanguage(String key) {

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(AppConfig.PreferencesName, getActivity().MODE_PRIVATE).edit();
        editor.putString(AppConfig.LanguagesKey, key);
        editor.apply();
    }

    public void writeThemeName(String name) {

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(AppConfig.PreferencesName, getActivity().MODE_PRIVATE).edit();
        // Stored under BlueThemeKey, the same key that showThemeDialog reads to preselect a radio
        // button.
        editor.putString(AppConfig.BlueThemeKey, name);
        editor.apply();
    }


    /**
     * The layout is inflated with no parent view, which is why the InflateParams lint warning is
     * suppressed.
     */
    @SuppressLint("InflateParams")
    void showThemeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_theme,null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        themeText = (TextView)dialogView.findViewById(R.id.theme);
        themeGroup = (RadioGroup) dialogView.findViewById(R.id.radiogroup);
        defaultThemeRadio = (RadioButton) dialogView.findViewById(R.id.radioButton1);
        redThemeRadio = (RadioButton) dialogView.findViewById(R.id.radioButton2);

        SharedPreferences pref = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        themeName = pref.getString(AppConfig.BlueThemeKey,"");

        // Only "red" selects the second button; any other value, including an unset "", selects
        // the first.
        if(themeName.equals("red")) redThemeRadio.setChecked(true);
        else defaultThemeRadio.setChecked(true);

    }

    /**
     * Branches on the tag of the finished task. On a non-200 status, each branch shows a logout
     * dialog for 401, an info dialog for 500 or 400, and a not-connected dialog for anything else.
     * Any exception, including a malformed JSON body, is only logged.
     */
    @Override
    public void onResponse(String tag,int statusCode, String message) {

        if(tag.equals(UserSettingsTask.GET_SETTINGS_TAG)) {

            try {

                if(statusCode == 200) {

                    // A 200 reply with an empty body changes nothing.
                    if(!message.equals("")) {
                        JSONObject responseObj = new JSONObject(message);

                        // getString throws when "language" is absent, so such a reply goes to the
                        // catch block before the switch or the cache is touched.
                        responseObj.getString("language");
                        String notification = responseObj.getString("notification_flag");

                        // Detach the listener so the programmatic change is not sent back to the server
                        if(notification.equals("1")) {
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(true);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                        }
                        else {
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(false);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                        }

                        // Caching the server's flag lets a later offline visit to this screen show
                        // the same state.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(AppConfig.NotificationPrefKey, notification);
                        editor.apply();
                    }

                }

                else {
                    // With the listener detached, showing the cached flag sends no new toggle request
                    // to the server.
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(preferences.getString(AppConfig.NotificationPrefKey,"").equals("1"));
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);

                    if(statusCode == 401) AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    else if(statusCode == 500) AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else if(statusCode == 400) AppDialogs.showInfoDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else  AppDialogs.showNotConnectedDialog(getActivity());
                }

            }
            catch(Exception e){
                Log.v("Exception",""+e.getMessage());
            }
        }

        else if(tag.equals(UserSettingsTask.NOTIFICATION_TOGGLE_TAG)) {

            try {

                // On success, only the server-confirmed flag is cached, because the switch already
                // shows the user's choice.
                if(statusCode == 200) {

                    if(!message.equals("")) {
                        JSONObject responseObj = new JSONObject(message);

                        responseObj.getString("language");
                        String notification = responseObj.getString("notification_flag");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(AppConfig.NotificationPrefKey, notification);

                        editor.apply();

                    }

                }

                else {
                    // On failure, the switch is flipped back to its state before the tap; the
                    // listener is detached so that the flip sends no new request.
                    notificationSwitch.setOnCheckedChangeListener(null);
                    notificationSwitch.setChecked(notificationSwitch.isChecked() ? false : true);
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);

                    if(statusCode == 401) AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    else if(statusCode == 500) AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else if(statusCode == 400) AppDialogs.showInfoDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else  AppDialogs.showNotConnectedDialog(getActivity());
                }

            }
            catch(Exception e){
                Log.v("Exception",""+e.getMessage());
            }

        }

        else if(tag.equals(UserSettingsTask.LANGUAGE_CHANGING_TAG)) {

            try {

                if(statusCode == 200) {

                    if(!message.equals("")) {

                        JSONObject responseObj = new JSONObject(message);

                        // The server's language code, not a local choice, is the one that is
                        // applied.
                        pendingLanguage = responseObj.getString("language");
                        String notification = responseObj.getString("notification_flag");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(AppConfig.NotificationPrefKey, notification);

                        editor.apply();

                        // The locale is applied and the drawer refreshed first. MainActivity is
                        // then relaunched and the current one finished, so the whole interface is
                        // rebuilt in the new language; the extra keeps the continue-watching
                        // dialog from appearing.
                        setLanguage(pendingLanguage);
                        ((MainActivity) getActivity()).refreshDrawer();

                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");
                        startActivity(i);
                        getActivity().finish();
                    }

                }

                else {
                    // Nothing was changed locally before this reply, so a failure only needs the
                    // error dialog.
                    if(statusCode == 401) AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    else if(statusCode == 500) AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else if(statusCode == 400) AppDialogs.showInfoDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    else  AppDialogs.showNotConnectedDialog(getActivity());
                }

            }
            catch(Exception e){
                Log.v("Exception",""+e.getMessage());
            }
        }

    }
}
