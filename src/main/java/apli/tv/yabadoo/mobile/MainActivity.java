/*
 * Main screen of the app: it hosts the navigation drawer, swaps page fragments into one container,
 * runs the toolbar menu with its notification badge, and shows popup-notification and
 * continue-watching dialogs. onCreate applies the saved language before inflating and reads the
 * launch extras. It then decides whether to offer the continue-watching prompt, either straight
 * from the local tables or after a ContentInfoTask2 fetch whose reply reaches onResponse, before
 * setting up the image loaders, toolbar, drawer, home page and cast listeners. Replies from every
 * server task started here come back through onResponse, told apart by tag. The prompt's state
 * (continueDialog, countdownTimer, countdownRemainingMs, serviceTask) is shared with
 * ContinueCountdownStarter and ContinueCountdownTimer, and the same dismiss, cancel and null steps
 * repeat wherever the prompt must stop.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.ActivityResultEvent;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.BusProvider;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.classes.TimeFormatter;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.drawer.FragmentDrawer;
import apli.tv.yabadoo.mobile.favorites.FavoritesFragment;
import apli.tv.yabadoo.mobile.feedback.FeedbackFragment;
import apli.tv.yabadoo.mobile.history.HistoryFragment;
import apli.tv.yabadoo.mobile.home.HomeFragment;
import apli.tv.yabadoo.mobile.mycontent.MyContentFragment;
import apli.tv.yabadoo.mobile.settings.SettingsFragment2;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask2;
import apli.tv.yabadoo.servercalls.ReleaseUserDeviceTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import helpers.ActivityHelper;
import models.NotificationRecord;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import nl.dionsegijn.konfetti.KonfettiView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerItemListener, SessionManagerListener, CastStateListener, ResponseListener {

    /**
     * Tag for the permission-result log lines.
     */
    private static String TAG = "MainActivity";
    /**
     * Static, so it outlives any one instance. selectPage writes it, and updateMenuVisibility,
     * onCreateOptionsMenu and onBackPressed read it to choose menu items and back behaviour.
     */
    public static int currentPage;
    /**
     * Page that was current before the last selectPage call. Pages 4, 6 and 8 use it to decide
     * whether to fall back to home.
     */
    public static int previousPage;
    /**
     * Static loaders survive activity recreation, and onCreate initializes each one only while it
     * is still null. Both are taken from ImageLoader.getInstance().
     */
    public static com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    public static com.nostra13.universalimageloader.core.ImageLoader placeholderImageLoader;
    /**
     * Options with the loading placeholder, disk and memory caching and RGB_565 bitmaps, passed to
     * the displayImage calls in the dialogs here.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    public static com.nostra13.universalimageloader.core.DisplayImageOptions placeholderImageOptions;
    /**
     * Assigned from the search item's action view in onCreateOptionsMenu. The watch-now and
     * notification actions clear its query and collapse it before leaving this screen.
     */
    public static SearchView searchView;
    public static String searchFragmentTag = "com.apli.nextel.mobile.home.fragments.SEARCHFRAGMENT";
    /**
     * Read by selectPage, where pages 4 and 6 act only while it is true, and by onBackPressed,
     * which closes the drawer instead of navigating.
     */
    public static boolean drawerOpen;
    /**
     * Confetti view found in onCreate. A gift notification streams into it, and the dialog's
     * confirm button resets it.
     */
    KonfettiView konfettiView;
    /**
     * Filled in onCreate. It gives the drawer its width and the confetti emitter its horizontal
     * span.
     */
    DisplayMetrics screenMetrics;
    /**
     * Taken from the "offlinemode" launch extra. The value "server" makes selectPage refuse the
     * content pages.
     */
    String offlineMode = "";
    String defaultText = "";
    /**
     * Result of SubscriptionManager.checkSubscription, set once in onCreate.
     */
    Boolean isSubscribed = Boolean.FALSE;
    SubscriptionManager subscriptionManager;
    SharedPreferences preferences;
    /**
     * Continue-watching countdown created by ContinueCountdownStarter. Every path that stops the
     * prompt zeroes countdownRemainingMs, cancels this timer and sets it to null, so null means no
     * countdown is running.
     */
    CountDownTimer countdownTimer;
    private FragmentDrawer drawer;
    private Toolbar toolbar;
    /**
     * These stay null until onCreateOptionsMenu finds them, which is why updateMenuVisibility
     * checks them before use.
     */
    MenuItem settingsMenuItem, searchMenuItem, watchNowMenuItem, notificationMenuItem, referralMenuItem;
    MenuItem castMenuItem;
    private Locale locale;
    /**
     * Wall-clock time of the last back press on home or share. A second press within 1000 ms of it
     * leaves the app.
     */
    long lastBackPressTime;
    Toast exitToast;
    private IntroductoryOverlay castIntroOverlay;
    /**
     * Play services check from onCreate. SUCCESS enables the cast menu, the cast listeners and the
     * intro overlay; -1 is stored when the check throws.
     */
    int playServicesStatus;
    TextView toolbarTitleView;
    /**
     * Unread count as stored under NotificationCountKey. "" and "0" give an empty badge, and
     * anything above 9 shows "9+".
     */
    String notificationCountText;
    RelativeLayout notificationActionView;
    TextView notificationBadgeView;
    /**
     * Copies of the fields of the popup notification being shown, set by the receiver and onResume
     * before showNotificationDialog. notifyId is also the id that onResponse marks as read.
     */
    String notifyId = "", notificationHeading = "", notificationBody = "", notificationImageUrl = "", notificationType = "", notificationIsMovie, notificationDate = "", notificationOwnership;
    /**
     * Read from preferences in onCreate and again on a 403 reply. The referral dialog and the
     * share text use them.
     */
    String countryName, operatorName, language;
    ArrayList<NotificationRecord> notifications = new ArrayList<>();
    /**
     * showNotificationDialog adds each notification dialog here so dismissOpenDialogs can close
     * them together. Vector's methods are synchronized.
     */
    private Vector<AlertDialog> openDialogs = new Vector<>();
    boolean hasPendingRestore = false;
    /**
     * Shared click timestamp from SystemClock.elapsedRealtime. The options menu ignores taps
     * within 1000 ms of it, and the logout confirm ignores taps within 2000 ms.
     */
    private long lastMenuClickTime = 0;
    /**
     * Milliseconds left on the countdown as of its last tick; reset to 0 wherever the countdown is
     * stopped.
     */
    long countdownRemainingMs = 0;
    /**
     * Id stored under the "lastchannelname" preference. It is looked up first as a playlist item
     * and then as a service.
     */
    String lastChannelName = "";
    /**
     * Service to resume when the last id is not a playlist item. The start button and the timer's
     * onFinish read its serviceId.
     */
    ServiceItem continueService = null;
    /**
     * ContentInfoTask2 fetch for a last-watched service that is missing from the local table. It
     * is cancelled when a popup notification appears or the screen stops.
     */
    private AsyncTask serviceTask;
    /**
     * Number shown in "starting in N...". It begins at 5, and ContinueCountdownTimer lowers it by
     * one per tick until it reaches 0.
     */
    int countdownSeconds = 5;
    /**
     * Any non-empty value stops onCreate from offering the continue-watching prompt.
     */
    String dialogSkipReason = "";
    /**
     * Only "1" makes a granted storage permission open the notifications screen.
     */
    String pendingPermissionAction = "";


    /**
     * Registered in onResume for the "ActionNotificationCount" action and unregistered in onPause,
     * so it only runs while this screen is resumed.
     */
    private BroadcastReceiver notificationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Triggers onPrepareOptionsMenu, which re-reads the stored count for the badge. It
                // has its own try, so a failure here still lets the popup below run.
                invalidateOptionsMenu();


            } catch (Exception e) {

                Log.v("onReceive EX", e.getMessage() + "");

            }
            try {

                // An intent without extras, or an id the table does not know, makes a call below
                // throw. The catch only logs, so no dialog appears.
                String notifyId = intent.getExtras().getString("id");

                // Empties the popup list; the dialog below is built from this one record alone.
                notifications.clear();

                NotificationDao notificationDao = new NotificationDao(MainActivity.this);
                notificationDao.open();
                NotificationRecord notification = notificationDao.getNotificationById(notifyId);
                notificationDao.close();

                // Set heading
                notificationHeading = notification.title;
                // Set body
                notificationBody = notification.message;
                // Set image
                notificationImageUrl = notification.logo;
                // Set category id
                MainActivity.this.notifyId = notification.id;
                // Set notification type
                notificationType = notification.contentType;
                // Set if movie
                notificationIsMovie = notification.isTrial;
                // Set date
                notificationDate = notification.time;
                // Set popup
                notificationOwnership = notification.isGift;
                // Popup
                if (notification.isPopup.equals("1") && notification.isRead.equals("0")) {


                    // Only an unread popup reaches here. The pending last-channel fetch is
                    // cancelled because its reply path in onResponse ends in
                    // showContinueWatchingDialog.
                    if (serviceTask != null)
                        serviceTask.cancel(true);


                    showNotificationDialog(MainActivity.this, notificationHeading, notificationBody, notificationImageUrl, notificationDate, MainActivity.this.notifyId, notificationType, notificationIsMovie, notificationOwnership);

                }
            } catch (Exception e) {
                Log.v("onReceive EX", e.getMessage() + "");

            }
        }
    };

    /**
     * Refreshes the profile picture. The URL is the ProfileImageKey prefix followed by the msisdn,
     * and it is evicted from the image loader's memory and disk caches so views fetch it again. A
     * hidden DownloadManager job then saves it as profile.jpg under the app's external files
     * directory. Any failure, including imageLoader still being null, is only logged.
     */
    private void downloadProfileImage() {
        try {
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(preferences.getString(AppConfig.ProfileImageKey, "") + preferences.getString("msisdn", ""), imageLoader.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(preferences.getString(AppConfig.ProfileImageKey, "") + preferences.getString("msisdn", ""), imageLoader.getDiskCache());

            String url = preferences.getString(AppConfig.ProfileImageKey, "") + preferences.getString("msisdn", "");

            File file = new File(getExternalFilesDir(null), "/" + AppConfig.AppName + "/profile.jpg");

            // The old copy is deleted before a new download is queued to the same path.
            if (file.exists()) {
                file.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle("profile.jpg")
                    .setDescription("")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    .setDestinationUri(Uri.fromFile(file))
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue only queues the job, so this method returns before the file is written.
            downloadManager.enqueue(request);
        } catch (Exception e) {
            Log.v("ProfileImageDownload ex", e.getMessage() + "");
        }


    }

    /**
     * Static so other screens can call it. It fills the dialog text with the stored operator name
     * and offers one button that opens system settings and then finishes the calling activity.
     */
    @SuppressLint("InflateParams")
    public static void showNotConnectedDialog(final Activity activity) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialoglayout = inflater.inflate(R.layout.wifi_tabs_access_dialog, null);
        builder.setView(dialoglayout);
        final AlertDialog settingsDialog = builder.create();
        settingsDialog.show();

        // Find views
        TextView IconTypeDescription = (TextView) dialoglayout.findViewById(R.id.icon_type_description);
        TextView name = (TextView) dialoglayout.findViewById(R.id.name);
        Button gotoSettings = (Button) dialoglayout.findViewById(R.id.confirmed);

        SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        String countryName = preferences.getString(AppConfig.CountryNameKey, "");
        IconTypeDescription.setText(activity.getResources().getString(R.string.not_connected, operatorName));
        name.setText(activity.getResources().getString(R.string.please_go_to_settings_and_connect, operatorName));
        gotoSettings.setText(R.string.go_to_settings);
        gotoSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // startActivity throws ActivityNotFoundException when no screen handles the
                    // roaming-settings action. The catch then opens the wireless settings instead.
                    activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                } catch (Exception e) {
                    // Jump to settings for every other device
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                // Runs after whichever settings screen opened, so the calling activity closes
                // either way.
                activity.finish();
            }
        });
    }

    /**
     * Asks only when needsStoragePermission reports that none of the storage or media permissions
     * is granted, and returns whether a request was sent. Request code 613 is the one
     * onRequestPermissionsResult matches.
     */
    @TargetApi(23)
    private boolean requestStoragePermissions() {
        if (needsStoragePermission()) {
            // Below API 33 the legacy read/write storage pair is requested; from API 33 the three
            // per-media read permissions replace it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 613);
            } else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VIDEO
                        }, 613);
            }
            return true;
        }
        return false;
    }

    /**
     * True only on API 23 or later when all five permissions are denied; any single grant makes it
     * false. For example, on API 33 with READ_MEDIA_IMAGES granted and the rest denied, it returns
     * false. onCreate offers the continue-watching prompt only while this is false.
     */
    @TargetApi(23)
    private boolean needsStoragePermission() {
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the cast introduction on the cast button. Any overlay still on screen is removed
     * first, and nothing is built unless the cast item exists and is visible.
     */
    private void showCastIntroOverlay() {
        if (castIntroOverlay != null) {
            castIntroOverlay.remove();
        }
        if ((castMenuItem != null) && castMenuItem.isVisible()) {
            // The no-argument Handler posts to the current thread's queue, the main thread here.
            // The overlay is therefore built after the current menu setup has returned, not in the
            // middle of it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // setSingleTime has the Cast framework show this introduction only once. The
                    // dismiss listener clears the field so a later call does not remove an overlay
                    // that is already gone.
                    castIntroOverlay = new IntroductoryOverlay.Builder(
                            MainActivity.this, castMenuItem)
                            .setTitleText(R.string.casting)
                            .setOverlayColor(R.color.colorPrimary)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            castIntroOverlay = null;
                                        }
                                    }).build();
                    castIntroOverlay.show();
                }
            });
        }
    }

    /**
     * Wraps the item's icon with DrawableCompat so the tint from the color resource also applies
     * on older API levels, then puts the wrapped drawable back on the item.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));

        item.setIcon(wrapDrawable);
    }

    /**
     * The continue-watching prompt. ContinueCountdownStarter checks that it is showing before
     * starting the countdown, and the timer, buttons and lifecycle methods dismiss it.
     */
    AlertDialog continueDialog;

    /**
     * Offers to resume the last channel and does nothing without a network. The dialog sits at the
     * bottom, closes on back but not on touches outside, and shows the channel's logo and name.
     * Half a second after it appears, a ContinueCountdownStarter begins a 6 s countdown whose end
     * opens the channel. The start button opens the channel at once, and cancel only stops the
     * countdown.
     */
    @SuppressLint("InflateParams")
    public void showContinueWatchingDialog(final Activity activity) {
        if (AppDialogs.isNetworkAvailable((Context) this)) {
            //Create the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.continue_watching_dialog, null);
            builder.setView(dialoglayout);
            continueDialog = builder.create();
            // The window exists once create() has run, so gravity and background can be set before
            // show().
            continueDialog.getWindow().setGravity(Gravity.BOTTOM);
            continueDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.continue_watching));
            continueDialog.setCancelable(true);
            continueDialog.setCanceledOnTouchOutside(false);

            // Full-width layout is copied from the current window attributes and applied right
            // after show() below.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(continueDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            continueDialog.show();


            try {
                // Applying the copied attributes after show() gives the shown window match-parent
                // width and wrap-content height.
                continueDialog.getWindow().setAttributes(wmlp);

                final Animation slide_up_animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up_animation);

                SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                String countryName = preferences.getString(AppConfig.CountryNameKey, "");
                String lastChannelId = preferences.getString("lastchannelname", "");
                LinearLayout linearLayout = (LinearLayout) dialoglayout.findViewById(R.id.linearlayout);
                TextView continueTv = (TextView) dialoglayout.findViewById(R.id.continue_text);
                ImageView serviceIv = (ImageView) dialoglayout.findViewById(R.id.serviceimage);
                TextView serviceName = (TextView) dialoglayout.findViewById(R.id.servicename);
                Button cancel = (Button) dialoglayout.findViewById(R.id.cancel);
                FrameLayout startLayout = (FrameLayout) dialoglayout.findViewById(R.id.start_framelayout);
                ImageView imageView = (ImageView) dialoglayout.findViewById(R.id.time_image);
                TextView start = (TextView) dialoglayout.findViewById(R.id.start);
                ProgressBar progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progressBar);
                // Raises the start frame above its sibling views so it is drawn on top of them.
                startLayout.bringToFront();

                ChannelDatabase channelDatabase = new ChannelDatabase(activity);
                channelDatabase.open();
                // A null result means the id is not in the playlist table, and the service table
                // is tried below.
                final PlaylistItem playlistItem = channelDatabase.getPlaylistItem(lastChannelId);
                channelDatabase.close();

                String channelName = "";
                String channelImage = "";
                String is_radio = "0";
                // With no stored id there is nothing to resume, so the dialog already shown is
                // closed again.
                if (lastChannelId.equals("")) {

                    continueDialog.dismiss();
                    linearLayout.setVisibility(View.GONE);
                    return;
                } else {

                    // If the service table has no row either, continueService is null, reading its
                    // name throws, and the catch at the end closes the dialog.
                    if (playlistItem == null) {
                        ServiceDao serviceDao = new ServiceDao(activity);
                        serviceDao.open();
                        continueService = serviceDao.getServiceById(lastChannelId);
                        serviceDao.close();
                        channelName = continueService.name;
                        channelImage = continueService.logo;
                        is_radio = continueService.isRadio;
                    } else {
                        channelName = playlistItem.name;
                        channelImage = playlistItem.logo;
                        is_radio = playlistItem.isRadio;
                    }
                    // "1" marks a radio station, which gets the listening wording; any other value
                    // gets the watching wording.
                    if (is_radio.equals("1"))
                        continueTv.setText(activity.getResources().getString(R.string.continue_listening_live));
                    else
                        continueTv.setText(activity.getResources().getString(R.string.continue_watching_live));
                    imageLoader.displayImage(channelImage, serviceIv, imageOptions);
                    serviceName.setText(channelName);
                    start.setText(activity.getResources().getString(R.string.starting_in));
                    cancel.setText(activity.getResources().getString(R.string.cancel));

                    linearLayout.startAnimation(slide_up_animation);

                    // The literal 5 matches countdownSeconds's starting value, so the text reads
                    // the same before the first tick.
                    start.setText(activity.getResources().getString(R.string.starting_in) + " " + "5" + "...");

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // The starter runs 500 ms later on the main looper. If the dialog was closed
                    // in that time, it returns without starting anything.
                    handler.postDelayed(new ContinueCountdownStarter(this, progressBar, start, activity, playlistItem, is_radio), 500);

                    // An effectively final copy of is_radio, as Java requires for use inside the
                    // anonymous listener.
                    final String finalIsRadio = is_radio;
                    startLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The countdown is stopped before launching, so
                            // ContinueCountdownTimer.onFinish cannot open the same screen a second
                            // time.
                            continueDialog.dismiss();
                            if (countdownTimer != null) {
                                countdownRemainingMs = 0;
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            Intent intent;
                            // No playlist item means the service path, which hands the resumed
                            // service's id to the details screen.
                            if (playlistItem == null) {
                                intent =
                                        new Intent(activity, ShopServicesDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", continueService.serviceId);
                                intent.putExtras(bundle);
                            } else {
                                // Check if video or radio
                                if (finalIsRadio.equals("1")) {
                                    intent = new Intent(activity, RadioPlayerActivityNew.class);
                                } else {
                                    intent = new Intent(activity, VideoPlayerEXOWatchNow.class);
                                }
                            }
                            activity.startActivity(intent);
                        }
                    });

                    // Cancel only closes the prompt and stops the countdown; nothing is launched.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueDialog.dismiss();
                            if (countdownTimer != null) {
                                countdownRemainingMs = 0;
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                    });

                    // Covers every dismissal, including the back key allowed by
                    // setCancelable(true). The countdown therefore never outlives the dialog, and
                    // onFinish cannot launch after the user has closed it.
                    continueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            continueDialog.dismiss();
                            if (countdownTimer != null) {
                                countdownRemainingMs = 0;
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                    });

                }
            } catch (Exception e) {
                if (continueDialog != null && continueDialog.isShowing())
                    continueDialog.dismiss();
                if (countdownTimer != null) {
                    countdownRemainingMs = 0;
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        }
    }


    /**
     * Asks for logout confirmation. Yes sends the logout statistics request, whose reply in
     * onResponse clears local data and moves to registration.
     */
    @SuppressLint("InflateParams")
    public void showLogoutDialog(Activity activity) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.log_out_dialog, null);
        builder.setView(dialoglayout);
        final AlertDialog settingsDialog = builder.create();
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.show();

        // Find views
        TextView icontypedescription = (TextView) dialoglayout.findViewById(R.id.icon_type_description);
        TextView name = (TextView) dialoglayout.findViewById(R.id.name);
        Button cancel = (Button) dialoglayout.findViewById(R.id.cancel);
        Button confirmedButton = (Button) dialoglayout.findViewById(R.id.confirmed);

        icontypedescription.setText(R.string.logout_message);
        name.setText(R.string.logout_message_subtitle);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });


        confirmedButton.setText(R.string.yes);
        confirmedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();


                // Shares the menu timestamp, so a confirm within 2000 ms of the last menu tap or
                // confirm is ignored. For example, a menu tap at 10 000 ms and a confirm at 11 500
                // ms sends nothing, although the dialog has already closed.
                if (SystemClock.elapsedRealtime() - lastMenuClickTime < 2000) {
                    return;
                }
                lastMenuClickTime = SystemClock.elapsedRealtime();

                // The result comes back through onResponse under BEHAVIOR_LOGOUT_NAME.
                new BehaviorStatisticsTask(MainActivity.this, MainActivity.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("2");

            }
        });

    }

    /**
     * Opens a details screen chosen by the launch extras "type" and "Service_type" and hands that
     * screen the same extras. With no extras, or an empty type, it opens nothing.
     */
    public void handleIntentExtras(Bundle savedInstanceState) {
        String serviceId = "", fromNotification = "", notifyId = "", type = "", serviceType = "";
        Bundle bundle = this.getIntent().getExtras();


        if (bundle != null) {
            if (bundle.containsKey("serviceid")) serviceId = bundle.getString("serviceid");
            if (bundle.containsKey("services_notificationbackground")) {
                fromNotification = bundle.getString("services_notificationbackground");
                dialogSkipReason = "disableContinueWatchingDialog";
            }
            // Any non-null extras set the skip reason, whether or not the background key is
            // present.
            dialogSkipReason = "disableContinueWatchingDialog";
            if (bundle.containsKey("notify_id")) notifyId = bundle.getString("notify_id");

            // Check if intent has type
            if (bundle.containsKey("type")) type = bundle.getString("type");
            // Check if intent has service type
            if (bundle.containsKey("Service_type")) serviceType = bundle.getString("Service_type");


            // Is the content info is valid
            if (!type.equals("")) {

                // Mapping: Service with "live" goes to the service details, other Service types to
                // the VOD service details, Bundle to the bundle details and Video to the VOD
                // details.
                Intent intent = new Intent();
                // Check if notification type is service
                if (type.equals("Service")) {
                    // Check if service is live
                    if (serviceType.equals("live")) {
                        intent = new Intent(this, ShopServicesDetailsActivity.class);
                    } else {
                        intent = new Intent(this, DisplayVODServiceDetails.class);
                    }
                } else {
                    // Check if notification type is Bundle
                    if (type.equals("Bundle")) {
                        intent = new Intent(this, ShopBundlesDetailsActivity.class);
                    } else {
                        // Check if notification type is Video
                        if (type.equals("Video"))
                            intent = new Intent(this, ShopVODDetailsActivity.class);
                    }
                }

                // Put bundle extras
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    }


    /**
     * Shows a failure alert whose only button returns to the home page through selectPage(0).
     */
    public void showErrorDialog(Context context, String title, String msg, Boolean isRestore) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Show alert
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.fail);

        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectPage(0);
                dialog.dismiss();
            }
        });

        // Create alert dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the app resources' locale to the lower-cased language code; for example "AR" becomes
     * "ar". Callers run it before inflating, so layouts and strings loaded afterwards use that
     * language.
     */
    public void applyLocale(String lang) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Configuration.setLocale exists from API 17; older versions assign the public locale
        // field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(lang.toLowerCase()));
        } else {
            config.locale = new Locale(lang.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }


    /**
     * Closes every registered notification dialog that is still showing. Entries stay in the list,
     * and isShowing skips the ones already closed.
     */
    public void dismissOpenDialogs() {
        for (Dialog dialog : openDialogs) {
            if (dialog.isShowing()) {
                if (openDialogs != null) {
                    dialog.dismiss();
                }
            }
        }


    }


    /**
     * Page indices are 0 home, 1 my content, 2 favorites, 3 history, 4 share, 5 feedback, 6
     * support link, 7 settings and 8 logout. Pages 4, 6 and 8 only run an action and put no
     * fragment in the container. In "server" offline mode the check is on pos, the page being
     * opened.
     */
    public void selectPage(int pos) {
        // In server offline mode, every page except home, share and logout shows the server-issue
        // dialog. Returning before the page indices change leaves currentPage as it was.
        if (offlineMode.equals("server")) {
            if (pos == 1 || pos == 2 || pos == 3 || pos == 5 || pos == 6 || pos == 7) {
                showErrorDialog(MainActivity.this,
                        getResources().getString(R.string.server_issue),
                        getResources().getString(R.string.please_try_again_later),
                        Boolean.FALSE);
                return;
            }
        }
        Fragment fragment = null;
        // Saved before the change so the action pages can tell whether to fall back to home.
        previousPage = currentPage;
        currentPage = pos;
        switch (pos) {
            // Each fragment page re-reads the saved language and applies it. The fragment inflates
            // its views only after the commit below, so it picks up that language.
            case 0:
                fragment = new HomeFragment();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang);
                break;
            case 1:
                fragment = new MyContentFragment();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang1 = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang1);
                break;
            case 2:
                fragment = new FavoritesFragment();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang2 = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang2);
                break;
            case 3:
                fragment = new HistoryFragment();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang3 = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang3);
                break;
            // Share acts only from the open drawer. Example: from page 2, currentPage is set back
            // to 2, and selectPage(0) then records 2 as previousPage and shows home. From home,
            // currentPage just returns to 0 without a new fragment. With the drawer closed,
            // currentPage stays 4 and nothing else happens.
            case 4:
                // Close drawer
                if (drawerOpen) {
                    drawer.closeDrawer();
                    if (previousPage != 0) {
                        currentPage = previousPage;
                        selectPage(0);
                    } else {
                        currentPage = 0;
                    }
                    preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                    String lang4 = preferences.getString(AppConfig.LanguagesKey, "");
                    applyLocale(lang4);


                    // Option "1" shows the in-app referral dialog. Otherwise the system share
                    // sheet gets the share text, the referral text, the referral URL and the
                    // stored referral code.
                    if (AppConfig.ReferralMessageOptionKey.equals("1")) {
                        AppDialogs.showReferralDialog(MainActivity.this, countryName, operatorName);
                    } else {
                        String referralCode = preferences.getString("referral_code", "");
                        String txt = "";
                        if (countryName.equals(AppConfig.ReferralCountryCode) && operatorName.equals(AppConfig.ReferralOperatorName))
                            txt = getResources().getString(R.string.share_app_text_send) + " " + getResources().getString(R.string.referal2) + " " + AppConfig.ReferralUrl + referralCode;
                        else
                            txt = getResources().getString(R.string.share_app_text_send) + " " + getResources().getString(R.string.referal2) + " " + AppConfig.ReferralUrl + referralCode;

                        // Launch the Share Intent
                        Intent myIntent = new Intent(Intent.ACTION_SEND);
                        myIntent.setType("text/plain");
                        String shareSub = "";
                        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
                        // createChooser makes the system show its app picker.
                        startActivity(Intent.createChooser(myIntent, getResources().getString(R.string.share_app)));
                    }
                }

                break;
            case 5:
                fragment = new FeedbackFragment();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang5 = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang5);
                break;

            case 6:
                // Close drawer
                if (drawerOpen) {
                    drawer.closeDrawer();
                    if (previousPage != 0) {
                        currentPage = previousPage;
                        selectPage(0);
                    } else {
                        currentPage = 0;
                    }


                    String supportlink = preferences.getString(AppConfig.SupportLinkKey, "");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supportlink));
                    startActivity(i);
                }
                break;

            case 7:
                fragment = new SettingsFragment2();
                preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String lang6 = preferences.getString(AppConfig.LanguagesKey, "");
                applyLocale(lang6);
                break;

            // Logout falls back to home the same way but without the drawer check. It shows the
            // confirmation dialog and falls through to default, which only breaks.
            case 8:
                if (previousPage != 0) {
                    currentPage = previousPage;
                    selectPage(0);
                } else {
                    currentPage = 0;
                }
                showLogoutDialog(MainActivity.this);


            default:
                break;
        }
        // Only content pages reach here with a fragment. commitAllowingStateLoss does not throw
        // after state has been saved, but the change is lost if the activity is later restored.
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.e("Main Fragment Ex", ex.getMessage() + "");
            }
        }
        // Runs for every selection, including the action pages and the nested call for home.
        drawer.notifyAdapterChanged();
    }


    /**
     * Home, share and logout (pages 0, 4 and 8) show watch-now, notifications, search and cast;
     * every other page hides them. The referral item follows ReferralMessageOptionKey: with "1" it
     * shows on those three pages and hides elsewhere, otherwise the reverse. The decision uses
     * currentPage.
     */
    public void updateMenuVisibility(int page) {
        if (currentPage == 0 || currentPage == 4 || currentPage == 8) {
            if (watchNowMenuItem != null)
                watchNowMenuItem.setVisible(true);

            if (notificationMenuItem != null)
                notificationMenuItem.setVisible(true);

            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
            if (AppConfig.ReferralMessageOptionKey.equals("1")) {
                if (searchMenuItem != null)
                    referralMenuItem.setVisible(true);
            } else {
                if (searchMenuItem != null)
                    referralMenuItem.setVisible(false);
            }
            // The cast item exists only when onCreateOptionsMenu inflated the cast menu, which
            // needs Play services SUCCESS.
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                if (castMenuItem != null)
                    castMenuItem.setVisible(true);
            }

            // An expanded search view is collapsed when returning to one of those pages.
            if (MainActivity.searchView != null && !MainActivity.searchView.isIconified()) {
                MainActivity.searchView.setIconified(true);
                Log.v("Iconified", "icon");
            }

        } else {
            if (watchNowMenuItem != null)
                watchNowMenuItem.setVisible(false);

            if (notificationMenuItem != null)
                notificationMenuItem.setVisible(false);

            if (searchMenuItem != null)
                searchMenuItem.setVisible(false);
            if (AppConfig.ReferralMessageOptionKey.equals("1")) {
                if (searchMenuItem != null)
                    referralMenuItem.setVisible(false);
            } else {
                if (searchMenuItem != null)
                    referralMenuItem.setVisible(true);
            }
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                if (castMenuItem != null)
                    castMenuItem.setVisible(false);
            }
            if (MainActivity.searchView != null && !MainActivity.searchView.isIconified()) {
                MainActivity.searchView.setIconified(false);
                Log.v("Iconified", "icon");
            }
        }

    }

    /**
     * Builds the popup for one notification and registers it in openDialogs. The confirm button
     * closes the continue-watching prompt and its fetch, and clears status-bar notifications. It
     * then reports the notification to the server through ContentInfoTask and opens the screen for
     * its content type.
     */
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    public void showNotificationDialog(final Activity activity, String heading, String body, String image, String date, final String notifyId, final String type, String isMovie, String popup) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.notification_dialog, null);
        builder.setView(dialoglayout);
        final AlertDialog settingsDialog = builder.create();
        settingsDialog.setCanceledOnTouchOutside(false);
        openDialogs.add(settingsDialog);
        settingsDialog.show();

        // Find views
        ImageView notify_imageview = (ImageView) dialoglayout.findViewById(R.id.notify_image);
        TextView timeTextview = (TextView) dialoglayout.findViewById(R.id.time);
        // Set image
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Bundle and Service images are sized from the screen width. On a 1080 px wide display the
        // image is 180 px wide and 234 px tall (180 × 1.3).
        int imageWidth = width / 6;
        int imageHeightWithRatio = (int) (imageWidth * 1.3);
        if (type.equals("Bundle") || type.equals("Service")) {
            notify_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            notify_imageview.getLayoutParams().width = imageWidth;
            notify_imageview.getLayoutParams().height = imageHeightWithRatio;
        }
        imageLoader.displayImage(image, notify_imageview, imageOptions);
        TextView icontypedescription = (TextView) dialoglayout.findViewById(R.id.icon_type_description);
        icontypedescription.setText(heading);
        // Set date
        timeTextview.setVisibility(View.VISIBLE);
        // The stored time has the form yyyy-MM-dd HH:mm:ss and is parsed in the device's default
        // time zone. A ParseException hides the time line.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeString = "";
        try {
            Date d = formatter.parse(date);
            timeString = TimeFormatter.format(activity, d.getTime());
            timeTextview.setText(timeString);
        } catch (ParseException e) {
            timeTextview.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Set body
        TextView details = (TextView) dialoglayout.findViewById(R.id.name);
        details.setText(body);
        // Set confirm button
        Button confirm = (Button) dialoglayout.findViewById(R.id.confirmed);
        confirm.setText(R.string.got_it);
        // Callers pass the record's isGift field as popup, and only "1" starts the confetti.
        if (popup.equals("1")) {
            try {
                // For 1000 ms, 300 particles per second are emitted from a line along the top edge
                // spanning the view width plus the screen width. Each lives 2000 ms and fades out,
                // with directions from 0 to 300 degrees.
                konfettiView.build().addColors(Color.parseColor("#cb9906"), Color.parseColor("#8d0707"), Color.parseColor("#d14c79"), Color.parseColor("#0f5d82"), Color.parseColor("#19760d"), Color.parseColor("#206ae3"), Color.parseColor("#7d44ef"), Color.parseColor("#0f5d82"), Color.MAGENTA).setDirection(0.0D, 300.0D).setSpeed(1.0F, 5.0F).setFadeOutEnabled(true).setTimeToLive(2000L).addShapes(nl.dionsegijn.konfetti.models.Shape.Square.INSTANCE, nl.dionsegijn.konfetti.models.Shape.Circle.INSTANCE).addSizes(new nl.dionsegijn.konfetti.models.Size(12, 5.0F)).setPosition(0.0F, (float) (konfettiView.getWidth() + screenMetrics.widthPixels), 0F, 0F).streamFor(300, 1000L);
            } catch (Exception e) {
                Log.v("konfettiView Ex", e.getMessage() + "");

            } catch (OutOfMemoryError e) {
                Log.v("konfet OOM Ex", e.getMessage() + "");

            }
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears any confetti still in flight before the dialog goes away.
                    if (konfettiView.isActive()) {
                        konfettiView.reset();
                    }
                    // Stops the continue-watching prompt, its pending fetch and its countdown, so
                    // none of them opens a screen over the content chosen here.
                    if (continueDialog != null && continueDialog.isShowing())
                        continueDialog.dismiss();

                    if (serviceTask != null)
                        serviceTask.cancel(true);
                    if (countdownTimer != null) {
                        countdownRemainingMs = 0;
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    // Read notification from the locale database
                    NotificationDao notificationDao = new NotificationDao(activity);
                    notificationDao.open();
                    // The record is read again from the local table. An unknown id makes the field
                    // reads below throw, and the catch only logs.
                    NotificationRecord notification = notificationDao.getNotificationById(notifyId);
                    notificationDao.close();
                    // Check type
                    if (notification.contentType.equals("")) {
                        // With no content type, only this dialog closes. With one, every
                        // registered notification dialog is closed because a new screen opens.
                        settingsDialog.dismiss();
                    } else
                        dismissOpenDialogs();
                    // Clear status bar notification
                    ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    // Send a post request to the server to mark the notification as delivered
                    MainActivity.this.notifyId = notifyId;
                    // The notifyId field is set just before this, so onResponse marks this
                    // notification read when the reply arrives. The request goes out before the
                    // type check, for every type.
                    new ContentInfoTask(MainActivity.this, MainActivity.this).execute(notifyId);


                    final Intent intent;
                    // Each details screen gets the content id, a "..._notificationbackground"
                    // marker and the notify_id. handleIntentExtras here treats the services marker
                    // as a reason to skip the continue-watching prompt.
                    if (notification.contentType.equals("Bundle")) {
                        intent = new Intent(activity, ShopBundlesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bundleid", notification.contentId);
                        bundle.putString("bundle_notificationbackground", "");
                        bundle.putString("notify_id", notifyId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        if (notification.contentType.equals("Service")) {
                            if (notification.serviceType.equals("live")) {
                                intent = new Intent(activity, ShopServicesDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", notification.contentId);
                                bundle.putString("services_notificationbackground", "");
                                bundle.putString("notify_id", notifyId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // A Service whose serviceType is neither "live" nor "vod" opens no screen.
                                if (notification.serviceType.equals("vod")) {
                                    intent = new Intent(activity, DisplayVODServiceDetails.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("serviceid", notification.contentId);
                                    bundle.putString("services_notificationbackground", "");
                                    bundle.putString("notify_id", notifyId);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            if (notification.contentType.equals("Video")) {
                                intent = new Intent(activity, ShopVODDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                // Video notifications carry the parent service in serviceId and
                                // the video in contentId, passed on as "serviceid" and
                                // "videoname".
                                bundle.putString("serviceid", notification.serviceId);
                                bundle.putString("videoname", notification.contentId);
                                bundle.putString("videos_notificationbackground", "");
                                bundle.putString("notify_id", notifyId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // Send a post request to the server to mark the notification as opened
                                new ContentInfoTask(MainActivity.this, MainActivity.this).execute(notifyId);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage() + "");
                }
            }
        });
    }

    // Formats a millisecond timestamp with the given pattern
    public static String formatDate(String rawDate, String format) {
        // Long.parseLong throws NumberFormatException for non-numeric input, and nothing here
        // catches it. Example: "0" with pattern "yyyy" gives "1970" when the device time zone is
        // UTC.
        rawDate = android.text.format.DateFormat.format(format, Long.parseLong(rawDate)).toString();
        return rawDate;
    }


    public static boolean isRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    /**
     * Judges direction from the first character of the locale's name, written in the default
     * locale's language. With Arabic as the default, the name starts with an Arabic letter and the
     * result is true. With English, "English" starts with a left-to-right letter and the result is
     * false. An empty display name would make charAt throw.
     */
    public static boolean isRtlLocale(Locale locale) {
        byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }


    /**
     * colorCode is a color resource id, resolved through ContextCompat.getColor, not an ARGB
     * value.
     */
    public void setToolbarColor(int colorCode) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorCode));
    }


    /**
     * Writes into the custom title view because onCreate turns off the action bar's own title.
     */
    public void setToolbarTitle(String title) {
        toolbarTitleView.setText(title);
    }

    public void refreshDrawer() {
        drawer.reloadDrawerItems();
    }


    /**
     * Every state except NO_DEVICES_AVAILABLE tries the intro overlay, and its single-time setting
     * keeps it from repeating.
     */
    @Override
    public void onCastStateChanged(int i) {
        Log.e("Tuts+", "onCastStateChanged");

        if (i != CastState.NO_DEVICES_AVAILABLE) {


            showCastIntroOverlay();
        }
    }

    /**
     * The session callbacks only log. They receive events because onCreate registers this activity
     * with the session manager when Play services are available.
     */
    @Override
    public void onSessionEnded(Session session, int i) {
        Log.e("Tuts+", "onSessionEnded");

    }

    @Override
    public void onSessionEnding(Session session) {
        Log.e("Tuts+", "onSessionEnding");

    }

    @Override
    public void onSessionResumeFailed(Session session, int i) {
        Log.e("Tuts+", "onSessionResumeFailed");

    }

    @Override
    public void onSessionResumed(Session session, boolean b) {
        Log.e("Tuts+", "onSessionResumed");

    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.e("Tuts+", "onSessionResuming");

    }

    @Override
    public void onSessionStartFailed(Session session, int i) {
        Log.e("Tuts+", "onSessionStartFailed");

    }

    @Override
    public void onSessionStarted(Session session, String s) {
        Log.e("Tuts+", "onSessionStarted");

    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");

    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.e("Tuts+", "onSessionSuspended");

    }

    /**
     * Single callback for the server tasks started here; the tag picks the branch. The
     * notification and device-release branches turn non-200 codes into dialogs: 401 the
     * unauthorized logout dialog, 400 or 500 the server-issue dialog, then one branch-specific
     * code, and otherwise not-connected.
     */
    @Override
    public void onResponse(String tag, int code, String content) {
        if (tag.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            try {
                // Check the Http response code
                if (code == 200) {
                    if (!content.equals("")) {
                        JSONObject root = new JSONObject(content);

                        // A reply without "status" leaves the notification unread.
                        if (root.isNull("status")) {
                            return;
                        }

                        Log.v("Success", "200");
                        NotificationDao notificationDao = new NotificationDao(MainActivity.this);
                        notificationDao.open();
                        // Marks the id held in the notifyId field when the reply arrives. That is
                        // the one most recently set by the confirm button, the launch extras, the
                        // receiver or onResume.
                        NotificationRecord currentNotification = notificationDao.getNotificationById(notifyId);
                        // Mark notification as read
                        notificationDao.markReadById(notifyId);
                        currentNotification = notificationDao.getNotificationById(notifyId);
                        notificationDao.close();
                    }
                } else if (code == 401) {
                    // Show disconnected dialog
                    AppDialogs.showLogoutDialog(MainActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (code == 400 || code == 500) {
                    // Show failure alert
                    AppDialogs.showInfoMessageDialog(MainActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    // 403 reloads operator and country from preferences to build the no-balance
                    // message.
                    if (code == 403) {
                        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        countryName = preferences.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(MainActivity.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(MainActivity.this, countryName, operatorName));
                    } else {
                        // Show no connection dialog
                        AppDialogs.showNotConnectedDialog(MainActivity.this);
                    }
                }
            } catch (Exception e) {
                Log.v("notificationActivity Ex", e.getMessage() + "");
            }
        } else if (tag.equals(ReleaseUserDeviceTask.postRequestName)) {

            try {
                // Device release reply. Status "Failed" shows the server's msg. Any other status
                // wipes preferences except the tutorial flag and the language, then ends the
                // task's activities and the process.
                if (code == 200) {
                    if (!content.equals("")) {
                        JSONObject responseJSON = new JSONObject(content);
                        if (responseJSON.isNull("status")) {
                            return;
                        }
                        // Check the status
                        if (responseJSON.getString("status").equals("Failed")) {
                            AppDialogs.showInfoDialog(MainActivity.this, "Failed", responseJSON.getString("msg"));
                        } else {
                            SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, MainActivity.this.MODE_PRIVATE);
                            // The language is read before the clear so it can be written back. The
                            // clear and the following edit are applied in that order, so the two
                            // kept keys survive.
                            language = preferences.getString(AppConfig.LanguagesKey, "");
                            // Clear application preferences
                            preferences.edit().clear().apply();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(AppConfig.TutorialFlagKey, "1");
                            editor.putString(AppConfig.LanguagesKey, language);


                            editor.apply();
                            // finishAffinity closes this task's activities, then System.exit ends
                            // the process.
                            finishAffinity();
                            System.exit(0);

                        }
                    }
                } else {
                    // Check the Http response
                    if (code == 401) {
                        // Display session expired
                        AppDialogs.showLogoutDialog(MainActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (code == 400 || code == 500) {
                        // Display server failure message
                        AppDialogs.showInfoMessageDialog(MainActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else {
                        // 417 means the registration was refused and gets its own dialog.
                        if (code == 417) {
                            // Display invalid registration
                            AppDialogs.showRegistrationFailureDialog(MainActivity.this);
                        } else {
                            // Display no connection dialog
                            AppDialogs.showNotConnectedDialog(MainActivity.this);
                        }
                    }
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        } else if (tag.equals(ContentInfoTask2.requestName)) {
            // Service info for the last-watched id. The reply is turned into a ServiceItem and its
            // prices, both are stored, and then the continue-watching prompt is shown from the
            // local tables.
            try {
                // Check the Http response code
                if (code == 200) {
                    if (!content.equals("")) {
                        JSONObject root = new JSONObject(content);

                        if (root.isNull("status")) {
                            return;
                        }
                        //get service info json object
                        JSONObject msgObject = root.getJSONObject("msg");
                        ServiceDao serviceDao = new ServiceDao(this);
                        PriceDatabase priceDatabase = new PriceDatabase(this);
                        priceDatabase.open();
                        serviceDao.open();

                        try {
                            // No service id in msg means there is nothing to store. Both tables
                            // are closed here because the return skips the closes at the end.
                            if (msgObject.isNull("service_id")) {
                                priceDatabase.close();
                                serviceDao.close();
                                return;
                            }


                            // Keys read with getString are required: a missing one throws
                            // JSONException, which lands in the catch below and skips both storing
                            // and the prompt. Keys checked with isNull first are optional.
                            ServiceItem serviceItem = new ServiceItem();
                            // Set service id
                            serviceItem.serviceId = msgObject.getString("service_id");
                            // Set service name
                            serviceItem.name = msgObject.getString("service_name");
                            // Set service description
                            serviceItem.description = msgObject.getString("service_description");
                            // Set service type
                            serviceItem.type = msgObject.getString("service_type");
                            // Set logo
                            serviceItem.logo = msgObject.getString("logo");
                            // Set is ppm
                            serviceItem.isPpm = msgObject.getString("is_ppm");
                            // Set is ppv
                            serviceItem.isPpv = msgObject.getString("is_ppv");
                            // Set is free
                            serviceItem.isFree = msgObject.getString("is_free");
                            // Set status
                            serviceItem.status = msgObject.getString("status");
                            // Set new and hot
                            serviceItem.isHotNew = msgObject.getString("is_hotnew");
                            // Set isparent
                            serviceItem.isVideosParent = msgObject.getString("is_videos_parent");
                            // Set category
                            serviceItem.serviceCategory = msgObject.getString("service_categorie");
                            //favorite
                            serviceItem.favId = msgObject.getString("fav_id");
                            //favorite
                            serviceItem.isFav = msgObject.getString("is_fav");
                            // Set big logo
                            serviceItem.logoBig = msgObject.getString("logo_big");

                            if (!msgObject.isNull("service_price")) {
                                // Set service price
                                serviceItem.servicePrice = msgObject.getString("service_price");
                            }
                            if (!msgObject.isNull("is_bookmark")) {
                                // Set bookmark
                                serviceItem.isBookmark = msgObject.getString("is_bookmark");
                            }
                            if (!msgObject.isNull("radio_url")) {
                                // Set radio url
                                serviceItem.radioUrl = msgObject.getString("radio_url");
                            }
                            if (!msgObject.isNull("is_radio")) {
                                // Set is radio
                                serviceItem.isRadio = msgObject.getString("is_radio");
                            }
                            // Set reference id
                            serviceItem.link = "";
                            // Set is movie
                            serviceItem.isMovie = msgObject.getString("is_movie");
                            serviceItem.isOwnership = msgObject.getString("is_ownership");


                            // meta_data is itself a JSON string and is parsed a second time; each
                            // detail inside it is optional.
                            if (!msgObject.isNull("meta_data")) {
                                // Set meta data
                                serviceItem.metaData = msgObject.getString("meta_data");
                                JSONObject metaData = new JSONObject(serviceItem.metaData);
                                if (!metaData.isNull("number_of_seasons")) {
                                    // Set number of seasons
                                    serviceItem.numberOfSeasons = metaData.getString("number_of_seasons");
                                    Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                }
                                if (!metaData.isNull("cast")) {
                                    // Set cast
                                    serviceItem.cast = metaData.getString("cast");
                                    Log.v("cast", "" + serviceItem.cast);
                                }
                                if (!metaData.isNull("release_date")) {
                                    // Set release date
                                    serviceItem.releaseDate = metaData.getString("release_date");
                                    Log.v("release_date", "" + serviceItem.releaseDate);
                                }
                                if (!metaData.isNull("created_by")) {
                                    // Set created by
                                    serviceItem.createdBy = metaData.getString("created_by");
                                    Log.v("created_by", "" + serviceItem.createdBy);
                                }
                                if (!metaData.isNull("genres")) {
                                    // Set genres
                                    serviceItem.genres = metaData.getString("genres");
                                    Log.v("genres", "" + serviceItem.genres);
                                }
                                if (!metaData.isNull("vote_average")) {
                                    // Set rating
                                    serviceItem.voteAverage = metaData.getString("vote_average");
                                    Log.v("vote_average", "" + serviceItem.voteAverage);
                                }
                            }

                            // Is service available in database
                            if (serviceDao.getServiceById(serviceItem.serviceId) == null) {
                                serviceItem.fromSearch = "1";
                                serviceDao.insertService(serviceItem);
                            }

                            //get prices array
                            JSONArray prices = msgObject.getJSONArray("prices");
                            // Old prices for the service are removed first so the table mirrors
                            // the reply. For example, three stored prices and a reply with two
                            // leave two.
                            priceDatabase.deletePricesForService(serviceItem.serviceId);
                            for (int i = 0; i < prices.length(); i++) {
                                //get data from json object
                                JSONObject priceObject = prices.getJSONObject(i);
                                ServicePrice servicePrice = new ServicePrice();
                                // Set service id
                                servicePrice.serviceId = serviceItem.serviceId;
                                // Set price
                                servicePrice.balance = priceObject.getString("balance");
                                // Set duration
                                servicePrice.duration = priceObject.getString("duration");
                                // Set disconnection time
                                servicePrice.disconnectTime = priceObject.getString("disconnect_time");
                                // Set plan model
                                servicePrice.planModel = priceObject.getString("plan_model");
                                // Set old price
                                String tempOldPrice = priceObject.getString("old_balance");
                                servicePrice.oldBalance = tempOldPrice;
                                // Set renew flag
                                servicePrice.isRenew = priceObject.getString("is_renew");
                                // Set one time
                                servicePrice.oneTime = priceObject.getString("one_time");
                                // Set id
                                servicePrice.id = priceObject.getString("id");
                                priceDatabase.insertPrice(servicePrice);
                            }

                            // Runs only after the service row exists, so the prompt's lookup of
                            // the stored last-channel id can find it.
                            showContinueWatchingDialog(this);

                        } catch (Exception exception) {
                            try {
                                Log.v("SQLITE INSERT SERVICES", exception.getMessage() + "");
                            } catch (Exception ex) {
                                Log.e("Exception", "Error!", ex);
                            }
                        }
                        // Closed after both success and a caught failure.
                        priceDatabase.close();
                        serviceDao.close();

                    }
                } else {
                    // Any non-200 reply stops the prompt, the fetch and the countdown.
                    try {
                        if (continueDialog != null && continueDialog.isShowing())
                            continueDialog.dismiss();

                        if (serviceTask != null)
                            serviceTask.cancel(true);
                        if (countdownTimer != null) {
                            countdownRemainingMs = 0;
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                    } catch (Exception e) {

                        Log.e("Exception", "Error!", e);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", "Error!", e);
            }
        } else if (tag.equals(BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)) {
            // Logout reply, handled whatever the code. Chat history is cleared and the logout
            // event is logged with the msisdn. Preferences are then wiped except the tutorial
            // flag, the language and an accepted privacy policy. Finally the radio playback
            // service is stopped and the registration screen replaces this one.
            ChatDao chatDao = new ChatDao(MainActivity.this);
            chatDao.open();
            chatDao.clearAll();
            chatDao.close();

            //Task finished send logout event
            AppDialogs.logLogoutEvent(this, preferences.getString("msisdn", ""));


            SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, MainActivity.this.MODE_PRIVATE);
            language = preferences.getString(AppConfig.LanguagesKey, "");
            String privacyPolicyflag = preferences.getString(AppConfig.PrivacyPolicyKey, "");
            // Clear application preferences
            preferences.edit().clear().apply();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConfig.TutorialFlagKey, "1");
            editor.putString(AppConfig.LanguagesKey, language);
            // Only an accepted policy ("1") is written back; any other value is dropped with the
            // rest.
            if (privacyPolicyflag.equals("1"))
                editor.putString(AppConfig.PrivacyPolicyKey, "1");
            editor.apply();
            try {

                // Stops the radio playback service, if it is running, so audio does not continue
                // after logout.
                Intent stopRadioPlayer = new Intent(MainActivity.this, MyService.class);

                stopRadioPlayer.setAction("PlaybackStatus_STOPPED");
                stopService(stopRadioPlayer);

            } catch (Exception e) {
                Log.v("BehaviorStatistics EX", e.getMessage() + "");
            }
            android.content.Intent intent = new android.content.Intent(this, RegistrationActivity.class);
            intent.putExtra("fromLogout_button", "fromLogout_button");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted on the bus as an ActivityResultEvent, so its subscribers see
        // results of activities started from here.
        BusProvider.getInstance().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Return if activity is not at top of the stack
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The saved language is applied before setContentView, so the inflated layout and its
        // strings use it.
        preferences = getSharedPreferences(AppConfig.PreferencesName, MainActivity.this.MODE_PRIVATE);
        String lang = preferences.getString(AppConfig.LanguagesKey, "");
        applyLocale(lang);
        countryName = preferences.getString(AppConfig.CountryNameKey, "");
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");

        String lang2 = preferences.getString(AppConfig.LanguagesKey, "");
        language = lang2;

        // "ar" gets the mirrored layout file.
        if (language.equals("ar")) {
            setContentView(R.layout.activity_main_arabicdirection);
        } else {
            setContentView(R.layout.activity_main);
        }

        Bundle bundle = this.getIntent().getExtras();
        // The extras are checked as an else-if chain, so only the first key present applies.
        // offlinemode wins over notify_id, which wins over disableContinueWatchingDialog.
        if (bundle != null) {
            if (bundle.containsKey("offlinemode")) {
                offlineMode = bundle.getString("offlinemode");
            } else if (bundle.containsKey("notify_id")) {
                notifyId = bundle.getString("notify_id");
                // A launch from a notification reports it as opened, zeroes the stored badge count
                // and removes the ongoing notification.
                if (!notifyId.equals("")) {
                    // Send a post request to the server to mark the notification as ONLINE (Opened)
                    new ContentInfoTask(MainActivity.this, MainActivity.this).execute(notifyId);
                    // Remove notification from badge
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString(AppConfig.NotificationCountKey, "0");
                    edit.apply();
                    // Dismiss long running notification
                    ActivityHelper.dismissNotification(MainActivity.this);
                }
            } else if (bundle.containsKey("disableContinueWatchingDialog")) {
                dialogSkipReason = "disableContinueWatchingDialog";
            }
        }
        lastChannelName = preferences.getString("lastchannelname", "");

        //Show notification popup dialog if any
        NotificationDao notificationDao = new NotificationDao(MainActivity.this);
        notificationDao.open();
        notifications = notificationDao.getPopupNotifications();
        notificationDao.close();
        // The prompt is offered only when the popup query returns nothing, no skip reason is set
        // and a last channel id exists. Any stored popup record therefore blocks it.
        if (notifications.size() == 0 && dialogSkipReason.equals("") && !lastChannelName.equals("")) {
            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            final PlaylistItem playlistItem = channelDatabase.getPlaylistItem(lastChannelName);
            channelDatabase.close();


            // Both routes also need needsStoragePermission() to be false. A playlist item shows
            // the prompt at once. Otherwise a service already in the table shows it, and a missing
            // one is fetched with ContentInfoTask2, whose reply shows it from onResponse.
            if (!needsStoragePermission() && playlistItem == null) {
                Log.v("lastchannelname", lastChannelName + "");
                ServiceDao serviceDao = new ServiceDao(this);
                serviceDao.open();
                continueService = serviceDao.getServiceById(lastChannelName);
                serviceDao.close();
                Log.v("lastchannelname", "clservice: " + continueService);
                if (continueService != null) {

                    showContinueWatchingDialog(MainActivity.this);


                } else {

                    // Kept in serviceTask so a popup notification or leaving the screen can cancel
                    // it.
                    serviceTask = new ContentInfoTask2(MainActivity.this, MainActivity.this).execute("Service", lastChannelName);

                }
            } else if (!needsStoragePermission()) {
                showContinueWatchingDialog(MainActivity.this);
            }
        }

        subscriptionManager = new SubscriptionManager(getApplicationContext());
        isSubscribed = subscriptionManager.checkSubscription(this);


        // Configuration
        try {
            // Both loaders share the disk cache directory and decode as RGB_565, 2 bytes per pixel
            // instead of 4 for ARGB_8888. They keep one size per image in a weak memory cache and
            // load one image at a time in request order.
            File cacheDir = new File(AppDialogs.getDownloadDirectory(MainActivity.this));
            com.nostra13.universalimageloader.core.assist.ImageScaleType scaleType = com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY;
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.textloading)
                    .imageScaleType(scaleType).showImageForEmptyUri(2131230846).showImageOnFail(2131230846).resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache(cacheDir))
                    .threadPoolSize(1).denyCacheImageMultipleSizesInMemory();
            com.nostra13.universalimageloader.core.assist.QueueProcessingType processingOrder = com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO;
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.tasksProcessingOrder(processingOrder).defaultDisplayImageOptions(imageOptions).build();


            placeholderImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.textloading)
                    .imageScaleType(scaleType).showImageForEmptyUri(R.drawable.ppppp).showImageOnFail(R.drawable.ppppp).resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config2 = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache(cacheDir))
                    .threadPoolSize(1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(processingOrder).defaultDisplayImageOptions(placeholderImageOptions).build();

            // Each static loader is initialized only while null, so a recreated activity reuses
            // the existing ones.
            if (placeholderImageLoader == null) {
                placeholderImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                placeholderImageLoader.init(config2);
            }


            if (imageLoader == null) {
                imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                imageLoader.init(config);
            }

        } catch (Exception ex) {
            Log.v("Configuration Exception", ex.getMessage() + "");
        }

        // Initialize the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Remove title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Set toolbar title
        toolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);


        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);

        ViewGroup.LayoutParams params = drawer.getView().getLayoutParams();
        // The drawer is made 88% of the screen width. For a 1080 px screen that is 950 px, since
        // the int cast drops the fraction of 950.4.
        params.width = (int) (screenMetrics.widthPixels * 0.88);

        drawer.getView().setLayoutParams(params);

        drawer.setMenuVisibility(true);

        // Set up the drawer
        drawer.setupDrawer(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Set the drawer selection listener
        drawer.setDrawerItemListener(this);

        konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);
        // The prompt decision above ran before this request. On a first launch with nothing
        // granted, no prompt is offered until a later onCreate.
        requestStoragePermissions();
        // Home is selected only after the drawer is set up, because selectPage notifies the drawer
        // adapter.
        selectPage(0);

        try {
            // Cast listeners are added only on SUCCESS, and onDestroy removes them under the same
            // check. A throw leaves the status at -1, so the menu without the cast button is used.
            playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                CastContext.getSharedInstance(this).addCastStateListener(this);

                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);
            }
        } catch (Exception e) {
            playServicesStatus = -1;
            Log.v("MainActivity ex", e.getMessage() + "");
        }

        // Runs after the image loaders are set up, since it evicts from imageLoader's caches.
        downloadProfileImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The cast button exists only in the menu inflated under Play services SUCCESS; any
            // failure falls back to the menu without it.
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                getMenuInflater().inflate(R.menu.menu_main, menu);
                castMenuItem = CastButtonFactory
                        .setUpMediaRouteButton(getApplicationContext(),
                                menu,
                                R.id.media_route_menu_items);
            } else {
                getMenuInflater().inflate(R.menu.menu_main_no_chromecast, menu);
            }
        } catch (Exception e) {
            getMenuInflater().inflate(R.menu.menu_main_no_chromecast, menu);
            Log.v("MainActivity ex", e.getMessage() + "");
        }

        // Get watch now menu
        watchNowMenuItem = menu.findItem(R.id.watchnow);

        notificationMenuItem = menu.findItem(R.id.notification);
        referralMenuItem = menu.findItem(R.id.referal_menu_item);

        // Here the referral item follows the build option alone; updateMenuVisibility below then
        // adjusts it for the page.
        if (AppConfig.ReferralMessageOptionKey.equals("1")) {
            referralMenuItem.setVisible(true);
        } else {
            referralMenuItem.setVisible(false);
        }

        notificationCountText = preferences.getString(AppConfig.NotificationCountKey, "");
        if (notificationMenuItem != null) {
            // A custom action view replaces the standard item click, so the listener below
            // forwards taps to onOptionsItemSelected.
            notificationMenuItem.setActionView(R.layout.customized_menu_notification);
            notificationActionView = (RelativeLayout) notificationMenuItem.getActionView();
            notificationBadgeView = (TextView) notificationActionView.findViewById(R.id.actionbar_notifcation_textview);

            // Badge: "" or "0" gives an empty transparent badge, a number above 9 shows "9+", and
            // 1 to 9 show the number on a circle. For example, "12" shows "9+" and "3" shows "3".
            if (notificationCountText != null && !notificationCountText.equals("")) {
                if (notificationCountText.equals("0")) {
                    notificationBadgeView.setText("");
                    notificationBadgeView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (!notificationCountText.equals("0")) {
                        if (Integer.parseInt(notificationCountText) > 9) {
                            notificationBadgeView.setText("9+");
                        } else {
                            notificationBadgeView.setText(notificationCountText);
                        }
                        notificationBadgeView.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));
                    }
                }
            } else { // empty string
                notificationBadgeView.setText("");
                notificationBadgeView.setBackgroundColor(Color.TRANSPARENT);
            }
            tintMenuIcon(this, notificationMenuItem, android.R.color.white);

            notificationMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("clicked", "clicked");

                    onOptionsItemSelected(notificationMenuItem);
                }
            });
        }
        updateMenuVisibility(currentPage);

        //search
        settingsMenuItem = menu.findItem(R.id.settings);
        searchMenuItem = menu.findItem(R.id.search);
        // These are the same pages that offline server mode refuses to open in selectPage.
        if (currentPage == 1 || currentPage == 2 || currentPage == 3 || currentPage == 5 || currentPage == 6 || currentPage == 7)
            searchMenuItem.setVisible(false);


        // Stored in the static field so the menu actions and updateMenuVisibility can reach the
        // search view.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Called after castMenuItem is assigned, since the overlay anchors to it.
        showCastIntroOverlay();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        try {

            // Taps within 1000 ms of the previous one are ignored, and the timestamp is updated
            // after every call, ignored ones included. Taps at 0, 800 and 1900 ms therefore act on
            // the first and third only.
            if (SystemClock.elapsedRealtime() - lastMenuClickTime > 1000) {

                if (item.getItemId() == R.id.search) {

                    Intent intent = new Intent(MainActivity.this, SearchNewActivity.class);
                    startActivity(intent);
                } else {
                    if (item.getItemId() == R.id.watchnow) {
                        if (AppDialogs.isNetworkAvailable(this)) {
                            // Search view
                            ChannelDatabase channelDatabase = null;
                            try {
                                // The query is cleared and the view collapsed before leaving, so
                                // the search does not stay open on return.
                                if (searchView != null && !searchView.getQuery().equals("")) {
                                    searchView.setQuery("", true);
                                    searchView.setIconified(true);
                                }
                                channelDatabase = new ChannelDatabase(this);
                                channelDatabase.open();
                                ArrayList<PlaylistItem> playlistItems = channelDatabase.getAllPlaylistItems();
                                // An empty playlist table shows the no-playlist dialog instead.
                                if (playlistItems.size() > 0) {
                                    String lastChannelId = preferences.getString("lastchannelname", "");
                                    Log.v("lastChannelname", lastChannelId + "");
                                    PlaylistItem lastChannelItem = channelDatabase.getPlaylistItem(lastChannelId);
                                    Intent intent;
                                    if (lastChannelItem != null) {
                                        // An isRadio value of "1" opens the radio player; any other value
                                        // opens the video player.
                                        if (lastChannelItem.isRadio.equals("1"))
                                            intent = new Intent(this, RadioPlayerActivityNew.class);
                                        else
                                            intent = new Intent(this, VideoPlayerEXOWatchNow.class);

                                    } else {
                                        // When the stored last channel is not in the playlist, the
                                        // first entry is played and its id is saved as the new
                                        // last channel.
                                        PlaylistItem playlistItem = channelDatabase.getPlaylistItem(playlistItems.get(0).id);
                                        SharedPreferences.Editor edit = preferences.edit();
                                        edit.putString("lastchannelname", playlistItems.get(0).id);
                                        edit.apply();
                                        if (playlistItem.isRadio.equals("1"))
                                            intent = new Intent(this, RadioPlayerActivityNew.class);
                                        else
                                            intent = new Intent(this, VideoPlayerEXOWatchNow.class);
                                    }

                                    this.startActivity(intent);
                                    // Closed after the launch in both branches; the exception path
                                    // below closes it too.
                                    channelDatabase.close();

                                } else {
                                    channelDatabase.close();
                                    AppDialogs.showInfoDialog(this, this.getResources().getText(R.string.no_playlist_title).toString(), this.getResources().getText(R.string.no_playlist_message).toString());
                                }

                            } catch (Exception ex) {
                                if (channelDatabase != null)
                                    channelDatabase.close();

                                Log.v("watchnow icon Exc", ex.getMessage() + "");
                            }
                        } else {
                            AppDialogs.showWifiConnectionDialog(this);
                        }
                    } else {
                        if (item.getItemId() == R.id.referal_menu_item) {
                            AppDialogs.showReferralDialog(MainActivity.this, countryName, operatorName);
                        } else {
                            if (item.getItemId() == R.id.notification) {
                                if (AppDialogs.isNetworkAvailable(this)) {
                                    // Search view
                                    if (searchView != null && !searchView.getQuery().equals("")) {
                                        searchView.setQuery("", true);
                                        searchView.setIconified(true);
                                    }

                                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                                    startActivity(intent);
                                } else {
                                    AppDialogs.showWifiConnectionDialog(this);
                                }
                            }
                        }

                    }
                }
            }
            lastMenuClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
            Log.v("onOptionMenuSelected", ex.getMessage() + "");
        }

        // Returning false lets normal menu processing continue, so fragments also receive the
        // item.
        return false;
    }

    /**
     * Tapping the page already shown does nothing.
     */
    @Override
    public void onDrawerItemSelected(View view, int pos) {
        // Select the main page
        if (currentPage != pos)
            selectPage(pos);
    }


    /**
     * Every back press first stops the continue-watching prompt, its fetch and its countdown. Then
     * an open drawer is closed; on home or share, two presses within 1000 ms exit; any other page
     * goes to home and refreshes the menu.
     */
    @Override
    public void onBackPressed() {
        try {
            if (continueDialog != null && continueDialog.isShowing()) {
                continueDialog.dismiss();
            }
            if (serviceTask != null)
                serviceTask.cancel(true);
            if (countdownTimer != null) {
                countdownRemainingMs = 0;
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (drawerOpen) {
                drawer.closeDrawer();
            } else {
                // Example: a press at 0 ms shows the toast. One at 700 ms exits because 0 + 1000 >
                // 700. One at 1200 ms shows the toast again instead.
                if (currentPage == 0 || currentPage == 4) {
                    // Check back pressed to exit
                    if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                        AppDialogs.logExitAppEvent(this, preferences.getString("msisdn", ""));
                        Log.v("onBackPressed", "0");
                        exitToast.cancel();
                        super.onBackPressed();

                    } else {
                        // Show exit message
                        exitToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_app), Toast.LENGTH_LONG);

                        // Init timer
                        CountDownTimer countdownTimer = new CountDownTimer(1000, 100) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                exitToast.cancel();
                            }
                        };

                        // Show exit toast
                        exitToast.show();
                        // Starts the local timer declared above, which shadows the countdownTimer
                        // field, so the continue-watching countdown is untouched. It only cancels
                        // the toast after 1000 ms, matching the exit window.
                        countdownTimer.start();
                    }
                    // Set last back pressed time
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    selectPage(0);
                    updateMenuVisibility(currentPage);
                }
            }
            Log.v("onbackpressed", "1");
        } catch (Exception ex) {
            Log.v("Exception onbackpressed", ex.getMessage() + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onPause. Cast listeners are removed under the same Play services check
        // that added them.
        try {
            if (continueDialog != null && continueDialog.isShowing()) {
                continueDialog.dismiss();
            }
            if (serviceTask != null)
                serviceTask.cancel(true);
            if (countdownTimer != null) {
                countdownRemainingMs = 0;
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }

            dismissOpenDialogs();

        } catch (Exception ex) {
            Log.v("MainActivity ex", ex.getMessage() + "");
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always closes the prompt and stops its countdown, so the channel
        // never opens while this screen is in the background.
        try {
            if (continueDialog != null && continueDialog.isShowing()) {
                continueDialog.dismiss();
            }
            if (serviceTask != null)
                serviceTask.cancel(true);
            if (countdownTimer != null) {
                countdownRemainingMs = 0;
                countdownTimer.cancel();
                countdownTimer = null;
            }

            // Pairs with registerReceiver in onResume. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, which the catch logs.
            unregisterReceiver(notificationCountReceiver);
            dismissOpenDialogs();
        } catch (Exception ex) {
            Log.v("OnPause Ex", ex.getMessage() + "");
        }

    }

    /**
     * Runs before each menu display and after invalidateOptionsMenu, which the count receiver
     * calls. It recomputes the badge from the stored count with the same rules as
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            notificationMenuItem = menu.findItem(R.id.notification);
            // Get notification count
            notificationCountText = preferences.getString(AppConfig.NotificationCountKey, "");
            if (notificationMenuItem != null) {
                // Setting the action view again inflates a new view, so the badge reference and
                // click listener must be set up again.
                notificationMenuItem.setActionView(R.layout.customized_menu_notification);
                notificationActionView = (RelativeLayout) notificationMenuItem.getActionView();
                notificationBadgeView = (TextView) notificationActionView.findViewById(R.id.actionbar_notifcation_textview);

                if (notificationCountText != null && !notificationCountText.equals("")) {
                    if (notificationCountText.equals("0")) {
                        notificationBadgeView.setText("");
                        notificationBadgeView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        if (!notificationCountText.equals("0")) {
                            if (Integer.parseInt(notificationCountText) > 9) {
                                notificationBadgeView.setText("9+");
                            } else {
                                notificationBadgeView.setText(notificationCountText);
                            }
                            notificationBadgeView.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));
                        }
                    }
                } else { // empty string
                    notificationBadgeView.setText("");
                    notificationBadgeView.setBackgroundColor(Color.TRANSPARENT);
                }
                tintMenuIcon(this, notificationMenuItem, android.R.color.white);

                notificationMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("clicked", "clicked");

                        onOptionsItemSelected(notificationMenuItem);
                    }
                });

            }
        } catch (Exception e) {
            Log.v("onReceive EX", e.getMessage() + "");

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 613 is the request code used by requestStoragePermissions.
        if (requestCode == 613) {
            try {
                // Only grantResults[0] is checked: READ_EXTERNAL_STORAGE below API 33,
                // READ_MEDIA_IMAGES from API 33. On denial, the settings dialog gets TRUE when the
                // system would still show a rationale for the legacy permission or for all three
                // media permissions, and FALSE otherwise, which includes a denial with
                // don't-ask-again.
                Log.i(TAG, "onRequestPermissionsResult response for Camera permission request.");

                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult permission has now been granted. Showing preview.");

                    // With "1" pending, a grant opens the notifications screen if a network is
                    // available, or the Wi-Fi dialog otherwise.
                    if (pendingPermissionAction.equals("1")) {
                        // Check network connectivity
                        if (AppDialogs.isNetworkAvailable(this)) {
                            // Search view
                            if (searchView != null && !searchView.getQuery().equals("")) {
                                searchView.setQuery("", true);
                                searchView.setIconified(true);
                            }

                            Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                            startActivity(intent);
                        } else {
                            AppDialogs.showWifiConnectionDialog(this);
                        }
                    }
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) &&
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO) &&
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO))) {
                    // Display navigation to settings dialog
                    AppDialogs.showStorageAccessDialog(this, Boolean.TRUE);
                } else {
                    // Display navigation to settings dialog
                    AppDialogs.showStorageAccessDialog(this, Boolean.FALSE);
                    Log.i(TAG, "onRequestPermissionsResult permission was NOT granted.");
                }
            } catch (Exception e) {
                Log.i("onRequestPermission Ex", e.getMessage() + "");
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clears any notification dialogs left from before, then shows a fresh one for every
            // unread popup, so several unread popups stack several dialogs.
            dismissOpenDialogs();
            // The badge is refreshed here only when a count was already shown; an empty previous
            // count is left to onPrepareOptionsMenu.
            if (notificationMenuItem != null && notificationCountText != null && !notificationCountText.equals("")) {
                notificationCountText = preferences.getString(AppConfig.NotificationCountKey, "");
                // Update notification count
                if (notificationCountText.equals("0")) {
                    notificationBadgeView.setText("");
                    notificationBadgeView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (!notificationCountText.equals("0")) {
                        if (Integer.parseInt(notificationCountText) > 9) {
                            notificationBadgeView.setText("9+");
                        } else {
                            notificationBadgeView.setText(notificationCountText);
                        }
                        notificationBadgeView.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));
                    }
                }
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ActionNotificationCount");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Paired with unregisterReceiver in onPause.
            registerReceiver(notificationCountReceiver, intentFilter);


            notifications.clear();
            NotificationDao notificationDao = new NotificationDao(MainActivity.this);
            notificationDao.open();
            notifications = notificationDao.getPopupNotifications();

            for (int i = 0; i < notifications.size(); i++) {
                NotificationRecord notification = notifications.get(i);
                // Popup
                if (notification.isPopup.equals("1") && notification.isRead.equals("0")) {
                    // Cancels the last-channel fetch so its reply does not bring up the
                    // continue-watching prompt alongside the popup.
                    if (serviceTask != null)
                        serviceTask.cancel(true);


                    // Set heading
                    notificationHeading = notification.title;
                    // Set body
                    notificationBody = notification.message;
                    // Set image
                    notificationImageUrl = notification.logo;
                    // Set category id
                    notifyId = notification.id;
                    // Set notification type
                    notificationType = notification.contentType;
                    // Set if movie
                    notificationIsMovie = notification.isTrial;
                    // Set date
                    notificationDate = notification.time;
                    // Set popup
                    notificationOwnership = notification.isGift;

                    // The fields end up holding the last unread popup, so notifyId refers to it
                    // until the confirm button sets it again.
                    showNotificationDialog(MainActivity.this, notificationHeading, notificationBody, notificationImageUrl, notificationDate, notifyId, notificationType, notificationIsMovie, notificationOwnership);
                }
            }
            // Closed after the loop; the dialogs read nothing from it.
            notificationDao.close();
        } catch (Exception e) {
            Log.v("onResume Ex", e.getMessage() + "");
        }
    }


}
