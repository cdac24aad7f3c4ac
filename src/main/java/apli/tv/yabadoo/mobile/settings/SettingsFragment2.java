/*
 * Shows the settings screen inside MainActivity: language choice, a notification switch, and
 * buttons that open the devices, privacy policy and share screens. onCreateView reads cached
 * values from the app's SharedPreferences and binds the views. Online, it asks the server for the
 * current settings through UserSettingsTask; offline, it shows the cached notification state. Each
 * server reply comes back through onResponse, told apart by the task tag: settings fetch,
 * notification toggle or language change. In onResponse the switch listener is detached around
 * setChecked, so a state shown by code does not send another toggle request. A successful language
 * change stores the code, switches the resource locale and restarts MainActivity.
 */
package apli.tv.yabadoo.mobile.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.FontOverrider;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.BitrateSelectionActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.SubtitleSelectionActivity;
import apli.tv.yabadoo.mobile.UserProfileActivity;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.servercalls.UserSettingsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ResponseListener so that every UserSettingsTask started here reports back to
 * onResponse. Several methods cast getActivity() to MainActivity, so the fragment must be hosted
 * by that activity.
 */
public class SettingsFragment2 extends Fragment implements ResponseListener {
    RadioGroup radioGroup;
    RadioButton secondaryRadioButton;
    RadioButton tertiaryRadioButton;
    ImageView extraImage;
    /**
     * An empty theme is ignored. Any other value is only stored through saveTheme; nothing on
     * screen is redrawn here.
     */
    public void applyTheme(String theme) {
        if(theme.equalsIgnoreCase("")){
            return;
        }
        saveTheme(theme);
        Log.v("changeTheme", "1");
    }
    public void saveTheme(String theme) {
        // Save the theme to SharedPreferences
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                AppConfig.PreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored under BlueThemeKey in the same preferences file that onCreateView reads. apply()
        // commits the write in the background, so the call does not block the UI thread.
        editor.putString(AppConfig.BlueThemeKey, theme);
        editor.apply();
        Log.v("saveTheme", "Theme saved: " + theme);
    }

    RadioButton radioButton;
    Button englishButton;
    Button arabicButton;

    Button frenchButton;
    Button portugueseButton;
    LinearLayout portugueseLayout;
    LinearLayout frenchLayout;

    ImageView englishImage;
    ImageView frenchImage;
    ImageView arabicImage;
    TextView infoText;
    Button shareButton;
    Button userProfileButton;
    TextView languageLabel;
    ImageView portugueseImage;

    Button devicesButton;
    Button bitrateButton;
    Button subtitleButton;
    Button privacyPolicyButton;
    SharedPreferences prefs;
    /**
     * Set by a language button just before its change request is sent. onResponse later passes
     * this value to applyLanguage.
     */
    String selectedLanguage;
    /**
     * Read once in onCreateView. The language buttons compare against it to skip a request for the
     * language already in use.
     */
    String savedLanguage;

    /**
     * One timestamp shared by every click handler, so a tap on any button blocks taps on all the
     * others for the next 1000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Cached notification flag from preferences, where "1" means on. The failure path of the
     * settings fetch uses it to restore the switch.
     */
    String notificationFlag;

    SwitchCompat notificationSwitch;

