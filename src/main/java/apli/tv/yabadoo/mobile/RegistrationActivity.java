/*
 * Runs phone-number sign-up and code verification, then fills the local content tables before
 * opening MainActivity. The user picks a country and an operator from two spinners. Both choices
 * are saved in shared preferences and read back by later steps, and the phone field keeps a stored
 * prefix and length limit. The register button posts the number through RegistrationTask. On
 * success the screen either shows an activation-code field, filled by typing, by an SMS retriever
 * broadcast or by an app broadcast, or sends the returned code straight to VerificationTask when
 * the number was already known. VerificationTask posts the code, stores account settings, rebuilds
 * the content tables and opens MainActivity, while onResponse uses UserNumberTask's reply to
 * prefill and lock the number.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.CategoryDao;
import apli.tv.yabadoo.database.CategoryServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.MenuDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.CountrySpinnerAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.UserNumberTask;

import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.CategoryItem;
import models.CategoryIdItem;
import models.EventItem;
import models.FavoriteEntry;
import models.MenuItem2;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that UserNumberTask can hand its reply to onResponse on this
 * instance. Most screen state sits in plain fields that the spinner listeners, both AsyncTask
 * subclasses, the broadcast receivers and the dialog helpers read and overwrite in turn. The order
 * in which those callbacks run therefore decides what each one sees.
 */
public class RegistrationActivity extends AppCompatActivity implements ResponseListener {
    SharedPreferences preferences;
    TextView welcomeText;
    TextView supportText;
    Button supportButton;
    ImageView logoImage;
    SmsRetrieverClient smsClient;
    Task<Void> smsTask;
    TextView responseText;
    Button resetButton;
    TextView registrationText;
    EditText phoneInput;
    Button registerButton;
    LinearLayout operatorCountryLayout;
    Spinner countrySpinner;
    Spinner operatorSpinner;
    CountrySpinnerAdapter countryAdapter;
    CheckBox referralCheckBox;
    LinearLayout referralLayout;
    ImageView referralInfoImage;
    EditText referralCodeInput;
    /**
     * Filled from the phone field in submitPhoneNumber. RegistrationTask saves this field, not its
     * own username argument, as "phonenumb" and "msisdn", so it holds whatever was last submitted,
     * including when the retry dialog starts a new request.
     */
    String phoneNumber = "";
    ArrayAdapter<String> operatorAdapter;
    TextView confirmationCodeText;
    TextView activationText;
    EditText activationCodeInput;
    Button confirmButton;
    /**
     * Reassigned by each dialog helper to the same preferences file that preferences points to.
     * The dialogs read the operator and country from it to build their texts or pick a policy
     * page.
     */
    SharedPreferences activityPrefs;
    Bundle intentExtras;
    AlertDialog dialog;
    AlertDialog privacyDialog;
    String activationCode;
    /**
     * Set only in submitPhoneNumber, to the platform ANDROID_ID or, if reading it throws, a random
     * UUID. showRetryDialog reuses the stored value, so a retry sends the same device id as the
     * first attempt.
     */
    String deviceId;
    String savedPhone;
    String language;
    /**
     * Shared by RegistrationTask and VerificationTask, since both are inner classes.
     * doInBackground sets it on any exception other than a socket timeout. onPostExecute checks it
     * before the response code, shows the no-internet dialog and clears it. submitPhoneNumber also
     * clears it before each new attempt.
     */
    public boolean hasError = false;
    /**
     * Holds the ISO-style code saved under CountryNameKey (for example "cm"), not a display name.
     * Like selectedOperator, it is a cache that most handlers reread from preferences just before
     * use, because the spinners write the preferences first.
     */
    String selectedCountry = "";
    String selectedOperator = "";
    /**
     * countryNames and countryCodes are parallel arrays: one index gives a spinner label and the
     * code saved as CountryNameKey. Index 0 in both is the localized "choose country" prompt,
     * which the listeners treat as no choice.
     */
    String[] countryNames;
    String[] countryCodes;
    List<String> countryNameList;
    List<String> countryCodeList;
    String apiUrl = "";
    /**
     * Filled once in onCreate. Any result other than ConnectionResult.SUCCESS makes the register
     * button call submitPhoneNumber directly instead of going through the SMS retriever first.
     */
    int playServicesStatus;
    /**
     * These three are copied from preferences whenever an operator is chosen or the phone text
     * loses its prefix. The number is matched against phoneRegex as a whole string. maxPhoneLength
     * stays 0 until a stored value parses as a long, and a LengthFilter built from 0 admits no
     * characters.
     */
    String phonePrefix = "";
    String phoneRegex = "";
    long maxPhoneLength = 0;
    String pushToken = "";
    String referralCode = "";
    /**
     * Debounce timestamp shared by the support, register and confirm buttons. A click counts only
     * if at least 1000 ms of elapsed realtime have passed since the last accepted click. For
     * example, clicks at 5000, 5600 and 6100 ms: the second is dropped (600 < 1000) and the third
     * is accepted (1100 ms after 5000). A click on any of these buttons therefore also blocks the
     * other two for a second.
     */
    private long lastClickTime = 0;
    ServiceItem selectedService = null;

