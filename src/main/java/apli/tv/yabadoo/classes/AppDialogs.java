/*
 * Gathers the static helpers the screens call, many of them thin aliases that forward to one
 * worker (showMessage, loadingDialog, saveOperatorParams, openPlayerForServiceType,
 * showPermissionRationale, logEvent), so a change of behaviour belongs in the worker. Operator and
 * country settings come from two parallel tables keyed by the stored country ISO code and operator
 * name. saveOperatorParams copies them into the one preferences file that prefs opens, and other
 * helpers read that file back. Message dialogs are built by showMessage, which shows nothing for a
 * missing or finishing activity and dismisses the dialog before running a button's action.
 */
package apli.tv.yabadoo.classes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.Tutorial;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.servercalls.StringCallback;
import models.BundleItem;
import models.MenuItem2;
import models.VideoItem;

/**
 * Static helpers shared by the screens: the app's dialogs (on dialog_message and dialog_loading),
 * network checks, the per-operator settings, navigation to the players, sharing, and the analytics
 * events, which have no analytics library and are written to the log.
 */
public class AppDialogs {

    // ---------------------------------------------------------------- network and device

    public static boolean isNetworkAvailable(Context context) {
        // A null NetworkInfo means no network information is available; a network that exists but
        // is not connected also counts as unavailable.
        NetworkInfo info = SubscriptionManager.getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Same result as isNetworkAvailable, since an Activity is a Context.
     */
    public static boolean isOnline(Activity activity) {
        return isNetworkAvailable(activity);
    }

    /**
     * PowerManager.isInteractive reports whether the device is in an interactive state, not the
     * raw state of the display.
     */
    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    public static boolean isScreenInteractive(PowerManager powerManager) {
        return isScreenOn(powerManager);
    }

    /**
     * The hardware address of the named interface as "aa:bb:..", or "" when the system does not
     * tell it (newer Android versions hide it from apps).
     */
    public static String getMacAddress(String interfaceName) {
        // Any exception while listing the interfaces, such as a SocketException, is logged and
        // falls through to the empty result.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The address is read before the name check, so it is fetched for every interface;
                // null means the interface has none or the app may not see it.
                byte[] address = networkInterface.getHardwareAddress();
                // The name match ignores case, so "WLAN0" also finds wlan0; the first matching
                // interface that has an address wins.
                if (!networkInterface.getName().equalsIgnoreCase(interfaceName) || address == null)
                    continue;
                StringBuilder text = new StringBuilder();
                // Each byte becomes two lowercase hex digits, a negative byte in its unsigned
                // form, and a colon precedes every byte but the first, e.g. bytes 0x0a and (byte)
                // -1 give "0a:ff".
                for (byte b : address)
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return text.toString();
            }
        } catch (Exception e) {
            Log.v("getMacAddress", "" + e.getMessage());
        }
        // Reached when no interface has the name, when the matching one has no address, or after
        // an exception.
        return "";
    }

    /**
     * Looks up the app's own package with no extra flags, so only the basic fields such as
     * versionName and versionCode are filled.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException an empty PackageInfo comes back, whose fields such as
            // versionName are null, so callers must not assume a filled object.
            return new PackageInfo();
        }
    }

    /** The image cache folder: AppName under the app's external files, or its cache when none. */
    public static String getDownloadDirectory(Activity activity) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to the internal cache directory.
        File base = activity.getExternalFilesDir(null);
        File folder = new File(base != null ? base : activity.getCacheDir(), AppConfig.AppName);
        // The result of mkdirs is not checked: whether the folder already existed or could not be
        // made, the path is returned, so writes into it can still fail.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    // ---------------------------------------------------------------- operator settings

    static SharedPreferences prefs(Context context) {
        // Every helper here reads and writes this one private file, so the keys saveOperatorParams
        // writes are the ones operatorName, showLogoutDialog and the others read.
        return context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * The constants of one operator, in this order: API URL, chat host, chat port, conference
     * domain, profile-image URL, welcome-image URL, support, Facebook and Instagram links, mobile
     * money name and its support number; null for a pair the app does not serve.
     */
    static String[] operatorConstants(String country, String operator) {
        // Matching uses equals on exact strings, so case matters: operator "mtn" or "Alfa" matches
        // nothing, and a null country throws NullPointerException.
        if (country.equals(AppConfig.CameroonIsoCode) && operator.equals(AppConfig.MtnOperatorName))
            return new String[]{AppConfig.MtnApiUrl, AppConfig.MtnDomain, AppConfig.MtnXmppPort, AppConfig.MtnConferenceDomain, AppConfig.MtnProfileImageUrl, AppConfig.MtnWelcomeImageUrl, AppConfig.MtnMessengerUrl, AppConfig.MtnFacebookUrl, AppConfig.MtnInstagramUrl, AppConfig.MtnMobileMoneyName, AppConfig.MtnSupportNumber};
        if (country.equals(AppConfig.CameroonIsoCode) && operator.equals(AppConfig.OrangeOperatorName))
            return new String[]{AppConfig.OrangeApiUrl, AppConfig.OrangeDomain, AppConfig.OrangeXmppPort, AppConfig.OrangeConferenceDomain, AppConfig.OrangeProfileImageUrl, AppConfig.OrangeWelcomeImageUrl, AppConfig.OrangeMessengerUrl, AppConfig.OrangeFacebookUrl, AppConfig.OrangeInstagramUrl, AppConfig.OrangeMobileMoneyName, AppConfig.OrangeSupportNumber};
        // Operator "MTN" leads here under "ci" and to the Mtn constants under "cm". Côte d'Ivoire
        // uses the shared Apli API, domain and port, and puts CoteDivoireMessengerAltUrl in the
        // Instagram slot, index 8.
        if (country.equals(AppConfig.CoteDivoireIsoCode) && operator.equals(AppConfig.CoteDivoireOperatorName))
            return new String[]{AppConfig.ApliApiUrl, AppConfig.ApliDomain, AppConfig.ApliXmppPort, AppConfig.ApliConferenceDomain, AppConfig.CoteDivoireProfileImageUrl, AppConfig.CoteDivoireWelcomeImageUrl, AppConfig.CoteDivoireMessengerUrl, AppConfig.CoteDivoireFacebookUrl, AppConfig.CoteDivoireMessengerAltUrl, AppConfig.CoteDivoireMobileMoneyName, AppConfig.CoteDivoireSupportNumber};
        if (country.equals(AppConfig.SenegalIsoCode) && operator.equals(AppConfig.ExpressoOperatorName))
            return new String[]{AppConfig.ExpressoApiUrl, AppConfig.ExpressoDomain, AppConfig.ExpressoXmppPort, AppConfig.ExpressoConferenceDomain, AppConfig.ExpressoProfileImageUrl, AppConfig.ExpressoWelcomeImageUrl, AppConfig.ExpressoMessengerUrl, AppConfig.ExpressoFacebookUrl, AppConfig.ExpressoInstagramUrl, AppConfig.ExpressoMobileMoneyName, AppConfig.ExpressoSupportNumber};
        if (country.equals(AppConfig.MozambiqueIsoCode) && operator.equals(AppConfig.TmcelOperatorName))
            return new String[]{AppConfig.TmcelApiUrl, AppConfig.TmcelDomain, AppConfig.TmcelXmppPort, AppConfig.TmcelConferenceDomain, AppConfig.TmcelProfileImageUrl, AppConfig.TmcelWelcomeImageUrl, AppConfig.TmcelMessengerUrl, AppConfig.TmcelFacebookUrl, AppConfig.TmcelInstagramUrl, AppConfig.TmcelMobileMoneyName, AppConfig.TmcelSupportNumber};
        // Mozambique serves two operators, told apart only by the operator name.
        if (country.equals(AppConfig.MozambiqueIsoCode) && operator.equals(AppConfig.VodacomOperatorName))
            return new String[]{AppConfig.VodacomApiUrl, AppConfig.VodacomDomain, AppConfig.VodacomXmppPort, AppConfig.VodacomConferenceDomain, AppConfig.VodacomProfileImageUrl, AppConfig.VodacomWelcomeImageUrl, AppConfig.VodacomMessengerUrl, AppConfig.VodacomFacebookUrl, AppConfig.VodacomInstagramUrl, AppConfig.VodacomMobileMoneyName, AppConfig.VodacomSupportNumber};
        // The Lebanon entries, whose operator names are TouchMode's "touch" and "alfa", have no
        // mobile money, so indexes 9 and 10 are empty strings; getNoBalanceMessage then picks the
        // text without a wallet.
        if (country.equals(AppConfig.LebanonIsoCode) && operator.equals(AppConfig.TouchMode))
            return new String[]{AppConfig.LebanonApiUrl, AppConfig.LebanonDomain, AppConfig.LebanonXmppPort, AppConfig.LebanonConferenceDomain, AppConfig.LebanonProfileImageUrl, AppConfig.LebanonWelcomeImageUrl, AppConfig.LebanonMessengerUrl, AppConfig.LebanonFacebookUrl, AppConfig.LebanonInstagramUrl, "", ""};
        if (country.equals(AppConfig.LebanonIsoCode) && operator.equals(AppConfig.AlfaOperatorName))
            return new String[]{AppConfig.AlfaApiUrl, AppConfig.AlfaDomain, AppConfig.AlfaXmppPort, AppConfig.AlfaConferenceDomain, AppConfig.AlfaProfileImageUrl, AppConfig.AlfaWelcomeImageUrl, AppConfig.AlfaMessengerUrl, AppConfig.AlfaFacebookUrl, AppConfig.AlfaInstagramUrl, "", ""};
        // Callers must check for null before indexing; getMobileMoneyName and getSupportNumber
        // turn it into "".
        return null;
    }

    /** Phone regex, country code, full name and currency of a country; null for an unknown one. */
    static String[] countryConstants(String country) {
        // The same exact, case-sensitive matching as operatorConstants; the four values are read
        // by index, 0 to 3, in saveOperatorParams and getCurrencyName.
        if (country.equals(AppConfig.CameroonIsoCode))
            return new String[]{AppConfig.CameroonPhoneRegex, AppConfig.CameroonCountryCode, "Cameroon", AppConfig.CameroonCurrency};
        if (country.equals(AppConfig.CoteDivoireIsoCode))
            return new String[]{AppConfig.CoteDivoirePhoneRegex, AppConfig.CoteDivoireCountryCode, "C\u00f4te d'Ivoire", AppConfig.CoteDivoireCurrency};
        if (country.equals(AppConfig.SenegalIsoCode))
            return new String[]{AppConfig.SenegalPhoneRegex, AppConfig.SenegalCountryCode, "Senegal", AppConfig.SenegalCurrency};
        if (country.equals(AppConfig.MozambiqueIsoCode))
            return new String[]{AppConfig.MozambiquePhoneRegex, AppConfig.MozambiqueCountryCode, "Mozambique", AppConfig.MozambiqueCurrency};
        if (country.equals(AppConfig.LebanonIsoCode))
            return new String[]{AppConfig.LebanonPhoneRegex, AppConfig.LebanonCountryCode, "Lebanon", AppConfig.LebanonCurrency};
        // Reached for an empty or unknown code, e.g. "CM" in capitals.
        return null;
    }

    /**
     * The only writer of ApiUrlKey and the other operator keys: stores the constants of the stored
     * country and operator. The phone lengths come from the regex: the national digits "{9}" give
     * a gift length of 9 and, with the country code in front, a field length of 12.
     */
    public static void saveOperatorParams(Context context) {
        SharedPreferences prefs = prefs(context);
        // An empty stored country or operator matches neither table, so nothing is written and
        // values saved earlier under these keys stay as they were.
        String[] op = operatorConstants(prefs.getString(AppConfig.CountryNameKey, ""), prefs.getString(AppConfig.OperatorNameKey, ""));
        String[] co = countryConstants(prefs.getString(AppConfig.CountryNameKey, ""));
        if (op == null || co == null) {
            Log.v("saveOperatorParams", "no operator stored");
            return;
        }
        // digits is the text between the last '{' and '}' of the regex; e.g. "^(225)[0-9]{8}$"
        // gives "8", so Côte d'Ivoire stores gift length 8 and field length 3 + 8 = 11. A regex
        // without braces makes substring throw, and a quantifier like "{8,9}" makes parseInt
        // throw.
        String digits = co[0].substring(co[0].lastIndexOf('{') + 1, co[0].lastIndexOf('}'));
        // All keys go through one editor and one apply, so they land together; note the chat host
        // comes from the operator domain and the XMPP service name from the conference domain.
        // Indexes 9 and 10 are not stored; they are looked up on demand.
        prefs.edit().putString(AppConfig.ApiUrlKey, op[0]).putString(AppConfig.ChatHostIpKey, op[1])
                .putString(AppConfig.ChatPortKey, op[2]).putString(AppConfig.XmppServiceNameKey, op[3])
                .putString(AppConfig.ProfileImageKey, op[4]).putString(AppConfig.IvyUrlKey, op[5])
                .putString(AppConfig.SupportLinkKey, op[6]).putString(AppConfig.FacebookLinkKey, op[7])
                .putString(AppConfig.InstagramLinkKey, op[8]).putString(AppConfig.PhoneRegexKey, co[0])
                .putString(AppConfig.CountryCodeKey, co[1]).putString(AppConfig.CountryFullNameKey, co[2])
                .putString(AppConfig.PhoneMaxLengthKey, String.valueOf(co[1].length() + Integer.parseInt(digits)))
                .putString(AppConfig.GiftPhoneLengthKey, digits).apply();
    }

    /**
     * Only reruns saveOperatorParams, so calling it again rewrites the same keys from the stored
     * country and operator.
     */
    public static void initialize(Activity activity) {
        saveOperatorParams(activity);
    }

    /**
     * The same work as initialize; useful after the stored country or operator has changed.
     */
    public static void updateOperatorInfo(Activity activity) {
        saveOperatorParams(activity);
    }

    /**
     * The currency depends on the country alone, e.g. "mz" gives "MT" for either operator; an
     * unknown country gives "".
     */
    public static String getCurrencyName(Context context, String country, String operator) {
        String[] co = countryConstants(country);
        return co == null ? "" : co[3];
    }

    public static String getCurrency(Activity activity, String country, String operator) {
        return getCurrencyName(activity, country, operator);
    }

    /**
     * Index 9 of the operator table; "" for an unknown pair and for the two Lebanon operators.
     */
    public static String getMobileMoneyName(Context context, String country, String operator) {
        String[] op = operatorConstants(country, operator);
        return op == null ? "" : op[9];
    }

    /**
     * Index 10 of the operator table, e.g. "*150#" for "mz" and "Vodacom"; "" when the pair is
     * unknown or has none.
     */
    public static String getSupportNumber(Context context, String country, String operator) {
        String[] op = operatorConstants(country, operator);
        return op == null ? "" : op[10];
    }

    /**
     * Returns the very same string as getSupportNumber for the same country and operator.
     */
    public static String getMobileMoneyCode(Activity activity, String country, String operator) {
        return getSupportNumber(activity, country, operator);
    }

    /** The operator's insufficient-balance text, naming its mobile money where it has one. */
    public static String getNoBalanceMessage(Context context, String country, String operator) {
        // The operator name fills the first format argument of both strings; an unknown pair or a
        // Lebanon operator has an empty wallet and gets the shorter text.
        String wallet = getMobileMoneyName(context, country, operator);
        if (wallet.equals(""))
            return context.getString(R.string.dialog_no_balance_message, operator);
        return context.getString(R.string.dialog_no_balance_mobile_money_message, operator, wallet);
    }

    /**
     * Each call opens its own BundleDao, reads the bundles of the service and closes it before
     * returning the list.
     */
    public static ArrayList<BundleItem> getBundlesByServiceId(Context context, String serviceId) {
        BundleDao bundleDao = new BundleDao(context);
        bundleDao.open();
        ArrayList<BundleItem> bundles = bundleDao.getBundlesByService(serviceId);
        bundleDao.close();
        return bundles;
    }

    /**
     * Same list as getBundlesByServiceId, since an Activity is a Context.
     */
    public static ArrayList<BundleItem> getServiceBundles(Activity activity, String serviceId) {
        return getBundlesByServiceId(activity, serviceId);
    }

    // ---------------------------------------------------------------- start-up and refresh

    /** Fetches the FCM token and stores it under FirebaseTokenKey once it arrives. */
    public static void registerFirebaseToken(Context context) {
        // The preferences are fetched before the asynchronous request so that the listener, which
        // runs later on completion, can write to them.
        final SharedPreferences prefs = prefs(context);
        // The try covers only starting the request, e.g. FirebaseMessaging.getInstance throwing
        // when Firebase is not initialised; failures of the token task itself arrive in
        // onComplete.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A successful task with a null token is handled as a failure, so
                    // FirebaseTokenKey keeps whatever value it had.
                    if (task.isSuccessful() && task.getResult() != null)
                        prefs.edit().putString(AppConfig.FirebaseTokenKey, task.getResult()).apply();
                    else
                        Log.v("FCM token failed", "" + task.getException());
                }
            });
        } catch (Exception e) {
            Log.v("registerFirebaseToken", "" + e.getMessage());
        }
    }

    /** Stores the time of the last complete data refresh, in milliseconds, under "refresh_time". */
    public static void saveRefreshTime(Context context) {
        // Saved as a decimal string of epoch milliseconds with putString, so a reader must use
        // getString and Long.parseLong, not getLong.
        prefs(context).edit().putString("refresh_time", String.valueOf(System.currentTimeMillis())).apply();
    }

    /**
     * Only records the refresh time; nothing else happens at the end of start-up here.
     */
    public static void onInitializeFinished(Context context) {
        saveRefreshTime(context);
    }

    /**
     * Same effect as onInitializeFinished: the "refresh_time" value moves to now.
     */
    public static void notifyContentRefreshed(Context context) {
        saveRefreshTime(context);
    }

    /**
     * Opened with a link: starts the app from Tutorial, passing on the link's referralCode, which
     * Tutorial hands to the registration.
     */
    public static void handleReferralLink(Activity activity) {
        // getData is null when the activity was started without a link; Tutorial then opens
        // without the extra.
        Uri data = activity.getIntent().getData();
        Intent intent = new Intent(activity, Tutorial.class);
        String referralCode = data == null ? null : data.getQueryParameter("referralCode");
        // An absent or empty referralCode parameter adds no extra, so Tutorial sees no code at all
        // rather than an empty one.
        if (referralCode != null && !referralCode.equals(""))
            intent.putExtra("referralCode", referralCode);
        activity.startActivity(intent);
        // Finishing this entry screen keeps Back from Tutorial from returning to it.
        activity.finish();
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Opens the channel in the radio player when isRadio is "1", else in the live player; both
     * read the channel from the "serviceid" extra. forResult starts it for request code 2000.
     */
    public static void openPlayerForServiceType(Activity activity, String serviceId, boolean forResult, String isRadio) {
        // Only the exact string "1" selects the radio player; null or any other value, e.g. "0" or
        // "true", opens the live player.
        Intent intent = new Intent(activity, "1".equals(isRadio) ? RadioPlayerActivityNew.class : VideoPlayerEXOWatchNow.class);
        intent.putExtra("serviceid", serviceId);
        // Request code 2000 lets the caller's onActivityResult tell this player's return apart
        // from other results.
        if (forResult)
            activity.startActivityForResult(intent, 2000);
        else
            activity.startActivity(intent);
    }

    public static void playLiveService(Activity activity, String serviceId, boolean forResult, String isRadio) {
        openPlayerForServiceType(activity, serviceId, forResult, isRadio);
    }

    /**
     * Passes "1" so the radio branch is taken whatever the channel is.
     */
    public static void openRadioPlayer(Activity activity, String channelId, boolean forResult) {
        openPlayerForServiceType(activity, channelId, forResult, "1");
    }

    public static void openRadioChannel(Activity activity, String channelId, boolean forResult) {
        openRadioPlayer(activity, channelId, forResult);
    }

    /** Plays one video in the video player, which reads serviceid, videoid and videoname. */
    public static void openVideoPlayer(Activity activity, String serviceId, VideoItem video) {
        // video must not be null: its videoId and videoName are read directly into the extras.
        Intent intent = new Intent(activity, VideoPlayerEXOActivity.class);
        intent.putExtra("serviceid", serviceId);
        intent.putExtra("videoid", video.videoId);
        intent.putExtra("videoname", video.videoName);
        activity.startActivity(intent);
    }

    /**
     * A tap on the home header opens the category of the tab shown: the pager shows its page (the
     * categories and the tabs stand in the same order), and the page's list goes back to its first item.
     */
    public static void openViewPagerItem(Activity activity, ArrayList<MenuItem2> categories, int position) {
        MaterialViewPager header = (MaterialViewPager) activity.findViewById(R.id.materialViewPager);
        // Returns quietly when the layout has no header or position falls outside the categories
        // or the adapter's page count, e.g. position 5 with five categories.
        if (header == null || position < 0 || position >= categories.size() || position >= header.getViewPager().getAdapter().getCount())
            return;
        ViewPager pager = header.getViewPager();
        pager.setCurrentItem(position);
        // instantiateItem hands back the page's fragment (the cast relies on the pages being
        // Fragments); its view can still be null before it is created, and then nothing scrolls.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        RecyclerView list = page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        // scrollToPosition jumps to the first item without animation.
        if (list != null)
            list.scrollToPosition(0);
    }

    /**
     * Shares the message with a link to get the app (the store link the server sent, else the
     * Play Store page) that names the content: its type, id and service type.
     */
    public static void shareContentLink(Activity activity, String type, String id, String description, String serviceType, String title, String message) {
        String link = prefs(activity).getString(AppConfig.StoreLinkKey, "");
        // An empty stored link falls back to PlayStoreUrl. appendQueryParameter encodes the values
        // and adds them after any query already there, so PlayStoreUrl becomes
        // "...?id=com.example.app&type=...&id=...".
        Uri.Builder uri = Uri.parse(link.equals("") ? AppConfig.PlayStoreUrl : link).buildUpon()
                .appendQueryParameter("type", type).appendQueryParameter("id", id);
        // service_type is left out when empty, so the link then names only type and id.
        if (!serviceType.equals(""))
            uri.appendQueryParameter("service_type", serviceType);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the message, then the description on its own line when it is not empty, then
        // the link on the last line.
        send.putExtra(Intent.EXTRA_TEXT, message + (description.equals("") ? "" : "\n" + description) + "\n" + uri.build());
        // The chooser lets the user pick the receiving app each time instead of a remembered
        // default.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_app)));
    }

    public static void shareContent(Activity activity, String type, String id, String description, String serviceType, String title, String message) {
        shareContentLink(activity, type, id, description, serviceType, title, message);
    }

    /** Opens the sheet fully, as tall as the screen allows. */
    public static void expandBottomSheet(BottomSheetDialog sheet, Activity activity) {
        BottomSheetBehavior<?> behavior = sheet.getBehavior();
        // A peek height of the full screen height means even a collapsed sheet would show as much
        // as fits.
        behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
        // With skipCollapsed the sheet does not stop at a collapsed state when dragged down.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // ---------------------------------------------------------------- loading dialogs

    public static Dialog createSafeLoadingDialog(Activity activity) {
        // Cancelable, so Back can dismiss it.
        return loadingDialog(activity, true);
    }

    public static Dialog createExecutingDialog(Activity activity) {
        // Builds exactly the same cancelable dialog as createSafeLoadingDialog.
        return loadingDialog(activity, true);
    }

    public static Dialog createNonCancelableExecutingDialog(Context context) {
        // Not cancelable: Back does nothing, so the caller must dismiss it when the work ends. A
        // plain Context that is not an Activity gets it back unshown.
        return loadingDialog(context, false);
    }

    /** The animated loading dialog, shown at once when the context is a live activity. */
    static Dialog loadingDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // The transparent window background removes the default dialog frame so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        startLoadingAnimation(context, (ImageView) dialog.findViewById(R.id.dialog_loading_image));
        // A context that is not an Activity, or an activity that is finishing, gets the dialog
        // back without it being shown, so the caller decides whether to show it.
        if (context instanceof Activity && !((Activity) context).isFinishing())
            dialog.show();
        return dialog;
    }

    /** Shows the view and runs the 14-frame loading animation on it, 200 ms a frame. */
    public static void startLoadingAnimation(Context context, ImageView view) {
        // A new AnimationDrawable is built on each call; 14 frames of 200 ms make one loop of 2.8
        // s, repeated since oneShot is false.
        AnimationDrawable animation = new AnimationDrawable();
        for (int frame : new int[]{R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7,
                R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12, R.drawable.b13, R.drawable.b14})
            animation.addFrame(ContextCompat.getDrawable(context, frame), 200);
        animation.setOneShot(false);
        view.setImageDrawable(animation);
        // The view is made visible here, so a caller that hid the image while idle need not show
        // it first.
        view.setVisibility(View.VISIBLE);
        animation.start();
    }

    public static void showLoadingAnimation(Activity activity, ImageView view) {
        startLoadingAnimation(activity, view);
    }

    // ---------------------------------------------------------------- message dialogs

    /**
     * Shows dialog_message: the title and message (each hidden when empty), the OK button and,
     * when cancelText is given, a second button. A dialog with an OK action can't be cancelled.
     */
    static AlertDialog showMessage(Activity activity, String title, String message, String okText, final Runnable onOk, String cancelText, final Runnable onCancel) {
        // A null or finishing activity gets null and no dialog, so callers must not rely on a
        // dialog being returned.
        if (activity == null || activity.isFinishing())
            return null;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // Cancelable only when OK has no action: showInfoDialog can be closed with Back, while
        // showLogoutDialog must be answered with its button.
        dialog.setCancelable(onOk == null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView messageView = view.findViewById(R.id.dialog_message);
        titleView.setText(title);
        // A null or empty title hides the view, and GONE takes no space, so no blank line stays
        // above the message.
        titleView.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(message == null || message.equals("") ? View.GONE : View.VISIBLE);
        Button ok = view.findViewById(R.id.dialog_ok);
        // A null okText falls back to the R.string.ok text.
        ok.setText(okText != null ? okText : activity.getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the action runs, so an action that finishes the activity or
                // opens another dialog never runs with this one still showing.
                dialog.dismiss();
                if (onOk != null)
                    onOk.run();
            }
        });
        Button cancel = view.findViewById(R.id.dialog_cancel);
        // Shown only when cancelText is non-null; an empty string still shows a button, just with
        // no text.
        cancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // onCancel may be null; the second button then only dismisses the dialog.
                if (onCancel != null)
                    onCancel.run();
            }
        });
        dialog.show();
        return dialog;
    }

    public static void showInfoDialog(Activity activity, String title, String message) {
        // No action and no second button, so the dialog can be cancelled and OK just closes it.
        showMessage(activity, title, message, null, null, null, null);
    }

    public static void showInfoMessageDialog(Activity activity, String title, String message) {
        // Forwards to showInfoDialog, as do the other three-argument show...Dialog methods down to
        // showConfirmationDialog.
        showInfoDialog(activity, title, message);
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    public static void showServerIssueDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    public static void showServerErrorDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    /**
     * This three-argument overload shows a plain info dialog; the one-argument showErrorDialog
     * further down goes to showNotConnectedDialog instead.
     */
    public static void showErrorDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    public static void showOfflineDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    /**
     * Shows only the OK button and runs nothing on it, exactly like showInfoDialog.
     */
    public static void showConfirmationDialog(Activity activity, String title, String message) {
        showInfoDialog(activity, title, message);
    }

    /** The message, and on OK the activity is closed when finish is true. */
    public static void showMessageWithOptionalFinish(final Activity activity, String message, String title, boolean finish) {
        // Note the order: message comes before title here, the reverse of showInfoDialog. With
        // finish true OK closes the activity and the dialog can't be cancelled; with false it
        // behaves as an info dialog.
        showMessage(activity, title, message, null, finish ? finishing(activity) : null, null, null);
    }

    /** Closes the activity, as a dialog's action. */
    static Runnable finishing(final Activity activity) {
        // A fresh Runnable for each call, holding the activity it will close.
        return new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /**
     * Same argument order as showMessageWithOptionalFinish: message, then title.
     */
    public static void showTransactionDialog(Activity activity, String message, String title, boolean finish) {
        showMessageWithOptionalFinish(activity, message, title, finish);
    }

    public static void showMessageAndFinish(Activity activity, String title, String message) {
        // OK has an action, so the dialog can't be cancelled; the user leaves only through OK,
        // which closes the activity.
        showMessage(activity, title, message, null, finishing(activity), null, null);
    }

    public static void showPushAppDialog(Activity activity, String title, String message) {
        // Same as showMessageAndFinish, title before message.
        showMessageAndFinish(activity, title, message);
    }

    /**
     * The session is no longer valid: on OK the user is logged out as the logout menu does (chat
     * cleared, preferences cleared but for the language and the privacy flag, radio stopped) and
     * the registration opens.
     */
    public static void showLogoutDialog(final Activity activity, String title, String message) {
        showMessage(activity, title, message, null, new Runnable() {
            @Override
            public void run() {
                // Chat history is cleared first, with a ChatDao opened and closed just for it.
                ChatDao chatDao = new ChatDao(activity);
                chatDao.open();
                chatDao.clearAll();
                chatDao.close();
                SharedPreferences prefs = prefs(activity);
                // The language and privacy flag are read before the clear, because clear removes
                // them too.
                String language = prefs.getString(AppConfig.LanguagesKey, "");
                String privacyPolicy = prefs.getString(AppConfig.PrivacyPolicyKey, "");
                // An editor runs clear before its puts whatever their order, so the file ends with
                // only TutorialFlagKey "1" and the language, stored as "" when none was saved.
                prefs.edit().clear().putString(AppConfig.TutorialFlagKey, "1").putString(AppConfig.LanguagesKey, language).apply();
                // The privacy flag comes back only when it was exactly "1"; any other value is
                // dropped.
                if (privacyPolicy.equals("1"))
                    prefs.edit().putString(AppConfig.PrivacyPolicyKey, "1").apply();
                // Stopping the radio's service ends its playback; the call does nothing when the
                // service is not running.
                activity.stopService(new Intent(activity, MyService.class));
                Intent intent = new Intent(activity, RegistrationActivity.class);
                intent.putExtra("fromLogout_button", "fromLogout_button");
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from
                // registration can't reach screens of the ended session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }, null, null);
    }

    public static void showUnauthorizedDialog(Activity activity, String title, String message) {
        // Unauthorized replies log the user out through the same dialog and steps.
        showLogoutDialog(activity, title, message);
    }

    /**
     * "" when no operator is stored, so messages formatted with it show an empty name.
     */
    static String operatorName(Context context) {
        return prefs(context).getString(AppConfig.OperatorNameKey, "");
    }

    /** A reply the app can't read: not connected; the button opens the network settings and closes the screen. */
    public static void showNotConnectedDialog(final Activity activity) {
        // The work is all in MainActivity.showNotConnectedDialog; the one-argument
        // showErrorDialog, showGenericError and showGenericErrorDialog lead here too.
        MainActivity.showNotConnectedDialog(activity);
    }

    static void openNetworkSettings(Activity activity) {
        try {
            // Tries the data-roaming settings first; if starting it throws, e.g.
            // ActivityNotFoundException on a device without that screen, the wireless settings
            // open instead.
            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public static void showErrorDialog(Activity activity) {
        showNotConnectedDialog(activity);
    }

    public static void showGenericError(Activity activity) {
        showNotConnectedDialog(activity);
    }

    public static void showGenericErrorDialog(Activity activity) {
        showNotConnectedDialog(activity);
    }

    /** No network before a request: the user may open the network settings or go back. */
    public static void showWifiConnectionDialog(final Activity activity) {
        String operator = operatorName(activity);
        // The stored operator name fills both the title and the message; OK has an action, so the
        // dialog can't be cancelled and needs one of its two buttons.
        showMessage(activity, activity.getString(R.string.not_connected, operator), activity.getString(R.string.please_go_to_settings_and_connect, operator),
                activity.getString(R.string.go_to_settings), new Runnable() {
                    @Override
                    public void run() {
                        openNetworkSettings(activity);
                    }
                }, activity.getString(R.string.cancel), null);
    }

    public static void showNoInternetDialog(Activity activity) {
        // Same dialog as showWifiConnectionDialog, as are showNoConnectionDialog and
        // showNoConnection.
        showWifiConnectionDialog(activity);
    }

    public static void showNoConnectionDialog(Activity activity) {
        showWifiConnectionDialog(activity);
    }

    public static void showNoConnection(Activity activity) {
        showWifiConnectionDialog(activity);
    }

    public static void showRegistrationFailureDialog(Activity activity) {
        // Fixed texts from resources, with OK only and no action.
        showInfoDialog(activity, activity.getString(R.string.dialog_registration_failed_title), activity.getString(R.string.dialog_registration_failed_message));
    }

    public static void showInvalidNumberDialog(Activity activity) {
        // Also reached through showInvalidPhoneNumber.
        showInfoDialog(activity, activity.getString(R.string.dialog_invalid_number_title), activity.getString(R.string.dialog_invalid_number_message));
    }

    public static void showInvalidPhoneNumber(Activity activity) {
        showInvalidNumberDialog(activity);
    }

    public static void showNotOperatorNumberDialog(Activity activity) {
        // Reuses the invalid-number title; the message names the stored operator.
        showInfoDialog(activity, activity.getString(R.string.dialog_invalid_number_title), activity.getString(R.string.dialog_not_operator_number_message, operatorName(activity)));
    }

    public static void showNoPurchasedEpisodesDialog(Activity activity) {
        showInfoDialog(activity, activity.getString(R.string.dialog_no_episodes_title), activity.getString(R.string.dialog_no_episodes_message));
    }

    /** Google Play services missing or too old: OK opens their store page. */
    public static void showUpdateGoogleServicesDialog(final Activity activity) {
        // OK has an action, so the dialog can't be cancelled. The link is a plain https page, so
        // any app that handles the web link, a browser included, can open it.
        showMessage(activity, activity.getString(R.string.dialog_update_play_services_title), activity.getString(R.string.dialog_update_play_services_message),
                activity.getString(R.string.update), new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }
                }, activity.getString(R.string.cancel), null);
    }

    /** The user's referral link, with a button that shares it as the share menu does. */
    public static void showReferralDialog(final Activity activity, String country, String operator) {
        // The link is ReferralUrl with the stored referral_code appended; with no stored code the
        // link ends in "referralCode=" and carries none.
        final String text = activity.getString(R.string.share_app_text_send) + " " + activity.getString(R.string.referal2) + " "
                + AppConfig.ReferralUrl + prefs(activity).getString("referral_code", "");
        // The shared text is exactly the text the dialog shows.
        showMessage(activity, activity.getString(R.string.share_app), text, activity.getString(R.string.share_app_button), new Runnable() {
            @Override
            public void run() {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_app)));
            }
        }, activity.getString(R.string.cancel), null);
    }

    /** Going live needs the platform's approval: confirming hands the user's number to the callback, which requests it. */
    public static void showGoLiveDialog(final Activity activity, final StringCallback callback) {
        showMessage(activity, activity.getString(R.string.go_live), activity.getString(R.string.dialog_go_live_message), activity.getString(R.string.confirm),
                new Runnable() {
                    @Override
                    public void run() {
                        // The number is read from "msisdn" when the user confirms, not when the
                        // dialog opens, and "" is passed when none is stored; callback must not be
                        // null.
                        callback.onResult(prefs(activity).getString("msisdn", ""));
                    }
                }, activity.getString(R.string.cancel), null);
    }

    // ---------------------------------------------------------------- permission rationale

    /**
     * Explains a refused permission. While the system may still ask (askAgain), the button asks
     * again with the screen's request code; otherwise it opens the app's settings page.
     */
    static void showPermissionRationale(final Activity activity, int titleId, int messageId, final String[] permissions, final int requestCode, final boolean askAgain) {
        // The button has an action, so the dialog can't be cancelled; Cancel only dismisses it.
        showMessage(activity, activity.getString(titleId), activity.getString(messageId),
                activity.getString(askAgain ? R.string.confirm : R.string.go_to_settings), new Runnable() {
                    @Override
                    public void run() {
                        if (askAgain) {
                            // The answer reaches the activity's onRequestPermissionsResult with
                            // this requestCode, so the screen can tell which rationale led to it.
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        } else {
                            // A "package:" URI opens this app's own details page, where the user
                            // can grant a permission the system will no longer ask for; NEW_TASK
                            // starts it in a task of its own.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                }, activity.getString(R.string.cancel), null);
    }

    static String[] storagePermissions() {
        // From Android 13 (API 33, TIRAMISU) the three media permissions replace the
        // external-storage pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static void showCameraPermissionDialog(Activity activity, boolean askAgain) {
        // Each rationale has its own request code: camera 612, camera with storage 611, storage
        // 613, notifications 614, contacts 150.
        showPermissionRationale(activity, R.string.dialog_permission_title, R.string.dialog_camera_permission_message,
                new String[]{Manifest.permission.CAMERA}, 612, askAgain);
    }

    public static void showCameraStorageDialog(Activity activity, boolean askAgain) {
        // A mutable copy, since Arrays.asList alone is fixed-size and would reject the add.
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(storagePermissions()));
        // CAMERA goes first, e.g. on API 33 the request is CAMERA, READ_MEDIA_IMAGES,
        // READ_MEDIA_AUDIO, READ_MEDIA_VIDEO.
        permissions.add(0, Manifest.permission.CAMERA);
        showPermissionRationale(activity, R.string.dialog_permission_title, R.string.dialog_camera_storage_permission_message,
                permissions.toArray(new String[0]), 611, askAgain);
    }

    public static void showStorageAccessDialog(Activity activity, boolean askAgain) {
        showPermissionRationale(activity, R.string.dialog_permission_title, R.string.storage_access_denied, storagePermissions(), 613, askAgain);
    }

    public static void showNotificationPermissionDialogTiramisu(Activity activity, boolean askAgain) {
        // POST_NOTIFICATIONS is a runtime permission from Android 13 on.
        showPermissionRationale(activity, R.string.dialog_permission_title, R.string.dialog_notification_permission_message,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 614, askAgain);
    }

    public static void showContactPermissionDialog(Activity activity, boolean askAgain) {
        showPermissionRationale(activity, R.string.dialog_permission_title, R.string.dialog_contact_permission_message,
                new String[]{Manifest.permission.READ_CONTACTS}, 150, askAgain);
    }

    public static void showPermissionDialog(Activity activity, boolean askAgain) {
        // Forwards to the contacts rationale, request code 150.
        showContactPermissionDialog(activity, askAgain);
    }

    // ---------------------------------------------------------------- analytics (to the log)

    static void logEvent(String event, String... values) {
        // Arrays.toString writes the values as "[a, b]" with "null" for null ones, e.g.
        // logEvent("radio", "7", "Jazz", "FCFA", "") logs "radio [7, Jazz, FCFA, ]" under tag
        // "Analytics".
        Log.v("Analytics", event + " " + Arrays.toString(values));
    }

    public static void logPurchaseEvent(Context context, String id, String name, String currency, String category, String msisdn, String price) {
        // The values are logged in parameter order, so the price is the last entry.
        logEvent("purchase", id, name, currency, category, msisdn, price);
    }

    public static void trackPurchase(Context context, String id, String name, String currency, String category, String msisdn, String price) {
        // Same log line as logPurchaseEvent.
        logPurchaseEvent(context, id, name, currency, category, msisdn, price);
    }

    public static void logFreeTrialEvent(Context context, String id, String currency, String msisdn) {
        // Logged as "free_trial" with id, currency and msisdn.
        logEvent("free_trial", id, currency, msisdn);
    }

    public static void logViewerShipEvent(Context context, String name, String kind, String currency, String msisdn) {
        // Live channels and watched videos both log as "viewership", so the kind value is what
        // tells them apart.
        logEvent("viewership", name, kind, currency, msisdn);
    }

    public static void logLiveChannel(Context context, String name, String kind, String currency, String msisdn) {
        logViewerShipEvent(context, name, kind, currency, msisdn);
    }

    public static void reportVideoWatched(Context context, String name, String kind, String currency, String msisdn) {
        logViewerShipEvent(context, name, kind, currency, msisdn);
    }

    public static void logRadioEvent(Context context, String channelId, String name, String currency, String msisdn) {
        // Logged as "radio"; logRadioChannel writes the same line.
        logEvent("radio", channelId, name, currency, msisdn);
    }

    public static void logRadioChannel(Context context, String channelId, String name, String currency, String msisdn) {
        logRadioEvent(context, channelId, name, currency, msisdn);
    }

    public static void logGoLiveEvent(Context context, String userId, String name, String url, String msisdn) {
        // The url is logged as given, next to the user id and name.
        logEvent("go_live", userId, name, url, msisdn);
    }

    public static void logRegistrationEvent(Context context, String date, String phone) {
        // The date string is logged exactly as passed, with no formatting here.
        logEvent("registration", date, phone);
    }

    public static void logLogoutEvent(Context context, String msisdn) {
        // Logout and exit each log only the msisdn under their own event name.
        logEvent("logout", msisdn);
    }

    public static void logExitAppEvent(Context context, String msisdn) {
        logEvent("exit_app", msisdn);
    }

    public static void handleVideoAction(Activity activity, String serviceId, String action, String title) {
        // The event name is built from action, e.g. action "play" logs "video_play [serviceId,
        // title]".
        logEvent("video_" + action, serviceId, title);
    }
}