    private Locale locale;
    String country;
    String operatorName;
    String appVersion;
    /**
     * Colours a radio button's circle. From Lollipop on it uses the built-in button tint; below
     * that it wraps and tints the AppCompat radio drawable.
     */
    public static void tintRadioButton(@NonNull RadioButton button, @ColorInt int color) {
        // Both rows match the enabled state and map to the same colour, so an enabled button
        // always draws in the given colour.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        color,
                        color
                }
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setButtonTintList(colorStateList);
        } else {
            // Before Lollipop, setButtonTintList cannot be used. DrawableCompat.wrap returns a
            // tintable copy of the AppCompat radio drawable, which then replaces the button's
            // drawable.
            Drawable drawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(button.getContext(), R.drawable.abc_btn_radio_material));
            DrawableCompat.setTintList(drawable, colorStateList);
            button.setButtonDrawable(drawable);
        }
    }

    /**
     * Re-reads string resources after applyLanguage has changed the locale, so the labels and the
     * toolbar title switch language without rebuilding the view. It needs the views bound in
     * onCreateView.
     */
    private void refreshLabels() {
        languageLabel.setText(R.string.language);
        devicesButton.setText(R.string.devices);
        userProfileButton.setText(R.string.user_profile);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
        infoText.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+"www.company-site.example");
    }

    /**
     * Handles the reply from one of three UserSettingsTask requests, picked by methodName. In
     * every branch, status 200 with an empty body changes nothing. Any exception, such as a
     * missing JSON key, is only logged.
     */
    @Override
    public void onResponse(String methodName, int statusCode, String responseString) {
        // Reply to the fetch started in onCreateView. The switch is set from the server value, and
        // that value is then cached.
        if (methodName.equals(UserSettingsTask.GET_SETTINGS_TAG)) {
            try {
                if (statusCode == 200) {
                    if (!responseString.equals("")) {
                        JSONObject json = new JSONObject(responseString);
                        String language = json.getString("language");
                        String notificationFlag = json.getString("notification_flag");
                        // Only the exact string "1" counts as on. Any other value, including "0",
                        // shows the switch off with a red track.
                        if(notificationFlag.equals("1")){
                            // Detaching the listener first stops this programmatic change from
                            // firing notificationListener, which would otherwise send a toggle
                            // request back to the server.
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(true);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                            // BlendModeColorFilter exists only from Android Q on; older versions
                            // take the PorterDuff path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                tintSwitchOnModern();
                            } else {
                                tintSwitchOnLegacy();
                            }
                        }else{
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(false);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                tintSwitchOffModern();
                            } else {
                                tintSwitchOffLegacy();
                            }
                        }
                        // Caches the server value so an offline visit can show the same state.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AppConfig.NotificationPrefKey, notificationFlag);
                        editor.apply();
                    }
                }
                else {
                    // Show the cached state without notifying the listener
                    notificationSwitch.setOnCheckedChangeListener(null);
                    // notificationFlag here is the field read in onCreateView. The local variable
                    // of the same name exists only inside the 200 branch above.
                    notificationSwitch.setChecked(notificationFlag.equals("1"));
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);
                    // The error dialog depends on the status. 401 shows the logout dialog, 500 and
                    // 400 show server-issue messages, and any other code shows the not-connected
                    // dialog.
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }else if(statusCode == 500){
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(statusCode == 400){
                        AppDialogs.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else {
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                }
            }
            catch (Exception e){
                Log.e("Exception", ""+e.getMessage());
            }
        }
        else if(methodName.equals(UserSettingsTask.NOTIFICATION_TOGGLE_TAG)){
            // Reply to a toggle request sent by notificationListener. On success the switch
            // already shows the new state, so only the cache is updated.
            try {
                if (statusCode == 200) {
                    if (!responseString.equals("")) {
                        JSONObject json = new JSONObject(responseString);
                        String language = json.getString("language");
                        String notificationFlag = json.getString("notification_flag");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AppConfig.NotificationPrefKey, notificationFlag);
                        editor.apply();
                    }
                }
                else {
                    // Revert the switch without notifying the listener
                    notificationSwitch.setOnCheckedChangeListener(null);
                    // Inverts whatever the switch now shows. For example, a user who turned it on
                    // and gets a failure sees it turned off again, undoing the tap.
                    notificationSwitch.setChecked(notificationSwitch.isChecked()?false:true);
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }else if(statusCode == 500){
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(statusCode == 400){
                        AppDialogs.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else {
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                }
            }
            catch (Exception e){
                Log.e("Exception", ""+e.getMessage());
            }
        }else if(methodName.equals(UserSettingsTask.LANGUAGE_CHANGING_TAG)){

            // Reply to a language change from one of the language buttons. On success the screen
            // is rebuilt in the new language; on failure nothing changes.
            try {
                if (statusCode == 200) {
                    if (!responseString.equals("")) {
                        JSONObject json = new JSONObject(responseString);
                        String language = json.getString("language");
                        String notificationFlag = json.getString("notification_flag");

                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores the language code the server returned. That stored value becomes
                        // savedLanguage when the screen is created again.
                        editor.putString(AppConfig.LanguagesKey, language);
                        editor.apply();
                        // Exactly one of the four marker images is shown for the returned code. An
                        // unknown code leaves the markers as they were.
                        if(language.equals("en")) {
                            englishImage.setVisibility(View.VISIBLE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.GONE);
                            portugueseImage.setVisibility(View.GONE);
                        }else  if(language.equals("ar")) {
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.VISIBLE);
                            frenchImage.setVisibility(View.GONE);
                            portugueseImage.setVisibility(View.GONE);
                        }else if(language.equals("fr")) {
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.VISIBLE);
                            portugueseImage.setVisibility(View.GONE);
                        }else  if(language.equals("pt")) {
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.GONE);
                            portugueseImage.setVisibility(View.VISIBLE);
                        }
                        // Passes the code the user tapped (selectedLanguage), not the language
                        // string read from the response.
                        applyLanguage(selectedLanguage);
                        // Calls FontOverrider.overrideFont with the "SERIF" family name,
                        // AppConfig.OperatorFontPath and AppConfig.DefaultFlag, before
                        // MainActivity is recreated.
                        FontOverrider.overrideFont(getActivity(), "SERIF", AppConfig.OperatorFontPath, AppConfig.DefaultFlag);
                        ((MainActivity) getActivity()).refreshDrawer();
                        // Starts a new MainActivity and finishes the current one, so every screen
                        // inflates again with the new locale. The extra is set on this restart.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("disableContinueWatchingDialog","disableContinueWatchingDialog");
                        startActivity(intent);
                        getActivity().finish();

                    }
                }
                else {
                    // Unlike the other branches, the failure path here has no switch to restore.
                    // It only shows the dialog for the status code.
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }else if(statusCode == 500){
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(statusCode == 400){
                        AppDialogs.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else {
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                }
            }
            catch (Exception e){
                Log.e("Exception", ""+e.getMessage());
            }
        }
    }

    /**
     * Builds a Locale from the lower-cased code, for example "EN" becomes "en", and pushes it into
     * the app Resources. refreshLabels then re-reads the strings.
     */
    public void applyLanguage(String language) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Configuration.setLocale exists only from API 17. Older versions assign the public
            // locale field instead.
            conf.setLocale(new Locale(language.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(language.toLowerCase());
        }
        // updateConfiguration applies the new locale to this Resources object, so later getString
        // calls return the new language.
        resources.updateConfiguration(conf, dm);
        refreshLabels();
    }

    /**
     * Inflates the layout, sets up the MainActivity toolbar, loads cached preferences and binds
     * all views and click handlers. It then either starts the settings fetch or shows cached
     * state.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_info_new, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        // prefs is assigned here and used later by onResponse and the share button, so it must be
        // set before any server reply arrives.
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        country = prefs.getString(AppConfig.CountryNameKey, "");
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        // The app version shown in the footer. It is an empty string if the key was never stored.
        appVersion = prefs.getString("device_appversion", "");

        languageLabel = root.findViewById(R.id.lang);
        languageLabel.setText(getResources().getString(R.string.language));



        portugueseLayout = root.findViewById(R.id.portuguese_linearlayout);
        frenchLayout = root.findViewById(R.id.frenchlinearlayout);

        englishButton = root.findViewById(R.id.english);
        arabicButton = root.findViewById(R.id.arabic);
        frenchButton = root.findViewById(R.id.french);
        portugueseButton = root.findViewById(R.id.portuguese);

        privacyPolicyButton = root.findViewById(R.id.privacy_policy_button);
        shareButton = root.findViewById(R.id.share_app);
        userProfileButton = root.findViewById(R.id.userprofile);
        // The user profile, bitrate and subtitle buttons are hidden in this layout. Their click
        // handlers are still attached below but stay unreachable while hidden.
        userProfileButton.setVisibility(View.GONE);


        englishImage = root.findViewById(R.id.english_image);
        frenchImage = root.findViewById(R.id.french_image);
        arabicImage = root.findViewById(R.id.arabic_image);
        portugueseImage = root.findViewById(R.id.portuguese_image);

        savedLanguage = prefs.getString(AppConfig.LanguagesKey, "");

        infoText = root.findViewById(R.id.info);
        infoText.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+"www.product-site.example");
        Linkify.addLinks(infoText, Linkify.WEB_URLS);

        devicesButton = root.findViewById(R.id.mydevices);
        bitrateButton = root.findViewById(R.id.select_bitrate);
        subtitleButton = root.findViewById(R.id.select_subtitle);


        bitrateButton.setVisibility(View.GONE);
        subtitleButton.setVisibility(View.GONE);


        devicesButton.setText(getResources().getString(R.string.devices));

        // Read now so the failure branch of the settings fetch can restore the switch to this
        // value.
        notificationFlag = prefs.getString(AppConfig.NotificationPrefKey, "");

        notificationSwitch = root.findViewById(R.id.notification_switch);



        // For country "mz" the Portuguese row replaces the French row; every other country sees
        // French and no Portuguese.
        if(country.equals("mz")) {
            portugueseLayout.setVisibility(View.VISIBLE);
            frenchLayout.setVisibility(View.GONE);
        }else{
            portugueseLayout.setVisibility(View.GONE);
            frenchLayout.setVisibility(View.VISIBLE);
        }

        // Online, the switch is filled in later by onResponse. Offline, it is set right away from
        // the cached flag.
        if(AppDialogs.isNetworkAvailable(getActivity())){
            new UserSettingsTask(getActivity(), this, UserSettingsTask.GET_SETTINGS_TAG).execute();
        }else{
            // Offline, the switch is set before notificationListener is attached below, so this
            // initial state does not send a toggle request.
            notificationFlag = prefs.getString(AppConfig.NotificationPrefKey, "");

            if(notificationFlag.equals("1")){
                notificationSwitch.setChecked(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tintSwitchOnModern();
                } else {
                    tintSwitchOnLegacy();
                }
            }else{
                notificationSwitch.setChecked(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tintSwitchOffModern();
                } else {
                    tintSwitchOffLegacy();
                }
            }
        }

        // Attached only after the initial state is set, so only later user taps send toggle
        // requests.
        notificationSwitch.setOnCheckedChangeListener(notificationListener);

        userProfileButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // The time is recorded before the network check. For example, an offline tap at
                // 5000 ms still blocks any tap until 6000 ms.
                lastClickTime = SystemClock.elapsedRealtime();
                if(AppDialogs.isNetworkAvailable(getActivity())){
                    Intent userProfileIntent = new Intent(getActivity(), UserProfileActivity.class);
                    startActivity(userProfileIntent);
                }else{
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }});

        bitrateButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(AppDialogs.isNetworkAvailable(getActivity())){
                    Intent userProfileIntent = new Intent(getActivity(), BitrateSelectionActivity.class);
                    startActivity(userProfileIntent);
                }else{
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }});

        subtitleButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(AppDialogs.isNetworkAvailable(getActivity())){
                    Intent userProfileIntent = new Intent(getActivity(), SubtitleSelectionActivity.class);
                    startActivity(userProfileIntent);
                }else{
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }});

        privacyPolicyButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent browserIntent;
                // The partner privacy policy is chosen only when both the cached country and the
                // operator name match the partner values. Every other user gets the default
                // policy.
                if(country.equals(AppConfig.MozambiqueIsoCode) && operatorName.equals(AppConfig.PartnerOperatorName)){
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.PartnerPrivacyPolicyUrl));
                }
                else{
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.PrivacyPolicyUrl));
                }
                startActivity(browserIntent);
            }});

        shareButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The share text is the store link cached in preferences. If the link was never
                // stored, an empty text is shared.
                String store_link_url = ""+prefs.getString(AppConfig.StoreLinkKey,"");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, store_link_url);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_app)));
            }});

        englishButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Tapping the language already saved does nothing. Otherwise a change request is
                // sent, and the screen updates only when onResponse gets status 200.
                if(!savedLanguage.equals("en")){
                    selectedLanguage = "en";
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.LANGUAGE_CHANGING_TAG).execute(selectedLanguage);
                }
            }});

        frenchButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(!savedLanguage.equals("fr")){
                    selectedLanguage = "fr";
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.LANGUAGE_CHANGING_TAG).execute(selectedLanguage);
                }
            }});

        arabicButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(!savedLanguage.equals("ar")){
                    selectedLanguage = "ar";
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.LANGUAGE_CHANGING_TAG).execute(selectedLanguage);
                }
            }});

        portugueseButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(!savedLanguage.equals("pt")){
                    selectedLanguage = "pt";
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.LANGUAGE_CHANGING_TAG).execute(selectedLanguage);
                }
            }});

        // Marks the saved language with its image; exactly one of the four images is visible.
        if(savedLanguage.equals("en")) {
            englishImage.setVisibility(View.VISIBLE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            portugueseImage.setVisibility(View.GONE);
        }else if(savedLanguage.equals("fr")) {
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.VISIBLE);
            portugueseImage.setVisibility(View.GONE);
        }else if(savedLanguage.equals("ar")) {
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.VISIBLE);
            frenchImage.setVisibility(View.GONE);
            portugueseImage.setVisibility(View.GONE);
        }else if(savedLanguage.equals("pt")) {
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            portugueseImage.setVisibility(View.VISIBLE);
        }
        else{
            // An empty or unknown saved language falls back to showing English as selected.
            englishImage.setVisibility(View.VISIBLE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            portugueseImage.setVisibility(View.GONE);
        }

        devicesButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Opens the device list only when a network is available; otherwise it shows the
                // connection dialog.
                if(AppDialogs.isNetworkAvailable(getActivity())){
                    Intent userProfileIntent = new Intent(getActivity(), UserProfileShowDevices.class);
                    startActivity(userProfileIntent);
                }else{
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }});

        return root;
    }

    /**
     * Reacts to user taps on the switch. Online, it sends "1" or "0" to the server and recolours
     * the track at once, without waiting for the reply. Offline, it flips the switch back and
     * shows the connection dialog.
     */
    CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!AppDialogs.isNetworkAvailable(getActivity())){
                // Sets the switch to the opposite of the new state, undoing the tap. This call
                // runs with the listener still attached.
                notificationSwitch.setChecked(isChecked?false:true);
                AppDialogs.showWifiConnectionDialog(getActivity());
            }else {
                // The track is tinted before the reply arrives. A failed reply flips the switch in
                // onResponse but does not recolour the track.
                if (isChecked) {
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.NOTIFICATION_TOGGLE_TAG).execute("1");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        tintSwitchOnModern();
                    } else {
                        tintSwitchOnLegacy();
                    }
                } else {
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.NOTIFICATION_TOGGLE_TAG).execute("0");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        tintSwitchOffModern();
                    } else {
                        tintSwitchOffLegacy();
                    }
                }
            }
        }
    };

    /**
     * Tints only the track, not the thumb: green for on. SRC_ATOP keeps the drawable's shape and
     * applies the colour over it.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintSwitchOnModern(){
        notificationSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getActivity(), R.color.green), BlendMode.SRC_ATOP));
    }

    public void tintSwitchOnLegacy(){
        // The legacy path uses setColorFilter with PorterDuff SRC_IN, which keeps the track's
        // alpha and replaces its colour with green.
        notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.green), PorterDuff.Mode.SRC_IN);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintSwitchOffModern(){
        // Red track for off, using the same blend as tintSwitchOnModern.
        notificationSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getActivity(), R.color.red), BlendMode.SRC_ATOP));
    }

    public void tintSwitchOffLegacy(){
        // Red track for off on versions before Q, using the same PorterDuff mode as
        // tintSwitchOnLegacy.
        notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Adds no work of its own. The settings fetch runs once per view creation in onCreateView, not
     * on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
