package apli.tv.yabadoo.mobile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.Episode;
import models.PackageItem;
import models.PackageType;
import models.SeriesData;
import models.ServicePrice;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen ExoPlayer activity that also listens for cast, swipe and server callbacks. Any
 * incoming limit notification stops local playback before its outcome is decided.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity
        implements SurfaceHolder.Callback,
        QuadStringResultListener,
        SwipeListener, ResponseListener,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        CastStateListener,
        SessionManagerListener<Session>,
        PlayerForwardPreviousInterface {

    /**
     * Static, so one bandwidth meter and one cookie manager are shared by every instance of this
     * activity.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    public static boolean isStreamFlagQ;
    public static boolean isStreamFlagR;
    public static boolean isStreamFlagS;
    public static boolean isStreamFlagT;
    public static boolean isStreamFlagU;
    ImageView loadingImage;
    DurationPriceAdapter priceListAdapter;
    LinearLayout bottomLayout;
    AnimationDrawable loadingAnimation;
    PriceDurationAdapter channelAdapter;
    ImageView imageViewSD;
    PricesDurationAdapter adapter;
    SharedPreferences preferences;
    DurationPricesAdapter categoryAdapter;
    ArrayAdapter<String> adapter2;
    double playbackSpeed;
    AlertDialog errorDialog;
    public Format currentFormat;
    AlertDialog castErrorDialog;
    AlertDialog errorDialog2;
    Toast connectionToast;
    SwipeDetector swipeDetector;
    PowerManager powerManager;
    boolean flagN;
    TextView rateText;
    TextView titleView;
    FrameLayout overlayLayout;
    RelativeLayout overlayLayout2;
    private int queuePosition;
    LinearLayout controlsContainer;
    long bufferStartTime;
    ImageView centerPlayPause;
    long bufferStartMs;
    ImageView fullscreenIcon;
    long lastCastPosition;
    CountDownTimer hideControlsTimer;
    Button actionButton;
    Button audioButton;
    AlertDialog dialogA;
    Button captionsButton;
    AlertDialog chooserDialog;
    Button backButton;
    Button nextButton;
    Button cancelButton;
    String accessToken;
    String videoName;
    SharedPreferences prefs;
    PackageGridAdapter episodeAdapter;
    String contentType;
    PackagesGridAdapter bundleAdapter;
    private Locale locale;
    ImageView batteryImage;
    AlertDialog alertDialog;
    private AsyncTask backgroundTask;
    SimpleExoPlayerView playerView;
    private boolean isShowingTrackSelectionDialog;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    PurchasingPackageAdapter homeAdapter;
    int mode;
    private Handler handler;
    BundlePrice selectedBundlePrice;
    private TextView debugTextView;
    private boolean errorOccurred;
    PackageItem selectedPackage;
    private boolean controlsShown;
    private int windowIndex;
    PackageType selectedPackageType;
    private Uri videoUri;
    private long lastErrorTime;
    private DataSource.Factory dataSourceFactory;
    CountDownTimer channelTimer;
    private String audioPreference;
    LinearLayout topLayout;
    String currentSeriesId;
    private PlayerHelper playerHelper;
    String currentSeriesUrl;
    LinearLayout bottomBar;
    CountDownTimer hideTimer;
    String currentName;
    MediaRouteButton castButton;
    String currentDescription;
    ListView episodeList;
    MediaInfo mediaInfo;
    int castState;
    TextView timeView;
    ImageView hdBadge;
    TextView durationPreviewText;
    ImageView bufferingIndicator;
    TextView dialogTitle;
    ArrayList<PackageItem> channelItems = new ArrayList<>();
    private int connectionRetries = 2;
    int currentIndex = -1;
    ArrayList<String> channelNames = new ArrayList<>();
    boolean isLandScape = false;
    int seekIndex = 0;
    ArrayList<ServicePrice> episodeItems = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    String seekServiceId = "";
    long elapsedMs = 0L;
    boolean isCasting = false;
    private Boolean playWhenReady = Boolean.TRUE;
    boolean mockCall = false;
    Long resumePosition = Long.valueOf("0");
    int pendingTaskCount = 0;
    boolean hasPlayed = false;
    SeriesData seriesData = new SeriesData();
    ArrayList<PackageType> bundleList = new ArrayList<>();
    boolean controlsHidden = false;
    String lastBundleId = "";
    String bundleName = "";
    String bundleId = "";
    String fromBundle = "";
    int selectedPosition = 0;
    boolean hasPlayed2 = false;
    boolean isPocket = false;
    String channelDetailA = "";
    String channelDetailB = "";
    ArrayList<Episode> episodes = new ArrayList<>();
    ArrayList<BundlePrice> bundlePrices = new ArrayList<>();
    ArrayList<PackageItem> ownedPackages = new ArrayList<>();
    ArrayList<PackageItem> bookmarks = new ArrayList<>();
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    long bufferStartTime2 = 0L;
    String pendingData = "";
    boolean isDuplicateEnabled = false;
    ArrayList<BundleItem> bundleList2 = new ArrayList<>();
    String codecName = "";
    String castUrl = "";
    String accountId = "";
    double bufferStartSeconds = 0.0;
    int bufferEventCount = 0;
    boolean isAutoPlay = true;
    String currentCover = "";
    String currentChannelNumber = "";

    // Updates the battery icon from the battery level broadcast
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Only 1..100 changes the icon, so 0 or anything above 100
            // keeps the previous image. The level is used directly as a percent, e.g. 40 shows
            // battery1.
            int level = intent.getIntExtra("level", 0);
            if (level > 0 && level <= 25) {
                batteryImage.setImageResource(R.drawable.battery3);
            } else if (level > 25 && level <= 50) {
                batteryImage.setImageResource(R.drawable.battery1);
            } else if (level > 50 && level <= 75) {
                batteryImage.setImageResource(R.drawable.battery2);
            } else if (level > 75 && level <= 100) {
                batteryImage.setImageResource(R.drawable.battery);
            }
        }
    };

    /**
     * Handles a server-side block for the content being watched. It stops playback, clears
     * dialogs, then either ends the activity with a message or offers a purchase.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Set the locale first so every string read from resources below comes out in the
            // user's chosen language.
            setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

            controlsHidden = true;

            // "type" picks the branch. Any value other than "Bundle" or "Service" still stops
            // playback but shows nothing.
            String serviceType = intent.getExtras().getString("type");
            final String blocktype = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + serviceType);
            Log.v("Notification_type", " " + blocktype);

            VideoDatabase db = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            db.open();
            db.getVideoById(videoId + "_" + serviceId);
            db.close();


            // Close every dialog that may be open so the limit message or purchase dialog is the
            // only one on screen.
            if(castErrorDialog != null && castErrorDialog.isShowing()){
                castErrorDialog.dismiss();
            }
            if(errorDialog2 != null && errorDialog2.isShowing()){
                errorDialog2.dismiss();
            }
            if(dialogA != null && dialogA.isShowing()){
                dialogA.dismiss();
            }
            if(chooserDialog != null && chooserDialog.isShowing()){
                chooserDialog.dismiss();
            }

            // Playback is torn down before the branch runs, so it stays stopped even when no
            // dialog follows.
            if (player != null) {
                releasePlayer();
                clearOverlay(VideoPlayerEXOWatchSeries.this);
                imageViewSD.setVisibility(View.GONE);
            }

            if (serviceType.equals("Bundle")){

                // The bundle id from the notification replaces the current one and stays in the
                // field for the dialogs that follow.
                bundleId= intent.getExtras().getString("bundleid");

                BundleServiceDao dbBundles = new BundleServiceDao(VideoPlayerEXOWatchSeries.this);
                dbBundles.open();
                BundleService bundle = dbBundles.getByBundleAndService(bundleId, serviceId);
                dbBundles.close();

                // React only when the service being played belongs to the notified bundle;
                // otherwise the screen is left with playback stopped and no message.
                if (bundle != null) {

                    if(errorDialog != null && errorDialog.isShowing()){
                        errorDialog.dismiss();
                    }

                    // "0" is the daily free-time limit and "1" is a paid limit. Any other value
                    // shows nothing.
                    if (blocktype.equals("0")) {

                        AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (blocktype.equals("1")) {

                        BundlePriceDao db2 = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
                        db2.open();

                        // The watch-limit dialog is offered only when the bundle has at least one
                        // plan; with none there is nothing to buy, so the activity ends with a
                        // message.
                        if(db2.getPlanModel1ByBundle(bundleId).size() > 0){
                            showWatchLimitDialog();
                        }else{
                            AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }
                    }
                }

            }else if (serviceType.equals("Service")){
                // The service id from the notification replaces the current one before its prices
                // are looked up.
                serviceId= intent.getExtras().getString("serviceid");

                if(errorDialog != null && errorDialog.isShowing()){
                    errorDialog.dismiss();
                }

                if (blocktype.equals("0")) {

                    AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                } else if (blocktype.equals("1")) {

                    PriceDatabase db3 = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
                    db3.open();

                    // The subscription dialog needs at least one price for the service; an empty
                    // list ends the activity instead.
                    if(db3.getPricesByService(serviceId).size() > 0){
                        showSubscriptionDialog();
                    }else{
                        AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                    }

                }


            }

        }
    };

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // These flags are static, so they are reset once at class load, not per activity instance.
        isStreamFlagQ = false;
        isStreamFlagR = false;
        isStreamFlagS = false;
        isStreamFlagT = false;
        isStreamFlagU = false;
    }

    // True when none of the storage or media read permissions is granted
    @TargetApi(23)
    private boolean needsMediaPermission(Uri uri) {
        // The SDK check must come first: && short-circuits, so checkSelfPermission, an API 23
        // method, is never reached on older devices. There the method returns false, since
        // permissions were granted at install. A result of 0 is PERMISSION_GRANTED, so != 0 means
        // denied.
        return Util.SDK_INT >= 23
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_AUDIO") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_VIDEO") != 0;
    }

    private void savePlayerPosition() {
        // Precondition: player is non-null. windowIndex and lastErrorTime together form the resume
        // point.
        windowIndex = player.getCurrentWindowIndex();
        // -9223372036854775807L is C.TIME_UNSET
        lastErrorTime = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition()) : -9223372036854775807L;
    }
}