    /**
     * Backing list for operatorAdapter. Element 0 is the localized "choose operator" prompt, which
     * the adapter shows as disabled, and real operator names start at index 1.
     */
    ArrayList<String> operators = new ArrayList<>();
    /**
     * Leaves only the prompt entry. A new list is assigned rather than the old one being refilled,
     * so an adapter built on the old list does not see the change until loadOperators or
     * createOperatorAdapter builds a new one.
     */
    private void resetOperators() {
        operators.clear();
        operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator)));
    }
    /**
     * Rebuilds the operator list for the country code saved in preferences, then puts a fresh
     * adapter on operatorSpinner. The adapter must be recreated because every branch below assigns
     * a new list object, and the previous adapter still holds the old one.
     */
    private void loadOperators() {
        selectedCountry = preferences.getString(AppConfig.CountryNameKey, "");
        operators.clear();
        // A country branch is taken only when the saved code matches and countryNames also
        // contains that country's English label. With the arrays built in onCreate, a country
        // missing from the spinner falls through to the prompt-only list. For example, Cameroon
        // gives three entries (prompt plus two operators), while an unmatched code gives one.
        if (selectedCountry.equals(AppConfig.CameroonIsoCode) && Arrays.asList(countryNames).contains("Cameroon")) {
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator), "MTN", "Orange"));
        } else if (selectedCountry.equals(AppConfig.CoteDivoireIsoCode) && Arrays.asList(countryNames).contains("Côte d'Ivoire")){
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator), "MTN"));
        } else if (selectedCountry.equals(AppConfig.SenegalIsoCode) && Arrays.asList(countryNames).contains("Senegal")){
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator), "Expresso"));
        } else if (selectedCountry.equals(AppConfig.MozambiqueIsoCode) && Arrays.asList(countryNames).contains("Mozambique")){
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator), "TMCEL", "Vodacom"));
        } else if (selectedCountry.equals(AppConfig.LebanonIsoCode) && Arrays.asList(countryNames).contains("Lebanon")){
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator), "touch", "alfa"));
        } else {
            operators = new ArrayList<>(Arrays.asList(getResources().getString(R.string.choose_operator)));
        }
        // createOperatorAdapter binds the current operators list, so it has to run after the
        // branch above has assigned it.
        createOperatorAdapter();
        operatorAdapter.setDropDownViewResource(R.layout.spinner_country_operator_dropdownitem);
        operatorSpinner.setAdapter(operatorAdapter);
    }

    /**
     * Returns true when a request dialog was started and false when nothing is missing. Results
     * come back to onRequestPermissionsResult under request code 150.
     */
    @TargetApi(23)
    private boolean requestAppPermissions() {
        if (hasMissingPermissions()) {
            // Below API 33 it asks for external-storage read/write and phone-state access. From
            // API 33 on it asks for the media-type read permissions and notification posting
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 150);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS}, 150);
            }
            return true;
        }
        return false;
    }
    /**
     * True on API 23 and above when any one of the seven permissions listed is not granted,
     * whatever the API level. Below API 23 it returns false without calling checkSelfPermission.
     */
    @TargetApi(23)
    private boolean hasMissingPermissions() {
        return Util.SDK_INT >= Build.VERSION_CODES.M && ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Shows the shared server-issue layout after a verification request timed out
     * (VerificationTask maps the timeout to code 105). The title and subtitle are formatted with
     * the saved operator name. OK only closes the dialog, and Retry starts a new VerificationTask
     * with whatever is in the code field.
     */
    @SuppressLint("InflateParams")
    public  void showConnectionFailureDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = activity.getLayoutInflater();

        final View view = factory.inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back can dismiss the dialog, but a touch outside cannot, so the user has to answer
        // through a button or Back.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView typetxt = view.findViewById(R.id.icon_type_description);
        TextView nametxt = view.findViewById(R.id.name);

        activityPrefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorSelected = activityPrefs.getString(AppConfig.OperatorNameKey, "");
        String countrySelected = activityPrefs.getString(AppConfig.CountryNameKey, "");

        // Both strings take the saved operator name as a format argument. If no operator has been
        // chosen it is the empty default from getString.
        typetxt.setText("" + this.getResources().getString(R.string.Connection_failure_title, operatorSelected));
        nametxt.setText("" + this.getResources().getString(R.string.Connection_failure_subtitle, operatorSelected));

        final Button okButton = view.findViewById(R.id.confirmed);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // A new AsyncTask instance is needed because an AsyncTask can be executed only
                // once. Arguments follow VerificationTask's order: code, then language.
                VerificationTask verificationTask = new VerificationTask();
                verificationTask.execute(activationCodeInput.getText().toString(), language);
            }
        });

    }
    /**
     * True when the number is known without typing, either from the SIM in autoFillPhoneNumber or
     * from UserNumberTask in onResponse. While set, submitPhoneNumber skips the regex check, the
     * watcher and operator listener lock the phone field with prefix plus subscriberNumber, and a
     * successful registration goes straight to verification.
     */
    boolean phoneFromSim = false;
    String subscriberNumber = "";
    /**
     * firstSelectedIndex records the country index from the first country-spinner callback after
     * creation. firstSelectionPending makes sure only that first callback sets it.
     * operatorSelected starts true when an operator was already saved and is cleared once the user
     * lands on a different country.
     */
    int firstSelectedIndex = 0;
    Boolean operatorSelected = false;
    Boolean firstSelectionPending = true;
    /**
     * Runs only when AppConfig.CountryIndexMtn is "1" and the phone-number or phone-state
     * permission is granted. A non-empty line number puts the screen in the no-code state (code
     * widgets hidden, button relabeled). An empty one shows the country/operator row and resets to
     * manual entry.
     */
    public void autoFillPhoneNumber() {
        if (AppConfig.CountryIndexMtn.equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                Log.v("grantedddddd", "Permission is granted");
                TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = tMgr.getLine1Number();
                if (!phoneNumber.equals("")) {
                    // Drops the first four characters to keep the subscriber part, and the phone
                    // field receives the number without only its first character. For example,
                    // "+2371234" gives subscriberNumber "1234" and field text "2371234".
                    subscriberNumber = phoneNumber.substring(4);
                    Log.v("phonenumb", "" + subscriberNumber);
                    phoneFromSim = true;
                    // setupOperatorSpinner rebuilds the operator spinner and installs its
                    // listener. That listener later replaces the field text with prefix plus
                    // subscriberNumber when an operator is picked, because phoneFromSim is now
                    // true.
                    setupOperatorSpinner();
                    resetButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    activationText.setVisibility(View.GONE);
                    confirmationCodeText.setVisibility(View.GONE);
                    activationCodeInput.setVisibility(View.GONE);
                    registerButton.setText(getResources().getString(R.string.start_watching));
                    phoneInput.setText(phoneNumber.substring(1));
                    Log.v("Phoneee", "" + phoneInput.getText().toString());
                } else {
                    Log.v("test", "22");
                    phoneFromSim = false;
                    operatorCountryLayout.setVisibility(View.VISIBLE);
                    registerButton.setText(getResources().getString(R.string.register));
                    subscriberNumber = "";
                }
            }
        }
    }

    /**
     * Reuses the server-issue layout with fixed title and subtitle strings. It is shown after
     * RegistrationTask gets code 418 and a new UserNumberTask has been started. Only the OK button
     * is shown, and both buttons just close the dialog.
     */
    @SuppressLint("InflateParams")
    public void showEnrichmentDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = activity.getLayoutInflater();

        final View view = factory.inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView typetxt = view.findViewById(R.id.icon_type_description);
        TextView nametxt = view.findViewById(R.id.name);

        activityPrefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorSelected = activityPrefs.getString(AppConfig.OperatorNameKey, "");
        String countrySelected = activityPrefs.getString(AppConfig.CountryNameKey, "");

        typetxt.setText(this.getResources().getString(R.string.header_enrechment_title));
        nametxt.setText(this.getResources().getString(R.string.header_enrechment_subtitle));

        Button okButton = view.findViewById(R.id.confirmed);
        okButton.setText(this.getResources().getString(R.string.ok));
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button retryButton = view.findViewById(R.id.retry);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Shows a full-screen dialog with the privacy policy page. Confirm stores PrivacyPolicyKey as
     * "1" and forces the keyboard up for the phone field. Cancel closes the dialog and finishes
     * the calling activity. The privacyPolicyAccepted field is not changed here; it is read only
     * in onCreate.
     */
    @SuppressLint("InflateParams")
    public void showPrivacyPolicy(final Activity activity) {
        // Closes a policy dialog that is still open so that two never stack. The field is then
        // reassigned, which the cancel handler depends on to dismiss the current one.
        if (privacyDialog != null) {
            if (privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = activity.getLayoutInflater();

        final View view = factory.inflate(R.layout.privacypolicy_activity, null);
        builder.setView(view);
        privacyDialog = builder.create();
        // getWindow() is called on the created, not yet shown, dialog. The background drawable
        // replaces the default dialog frame.
        privacyDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.continue_watching));
        privacyDialog.setCancelable(true);
        privacyDialog.setCanceledOnTouchOutside(false);

        // The window attributes are copied and changed to MATCH_PARENT, then applied after show(),
        // so the dialog fills the screen instead of wrapping its layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(privacyDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        privacyDialog.show();
        privacyDialog.getWindow().setAttributes(lp);

        // selectedOperator and selectedCountry are refreshed here because the next branch chooses
        // the page and button labels from them.
        activityPrefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        selectedOperator = activityPrefs.getString(AppConfig.OperatorNameKey, "");
        selectedCountry = activityPrefs.getString(AppConfig.CountryNameKey, "");

        WebView privacywebView = view.findViewById(R.id.webview);
        Button confirmButton = view.findViewById(R.id.confirmed);
        Button cancelButton = view.findViewById(R.id.cancel);

        // JavaScript, multiple windows, script-opened windows and file access are enabled on this
        // WebView before either policy URL loads.
        privacywebView.getSettings().setJavaScriptEnabled(true);
        privacywebView.getSettings().setSupportMultipleWindows(true);  // Enable multiple windows
        privacywebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        privacywebView.getSettings().setAllowFileAccess(true);

        // With a network, one country/operator pair gets its own button labels and policy URL and
        // every other pair gets the default ones. Without a network the buttons are hidden and the
        // Wi-Fi dialog is shown, so the user can leave only with Back, because outside touches do
        // not cancel.
        if (AppDialogs.isNetworkAvailable(this)) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            if (selectedCountry.equals(AppConfig.MozambiqueIsoCode) && selectedOperator.equals(AppConfig.VodacomOperatorName)) {
                confirmButton.setText(activity.getResources().getString(R.string.privacy_confirm_mozambique));
                cancelButton.setText(activity.getResources().getString(R.string.privacy_cancel_mozambique));
                privacywebView.loadUrl(AppConfig.VodacomPrivacyPolicyUrl);
            } else {
                confirmButton.setText(activity.getResources().getString(R.string.confirm));
                cancelButton.setText(activity.getResources().getString(R.string.cancel));
                privacywebView.loadUrl(AppConfig.PrivacyPolicyUrl);
            }
        } else {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            AppDialogs.showWifiConnectionDialog(this);
        }

        // The acceptance flag is written to the activity's preferences. The keyboard is forced up
        // because the phone field is the next input once the policy is out of the way.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.PrivacyPolicyKey, "1");
                editor.apply();
                privacyDialog.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(phoneInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            }
        });

        // Declining the policy ends registration by finishing the activity that was passed in.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationActivity.this.privacyDialog.dismiss();
                activity.finish();
            }
        });
    }
    /**
     * Same layout and texts as showConnectionFailureDialog, but used after RegistrationTask times
     * out. Retry starts a new RegistrationTask with the current phone text, the stored deviceId,
     * language and the referral field, in the argument order RegistrationTask expects.
     */
    @SuppressLint("InflateParams")
    public  void showRetryDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = activity.getLayoutInflater();

        final View view = factory.inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView typetxt = view.findViewById(R.id.icon_type_description);
        TextView nametxt = view.findViewById(R.id.name);

        activityPrefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorSelected = activityPrefs.getString(AppConfig.OperatorNameKey, "");
        String countrySelected = activityPrefs.getString(AppConfig.CountryNameKey, "");

        typetxt.setText("" + this.getResources().getString(R.string.Connection_failure_title, operatorSelected));
        nametxt.setText("" + this.getResources().getString(R.string.Connection_failure_subtitle, operatorSelected));

        final Button okButton = view.findViewById(R.id.confirmed);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                RegistrationTask registrationTask = new RegistrationTask();
                registrationTask.execute(phoneInput.getText().toString(), deviceId, language, referralCodeInput.getText().toString());

            }
        });
    }
    /**
     * Checks the phone field and starts RegistrationTask. An empty field gets a "required" error,
     * a number that fails the stored pattern gets an "invalid" error unless phoneFromSim is set,
     * and no network shows the no-internet dialog. Any exception is only logged.
     */
    public void submitPhoneNumber() {
        try {
            hasError = false;

            phoneNumber = phoneInput.getText().toString();
            Log.v("PhoneeeNumber", "2  " + phoneNumber);

            if (AppDialogs.isNetworkAvailable(this)) {

                selectedCountry = preferences.getString(AppConfig.CountryNameKey, "");
                selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
                // String.matches needs the whole number to fit the pattern. An empty stored
                // pattern matches only the empty string, so every non-empty typed number is then
                // rejected.
                phoneRegex = preferences.getString(AppConfig.PhoneRegexKey, "");
                if (!phoneNumber.equals("")) {
                    if (phoneFromSim || phoneNumber.matches(phoneRegex)) {

                        // The device id is read each time a number is submitted, falling back to a
                        // random UUID if the settings read throws.
                        try {
                            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            deviceId = UUID.randomUUID().toString();
                        }

                        Log.v("deviceiddddddd", "" + deviceId);
                        referralCode = referralCodeInput.getText().toString();

                        // An empty referral code unchecks the box and hides the field. The
                        // checkbox and field are then disabled for the request; RegistrationTask's
                        // result handlers enable them again on failure paths.
                        if (referralCode.equals("")) {
                            referralCheckBox.setChecked(false);
                            referralCodeInput.setVisibility(View.GONE);
                        }
                        referralCheckBox.setEnabled(false);
                        referralCodeInput.setEnabled(false);
                        RegistrationTask registrationTask = new RegistrationTask();

                        // Argument order matters: username, device id, language, referral code map
                        // to params[0] through params[3] in RegistrationTask.doInBackground.
                        registrationTask.execute(phoneInput.getText().toString(), deviceId, language, referralCode);

                        // The keyboard is hidden so the progress dialog and the following screen
                        // state are not covered.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

                    } else {
                        phoneInput.setError(getResources().getString(R.string.invalid_number));
                        phoneInput.requestFocus();
                    }
                } else {
                    phoneInput.setError(this.getResources().getString(R.string.required_field));
                    phoneInput.requestFocus();
                }
            } else {
                AppDialogs.showNoInternetDialog(this);
            }

        } catch (Exception e) {
            Log.v("onSuccess Ex", "" + e.getMessage());
        }
    }

    /**
     * Starts the Play services SMS retriever, then submits the phone number from both the success
     * and the failure listener. Registration therefore goes ahead whether or not the retriever
     * started, and a started retriever delivers a matching SMS to smsReceiver.
     */
    public void requestSmsRetriever() {

        smsTask = smsClient.startSmsRetriever();
        smsTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                submitPhoneNumber();
                Log.v("addOnSuccessListener", "Sucess");
            }
        });
        smsTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                submitPhoneNumber();
                Log.v("addOnFailureListener", "fail");
            }
        });
    }

    /**
     * Updates the app Resources configuration to the given language code, lowercased. It uses
     * setLocale from API 17 and the locale field before that. Failures are only logged.
     */
    public void changeLanguage(String languageCode) {
        try {
            Resources res = this.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(new Locale(languageCode.toLowerCase()));
            } else {
                conf.locale = new Locale(languageCode.toLowerCase());
            }
            res.updateConfiguration(conf, dm);
        } catch (Exception exc) {
            Log.v("changeLang EX", "" + exc.getMessage());
        }
    }
    /**
     * Rebuilds the operator spinner, restores the saved operator, and installs the listener that
     * drives the rest of the screen. It is called from the country listener on every country
     * callback, including position 0, and from autoFillPhoneNumber.
     */
    public void setupOperatorSpinner() {
        loadOperators();

        selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
        // Every entry equal to the saved operator name is selected in turn. With no saved operator
        // (empty string) nothing matches, and the prompt at index 0 stays selected.
        for (int a = 0; a < operators.size(); a++) {
            if (operators.get(a).equals(selectedOperator)) {
                operatorSpinner.setSelection(a);
                operatorAdapter.notifyDataSetChanged();
            }
        }
        // When a real country is chosen and the list has exactly one real operator (size 2), that
        // operator is selected automatically. For example, a prompt-plus-one list selects index 1,
        // while a prompt-plus-two list stays on the prompt or on the restored operator.
        if (countrySpinner != null) {
            if (countrySpinner.getSelectedItemPosition() != 0) {
                if (operators.size() == 2) {
                    operatorSpinner.setSelection(1);
                }
            }
        }
        // Spinner selections, including setSelection calls above, reach this listener. The work
        // that prepares the phone field runs only for positions above 0, the prompt being 0.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = (String) adapterView.getItemAtPosition(position);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // The operator is saved first because the welcome-text choice, the prefix read and
                // AppDialogs.saveOperatorParams below all read preferences rather than the local
                // variable.
                if (position > 0) {
                    welcomeText.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = preferences.edit();
                    phoneInput.setEnabled(true);
                    String operatorNameSelected = operators.get(position);
                    editor.putString(AppConfig.OperatorNameKey, operatorNameSelected);
                    editor.apply();

                    // Picks the welcome text by country and operator pair. Each matching branch
                    // formats journey_text with a day count, a bundle title and a price. A pair
                    // that matches no branch keeps the previous text.
                    selectedCountry = preferences.getString(AppConfig.CountryNameKey, "");
                    String selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
                    if (selectedCountry.equals(AppConfig.CameroonIsoCode) && selectedOperator.equals(AppConfig.CoteDivoireOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                    } else if (selectedCountry.equals(AppConfig.CameroonIsoCode) && selectedOperator.equals(AppConfig.OrangeOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                    } else if (selectedCountry.equals(AppConfig.CoteDivoireIsoCode) && selectedOperator.equals(AppConfig.CoteDivoireOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                    } else if (selectedCountry.equals(AppConfig.SenegalIsoCode) && selectedOperator.equals(AppConfig.ExpressoOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "30F"));

                    } else if (selectedCountry.equals(AppConfig.MozambiqueIsoCode) && selectedOperator.equals(AppConfig.TmcelOperatorName)) {
                            welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cPacote De Prata\u201d", "8MT"));

                    } else if (selectedCountry.equals(AppConfig.MozambiqueIsoCode) && selectedOperator.equals(AppConfig.VodacomOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cPacote De Prata\u201d", "8MT"));

                    } else if (selectedCountry.equals(AppConfig.LebanonIsoCode) && selectedOperator.equals(AppConfig.TouchMode)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "50LBP"));

                    } else if (selectedCountry.equals(AppConfig.LebanonIsoCode) && selectedOperator.equals(AppConfig.AlfaOperatorName)) {
                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "50LBP"));
                    }
                    // The phone row is hidden and shown again further down in the same callback.
                    // Because it all runs on the UI thread, only the final state, visible, reaches
                    // the screen.
                    phoneInput.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    registrationText.setVisibility(View.GONE);

                    // Called before the country prefix, phone pattern and maximum length are read
                    // back from preferences below.
                    AppDialogs.saveOperatorParams(RegistrationActivity.this);

                    // The referral controls are reset on every operator choice. They are shown
                    // again only when AppConfig.ReferralMessageOptionKey is "1", and then
                    // prefilled and checked if the launching intent carried a referralCode extra.
                    referralCheckBox.setChecked(false);
                    referralCodeInput.setText("");
                    referralCodeInput.setVisibility(View.GONE);

                    if (AppConfig.ReferralMessageOptionKey.equals("1")) {
                        referralLayout.setVisibility(View.VISIBLE);
                        referralCheckBox.setVisibility(View.VISIBLE);
                        if (!referralFromIntent.equals("")) {
                            referralCheckBox.setChecked(true);
                            referralCodeInput.setText(referralFromIntent);
                            referralCodeInput.setVisibility(View.VISIBLE);
                        }
                    } else {
                        referralLayout.setVisibility(View.GONE);
                        referralCheckBox.setVisibility(View.GONE);
                        referralCheckBox.setChecked(false);
                        referralCodeInput.setText("");
                        referralCodeInput.setVisibility(View.GONE);
                    }

                    phonePrefix = preferences.getString(AppConfig.CountryCodeKey, "");
                    phoneRegex = preferences.getString(AppConfig.PhoneRegexKey, "");
                    // A missing or non-numeric stored length keeps the previous maxPhoneLength.
                    // Before the first successful parse that value is 0.
                    try {
                        maxPhoneLength = Long.parseLong(preferences.getString(AppConfig.PhoneMaxLengthKey, ""));
                    } catch (NumberFormatException nbEx) {
                        Log.v("NumberFormatEx", "" + nbEx.getMessage());
                    }

                    phoneInput.setError(null);
                    phoneInput.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                    registrationText.setVisibility(View.VISIBLE);
                    welcomeText.setVisibility(View.VISIBLE);
                    // A known number is written as prefix plus subscriber part and locked.
                    // Otherwise only the prefix is written so the user types the rest after it.
                    if (phoneFromSim) {
                        phoneInput.setText(phonePrefix + subscriberNumber);
                        phoneInput.setEnabled(false);
                    } else {
                        // With the policy not yet accepted and AppConfig.ZeroSettingFour set to
                        // "1", the keyboard is hidden because the policy dialog may open below. In
                        // every other case it is toggled up for typing.
                        if (!privacyPolicyAccepted.equals("1")) {
                            if (AppConfig.ZeroSettingFour.equals("1")) {
                                InputMethodManager inputManager = (InputMethodManager) RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                            } else {
                                imm.toggleSoftInputFromWindow(phoneInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        } else {
                            imm.toggleSoftInputFromWindow(phoneInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        }
                        phoneInput.setText(phonePrefix);
                        phoneInput.setEnabled(true);
                    }

                    // The length filter replaces any earlier filters on the field. It is applied
                    // after the prefix is written, and the cursor is moved to the end so typing
                    // continues after the prefix.
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter((int) maxPhoneLength);
                    phoneInput.setFilters(filterArray);
                    Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());
                    phoneInput.requestFocus();
                }
                // The policy dialog opens automatically only for one country/operator pair, only
                // while the policy is unaccepted with ZeroSettingFour "1", and only if no policy
                // dialog is already showing.
                if (AppConfig.ZeroSettingFour.equals("1") && !privacyPolicyAccepted.equals("1"))
                     {
                    if ((privacyDialog == null) || ((privacyDialog != null) && (!privacyDialog.isShowing()))) {

                        selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
                        if (selectedCountry.equals(AppConfig.MozambiqueIsoCode) && selectedOperator.equals(AppConfig.VodacomOperatorName)) {
                            showPrivacyPolicy(RegistrationActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Handles only replies tagged USER_NUMBER_NAME. A 200 reply locks both spinners and the phone
     * field, sets phoneFromSim, hides the code widgets and relabels the button. If "msisdn" is
     * present, it is decrypted into subscriberNumber and shown after the prefix. Any other code,
     * or an exception such as bad JSON, unlocks everything for manual entry.
     */
    @Override
    public void onResponse(String name, int responseCode, String responseBody) {
        if (name.equals(UserNumberTask.USER_NUMBER_NAME)) {
            try {
                // An empty body leaves the screen as it was for every response code, since neither
                // the success nor the reset branch runs.
                if (!responseBody.equals("")) {
                    JSONObject mainNode = new JSONObject(responseBody);
                    if (responseCode == 200) {

                        countrySpinner.setEnabled(false);
                        operatorSpinner.setEnabled(false);
                        phoneInput.setTextColor(getResources().getColor(R.color.secondary_text));
                        referralCodeInput.setTextColor(getResources().getColor(R.color.secondary_text));
                        phoneInput.setEnabled(false);

                        phoneFromSim = true;
                        resetButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        activationText.setVisibility(View.GONE);
                        confirmationCodeText.setVisibility(View.GONE);
                        activationCodeInput.setVisibility(View.GONE);
                        registerButton.setText(getResources().getString(R.string.start_watching));
                        if (!mainNode.isNull("msisdn")) {
                            if (!subscriberNumber.equals("")) {
                                subscriberNumber = "";
                            }
                            // decryptValue returns null when decryption fails. Concatenation then
                            // writes the text "null" after the prefix.
                            subscriberNumber = decryptValue(mainNode.getString("msisdn"));
                            Log.v("Phoneee", "" + subscriberNumber);
                            phoneInput.setText(phonePrefix + subscriberNumber);
                            Log.v("PhoneeeNumber", "1  " + phoneNumber);
                            countryAdapter.setHighlightSelected(true);
                        }
                    } else {
                        Log.v("test", "22");
                        phoneInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                        referralCodeInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                        countrySpinner.setEnabled(true);
                        operatorSpinner.setEnabled(true);
                        phoneInput.setEnabled(true);
                        phoneFromSim = false;
                        registerButton.setText(getResources().getString(R.string.register));
                        referralLayout.setVisibility(View.VISIBLE);
                        subscriberNumber = "";
                    }
                }
            } catch (Exception e) {
                phoneInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                referralCodeInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                countrySpinner.setEnabled(true);
                operatorSpinner.setEnabled(true);
                phoneInput.setEnabled(true);
                phoneFromSim = false;
                registerButton.setText(getResources().getString(R.string.register));
                referralLayout.setVisibility(View.VISIBLE);
                subscriberNumber = "";

            }
            Log.v("test", "" + phoneFromSim);
        }
    }
    /**
     * Decrypts a server value with AES, passing AppConfig.TestKeyTwo as the IV text and
     * AppConfig.TestKeyOne as the key text. It returns the plaintext or null.
     */
    public static String decryptValue(String value) {
        String plain_text = decryptAes(value, AppConfig.TestKeyTwo, AppConfig.TestKeyOne);
        Log.v("AES decrypt cipherText", "" + plain_text);
        return plain_text;
    }
    
    /**
     * Base64-decodes the input and decrypts it with AES/CBC/PKCS5Padding. The key is the UTF-8
     * bytes of secret, so it must be 16, 24 or 32 bytes long. Any cipher exception is logged and
     * null is returned.
     */
    public static String decryptAes(@NotNull String cipherText, String ivC, @NotNull String secret) {
        Cipher cipher;
        String clear = null;
        byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
        Log.v("AES bytes", "" + encrypted);


        // The IV comes from the UTF-8 bytes of ivC. Only the first block-size bytes (16 for AES)
        // are used below, so ivC must give at least 16 bytes or building the IvParameterSpec
        // throws.
        byte[] IV = ivC.getBytes(Charset.forName("UTF-8"));
        Log.v("AES IV", "" + ivC);
        // Copies the whole decoded array, from 0 to length, so all of it is treated as ciphertext
        // and no IV prefix is split off.
        byte[] cipherBytes = Arrays.copyOfRange(encrypted, 0, encrypted.length);
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            final SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");
            final IvParameterSpec iv = new IvParameterSpec(IV, 0, cipher.getBlockSize());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // doFinal strips the PKCS5 padding, and the bytes are turned into a String with the
            // platform default charset.
            clear = new String(cipher.doFinal(cipherBytes));
        } catch (Exception e) {
            Log.v("AES Exception", "" + e.getMessage());
        }
        return clear;
    }
    /**
     * Before closing, TutorialFlagKey is stored as "1". The explicit finish() follows the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConfig.TutorialFlagKey, "1");
        editor.apply();
        finish();
    }
    /**
     * Posts the activation code to the bootstrap endpoint as a login (is_login=1) with the stored
     * auth token, language and app version. On a 200 reply with a "status", it saves account
     * settings, rebuilds the local content tables and opens MainActivity. Arguments: params[0] is
     * the code and params[1] the language.
     */
    public class VerificationTask extends AsyncTask<String, Void, Void> {
        String responseBody = "";
        int responseCode = 0;
        Activity activity;
        /**
         * prefs and progressDialog are set when the task object is built on the UI thread, before
         * execute. progressDialog is dismissed in onPostExecute if it is still showing.
         */
        SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        Dialog progressDialog = AppDialogs.createSafeLoadingDialog(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            try {
                URL url;

                String verificationCode = params[0];

                // "auth" is expected to have been saved by RegistrationTask after a successful
                // registration. Without it the empty default is posted.
                String auth = prefs.getString("auth", "");
                apiUrl = prefs.getString(AppConfig.ApiUrlKey, "");
                Log.v("ApiURL", "" + apiUrl);

                String appVersion = AppDialogs.getPackageInfo(RegistrationActivity.this).versionName + "";
                String androidVersion = Build.VERSION.RELEASE;
                if (appVersion == null) {
                    appVersion = AppDialogs.getPackageInfo(RegistrationActivity.this).versionName + "";
                }
                Log.v("app version", appVersion);
                // The endpoint is the stored API base URL plus AppConfig.BootstrapEndpointPath. An
                // empty base makes new URL throw MalformedURLException, which the general catch
                // turns into hasError.
                String link = apiUrl + AppConfig.BootstrapEndpointPath;
                url = new URL(link);

                // LinkedHashMap keeps insertion order, so the form fields are posted in the order
                // they are put.
                Map<String, Object> params2 = new LinkedHashMap<>();

                params2.put("auth", auth);
                params2.put("is_login", "1");

                params2.put("verification_code", verificationCode);
                params2.put("language", params[1]);
                Log.v("language", params[1]);
                params2.put("device_appversion", appVersion);
                Log.v("device_appversion", appVersion);

                // Builds an application/x-www-form-urlencoded body. For example, auth "a b" and
                // is_login "1" encode as "auth=a+b&is_login=1": each key and value is URL-encoded
                // in UTF-8 and pairs are joined by '&'.
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : params2.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(AppConfig.LongIntervalMs);
                urlConnection.setReadTimeout(AppConfig.LongIntervalMs);
                // Writing to the output stream opens the connection, so the connect() call after
                // it has no further effect. setDoOutput(true) must come before getOutputStream.
                urlConnection.getOutputStream().write(postDataBytes);
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();

                StringBuffer content = new StringBuffer();
                BufferedInputStream bis;
                // Non-200 bodies are read from the error stream so that server error text still
                // reaches responseBody and the log.
                if (responseCode == 200) {
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    bis = new BufferedInputStream(urlConnection.getErrorStream());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String line = "";
                // readLine drops line breaks, so a multi-line body is joined into one line. That
                // does not affect JSON parsing.
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
                responseBody = content.toString();
                br.close();
                Log.v("status", "status: " + responseCode);
                Log.v("ll5555", responseBody);


                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject mainNode = new JSONObject(responseBody);
                        // A 200 reply without "status" stores nothing and returns. onPostExecute
                        // then also skips navigation because it checks the same field.
                        if (mainNode.isNull("status")) {
                            return null;
                        } else {
                            // An update reply, one with "url", stores the mobile version and
                            // download URL and returns before any account data or tables are
                            // written. onPostExecute still opens MainActivity, because "status" is
                            // present.
                            if (!mainNode.isNull("url")) {
                                SharedPreferences.Editor editor3 = prefs.edit();
                                editor3.putString(AppConfig.MobileVersionKey, mainNode.getString("version"));
                                editor3.putString(AppConfig.MobileUrlKey, mainNode.getString("url"));
                                editor3.putString("k", "k");
                                editor3.apply();
                                return null;
                            }
                            // The fields read with getString below are required: a missing one
                            // throws JSONException into the outer catch, which sets hasError, so
                            // none of these edits are applied and none of the tables below are
                            // rebuilt.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("auth", mainNode.getString("auth"));
                            editor.putString("user", mainNode.getString("user"));
                            Log.v("usersss", mainNode.getString("user"));
                            editor.putString("bundles_interval", mainNode.getString("bundles_interval"));
                            Log.v("bundles_interval", mainNode.getString("bundles_interval"));
                            editor.putString("services_interval", mainNode.getString("services_interval"));
                            Log.v("services_interval", mainNode.getString("services_interval"));

                            editor.putString("link_code", mainNode.getString("link_code"));
                            Log.v("link_device sharedpref", mainNode.getString("link_code"));
                            // Optional fields are written as an empty string when absent or JSON
                            // null, so values from an earlier account are overwritten rather than
                            // left behind.
                            if (!mainNode.isNull("referral_code")) {
                                editor.putString("referral_code", mainNode.getString("referral_code"));
                                Log.v("RF Pref", mainNode.getString("referral_code"));
                            } else {
                                editor.putString("referral_code", "");
                            }

                            if (!mainNode.isNull("followers")) {
                                editor.putString(AppConfig.FollowersCountKey, mainNode.getString("followers"));
                                Log.v("followers sharedpref", mainNode.getString("followers"));
                            } else {
                                editor.putString(AppConfig.FollowersCountKey, "");
                            }
                            if (!mainNode.isNull("nickname")) {
                                editor.putString(AppConfig.CustomerNameKey, mainNode.getString("nickname"));
                                Log.v("nickname sharedpref", mainNode.getString("nickname"));
                            } else {
                                editor.putString(AppConfig.CustomerNameKey, "");
                            }
                            if (!mainNode.isNull("description")) {
                                editor.putString(AppConfig.CustomerDescriptionKey, mainNode.getString("description"));
                                Log.v("description sharedpref", mainNode.getString("description"));
                            } else {
                                editor.putString(AppConfig.CustomerDescriptionKey, "");
                            }
                            editor.putString("msisdn", mainNode.getString("msisdn"));
                            Log.v("msisdn sharedpref", mainNode.getString("msisdn"));

                            editor.putString("refresh_interval", mainNode.getString("refresh_interval"));
                            Log.v("refresh_interval", mainNode.getString("refresh_interval"));
                            if (!mainNode.isNull("login_counter")) {
                                editor.putString(AppConfig.LoginCounterKey, mainNode.getString("login_counter"));
                                Log.v("login_counter", "" + mainNode.getString("login_counter"));
                            } else {
                                editor.putString(AppConfig.LoginCounterKey, "");
                            }
                            // The four module flags read with getString must all exist once
                            // "modules" is present. The later flags are written only when present
                            // and otherwise keep their stored values.
                            if (!mainNode.isNull("modules")) {
                                JSONObject modulesJson = mainNode.getJSONObject("modules");

                                String pkgMode = modulesJson.getString("VOD_Packages");
                                editor.putString(AppConfig.VodPackagesName, pkgMode);
                                Log.v("VOD_Packages", "" + pkgMode);

                                String servicesMode = modulesJson.getString("Multilayer_Services");
                                editor.putString(AppConfig.MultilayerServicesName, servicesMode);
                                Log.v("Multilayer_Services", "" + servicesMode);

                                String channelPreviewMode = modulesJson.getString("Preview_Live_Channel");
                                editor.putString(AppConfig.LiveChannelPreviewName, channelPreviewMode);
                                Log.v("Preview_Live_Channel", "" + channelPreviewMode);

                                String videoPreviewMode = modulesJson.getString("Preview_Vod");
                                editor.putString(AppConfig.VodPreviewName, videoPreviewMode);
                                Log.v("Preview_Vod", "" + videoPreviewMode);

                                if (!modulesJson.isNull("Login_Streak")) {
                                    editor.putString(AppConfig.LoyaltyStreakModuleKey, modulesJson.getString("Login_Streak"));
                                    Log.v("LoginStreakModule", "" + modulesJson.getString("Login_Streak"));
                                }
                                if (!modulesJson.isNull("Mobile_Money")) {
                                    editor.putString(AppConfig.MobileMoneyKey, modulesJson.getString("Mobile_Money"));
                                    Log.v("MobileMoney", "" + modulesJson.getString("Mobile_Money"));
                                }
                                if (!modulesJson.isNull("Async_Charging_Flow")) {
                                    editor.putString(AppConfig.AsyncChargingFlowKey, modulesJson.getString("Async_Charging_Flow"));
                                    Log.v("AsyncChargingFlow", "" + modulesJson.getString("Async_Charging_Flow"));
                                }
                                if (!modulesJson.isNull("Prediction")) {
                                    editor.putString(AppConfig.PredictionKey, modulesJson.getString("Prediction"));
                                    Log.v("Prediction", "" + modulesJson.getString("Prediction"));
                                }
                                if (!modulesJson.isNull("Go_Live")) {
                                    editor.putString(AppConfig.GoLiveModuleKey, modulesJson.getString("Go_Live"));
                                    Log.v("PrefGoLiveModule", "" + modulesJson.getString("Go_Live"));
                                }

                            }

                            if (!mainNode.isNull("is_test")) {
                                editor.putString(AppConfig.IsTestKey, mainNode.getString("is_test"));
                                Log.v("SampleAppIsTest", "" + mainNode.getString("is_test"));
                            }
                            // A true "is_trial_flag" logs a free-trial event. The currency is
                            // resolved from the saved country and operator, and the msisdn comes
                            // from prefs. The editor has not been applied yet, so that read
                            // returns the previously stored msisdn, not the one just put.
                            if (!mainNode.isNull("is_trial_flag")) {
                                if (mainNode.getBoolean("is_trial_flag") == true) {
                                    String currency = AppDialogs.getCurrencyName(RegistrationActivity.this, prefs.getString(AppConfig.CountryNameKey, ""), prefs.getString(AppConfig.OperatorNameKey, ""));
                                    AppDialogs.logFreeTrialEvent(RegistrationActivity.this, "", currency, prefs.getString("msisdn", ""));
                                }
                            }
                            // Defaults are written when a field is absent: the Play Store URL for
                            // the store link and "10" for items_interval.
                            if (!mainNode.isNull("store_link")) {
                                editor.putString(AppConfig.StoreLinkKey, mainNode.getString("store_link"));
                                Log.v("StoreLinkPref", "" + mainNode.getString("store_link"));
                            } else {
                                editor.putString(AppConfig.StoreLinkKey, AppConfig.PlayStoreUrl);
                            }
                            if (!mainNode.isNull("items_interval")) {
                                editor.putString(AppConfig.ItemsIntervalKey, mainNode.getString("items_interval"));
                                Log.v("arraySize", "" + mainNode.getString("items_interval"));
                            } else {
                                editor.putString(AppConfig.ItemsIntervalKey, "10");
                            }
                            // Live-event data is handled only when the Go_Live module is "1" and
                            // "go_live_object" exists. A missing permission is stored as "0".
                            if (!mainNode.isNull("modules") && !mainNode.getJSONObject("modules").isNull("Go_Live")) {
                                if (mainNode.getJSONObject("modules").getString("Go_Live").equals("1") && !mainNode.isNull("go_live_object")) {
                                    JSONObject go_live_object = mainNode.getJSONObject("go_live_object");
                                    if (!go_live_object.isNull("go_live_permission")) {
                                        editor.putString(AppConfig.GoLivePermissionKey, go_live_object.getString("go_live_permission"));
                                        Log.v("go_live_permission", "" + go_live_object.getString("go_live_permission"));
                                    } else {
                                        editor.putString(AppConfig.GoLivePermissionKey, "0");
                                    }
                                    if (!go_live_object.isNull("go_live_url")) {
                                        editor.putString(AppConfig.LiveStreamEventUrlKey, go_live_object.getString("go_live_url"));
                                        Log.v("go_live_url", "" + go_live_object.getString("go_live_url"));
                                    }
                                    if (!go_live_object.isNull("go_live_list")) {
                                        JSONArray go_live_list_events = go_live_object.getJSONArray("go_live_list");
                                        EventDao eventDBHelper = new EventDao(RegistrationActivity.this);
                                        eventDBHelper.open();
                                        // The event table is emptied before inserting, so the
                                        // stored events are exactly those in this reply. Each
                                        // event has its own try, so a malformed entry is logged
                                        // and skipped while the rest are still inserted.
                                        eventDBHelper.deleteAll();
                                        for (int i = 0; i < go_live_list_events.length(); i++) {
                                            try {
                                                EventItem eventsItem = new EventItem();
                                                eventsItem.id = go_live_list_events.getJSONObject(i).getString("id");
                                                if (!go_live_list_events.getJSONObject(i).isNull("go_live_session")) {
                                                    eventsItem.goLiveSession = go_live_list_events.getJSONObject(i).getString("go_live_session");
                                                } else {
                                                    eventsItem.goLiveSession = "";
                                                }
                                                if (!go_live_list_events.getJSONObject(i).isNull("name")) {
                                                    eventsItem.name = go_live_list_events.getJSONObject(i).getString("name");
                                                } else {
                                                    eventsItem.name = "";
                                                }
                                                eventsItem.link = go_live_list_events.getJSONObject(i).getString("link");
                                                eventsItem.logo = go_live_list_events.getJSONObject(i).getString("logo");
                                                if (!go_live_list_events.getJSONObject(i).isNull("description")) {
                                                    eventsItem.description = go_live_list_events.getJSONObject(i).getString("description");
                                                }
                                                if (!go_live_list_events.getJSONObject(i).isNull("is_live")) {
                                                    eventsItem.isLive = go_live_list_events.getJSONObject(i).getString("is_live");
                                                }
                                                eventDBHelper.insert(eventsItem);
                                            } catch (Exception eventEx) {
                                                Log.v("SQLITE INSERT Event", eventEx.getMessage());

                                            }
                                        }
                                        eventDBHelper.close();
                                    }
                                }
                            }


                            // All six content status keys are reset to "0" just before the tables
                            // are rebuilt from this reply.
                            editor.putString(AppConfig.ChannelsStatusKey, "0");
                            editor.putString(AppConfig.BundlesStatusKey, "0");
                            editor.putString(AppConfig.MovieStatusKey, "0");
                            editor.putString(AppConfig.SeriesStatusKey, "0");
                            editor.putString(AppConfig.ClipsStatusKey, "0");
                            editor.putString(AppConfig.PlaysStatusKey, "0");
                            // apply() writes these edits to preferences before the tables below
                            // are touched, so an exception while building the tables leaves these
                            // settings saved.
                            editor.apply();

                            //Insert bundles
                            JSONArray bundles = mainNode.getJSONArray("bundles");
                            // The "bundles" array is required. Both bundle tables are cleared
                            // first, then each bundle and its prices are inserted. Each bundle has
                            // its own try, so one malformed bundle is skipped after whatever of it
                            // was already inserted.
                            BundleDao bundlesDBHelper = new BundleDao(RegistrationActivity.this);
                            BundlePriceDao bundlePriceDao = new BundlePriceDao(RegistrationActivity.this);
                            bundlesDBHelper.open();
                            bundlePriceDao.open();
                            bundlesDBHelper.deleteAll();
                            bundlePriceDao.clearAll();
                            for (int i = 0; i < bundles.length(); i++) {
                                try {
                                    BundleItem bundleItem = new BundleItem();

                                    bundleItem.bundleId = bundles.getJSONObject(i).getString("bundle_id");
                                    bundleItem.name = bundles.getJSONObject(i).getString("bundle_name");
                                    bundleItem.description = bundles.getJSONObject(i).getString("bundle_description");
                                    bundleItem.logo = bundles.getJSONObject(i).getString("logo");
                                    bundleItem.status = bundles.getJSONObject(i).getString("status");
                                    bundleItem.fromSearch = "0";
                                    bundleItem.isHotNew = bundles.getJSONObject(i).getString("is_hotnew");
                                    bundleItem.logoBig = bundles.getJSONObject(i).getString("logo_big");
                                    bundleItem.isApproved = bundles.getJSONObject(i).getString("is_approved");
                                    bundlesDBHelper.saveBundle(bundleItem);
                                    JSONArray prices = bundles.getJSONObject(i).getJSONArray("prices");
                                    // Removes any prices already stored for this bundle id before
                                    // inserting its new ones, so a bundle id that repeats in the
                                    // reply keeps only the prices of its last occurrence.
                                    bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                                    for (int x = 0; x < prices.length(); x++) {
                                        BundlePrice priceItem = new BundlePrice();
                                        priceItem.balance = prices.getJSONObject(x).getString("balance");
                                        priceItem.duration = prices.getJSONObject(x).getString("duration");
                                        priceItem.disconnectTime = prices.getJSONObject(x).getString("disconnect_time");
                                        priceItem.planModel = prices.getJSONObject(x).getString("plan_model");
                                        priceItem.oldBalance = prices.getJSONObject(x).getString("old_balance");
                                        priceItem.isRenew = prices.getJSONObject(x).getString("is_renew");
                                        priceItem.oneTime = prices.getJSONObject(x).getString("one_time");
                                        priceItem.id = prices.getJSONObject(x).getString("id");
                                        if (!prices.getJSONObject(x).isNull("double_play")) {
                                            priceItem.doublePlay = prices.getJSONObject(x).getString("double_play");
                                        }
                                        priceItem.bundleId = bundleItem.bundleId;
                                        bundlePriceDao.insert(priceItem);
                                    }

                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT BUNDLES", e.getMessage());

                                }
                            }
                            bundlePriceDao.close();
                            bundlesDBHelper.close();

                            //Insert Services
                            ServiceDao servicesDBHelper = new ServiceDao(RegistrationActivity.this);
                            // Services, their videos and their prices are collected into three
                            // lists and written in one batch each after the loop. The service and
                            // video tables are cleared up front, and the price table just before
                            // parsing.
                            PriceDatabase priceDB = new PriceDatabase(RegistrationActivity.this);
                            priceDB.open();
                            servicesDBHelper.open();
                            servicesDBHelper.deleteAllServices();
                            VideoDatabase videosDBHelper = new VideoDatabase(RegistrationActivity.this);
                            videosDBHelper.open();
                            videosDBHelper.clearVideos();

                            ArrayList<ServiceItem> tempServiceList = new ArrayList<>();
                            ArrayList<VideoItem> videosToInsert = new ArrayList<>();
                            ArrayList<ServicePrice> pricesToInsert = new ArrayList<>();
                            priceDB.deleteAll();

                            JSONArray services = mainNode.getJSONArray("services");
                            for (int i = 0; i < services.length(); i++) {
                                try {
                                    JSONObject info = services.getJSONObject(i);
                                    ServiceItem item = new ServiceItem();
                                    item.serviceId = info.getString("service_id");
                                    item.name = info.getString("service_name");
                                    item.description = info.getString("service_description");
                                    item.type = info.getString("service_type");
                                    item.logo = info.getString("logo");
                                    item.isPpm = info.getString("is_ppm");
                                    item.isPpv = info.getString("is_ppv");
                                    item.isFree = info.getString("is_free");
                                    item.status = info.getString("status");
                                    if (!info.isNull("service_price")) {
                                        item.servicePrice = info.getString("service_price");
                                    }
                                    item.link = "";
                                    if (!info.isNull("is_bookmark")) {
                                        item.isBookmark = info.getString("is_bookmark");
                                    }
                                    if (!info.isNull("radio_url")) {
                                        item.radioUrl = info.getString("radio_url");
                                    }
                                    if (!info.isNull("is_radio")) {
                                        item.isRadio = info.getString("is_radio");
                                    }
                                    item.isMovie = info.getString("is_movie");
                                    item.isOwnership = info.getString("is_ownership");
                                    item.fromSearch = "0";
                                    item.isHotNew = info.getString("is_hotnew");
                                    item.isVideosParent = info.getString("is_videos_parent");
                                    item.serviceCategory = info.getString("service_categorie");
                                    item.favId = info.getString("fav_id");
                                    item.isFav = info.getString("is_fav");
                                    item.logoBig = info.getString("logo_big");
                                    if (!info.isNull("meta_data")) {
                                        item.metaData = info.getString("meta_data");
                                        // "meta_data" holds a JSON string that is parsed again.
                                        // Only the listed keys that are present and non-null are
                                        // copied; any others are ignored.
                                        JSONObject data = new JSONObject(item.metaData);
                                        if (!data.isNull("number_of_seasons")) {
                                            item.numberOfSeasons = data.getString("number_of_seasons");
                                            Log.v("number_of_seasons", "" + item.numberOfSeasons);
                                        }
                                        if (!data.isNull("cast")) {
                                            item.cast = data.getString("cast");
                                            Log.v("cast", "" + item.cast);
                                        }
                                        if (!data.isNull("release_date")) {
                                            item.releaseDate = data.getString("release_date");
                                            Log.v("release_date", "" + item.releaseDate);
                                        }
                                        if (!data.isNull("created_by")) {
                                            item.createdBy = data.getString("created_by");
                                            Log.v("created_by", "" + item.createdBy);
                                        }
                                        if (!data.isNull("genres")) {
                                            item.genres = data.getString("genres");
                                            Log.v("genres", "" + item.genres);
                                        }
                                        if (!data.isNull("vote_average")) {
                                            item.voteAverage = data.getString("vote_average");
                                            Log.v("vote_average", "" + item.voteAverage);
                                        }
                                    }

                                    // The service is added to the batch before its videos and
                                    // prices are parsed. If an exception hits later in the same
                                    // entry, the service and any videos or prices already
                                    // collected for it are still inserted, and the rest of that
                                    // entry is dropped.
                                    tempServiceList.add(item);
                                    if (!info.isNull("videos")) {
                                        JSONArray videos = info.getJSONArray("videos");
                                        for (int x = 0; x < videos.length(); x++) {
                                            JSONObject subInfo = videos.getJSONObject(x);
                                            VideoItem videosItem = new VideoItem();
                                            videosItem.videoId = subInfo.getString("video_id");
                                            videosItem.videoName = subInfo.getString("video_name");
                                            videosItem.videoTitle = subInfo.getString("video_title");
                                            videosItem.videoDescription = subInfo.getString("video_description");
                                            videosItem.videoDuration = subInfo.getString("video_duration");
                                            videosItem.logo = subInfo.getString("logo");
                                            videosItem.price = subInfo.getString("video_price");
                                            videosItem.status = subInfo.getString("status");
                                            videosItem.videoTrailer = subInfo.getString("video_trailer");
                                            videosItem.isTrailer = subInfo.getString("is_trailer");
                                            videosItem.isHotNew = subInfo.getString("is_hotnew");
                                            videosItem.oldVideoPrice = subInfo.getString("old_video_price");
                                            if (!subInfo.isNull("pk_id")) {
                                                videosItem.pkId = subInfo.getString("pk_id");
                                            }
                                            if (!subInfo.isNull("is_movie")) {
                                                videosItem.isMovie = subInfo.getString("is_movie");
                                            }
                                            if (!subInfo.isNull("is_bookmark")) {
                                                videosItem.isBookmark = subInfo.getString("is_bookmark");
                                            }
                                            if (!subInfo.isNull("fav_id")) {
                                                videosItem.favId = subInfo.getString("fav_id");
                                            }
                                            if (!subInfo.isNull("is_fav")) {
                                                videosItem.isFav = subInfo.getString("is_fav");
                                            }
                                            videosItem.logoBig = subInfo.getString("logo_big");
                                            videosItem.rating = subInfo.getString("rating");
                                            videosItem.duration = subInfo.getString("duration");
                                            // Each video is linked to its parent service through
                                            // serviceId, because the video JSON is nested under
                                            // the service rather than carrying the id itself.
                                            videosItem.serviceId = item.serviceId;
                                            videosItem.fromSearch = "0";
                                            if (!subInfo.isNull("meta_data")) {
                                                videosItem.metaData = subInfo.getString("meta_data");
                                                JSONObject videodata = new JSONObject(videosItem.metaData);
                                                if (!videodata.isNull("writers")) {
                                                    videosItem.writers = videodata.getString("writers");
                                                    Log.v("writers", "" + videosItem.writers);
                                                }
                                                if (!videodata.isNull("release_date")) {
                                                    videosItem.releaseDate = videodata.getString("release_date");
                                                    Log.v("release_date", "" + videosItem.releaseDate);
                                                }
                                                if (!videodata.isNull("cast")) {
                                                    videosItem.cast = videodata.getString("cast");
                                                    Log.v("cast", "" + videosItem.cast);
                                                }
                                                if (!videodata.isNull("genres")) {
                                                    videosItem.genres = videodata.getString("genres");
                                                    Log.v("genres", "" + videosItem.genres);
                                                }
                                                if (!videodata.isNull("vote_average")) {
                                                    videosItem.voteAverage = videodata.getString("vote_average");
                                                    Log.v("vote_average", "" + videosItem.voteAverage);
                                                }
                                                if (!videodata.isNull("directors")) {
                                                    videosItem.directors = videodata.getString("directors");
                                                    Log.v("directors", "" + videosItem.directors);
                                                }
                                            }
                                            videosToInsert.add(videosItem);
                                        }
                                    }
                                    // Prices are read for every service, with or without videos
                                    JSONArray servicesPrices = info.getJSONArray("prices");
                                    for (int x = 0; x < servicesPrices.length(); x++) {
                                        JSONObject subInfo = servicesPrices.getJSONObject(x);
                                        ServicePrice priceItem = new ServicePrice();
                                        priceItem.serviceId = item.serviceId;
                                        priceItem.balance = subInfo.getString("balance");
                                        priceItem.duration = subInfo.getString("duration");
                                        priceItem.disconnectTime = subInfo.getString("disconnect_time");
                                        priceItem.planModel = subInfo.getString("plan_model");
                                        priceItem.oldBalance = subInfo.getString("old_balance");
                                        priceItem.isRenew = subInfo.getString("is_renew");
                                        priceItem.oneTime = subInfo.getString("one_time");
                                        priceItem.id = subInfo.getString("id");
                                        pricesToInsert.add(priceItem);
                                    }
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT SERVICES", e.getMessage());

                                }
                            }
                            // The three batches are inserted only after every service has been
                            // parsed. Videos and prices are stored by the service id they were
                            // tagged with, so their order here does not matter.
                            servicesDBHelper.insertServices(tempServiceList);
                            videosDBHelper.insertVideos(videosToInsert);
                            priceDB.insertPrices(pricesToInsert);

                            videosDBHelper.close();
                            priceDB.close();
                            servicesDBHelper.close();

                            //Insert Categories
                            if (!mainNode.isNull("categories")) {
                                // Both category tables are cleared only when "categories" is
                                // present. Without it, the stored categories stay as they were.
                                JSONArray categories = mainNode.getJSONArray("categories");
                                CategoryDao categoryDB = new CategoryDao(RegistrationActivity.this);
                                CategoryServiceDao categoryServicesDB = new CategoryServiceDao(RegistrationActivity.this);
                                categoryDB.open();
                                categoryServicesDB.open();
                                categoryDB.clearAll();
                                categoryServicesDB.clearAll();
                                // The category-service table is closed right after clearing and
                                // opened again around each category's insert below.
                                categoryServicesDB.close();

                                ArrayList<CategoryItem> categorieslist = new ArrayList<>();

                                for (int i = 0; i < categories.length(); i++) {
                                    try {
                                        JSONObject info = categories.getJSONObject(i);
                                        CategoryItem category = new CategoryItem();
                                        category.categoryId = info.getString("categorie_id");
                                        category.categoryName = info.getString("categorie_name");
                                        categorieslist.add(category);
                                        // has() checks only that "ids" exists. A JSON null there
                                        // makes getJSONArray throw, and the category is then
                                        // skipped by the catch after it was already added to the
                                        // list.
                                        if (info.has("ids")) {
                                            JSONArray serviceIds = info.getJSONArray("ids");
                                            for (int j = 0; j < serviceIds.length(); j++) {
                                                JSONObject servicesInfo = serviceIds.getJSONObject(j);
                                                CategoryIdItem serviceItem = new CategoryIdItem();
                                                serviceItem.categoryId = category.categoryId;
                                                serviceItem.id = servicesInfo.getString("ids");
                                                category.ids.add(serviceItem);
                                            }
                                            categoryServicesDB.open();
                                            categoryServicesDB.insertAll(category.ids);
                                            categoryServicesDB.close();
                                        }
                                    } catch (Exception e) {
                                        Log.v("INSERT Categorie", "" + e.getMessage());
                                    }
                                }

                                // Categories are inserted in one batch after the loop, while their
                                // service-id links were inserted per category inside it.
                                categoryDB.insertAll(categorieslist);
                                categoryDB.close();
                            }

                            //Insert bundle services
                            JSONArray bundlesServices = mainNode.getJSONArray("bundle_services");
                            // "bundle_services" is required. The table is cleared and then
                            // refilled in one batch; entries missing bundle_id or service_id are
                            // logged and left out.
                            BundleServiceDao bundlePackagesDBHelper = new BundleServiceDao(RegistrationActivity.this);
                            bundlePackagesDBHelper.open();
                            bundlePackagesDBHelper.clearAll();
                            ArrayList<BundleService> tempBundleServiceList = new ArrayList<>();
                            for (int i = 0; i < bundlesServices.length(); i++) {
                                try {
                                    JSONObject info = bundlesServices.getJSONObject(i);
                                    BundleService item = new BundleService();
                                    item.bundleId = info.getString("bundle_id");
                                    item.serviceId = info.getString("service_id");
                                    tempBundleServiceList.add(item);
                                } catch (Exception e) {
                                    Log.v("INSERT BUNDLES SERVICES", "" + e.getMessage());

                                }
                            }
                            bundlePackagesDBHelper.insertAll(tempBundleServiceList);
                            bundlePackagesDBHelper.close();

                            //Insert  playlist
                            JSONArray playlist = mainNode.getJSONArray("playlist");
                            // "playlist" is required. The channel table is cleared and each entry
                            // is inserted as it is parsed. A malformed entry is logged and
                            // skipped.
                            ChannelDatabase channelsDBHelper = new ChannelDatabase(RegistrationActivity.this);
                            channelsDBHelper.open();
                            channelsDBHelper.deleteAll();

                            for (int i = 0; i < playlist.length(); i++) {
                                try {
                                    PlaylistItem playlistItem = new PlaylistItem();
                                    playlistItem.id = playlist.getJSONObject(i).getString("service_id");
                                    playlistItem.name = playlist.getJSONObject(i).getString("service_name");
                                    playlistItem.url = playlist.getJSONObject(i).getString("url");
                                    playlistItem.logo = playlist.getJSONObject(i).getString("logo");
                                    if (!playlist.getJSONObject(i).isNull("radio_url")) {
                                        playlistItem.radioUrl = playlist.getJSONObject(i).getString("radio_url");
                                    }
                                    if (!playlist.getJSONObject(i).isNull("is_radio")) {
                                        playlistItem.isRadio = playlist.getJSONObject(i).getString("is_radio");
                                    }
                                    channelsDBHelper.insertPlaylistItem(playlistItem);
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Playlist", e.getMessage());
                                }
                            }
                            channelsDBHelper.close();

                            //Insert menu
                            JSONArray menu = mainNode.getJSONArray("menu");
                            // "menu" is required. The menu table is cleared and each entry is
                            // inserted as it is parsed. Each entry's "id" goes into the type
                            // field.
                            MenuDao menuDBHelper = new MenuDao(RegistrationActivity.this);
                            menuDBHelper.open();
                            menuDBHelper.deleteAll();

                            for (int i = 0; i < menu.length(); i++) {
                                try {
                                    MenuItem2 menuItem = new MenuItem2();
                                    menuItem.type = menu.getJSONObject(i).getString("id");
                                    menuItem.name = menu.getJSONObject(i).getString("name");
                                    menuItem.logo = menu.getJSONObject(i).getString("logo");
                                    menuItem.ordernb = menu.getJSONObject(i).getString("order");
                                    menuItem.mobileLogo = menu.getJSONObject(i).getString("mobile_logo");
                                    menuItem.mobileColor = menu.getJSONObject(i).getString("mobile_color");
                                    menuDBHelper.insert(menuItem);
                                    Log.v("name Registration ", menuItem.name + " " + menuItem.ordernb + " " + menuItem.mobileLogo + " " + menuItem.mobileColor + " ");
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT MENU", e.getMessage());
                                }
                            }
                            menuDBHelper.close();

                            //Insert VOD packages
                            VodPackageDao vodPackageDao = new VodPackageDao(RegistrationActivity.this);
                            // All three package tables are cleared even when neither package array
                            // is present, so the reply alone decides what is stored.
                            VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(RegistrationActivity.this);
                            ChannelDatabase2 channelsDatabase2 = new ChannelDatabase2(RegistrationActivity.this);
                            vodPackageDao.open();
                            vodPackageTypeDao.open();
                            channelsDatabase2.open();
                            vodPackageDao.deleteAllPackages();
                            vodPackageTypeDao.deleteAllPackageTypes();
                            channelsDatabase2.deleteAll();

                            ArrayList<PackageItem> tempList = new ArrayList<>();

                            // Available packages are stored with isPurchased "0", no user package
                            // id and no purchase date. A missing "one_time" is stored as "0".
                            if (!mainNode.isNull("vod_packages")) {
                                JSONArray vod_packages = mainNode.getJSONArray("vod_packages");
                                for (int i = 0; i < vod_packages.length(); i++) {
                                    try {
                                        JSONObject info = vod_packages.getJSONObject(i);
                                        PackageItem item = new PackageItem();
                                        item.id = info.getString("pkg_id");
                                        item.packageUserId = "";
                                        item.price = info.getString("pkg_price");
                                        if (!info.isNull("pkg_label")) {
                                            item.name = info.getString("pkg_label");
                                        }
                                        item.isPurchased = "0";
                                        item.purchaseDate = "";
                                        item.duration = info.getString("pkg_duration");
                                        item.isRenew = info.getString("is_renew");
                                        if (!info.isNull("one_time")) {
                                            item.oneTime = info.getString("one_time");
                                        } else {
                                            item.oneTime = "0";
                                        }

                                        vodPackageDao.insertPackage(item);
                                        JSONArray subInfo = info.getJSONArray("types");
                                        for (int x = 0; x < subInfo.length(); x++) {
                                            JSONObject typesInfo = subInfo.getJSONObject(x);
                                            PackageType packageType = new PackageType();
                                            packageType.packageId = item.id;
                                            packageType.type = typesInfo.getString("video_type_id");
                                            packageType.remaining = "";
                                            packageType.quantity = typesInfo.getString("pkg_quantity");
                                            vodPackageTypeDao.insertPackageType(packageType);
                                        }
                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", e.getMessage());
                                    }
                                }
                            }

                            // Purchased packages use the package id from "pkg_id_fk", carry their
                            // user package id and remaining counts, and are stored with
                            // isPurchased "1". Their type rows use the "usr_" fields.
                            if (!mainNode.isNull("vod_purchased_packages")) {
                                JSONArray purchased_vod_packages = mainNode.getJSONArray("vod_purchased_packages");
                                for (int i = 0; i < purchased_vod_packages.length(); i++) {
                                    try {
                                        JSONObject info = purchased_vod_packages.getJSONObject(i);
                                        PackageItem item = new PackageItem();
                                        item.id = info.getString("pkg_id_fk");
                                        item.packageUserId = info.getString("pkg_usr_id");
                                        item.price = info.getString("pkg_usr_price");
                                        item.isPurchased = "1";
                                        if (!info.isNull("pkg_usr_created")) {
                                            item.purchaseDate = info.getString("pkg_usr_created");
                                        }
                                        item.duration = info.getString("pkg_usr_duration");
                                        item.isRenew = info.getString("is_renew");
                                        if (!info.isNull("one_time")) {
                                            item.oneTime = info.getString("one_time");
                                        } else {
                                            item.oneTime = "0";
                                        }
                                        vodPackageDao.insertPackage(item);
                                        JSONArray subInfo = info.getJSONArray("types");
                                        for (int x = 0; x < subInfo.length(); x++) {
                                            JSONObject typesInfo = subInfo.getJSONObject(x);
                                            PackageType packageType = new PackageType();
                                            packageType.packageId = item.id;
                                            packageType.packageUserId = item.packageUserId;
                                            packageType.type = typesInfo.getString("usr_video_type_id");
                                            packageType.remaining = typesInfo.getString("usr_type_remaining");
                                            packageType.quantity = typesInfo.getString("usr_type_quantity");
                                            vodPackageTypeDao.insertPackageType(packageType);
                                        }
                                        // Each video in a purchased package's "VOD" array is
                                        // recorded against the user package id, so package
                                        // contents can be looked up per purchase.
                                        if (info.has("VOD")) {
                                            JSONArray movies = info.getJSONArray("VOD");
                                            for (int m = 0; m < movies.length(); m++) {
                                                JSONObject vodsInfo = movies.getJSONObject(m);
                                                FavoriteEntry favoriteItem = new FavoriteEntry();
                                                favoriteItem.packageUserId = item.packageUserId;
                                                favoriteItem.videoId = vodsInfo.getString("video_id_fk");
                                                channelsDatabase2.insertPackageVideo(favoriteItem);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", e.getMessage());
                                    }
                                }
                            }

                            channelsDatabase2.close();
                            vodPackageTypeDao.close();
                            vodPackageDao.close();

                            // Logs a registration event with the current time as text and the
                            // number shown in the phone field.
                            AppDialogs.logRegistrationEvent(RegistrationActivity.this, String.valueOf(Calendar.getInstance().getTime()), phoneInput.getText().toString());

                            // Reached only after every table has been rebuilt. An exception
                            // earlier in the sync skips this call.
                            AppDialogs.saveRefreshTime(RegistrationActivity.this);

                        }

                    }
                }

            } catch (SocketTimeoutException t) {
                // 105 is a local marker for a timeout, not an HTTP code. onPostExecute maps it to
                // the connection-failure dialog with Retry, and hasError is not set on this path.
                responseCode = 105;
                Log.v("tTimeoutException EX", t.getMessage() + responseCode);

            } catch (Exception e) {
                hasError = true;
                Log.v("CodeActivation EX", "" + e.getMessage());

            } finally {
                // The connection is released on every path, including the early returns above.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (hasError) {
                    AppDialogs.showNoInternetDialog(RegistrationActivity.this);
                    hasError = false;
                } else if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject mainNode = new JSONObject(responseBody);
                        // Success needs a 200 reply with a "status" field. The shown number is
                        // saved as "phonenumb", MainActivity is started, and this activity
                        // finishes.
                        if (!mainNode.isNull("status")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("phonenumb", phoneInput.getText().toString());
                            editor.apply();
                            Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (responseCode == 204 || responseCode == 401) {
                    // 204 or 401 shows the logout dialog and clears the code field. The reset
                    // button is offered only for manually entered numbers.
                    AppDialogs.showLogoutDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.failed), RegistrationActivity.this.getResources().getString(R.string.unauthorized_access));
                    activationCodeInput.setText("");
                    if (phoneFromSim) {
                    } else {
                        resetButton.setVisibility(View.VISIBLE);
                    }

                } else if (responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.server_issue), RegistrationActivity.this.getResources().getString(R.string.please_try_again_later));

                } else if (responseCode == 400) {
                    // 400 means a wrong code: an info dialog is shown and the field is cleared so
                    // the next code can be typed.
                    AppDialogs.showInfoDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.wrong_code), RegistrationActivity.this.getResources().getString(R.string.entered_wrong_code));
                    activationCodeInput.setText("");

                } else if (responseCode == 415) {
                    // 415 first runs the reset handler, returning the screen to number entry, then
                    // shows the temporarily-locked dialog.
                    resetButton.performClick();
                    AppDialogs.showInfoDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.temporerly_locked_title), RegistrationActivity.this.getResources().getString(R.string.temporerly_locked_subtitle));

                } else if (responseCode == 105){
                    showConnectionFailureDialog(RegistrationActivity.this);

                }  else {
                    // Any other code, including a 200 without a "status" field, takes this branch
                    // and shows the not-connected dialog.
                    AppDialogs.showNotConnectedDialog(RegistrationActivity.this);
                }
            } catch (Exception e) {
                Log.v("Exception", "1" + e.getMessage());
            }
        }
    }

    /**
     * Receives SMS retriever broadcasts, registered in onCreate and unregistered in onDestroy. On
     * a successful status it takes the first run of four digits from the message as the code, or
     * the whole message if there is none. It puts that into the code field and clicks confirm.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // The pattern matches the first four consecutive digits anywhere in the
                    // message. For example, "Code 12345 ok" gives "1234" and "Your code is 4821"
                    // gives "4821".
                    Pattern digitsPattern = Pattern.compile("(\\d{4})");
                    Matcher matcher = digitsPattern.matcher(message);
                    String verificationCode = message;
                    if (matcher.find()) {
                        verificationCode = matcher.group(0);
                    }
                    Log.v("smsBrodcastReceiver", "smsBrodcastReceiver : " + verificationCode);
                    activationCodeInput.setText(verificationCode);
                    // performClick goes through the confirm handler, so its one-second debounce
                    // and network check apply. A click within a second of another accepted button
                    // click is dropped.
                    confirmButton.performClick();

                }
            }
        }
    };

    /**
     * Referral code from the launching intent, empty by default. The operator listener uses it to
     * prefill and check the referral box when referrals are enabled.
     */
    String referralFromIntent = "";
    /**
     * Builds the country data and views, then wires the listeners. Restoring the saved country
     * triggers the spinner listeners that set up the phone field. When a country and operator are
     * both saved and the intent is not from logout, it ends by starting UserNumberTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        // Country labels, codes and flag drawables are kept index-aligned, with index 0 the
        // prompt. In the flag array the prompt position uses the report drawable.
        countryNames = new String[]{getResources().getString(R.string.choose_country), "Cameroon", "Mozambique"};
        countryCodes = new String[]{getResources().getString(R.string.choose_country), "cm", "mz"};
        int[] flagImages = new int[]{R.drawable.report, R.drawable.cameroon, R.drawable.mozambique,};

        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras != null) {
                if (intentExtras.containsKey("referralCode")) {
                    referralFromIntent = intentExtras.getString("referralCode");
                }
            }
        }
        // With AppConfig.CountryIndexMtn set to "1", one more entry is appended to all three
        // arrays. For example, labels of length 3 become length 4, with "Lebanon" at index 3, code
        // "lb" and its flag at the same index.
        if (AppConfig.CountryIndexMtn.equals("1")) {
            String[] countries = new String[countryNames.length + 1];
            int[] flags = new int[countries.length];
            for (int i = 0; i < countryNames.length; i++) {
                countries[i] = countryNames[i];
                flags[i] = flagImages[i];
            }
            countries[countries.length - 1] = "Lebanon";
            flags[flags.length - 1] = R.drawable.lebanon;
            countryNames = countries;

            String[] countryIsoCodes = new String[countryCodes.length + 1];
            for (int j = 0; j < countryCodes.length; j++) {
                countryIsoCodes[j] = countryCodes[j];
            }
            countryIsoCodes[countryIsoCodes.length - 1] = "lb";
            countryCodes = countryIsoCodes;
            flagImages = flags;
            Log.v("Array", Arrays.toString(countries) + Arrays.toString(flags));
        }


        // Anything other than SUCCESS shows the update dialog and later makes the register button
        // skip the SMS retriever.
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            AppDialogs.showUpdateGoogleServicesDialog(this);
        }

        // The returned flag is not used. Permission results are only logged, in
        // onRequestPermissionsResult.
        requestAppPermissions();
        smsClient = SmsRetriever.getClient(this);
        // preferences must be set before any spinner callback or button handler runs, since they
        // all read from it.
        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        AppDialogs.registerFirebaseToken(this);
        AppDialogs.updateOperatorInfo(this);
        selectedCountry = preferences.getString(AppConfig.CountryNameKey, "");
        selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
        privacyPolicyAccepted = preferences.getString(AppConfig.PrivacyPolicyKey, "");

        // A saved operator marks the first country callback as keeping that operator, until the
        // user picks a different country.
        if (!selectedOperator.equals("")) {
            operatorSelected = true;
        }

        referralLayout = (LinearLayout) findViewById(R.id.referralcheckbox_linearlayout);
        referralInfoImage = (ImageView) findViewById(R.id.referal_image_info);
        referralCheckBox = (CheckBox) findViewById(R.id.referal_checkbx);
        referralCodeInput = (EditText) findViewById(R.id.refer_code);

        referralInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Toggling the box always clears the code first. Checking shows and focuses the field, and
        // unchecking hides it.
        referralCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referralCodeInput.setText("");
                if (((CheckBox) v).isChecked()) {
                    referralCodeInput.setVisibility(View.VISIBLE);
                    referralCodeInput.requestFocus();
                } else {
                    referralCodeInput.setVisibility(View.GONE);
                }
            }
        });
        // The referral controls start hidden and appear only after an operator is chosen,
        // depending on AppConfig.ReferralMessageOptionKey.
        referralLayout.setVisibility(View.GONE);
        referralCheckBox.setVisibility(View.GONE);
        referralCheckBox.setChecked(false);
        referralCodeInput.setText("");
        referralCodeInput.setVisibility(View.GONE);
        savedPhone = preferences.getString("phonenumb", "");
        language = preferences.getString(AppConfig.LanguagesKey, "");
        Log.v("language", "" + language);

        supportButton = (Button) findViewById(R.id.support_button);
        welcomeText = (TextView) findViewById(R.id.welcome_message);
        welcomeText.setVisibility(View.GONE);
        supportText = (TextView) findViewById(R.id.support_text);
        logoImage = (ImageView) findViewById(R.id.imageView1);
        responseText = (TextView) findViewById(R.id.response);
        responseText.setVisibility(View.INVISIBLE);
        resetButton = (Button) findViewById(R.id.reset);
        resetButton.setVisibility(View.INVISIBLE);
        registrationText = (TextView) findViewById(R.id.registrationtext);
        phoneInput = (EditText) findViewById(R.id.phonenumber);
        registerButton = (Button) findViewById(R.id.register);
        // The phone row starts hidden and disabled. The operator listener enables it once a real
        // operator is picked.
        phoneInput.setEnabled(false);
        phoneInput.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        registrationText.setVisibility(View.GONE);

        operatorCountryLayout = (LinearLayout) findViewById(R.id.operator_country_linearlayout);
        countrySpinner = (Spinner) findViewById(R.id.choose_country);
        operatorSpinner = (Spinner) findViewById(R.id.choose_operator);
        countryNameList = new ArrayList<String>(Arrays.asList(countryNames));
        countryCodeList = new ArrayList<String>(Arrays.asList(countryCodes));

        // The adapter gets the application context, the flag drawables and the label list, so
        // positions match countryCodeList.
        countryAdapter = new CountrySpinnerAdapter(getApplicationContext(), flagImages, countryNameList);
        countrySpinner.setAdapter(countryAdapter);
        // Saves the chosen country code and clears the operator when the country changed, then
        // rebuilds the operator spinner. It runs for the initial selection (the prompt or a
        // restored country) as well as for later choices by the user.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = countryNames[position];

                if (!phoneFromSim) {
                    InputMethodManager inputManager = (InputMethodManager) RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                }
                // Only the first callback records its position. For example, a restored country at
                // index 2 sets firstSelectedIndex to 2, so the saved operator survives that
                // callback, while a later pick of index 1 clears it.
                if (firstSelectionPending) {
                    firstSelectedIndex = position;
                    firstSelectionPending = false;
                }

                if (position > 0) {
                    phoneInput.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    registrationText.setVisibility(View.GONE);

                    resetOperators();

                    SharedPreferences.Editor editor = preferences.edit();
                    // Once cleared, operatorSelected is not set back to true here, so any later
                    // callback with a real country also clears the stored operator.
                    if (firstSelectedIndex != position) {
                        operatorSelected = false; // New country selected
                    }

                    if (!operatorSelected) {
                        editor.putString(AppConfig.OperatorNameKey, "");
                    }
                    String countrySelected = countryCodeList.get(position);

                    editor.putString(AppConfig.CountryNameKey, countrySelected);
                    editor.apply();

                    welcomeText.setVisibility(View.GONE);

                    referralLayout.setVisibility(View.GONE);
                    referralCheckBox.setVisibility(View.GONE);
                    referralCheckBox.setChecked(false);
                    referralCodeInput.setText("");
                    referralCodeInput.setVisibility(View.GONE);
                }

                // Runs for position 0 too, so with no country chosen the operator spinner is
                // rebuilt with the prompt only.
                setupOperatorSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects the saved country if its code is in the list. AppDialogs.saveOperatorParams runs
        // first, and the listener then fires on a later pass with that position.
        for (int i = 0; i < countryNameList.size(); i++) {
            if (countryCodeList.get(i).equals(selectedCountry)) {
                AppDialogs.saveOperatorParams(this);
                countrySpinner.setSelection(i);
            }
        }
        countryAdapter.notifyDataSetChanged();

        // Keeps the stored country prefix at the start of the phone field. Text that no longer
        // starts with it is replaced by the prefix alone, or by prefix plus subscriberNumber when
        // the number is known.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                phonePrefix = preferences.getString(AppConfig.CountryCodeKey, "");
                String v = editable.toString();
                // The setText inside this callback fires the watcher again. The new text starts
                // with the prefix, so the second pass changes nothing and the loop ends. For
                // example, with prefix "237", deleting back to "23" restores "237".
                if (!(v.startsWith(phonePrefix))) {
                    if (phoneFromSim) {
                        phoneInput.setText(phonePrefix + subscriberNumber);
                        phoneInput.setEnabled(false);
                    } else {
                        phoneInput.setText(phonePrefix);
                        phoneInput.setEnabled(true);
                    }
                    Log.v("PhoneeeNumber", "3  " + phoneInput.getText().toString());
                    try {
                        maxPhoneLength = Long.parseLong(preferences.getString(AppConfig.PhoneMaxLengthKey, ""));

                    } catch (NumberFormatException nbEx) {
                        Log.v("NumberFormatEx", "" + nbEx.getMessage());
                    }

                    // The length filter is rebuilt whenever the prefix is restored. If the stored
                    // length never parsed, maxPhoneLength is 0 and the filter admits no
                    // characters.
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter((int) maxPhoneLength);
                    phoneInput.setFilters(filterArray);
                    Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());
                }
            }
        });

        confirmationCodeText = (TextView) findViewById(R.id.confirmationcodetext);
        activationText = (TextView) findViewById(R.id.activationtext);
        activationCodeInput = (EditText) findViewById(R.id.activationcode);
        confirmButton = (Button) findViewById(R.id.confirm);
        activationText.setVisibility(View.GONE);
        activationCodeInput.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        confirmationCodeText.setVisibility(View.GONE);
        // Requiring the Play services SEND permission means the broadcast is accepted only from
        // senders that hold it. The receiver stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);

        // Opens the stored support link in a browser, under the shared one-second debounce.
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                String supportLink = preferences.getString(AppConfig.SupportLinkKey, "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportLink));
                startActivity(browserIntent);
            }
        });
        // Needs a network and a stored API URL; with an empty URL the click does nothing. With
        // Play services available it starts the SMS retriever, which submits the number from its
        // listeners; otherwise it submits directly.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (AppDialogs.isNetworkAvailable(RegistrationActivity.this)) {
                    selectedCountry = preferences.getString(AppConfig.CountryNameKey, "");
                    selectedOperator = preferences.getString(AppConfig.OperatorNameKey, "");
                    apiUrl = preferences.getString(AppConfig.ApiUrlKey, "");
                    Log.v("ApiURL", "" + apiUrl);
                    if (!(apiUrl.equals(""))) {
                        if (playServicesStatus != ConnectionResult.SUCCESS) {
                            submitPhoneNumber();

                        } else {
                            requestSmsRetriever();
                        }
                    }
                } else {
                    AppDialogs.showNoInternetDialog(RegistrationActivity.this);
                }
            }
        });
        // Sends the typed code to VerificationTask with the current language, under the shared
        // debounce. An empty code gets a "required" error and a missing network shows the
        // no-internet dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                activationCode = activationCodeInput.getText().toString();
                if (AppDialogs.isNetworkAvailable(RegistrationActivity.this)) {
                    if (!activationCode.equals("")) {
                        VerificationTask verificationTask = new VerificationTask();
                        verificationTask.execute(activationCodeInput.getText().toString(), language);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(activationCodeInput.getWindowToken(), 0);
                    } else {
                        activationCodeInput.setError(getResources().getString(R.string.required_field));
                        activationCodeInput.requestFocus();
                    }
                } else {
                    AppDialogs.showNoInternetDialog(RegistrationActivity.this);

                }
            }
        });
        // Returns to number entry. It unlocks the spinners and phone field, removes the saved
        // "phonenumb", refills the prefix, clears and hides the code widgets, and re-enables
        // referral input. It also runs from VerificationTask on 415 and from RegistrationTask on
        // 417.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                referralCheckBox.setEnabled(true);
                referralCheckBox.setChecked(false);
                referralCodeInput.setVisibility(View.GONE);
                referralCodeInput.setText("");
                referralCodeInput.setEnabled(true);

                supportButton.setVisibility(View.GONE);
                supportText.setVisibility(View.GONE);
                welcomeText.setVisibility(View.VISIBLE);

                phoneRegex = preferences.getString(AppConfig.PhoneRegexKey, "");
                phonePrefix = preferences.getString(AppConfig.CountryCodeKey, "");
                countrySpinner.setEnabled(true);
                operatorSpinner.setEnabled(true);
                phoneInput.setEnabled(true);
                // Only the saved number is removed. The stored auth token and msisdn from an
                // earlier RegistrationTask are left as they were.
                preferences.edit().remove("phonenumb").apply();
                phoneInput.setText(phonePrefix);
                phoneInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                referralCodeInput.setTextColor(getResources().getColor(R.color.NewTextColor));
                phoneInput.setSelection(phoneInput.getText().length());

                registrationText.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.VISIBLE);
                phoneInput.requestFocus();
                registerButton.setVisibility(View.VISIBLE);
                activationCodeInput.setText("");
                activationText.setVisibility(View.GONE);
                activationCodeInput.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                confirmationCodeText.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(activationCodeInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                countryAdapter.setHighlightSelected(false);

            }
        });

        // The number lookup runs only when both country and operator are saved and the intent
        // lacks "fromLogout_button". Its reply arrives in onResponse.
        if (selectedCountry.equals("") || selectedOperator.equals("")) {
        } else {
            Intent intent = getIntent();
            if (!intent.hasExtra("fromLogout_button")) {
                Log.v("tarif 1", "" + intent.hasExtra("fromLogout_button"));
                UserNumberTask userNumberTask = new UserNumberTask(this, this, UserNumberTask.USER_NUMBER_NAME);
                userNumberTask.execute();
            } else {
                Log.v("tarif", "" + intent.hasExtra("fromLogout_button"));

            }
        }

    }
    /**
     * smsReceiver was registered in onCreate and is unregistered here. An exception, for example
     * if it is no longer registered, is logged and does not stop onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Ex", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Read once in onCreate from PrivacyPolicyKey, where "1" means accepted. Later acceptance in
     * showPrivacyPolicy is not copied into this field.
     */
    String privacyPolicyAccepted = "";

    /**
     * Receives the app's own "com.apli.tv.notifycode" broadcast. A "code" extra is put into the
     * code field and confirm is clicked, subject to the shared debounce.
     */
    BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.v("onReceive", "1");
                Bundle bundle = intent.getExtras();
                if ((bundle != null) && (bundle.containsKey("code"))) {
                    String code = bundle.getString("code");
                    activationCodeInput.setText(code);
                    confirmButton.performClick();

                }
            }
        }
    };

    /**
     * codeReceiver is registered in onResume and unregistered here, so codes are accepted only
     * while the activity is in the foreground. Unregistering when it is not registered throws, and
     * the catch absorbs that.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(codeReceiver);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activationCodeInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        } catch (Exception ex) {
            Log.v("onPause EX", "" + ex.getMessage());

        }
    }
    /**
     * Handles request code 150 from requestAppPermissions. Only the first result is looked at, and
     * either outcome is just logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 150) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Log.v("onRequestResult", "permission Denied");

            }
        }
    }
    /**
     * Reloads the language for the next request and registers codeReceiver as not exported, so
     * only this app's broadcasts arrive.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.v("onResume", "1");
        try {
            language = preferences.getString(AppConfig.LanguagesKey, "");
            IntentFilter intentFilter = new IntentFilter("com.apli.tv.notifycode");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(codeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            Log.v("onResume EX", "" + e.getMessage());
        }

    }

    /**
     * Wraps the current operators list. Position 0 (the prompt) cannot be picked and is drawn in
     * the secondary text color, and the other rows are black.
     */
    public void createOperatorAdapter() {
        operatorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_country_operator, operators) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(getResources().getColor(R.color.secondary_text));
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
    }

    /**
     * Builds an adapter with the disabled dropdown layout over the current list.
     */
    public void createDisabledOperatorAdapter() {
        operatorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_country_operator_dropdownitem_disabled, operators);
    }

    /**
     * Posts the phone number to the bootstrap endpoint as a registration (is_login=0) with device
     * details and the push token. A 200 reply with a "status" saves the auth token and number.
     * onPostExecute then either shows the code entry or verifies at once.
     */
    public class RegistrationTask extends AsyncTask<String, Void, Void> {
        String responseBody = "";
        int responseCode = 0;
        Activity activity;
        SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        Dialog progressDialog = AppDialogs.createSafeLoadingDialog(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {

                // The push-token registration is asked for again on this worker thread, and the
                // token is read straight after. If registration has not finished yet, the stored
                // value, possibly empty, is sent.
                AppDialogs.registerFirebaseToken(RegistrationActivity.this);
                pushToken = prefs.getString(AppConfig.FirebaseTokenKey, "");
                String deviceToken = pushToken;
                String appVersion = AppDialogs.getPackageInfo(RegistrationActivity.this).versionName + "";
                String androidVersion = Build.VERSION.RELEASE;
                if (appVersion == null) {
                    appVersion = AppDialogs.getPackageInfo(RegistrationActivity.this).versionName + "";
                }

                URL url;
                apiUrl = prefs.getString(AppConfig.ApiUrlKey, "");
                String link = apiUrl + AppConfig.BootstrapEndpointPath;
                url = new URL(link);

                Map<String, Object> params2 = new LinkedHashMap<>();
                // The is_test value comes from AppConfig.CountryIndexMtn and is also saved as
                // IsTestKey before the request, so it is stored even when the request fails.
                params2.put("is_test", "" + AppConfig.CountryIndexMtn);
                Log.v("is_test", AppConfig.CountryIndexMtn + "");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.IsTestKey, AppConfig.CountryIndexMtn);
                editor.apply();

                params2.put("is_login", "0");
                // params[0] through params[3] are the username (full phone text), device id,
                // language and referral code, in the order submitPhoneNumber and the retry dialog
                // pass them.
                params2.put("username", params[0]);
                Log.v("username", params[0] + "");

                params2.put("device_id", params[1]);
                Log.v("device_id", params[1] + "");

                params2.put("language", params[2]);
                Log.v("language", params[2] + "");

                params2.put("referred_by", params[3]);
                Log.v("referred_by", params[3] + "");

                params2.put("device_type", "Mobile");
                Log.v("device_type", "Mobile");

                params2.put("device_os", "Android");
                Log.v("device_os", "Android");

                params2.put("device_appversion", appVersion);
                Log.v("device_appversion", appVersion + "");

                params2.put("device_osversion", androidVersion);
                Log.v("device_osversion", androidVersion + "");

                params2.put("device_pushtoken", deviceToken);
                Log.v("device_pushtoken", deviceToken + "");

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : params2.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(AppConfig.LongIntervalMs);
                urlConnection.setReadTimeout(AppConfig.LongIntervalMs);
                urlConnection.getOutputStream().write(postDataBytes);
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();

                StringBuffer content = new StringBuffer();
                BufferedInputStream bis;
                if (responseCode == 200) {
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    bis = new BufferedInputStream(urlConnection.getErrorStream());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String line = "";
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
                responseBody = content.toString();
                br.close();
                Log.v("status", "status: " + responseCode);
                Log.v("llll44", "" + responseBody);

                // Only a 200 with a "status" field saves data. The auth token stored here is the
                // one VerificationTask posts back.
                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject mainNode = new JSONObject(responseBody);
                        if (!mainNode.isNull("status")) {
                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putString("auth", mainNode.getString("auth"));

                            editor2.putString("device_appversion", appVersion);
                            // phoneNumber is the activity field set in submitPhoneNumber, so both
                            // keys get the number from the last submit, not params[0].
                            editor2.putString("phonenumb", phoneNumber);
                            editor2.putString("msisdn", phoneNumber);
                            Log.v("phoneNumber", phoneNumber + "");

                            editor2.apply();


                        }
                    }

                }

            } catch (SocketTimeoutException t) {
                    // 105 is the local timeout marker. onPostExecute maps it to showRetryDialog,
                    // whose Retry repeats this request.
                    responseCode = 105;
                    Log.v("TimeoutException Ex", t.getMessage() + " status: " + responseCode);

            } catch (Exception e) {
                // Any other failure, such as a bad URL, an I/O error or a missing "auth", sets the
                // shared hasError, which onPostExecute turns into the no-internet dialog.
                hasError = true;
                Log.v("Exception Registration ", "" + e.getMessage());
                String msg = "" + "Error :" + e.getMessage();
                Log.v("msg", "" + msg);
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (hasError) {
                    AppDialogs.showNoInternetDialog(RegistrationActivity.this);
                    hasError = false;
                    Log.v("Exception1111", "onPostExecute  dddd");

                } else if (responseCode == 200) {
                    referralCodeInput.setEnabled(false);
                    referralCheckBox.setEnabled(false);
                    if (!responseBody.equals("")) {
                        JSONObject mainNode = new JSONObject(responseBody);
                        if (!mainNode.isNull("status")) {
                            // A typed number moves to code entry: inputs are locked, the register
                            // button is hidden, and the code field, confirm and reset are shown. A
                            // known number skips code entry, as the else branch shows.
                            if (!phoneFromSim) {
                                countrySpinner.setEnabled(false);
                                operatorSpinner.setEnabled(false);
                                phoneInput.setEnabled(false);
                                phoneInput.setTextColor(getResources().getColor(R.color.secondary_text));
                                referralCodeInput.setTextColor(getResources().getColor(R.color.secondary_text));

                                registerButton.setVisibility(View.GONE);
                                activationText.setVisibility(View.VISIBLE);
                                activationCodeInput.setVisibility(View.VISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                                Log.v("onPostExecute", "onPostExecute1");
                                resetButton.setVisibility(View.VISIBLE);
                                confirmationCodeText.setVisibility(View.VISIBLE);
                                activationCodeInput.requestFocus();

                                // With AppConfig.ZeroSettingThree set to "1", support controls
                                // appear and the welcome text is chosen by operator and country
                                // pair, the same way as in the operator listener.
                                if (AppConfig.ZeroSettingThree.equals("1")) {
                                    supportButton.setVisibility(View.VISIBLE);
                                    supportText.setVisibility(View.VISIBLE);
                                    welcomeText.setVisibility(View.VISIBLE);
                                    if (selectedOperator.equals(AppConfig.MtnOperatorName) && selectedCountry.equals(AppConfig.CameroonIsoCode)) {
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                                    } else if (selectedOperator.equals(AppConfig.OrangeOperatorName) && selectedCountry.equals(AppConfig.CameroonIsoCode)) {
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                                    } else if (selectedOperator.equals(AppConfig.ExpressoOperatorName) && selectedCountry.equals(AppConfig.SenegalIsoCode)) {
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "30F"));

                                    } else if (selectedOperator.equals(AppConfig.CoteDivoireOperatorName) && selectedCountry.equals(AppConfig.CoteDivoireIsoCode)){
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cLe Trio de D\u00e9couverte\u201d", "50F"));

                                    } else if (selectedOperator.equals(AppConfig.TmcelOperatorName) && selectedCountry.equals(AppConfig.MozambiqueIsoCode)){
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cPacote De Prata\u201d", "8MT"));

                                    } else if (selectedOperator.equals(AppConfig.VodacomOperatorName) && selectedCountry.equals(AppConfig.MozambiqueIsoCode)){
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cPacote De Prata\u201d", "8MT"));

                                    } else if (selectedCountry.equals(AppConfig.LebanonIsoCode) && selectedOperator.equals(AppConfig.TouchMode)) {
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "50LBP"));

                                    } else if (selectedCountry.equals(AppConfig.LebanonIsoCode) && selectedOperator.equals(AppConfig.AlfaOperatorName)) {
                                        welcomeText.setText(getResources().getString(R.string.journey_text, "30", "\u201cBouquet de Base\u201d", "50LBP"));

                                    }
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The 100 ms delay lets the just-shown code field take focus
                                // before the keyboard is requested. Asking at once can fail while
                                // the view is still becoming visible.
                                activationCodeInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activationCodeInput.requestFocus();
                                        imm.showSoftInput(activationCodeInput, 0);
                                    }
                                }, 100);

                            } else {
                                // With a known number the server's "code" is verified straight
                                // away. If the reply has no code, an empty string is sent and the
                                // verification reply decides the outcome.
                                String code = "";
                                if (!mainNode.isNull("code")) {
                                    code = mainNode.getString("code");

                                }
                                VerificationTask verificationTask = new VerificationTask();
                                verificationTask.execute(code, language);
                            }
                        }
                    }
                    // The country row is highlighted on every 200 reply, with or without a
                    // "status" field.
                    countryAdapter.setHighlightSelected(true);

                } else if (responseCode == 204 || responseCode == 401) {
                    // 204 or 401 shows the logout dialog and hands the phone field back to the
                    // user for correction.
                    referralCheckBox.setEnabled(true);
                    referralCodeInput.setEnabled(true);
                    AppDialogs.showLogoutDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.failed), RegistrationActivity.this.getResources().getString(R.string.unauthorized_access));
                    Log.v("Error", "msg1");
                    Log.v("onPostExecute", "onPostExecute2");
                    phoneInput.setEnabled(true);
                    phoneInput.requestFocus();

                } else if (responseCode == 417) {
                    // 417 shows the registration-failure dialog. For a typed number the reset
                    // handler runs first, putting the screen back to number entry.
                    referralCheckBox.setEnabled(true);
                    referralCodeInput.setEnabled(true);
                    if (phoneFromSim) {
                    } else {
                        resetButton.performClick();
                    }
                    AppDialogs.showRegistrationFailureDialog(RegistrationActivity.this);

                } else if (responseCode == 500 || responseCode == 400)
                {
                    // 400 and 500 both show the server-issue message. The entered number and
                    // screen state are left as they were.
                    referralCheckBox.setEnabled(true);
                    referralCodeInput.setEnabled(true);
                    AppDialogs.showInfoMessageDialog(RegistrationActivity.this, RegistrationActivity.this.getResources().getString(R.string.server_issue), RegistrationActivity.this.getResources().getString(R.string.please_try_again_later));

                } else if (responseCode == 105) {
                    referralCheckBox.setEnabled(true);
                    referralCodeInput.setEnabled(true);
                    showRetryDialog(RegistrationActivity.this);

                } else if (responseCode == 418) {
                    // 418 starts a new number lookup, whose reply comes back through onResponse,
                    // and shows the enrichment dialog. The referral controls stay disabled on this
                    // path.
                    UserNumberTask userNumberTask = new UserNumberTask(RegistrationActivity.this, RegistrationActivity.this, UserNumberTask.USER_NUMBER_NAME);
                    userNumberTask.execute();
                    showEnrichmentDialog(RegistrationActivity.this);

                } else {
                    // Any other code shows the not-connected dialog.
                    referralCheckBox.setEnabled(true);
                    referralCodeInput.setEnabled(true);
                    AppDialogs.showNotConnectedDialog(RegistrationActivity.this);

                }
            } catch (Exception e) {
                // An exception here, such as bad JSON in the body, re-enables the referral
                // controls and sets hasError. Nothing is shown now, but the next task's
                // onPostExecute will see the flag unless submitPhoneNumber clears it first.
                referralCheckBox.setEnabled(true);
                referralCodeInput.setEnabled(true);
                hasError = true;
                Log.v("Exception1111", "" + e.getMessage());

            }
        }
    }
}
