/*
 * Plays the episodes of one series service in ExoPlayer and, around that, sells access to it.
 * onCreate reads the launch extras, then takes one of two paths. Either it runs
 * RetrieveSeriesPlaylistTask, whose reply in onResponse fills episodes and starts playback at
 * currentIndex, or it plays a single previewUrl under a countdown that ends in a purchase dialog.
 * Every restart of playback goes through releasePlayer followed by initializePlayer, with
 * resumePosition, currentIndex and the static isStreamFlag fields carrying state across rebuilds.
 * The purchase dialogs start server tasks whose results come back to onResponse by task name,
 * which unlocks local data, reloads, restarts playback or hands off to another player activity.
 * When a Cast session exists, it takes over by loading the current episode URL on the receiver and
 * opening the expanded controls.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.RetrieveSeriesPlaylistTask;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.Episode;
import models.FavoriteEntry;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.SeriesData;
import models.SeriesEntry;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the player, renderer, media source, Cast, session and swipe callbacks itself, so the
 * player, the sources, the cast framework and the swipe detector all report straight into this
 * activity. The player view's next and previous actions arrive here too. Many of these callbacks
 * do nothing.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener, SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener , ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    /**
     * Watch timer made by startWatchTimer. The buffering state cancels it, and the ready state
     * calls start() again, which runs it from its full 30 seconds while bufferStartTime keeps its
     * count.
     */
    CountDownTimer channelTimer;
    MediaRouteButton castButton;
    /**
     * Preview countdown made by startCountdown. Buffering cancels and nulls it, and the ready
     * state builds a new one from previewSecondsLeft.
     */
    CountDownTimer countdownTimer;
    String countryName;
    /**
     * Seconds left in the preview, written on every countdown tick. Skip, onPause and the third
     * failed rebuild set it to 0, and onRestart starts a new countdown only when it is 0.
     */
    long previewSecondsLeft;
    String operatorName;
    /**
     * Playlist retrieval task started in onCreate and again after bundle or service purchases;
     * onBackPressed cancels it.
     */
    private AsyncTask loadTask;
    ImageView imageViewSD;
    /**
     * Track dialog helper created with each player in initializePlayer and cleared in
     * releasePlayer; getPlayerController hands it to the menu buttons, so it is null whenever no
     * player exists.
     */
    private TrackSelectionDialog trackSelectionHelper;
    /**
     * Starts from buildHttpDataSourceFactory, but initializePlayer replaces it with a
     * DefaultDataSourceFactory before createMediaSource reads it.
     */
    private DataSource.Factory dataSourceFactory;
    SimpleExoPlayerView playerView;
    private TextView debugTextView;
    TextView titleView;
    /**
     * Result of isGooglePlayServicesAvailable. Cast branches run only when it equals 0
     * (ConnectionResult.SUCCESS), and a failure while wiring the Cast button sets it to -1 to turn
     * them off.
     */
    int castMode;
    SharedPreferences preferences;
    private DefaultTrackSelector trackSelector;
    boolean playbackFlag;
    ImageView hdBadge;
    LinearLayout bottomLayout, controlsRoot;
    ListView episodeList;
    String vodPackages;
    String appLanguage;
    /**
     * Index into episodes of the playing episode; -1 until a playlist reply picks one. Most
     * methods read episodes.get(currentIndex), so it must point at a loaded episode before they
     * run.
     */
    int currentIndex = -1;
    /**
     * Backing list of adapter2, filled as "1 - name", "2 - name" and so on. The row views read
     * their text from episodes at the same position, so both lists must stay the same length.
     */
    ArrayList<String> channelNames = new ArrayList<String>();
    ArrayAdapter<String> adapter2;PackageGridAdapter episodeAdapter;
    /**
     * True while the episode list strip is open: showControls2 sets it and hideMenu clears it.
     * Swipes and the fullscreen icon skip their open action while it is set, and back closes the
     * list instead of leaving the screen.
     */
    boolean isLoading = false;
    /**
     * Holds the display width in pixels, stored once in onCreate.
     */
    int repeatMode = 0;
    ImageView ccSettings;
    /**
     * Episodes from the last playlist reply, in server order. Each reply clears and refills it.
     */
    ArrayList<models.Episode> episodes = new ArrayList<>();
    PowerManager powerManager;
    String serviceId = "";
    String videoId = "";
    /**
     * Filled in onCreate from the stored "serviceid" preference; see the parsing step there.
     */
    String seekServiceId = "";
    long elapsedMs = 0;
    /**
     * Object field read by the list adapter to pick the highlight colour. onPlayerStateChanged has
     * a parameter of the same name, so inside that method the parameter is the one read.
     */
    private Boolean playWhenReady = true;

    TextView durationPreviewText;
    DurationPricesAdapter categoryAdapter;
    ImageView fullscreenIcon;
    /**
     * Busy flag for handlePlaybackError. It is true while a retry is under way, so a nested call
     * returns without work, and it is cleared at the end of the retry.
     */
    boolean isCasting = false;
    ImageView batteryImage;
    /**
     * True once the controls have been hidden by a timer, a swipe or a tap. The player view's
     * touch handler shows or hides the controller from it, and showTrackMenu flips it when it
     * cancels a pending hide timer.
     */
    boolean controlsHidden2 = false;
    /**
     * Service row for serviceId from ServiceDao. Its isMovie value, "0" to "3", picks the content
     * word in titles and events, and its serviceIdFk and name feed bookmarks and purchase events.
     */
    ServiceItem dataCache= new ServiceItem();
    apli.tv.yabadoo.swipe.SwipeDetector swipeDetector;
    /**
     * Static gates for automatic track choice that outlive each player. Q marks that subtitle
     * choice has run, R that bitrate choice has run, T and S block both after onRestart, and U is
     * set once a stream reaches ready and enables the buffering toast count. initializePlayer
     * clears Q and R; onCreate clears T, Q, S and R.
     */
    public static boolean isStreamFlagT;
    public static boolean isStreamFlagQ;
    public static boolean isStreamFlagR;
    public static boolean isStreamFlagS;
    public static boolean isStreamFlagU;
    /**
     * Frame holding the preview countdown text; it is shown only when previewUrl is set.
     */
    FrameLayout countdownLayout;
    /**
     * Tap target that ends the preview early and goes on to the purchase step.
     */
    RelativeLayout skipPreviewLayout;
    private Handler handler;
    long previewDurationSec;
    String vodPreview;
     SharedPreferences prefs;
    private boolean savedPlayWhenReady;
    /**
     * Non-empty means preview mode: one stream, a countdown, no episode list, and ending or
     * skipping leads to a purchase dialog or finish.
     */
    String previewUrl = "";
    String previewDuration ="";
    TextView titleText, rateText;
    /**
     * Bundle id from the launch extras or a notification. When it is non-empty, purchase replies
     * unlock and reload instead of just restarting, and those replies clear it.
     */
    String bundleId = "";
    /**
     * "from_bundle" sends the end of a preview to the bundle channel chooser instead of the
     * package dialog.
     */
    String fromBundle = "";
    AnimationDrawable loadingAnimation;
    ImageView bufferingIndicator;
    ImageView posterImage;
    /**
     * Set by onBackPressed while a countdown runs, so a later skip or countdown end returns
     * without opening a purchase dialog.
     */
    boolean isPreviewPlaying = false;
    String videoName = "";
    LinearLayout bottomBar;
    /**
     * Packages listed in the purchase dialogs; cleared and refilled each time a dialog is built,
     * and item positions from the lists index into it.
     */
    ArrayList<models.PackageItem> ownedPackages = new ArrayList<>();
    /**
     * Tick count of the watch timer, not a time: one per second of counted playback, reset to 0
     * wherever the timer is also nulled.
     */
    long bufferStartTime = 0;
    String currency = "";
    /**
     * Bundles that include serviceId, loaded once in onCreate; when it is non-empty the purchase
     * dialogs add bundle tiles.
     */
    ArrayList<models.BundleItem> bundleList2 = new ArrayList<>();
    /**
     * Parent service id from the extras. It is passed on to the next player and also bookmarked by
     * saveBookmark.
     */
    String parentServiceId = "";
    /**
     * Last saved episode name from "lastchannelnameSeries". The playlist reply compares video ids
     * against it when codecName is non-empty.
     */
    String lastEpisode = "";
    /**
     * Process-wide cookie store. onCreate installs it as the default CookieHandler, and the static
     * block sets its policy.
     */
    String watchLastChannelIndex = "";private static final CookieManager cookieManager = new CookieManager();
    Button cancelButton, audioButton;
    Button actionButton;
    /**
     * Country- and operator-specific texts used to fill the mobile money messages in purchase
     * replies.
     */
    String mobileMoneyName = "";
    String supportNumber = "";

    /**
     * Single meter shared by every player build, every adaptive track selection factory and every
     * data source factory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    ImageView loadingImage;
    DurationPriceAdapter priceListAdapter;
    PriceDurationAdapter channelAdapter;
    /**
     * Latest bandwidth estimate in bits per second, read in updateBandwidthLabel.
     */
    double playbackSpeed;
    /**
     * Retry dialog from showErrorDialog; the notification receiver, onPause and restartPlayback
     * close it when it is showing.
     */
    AlertDialog errorDialog;
    public Format currentFormat;
    AlertDialog castErrorDialog;
    AlertDialog errorDialog2;
    /**
     * Buffering warning toast, kept so a newer warning or a back press can cancel it.
     */
    Toast connectionToast;
    boolean flagN;
    private int queuePosition;
    ImageView centerPlayPause;
    long lastCastPosition;
    AlertDialog dialogA;
    Button captionsButton;
    /**
     * Bundle chooser or watch-limit dialog; onPause and the notification receiver close it.
     */
    AlertDialog chooserDialog;
    Button backButton;
    Button nextButton;
    String accessToken;
    PackagesGridAdapter bundleAdapter;
    private Locale locale;
    AlertDialog alertDialog;
    private AsyncTask backgroundTask;
    private boolean isShowingTrackSelectionDialog;
    /**
     * The one live player, null between releasePlayer and initializePlayer. initializePlayer
     * builds only when it is null, so every stream switch releases first.
     */
    SimpleExoPlayer player;
    PurchasingPackageAdapter homeAdapter;
    /**
     * Parsed from the selected package id in the dialogs and from the first row's mode in
     * refreshWatchVod; a non-numeric value throws NumberFormatException.
     */
    int mode;
    BundlePrice selectedBundlePrice;
    private boolean errorOccurred;
    /**
     * Package chosen in the purchase dialog; the package purchase reply logs its id, name and
     * price.
     */
    PackageItem selectedPackage;
    private boolean controlsShown;
    /**
     * Resume window for initializePlayer. It starts at 0, not C.INDEX_UNSET, and only
     * savePlayerPosition and resetSeekState change it.
     */
    private int windowIndex;
    PackageType selectedPackageType;
    private Uri videoUri;
    /**
     * Resume position in milliseconds paired with windowIndex; set by savePlayerPosition and
     * resetSeekState, and 0 until then.
     */
    private long lastErrorTime;
    private String videoQuality;
    LinearLayout topLayout;
    String currentSeriesId;
    private TrackSelectionDialog playerHelper;
    String currentSeriesUrl;
    /**
     * Shared by the control-hide timers and the retry timer in onPlayerError; each new timer
     * replaces the previous reference.
     */
    CountDownTimer hideTimer;
    String currentName;
    String currentDescription;
    MediaInfo mediaInfo;
    int castState;
    TextView dialogTitle;
    /**
     * Purchased packages of this content type with quantity. When it is non-empty,
     * showPackageDialog plays through refreshWatchVod.
     */
    ArrayList<PackageItem> channelItems = new ArrayList<>();
    /**
     * Source kind read by createMediaSource; initializePlayer sets it to 2 before every build.
     */
    private int sourceType = 2;
    boolean isLandScape = false;
    int seekIndex = 0;
    /**
     * Service prices shown in the subscription tabs; positions in the price list index into it.
     */
    ArrayList<ServicePrice> episodeItems = new ArrayList<>();
    boolean mockCall = false;
    /**
     * Last position in milliseconds from saveCurrentPosition. Restarts after errors, purchases and
     * returns to the app seek to it when it is above 0.
     */
    Long resumePosition = Long.valueOf("0");
    /**
     * Number of rebuild attempts made by handlePlaybackError. At 2 it shows the error dialog
     * instead of rebuilding, and above 2 it does nothing.
     */
    int pendingTaskCount = 0;
    boolean hasPlayed = false;
    SeriesData seriesData = new SeriesData();
    /**
     * Package types of the selected package, shown in the package grid.
     */
    ArrayList<PackageType> bundleList = new ArrayList<>();
    boolean controlsHidden = false;
    String bundleName = "";
    /**
     * Row highlighted in the episode list. It is set through setSelectedTrack while playing and
     * read back through getSelectedTrack when not.
     */
    int selectedPosition = 0;
    boolean hasPlayed2 = false;
    boolean isPocket = false;
    ArrayList<BundlePrice> bundlePrices = new ArrayList<>();
    /**
     * Purchased packages with quantity, reloaded each time refreshWatchVod runs.
     */
    ArrayList<PackageItem> bookmarks = new ArrayList<>();
    /**
     * Tab and list clicks append the owned packages to it; showPackageDialog() replaces it.
     */
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    long bufferStartTime2 = 0L;
    boolean isDuplicateEnabled = false;
    String codecName = "";
    /**
     * User package id of the purchased package used for playback; it is sent to
     * VideoPlayerEXOActivity as pkg_usr_id_fk.
     */
    String packageUserId = "";
    /**
     * Wall-clock second of the first of two buffering events, used with bufferEventCount to time
     * the gap between them.
     */
    double bufferStartSeconds = 0.0;
    /**
     * Buffering events counted since the last pair: it goes 0, 1, then back to 0 on the second.
     */
    int bufferEventCount = 0;
    boolean isAutoPlay = true;
    String currentCover = "";
    String currentChannelNumber = "";

    // Updates the battery icon from the battery level broadcast
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Level defaults to 0 when the extra is missing, which matches no range and keeps the
            // current icon. Example: 30 falls in 26 to 50 and shows battery1; 80 shows battery.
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
     * Handles limit notifications while the activity is resumed; it is registered in onResume and
     * unregistered in onPause. It stops playback, closes any open dialogs, then shows a limit
     * message or a purchase dialog depending on the "type" and "Notification_type" extras.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Applies the saved language again, so the strings read below come out in the app
            // language.
            setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

            // Setting controlsHidden stops the pending retry timer in onPlayerError from
            // rebuilding the player, and makes onPause close the error dialogs.
            controlsHidden = true;

            // "type" is "Bundle" or "Service"; any other value only stops playback and closes
            // dialogs.
            String serviceType = intent.getExtras().getString("type");
            final String blocktype = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + serviceType);
            Log.v("Notification_type", " " + blocktype);

            VideoDatabase db = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            db.open();
            db.getVideoById(videoId + "_" + serviceId);
            db.close();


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

            // Playback stops before any message is shown, so the limit takes effect at once.
            if (player != null) {
                releasePlayer();
                clearOverlay(VideoPlayerEXOWatchSeries.this);
                imageViewSD.setVisibility(View.GONE);
            }

            // Bundle limits act only if the local bundle-service table links bundleId to the
            // current serviceId; otherwise nothing is shown after playback stops.
            if (serviceType.equals("Bundle")){

                bundleId= intent.getExtras().getString("bundleid");

                BundleServiceDao dbBundles = new BundleServiceDao(VideoPlayerEXOWatchSeries.this);
                dbBundles.open();
                BundleService bundle = dbBundles.getByBundleAndService(bundleId, serviceId);
                dbBundles.close();

                if (bundle != null) {

                    if(errorDialog != null && errorDialog.isShowing()){
                        errorDialog.dismiss();
                    }

                    // "0" is the daily free limit and finishes after the message. "1" offers the
                    // bundle's plan model 1 prices if any exist, and otherwise finishes with a
                    // limit message.
                    if (blocktype.equals("0")) {

                        AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (blocktype.equals("1")) {

                        BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
                        bundlePriceDao.open();

                        if(bundlePriceDao.getPlanModel1ByBundle(bundleId).size() > 0){
                            showWatchLimitDialog();
                        }else{
                            AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }
                    }
                }

            }else if (serviceType.equals("Service")){
                // The notification's service id replaces serviceId, so later purchase calls and
                // lookups use it.
                serviceId= intent.getExtras().getString("serviceid");

                if(errorDialog != null && errorDialog.isShowing()){
                    errorDialog.dismiss();
                }

                // Uses the same codes as the bundle branch, but "1" offers the service's own
                // prices through showSubscriptionDialog.
                if (blocktype.equals("0")) {

                    AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                } else if (blocktype.equals("1")) {

                    PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
                    priceDatabase.open();

                    if(priceDatabase.getPricesByService(serviceId).size() > 0){
                        showSubscriptionDialog();
                    }else{
                        AppDialogs.showMessageAndFinish(VideoPlayerEXOWatchSeries.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                    }

                }


            }

        }
    };

    /**
     * Public static flag, not written in this class.
     */
    public static boolean isRunning;
    private int playbackState;
    PackageGridAdapter adapter;
    PricesDurationAdapter pricesAdapter;
    /**
     * Service price chosen in a dialog; the service purchase reply reads its balance for the
     * purchase event.
     */
    ServicePrice episodeInfo;
    LinearLayout contentLayout;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    /**
     * Set by openVideoPlayer when it handed playback to the package player; showPackageDialog
     * reads it and clears it.
     */
    boolean isLive = false;
    DurationPriceAdapter durationPriceAdapter;
    DurationPricesAdapter durationPricesAdapter;
    PricesDurationAdapter pricesDurationAdapter;
    PurchasingPackageAdapter purchasingPackageAdapter;
    PriceDurationAdapter priceDurationAdapter;
    PackageGridAdapter packageGridAdapter;
    ImageView logoBackground;
    TextView titleTextView;
    boolean finishOnCastLaunch = false;
    TextView statusText;
    LinearLayout optionsLayout;
    ImageView thumbnailImage;
    PackageGridAdapter packageAdapter;
    private boolean shouldAutoPlay;
    private boolean needRetrySource;
    /**
     * Bundle price chosen in the chooser or watch-limit dialog; the bundle purchase reply reads
     * its balance.
     */
    BundlePrice channelInfo;
    String durationMILLI;
    ArrayList<PackageItem> tvshowItems = new ArrayList<PackageItem>();
    /**
     * Bundle prices shown by the chooser and watch-limit dialogs; list positions index into it.
     */
    ArrayList<BundlePrice> channelList = new ArrayList<BundlePrice>();
    ArrayList<PackageItem> tvshowTrailers = new ArrayList<PackageItem>();
    ArrayList<PackageItem> tvshowEpisodes = new ArrayList<PackageItem>();
    LinearLayout containerLayout;
    private boolean stateFlag;
    public static boolean active;
    ArrayList<SeriesEntry> seriesEntries = new ArrayList<>();
	/**
	 * Set by purchase replies, so that finish then returns result 200.
	 */
	boolean isAdPlaying=false;
	/**
	 * Owned-package dialog from showPackageDialog(); onResult dismisses it.
	 */
	AlertDialog packageDialog;
    SharedPreferences prefPlayback;
    Button selectChannel;
    Button selectPackage;
    PackageGridAdapter adp;
    PackagesGridAdapter packGridAdp;
    private boolean inErrorState;
    String latestCountryName;
    ImageView imageView;
    /**
     * Set by onBackPressed; the bookmark reply then finishes with result 1111.
     */
    boolean autoPlay = false;
    boolean isActive = false;
    /**
     * Bundle whose services the bundle purchase reply unlocks and logs.
     */
    String selectedBundleId = "";
    ArrayList<PackageType> packageTypes = new ArrayList<PackageType>();
	ServiceItem serviceItem = new ServiceItem();
    String subtitlePreference;
    ArrayAdapter<String> listAdapter;

    /**
     * Reads preferences and extras, builds the views, timers and Cast wiring, then starts either
     * the playlist request or the preview stream. On the playlist path nothing plays until
     * onResponse handles the reply.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_series);
        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // Clears four of the static track flags so automatic subtitle and bitrate choice can run
        // again for this screen; U keeps its value.
        isStreamFlagT = false;isStreamFlagQ = false;isStreamFlagS = false;isStreamFlagR = false;
        // Stops MyService through stopService, with a stop action on the intent, before this
        // player starts.
        Intent intent = new Intent(this, MyService.class);
        intent.setAction("PlaybackStatus_STOPPED");
        stopService(intent);
        // With the test flag at "0" the window is marked secure, blocking screenshots. The Cast
        // session callbacks later clear and restore this flag.
        if(prefs.getString(AppConfig.IsTestKey,"").equals("0")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        VideoPlayerEXOWatchNow.castingStatus = "0";
        // This factory is replaced inside initializePlayer, so it is only a starting value.
        dataSourceFactory = buildHttpDataSourceFactory(true);
        savedPlayWhenReady = true;
        handler = new Handler();
        // Installs the shared cookie store once per process. The static block has already set it
        // to accept cookies only from the original server.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while this activity is in front. The state callbacks pass
        // powerManager to AppDialogs.isScreenOn before acting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        // Episode name saved by the previous session, compared in onResponse when codecName is
        // non-empty.
        lastEpisode = prefs.getString("lastchannelnameSeries", "");

        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        // Currency, mobile money name and support number depend on the stored country and
        // operator, and fill the purchase texts and messages.
        currency = AppDialogs.getCurrencyName(this, countryName, operatorName);
        mobileMoneyName = AppDialogs.getMobileMoneyName(this, countryName, operatorName);
        supportNumber = AppDialogs.getSupportNumber(this, countryName, operatorName);
        vodPreview = prefs.getString(AppConfig.VodPreviewName, "");
        vodPackages = prefs.getString(AppConfig.VodPackagesName, "");
        // Each extra is optional; a missing key leaves the field's default, which for the strings
        // here is "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("ParentServiceID")) {
                parentServiceId = extras.getString("ParentServiceID");
                Log.v("ParentServiceID",""+parentServiceId);
            }
            if (extras.containsKey("WatchLastChannelIndex")) {
                watchLastChannelIndex = extras.getString("WatchLastChannelIndex");
                Log.v("WatchLastChannelIndex",""+watchLastChannelIndex);
            }


            if (extras.containsKey("serviceid")) {
                serviceId = extras.getString("serviceid");
            }
            if (extras.containsKey("videoid")) {
                videoId = extras.getString("videoid");

            }
            if (extras.containsKey("videoname")) {
                videoName = extras.getString("videoname");
            }
            if (extras.containsKey("preview_url")) {
                previewUrl = extras.getString("preview_url");
            }
            if (extras.containsKey("preview_duration")) {
                previewDuration = extras.getString("preview_duration");
            }

            if (extras.containsKey("bundleid")) {
                bundleId = extras.getString("bundleid");
            }

            if (extras.containsKey("from_bundle")) {
                fromBundle = extras.getString("from_bundle");
            }


        }
        // Screen size is read once, and only its width is kept, in repeatMode.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        repeatMode = size.x;
        // dataCache must be loaded before the dialogs and timers read its isMovie and name.
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        dataCache = serviceDao.getServiceById(serviceId);
        serviceDao.close();
        // Bundles that include this service, used for the buy-in-bundle tiles.
        bundleList2 = AppDialogs.getBundlesByServiceId(this, serviceId);
        controlsRoot = findViewById(R.id.controls_root);
        imageViewSD = findViewById(R.id.imageViewSD);
        hdBadge = findViewById(R.id.imageViewHD);

        bottomLayout = findViewById(R.id.epgsidemenuleft);
        episodeList = (ListView) findViewById(R.id.sidemenulist1);
        playerView = findViewById(R.id.player_view);
        // Registers this activity as the view's ForwardNext listener, so its next and previous
        // actions arrive in PlayerForwardPreviousInterface below.
        playerView.ForwardNext = this;
        debugTextView = findViewById(R.id.debug_text_view);
        topLayout = findViewById(R.id.upsidemenu);
        ccSettings = findViewById(R.id.cc_settings);
        bottomBar = findViewById(R.id.title_rate_linearlayout);
        titleText = findViewById(R.id.title);
        rateText = findViewById(R.id.rate);
        posterImage = findViewById(R.id.wifi);

        // The captions icon opens the quality, audio and captions menu built in showTrackMenu.
        ccSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTrackMenu();
            }
        });

        bufferingIndicator = findViewById(R.id.executing);
        skipPreviewLayout = findViewById(R.id.skip_preview_channel);
        countdownLayout = findViewById(R.id.preview_framelayout);
        countdownLayout.setVisibility(View.GONE);
        durationPreviewText = findViewById(R.id.duration_preview_channel_text);
        // Skipping the preview counts as the preview ending. The position is kept, the player and
        // countdown are stopped, and a purchase step opens unless back was pressed during the
        // preview.
        skipPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewSecondsLeft = 0;
                // saveCurrentPosition reads the player, so it runs before clearOverlay releases
                // it.
                saveCurrentPosition();
                clearOverlay(VideoPlayerEXOWatchSeries.this);

                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                bufferingIndicator.setVisibility(View.GONE);

                countdownLayout.setVisibility(View.GONE);
                if (isPreviewPlaying) {
                    return;
                }
                if (fromBundle.equals("from_bundle")) {
                    showChannelChooser();
                } else {
                    showPackageDialog(false, true);
                }
            }
        });
        // The duration extra is parsed as a float and truncated, so "45.7" gives 45 seconds and a
        // countdown started from 45.
        if (!previewUrl.equals("")) {
            countdownLayout.setVisibility(View.VISIBLE);
            previewDurationSec = (long) Float.parseFloat(previewDuration);
            startCountdown(previewDurationSec);
        } else if (previewUrl.equals("")) {
            countdownLayout.setVisibility(View.GONE);
        }



        fullscreenIcon = findViewById(R.id.open_channels_landscape);
        // Feeds touches to the swipe detector and opens the episode list; returning false lets the
        // click listener run as well.
        fullscreenIcon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    swipeDetector.onTouch(v, event);
                    hideLandscapeOverlay();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }
                return false;

            }
        });


        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    hideLandscapeOverlay();
                } catch (Exception e) {
                    Log.v("setOnClickListener Ex", "" + e.getMessage());
                }
            }
        });

        batteryImage = (ImageView) findViewById(R.id.battery);
        // The battery-changed broadcast is sticky, so registering delivers the current level at
        // once. onDestroy unregisters it.
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // Builds the buffering spinner from 14 frames shown 200 ms each, a 2.8 second loop. A
        // frame that is not a BitmapDrawable throws ClassCastException, and the spinner is then
        // left without its animation.
        try {
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
            BitmapDrawable drawable1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
            BitmapDrawable drawable2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
            BitmapDrawable drawable3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
            BitmapDrawable drawable4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
            BitmapDrawable drawable5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
            BitmapDrawable drawable6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
            BitmapDrawable drawable7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
            BitmapDrawable drawable8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
            BitmapDrawable drawable9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
            BitmapDrawable drawable10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
            BitmapDrawable drawable11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
            BitmapDrawable drawable12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
            BitmapDrawable drawable13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

            loadingAnimation = new AnimationDrawable();
            loadingAnimation.addFrame(drawable, 200);
            loadingAnimation.addFrame(drawable1, 200);
            loadingAnimation.addFrame(drawable2, 200);
            loadingAnimation.addFrame(drawable3, 200);
            loadingAnimation.addFrame(drawable4, 200);
            loadingAnimation.addFrame(drawable5, 200);
            loadingAnimation.addFrame(drawable6, 200);
            loadingAnimation.addFrame(drawable7, 200);
            loadingAnimation.addFrame(drawable8, 200);
            loadingAnimation.addFrame(drawable9, 200);
            loadingAnimation.addFrame(drawable10, 200);
            loadingAnimation.addFrame(drawable11, 200);
            loadingAnimation.addFrame(drawable12, 200);
            loadingAnimation.addFrame(drawable13, 200);
            loadingAnimation.setOneShot(false);
            bufferingIndicator.setBackground(loadingAnimation);
            loadingAnimation.start();


        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());
        }

        // Hidden until initializePlayer or the buffering state shows it.
        bufferingIndicator.setVisibility(View.GONE);

        swipeDetector = new apli.tv.yabadoo.swipe.SwipeDetector(this);
        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        try {
            // When a key named serviceId_videoId exists, the value of the "serviceid" key is split
            // on "_": "12_45000" gives seekServiceId "12" and elapsedMs 45000. A value without a
            // second part, or with a non-numeric one, throws and is only logged.
            if (preferences.contains(serviceId + "_" + videoId)) {
                seekServiceId = preferences.getString("serviceid", "").split("_")[0];
                elapsedMs = Long.valueOf(preferences.getString("serviceid", "").split("_")[1]);
                Log.v("seekToPosition1111", "" + elapsedMs);
            }
        } catch (Exception e) {
            Log.v("Exception", "" + e.getMessage());
        }
        // The controller's visibility changes come back through onVisibilityChange, which copies
        // them onto controlsRoot.
        playerView.setControllerVisibilityListener(this);
        // A negative timeout turns off the controller's own auto-hide; the CountDownTimers in this
        // class hide it instead.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();

        // Consumes every touch on the video. The swipe detector sees it first, then the controller
        // is shown while controlsHidden2 is false and hidden while it is true.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    swipeDetector.onTouch(v, event);
                    if (!controlsHidden2) {
                        playerView.showController();
                    } else {
                        playerView.hideController();
                    }
                } catch (Exception e) {
                    Log.v("VideopSeries ex", "" + e.getMessage());
                }
                return true;
            }
        });


        // Cast is wired only when Google Play services reports SUCCESS.
        castMode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (castMode == ConnectionResult.SUCCESS) {
            try {
                castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                castButton.setVisibility(View.VISIBLE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);

            } catch (Exception ex) {
                // Any failure while wiring the Cast button turns the Cast paths off by setting
                // castMode to -1.
                castMode = -1;
            }


        }
        // The screen starts with the episode list closed and isLoading false.
        hideMenu();

        // Row views for the episode list. Each call inflates a new row and takes its text from
        // episodes at the same position. While playWhenReady is true, the current row is recorded
        // through setSelectedTrack and painted primary_light; when it is false, the recorded row
        // is painted blue instead.
        adapter2 = new ArrayAdapter<String>(this, R.layout.playlistitem, channelNames) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {


                Log.v("channelindex", "channelindex: " + currentIndex);

                LayoutInflater inflater = getLayoutInflater();
                View item = inflater.inflate(R.layout.playlistitem, null);
                titleView = (TextView) item.findViewById(R.id.playlistitem);

                titleView.setText(episodes.get(position).name);

                if (playWhenReady && position == currentIndex) {
                    Log.v("channelindex", "channelindex: " + currentIndex);
                    setSelectedTrack(VideoPlayerEXOWatchSeries.this, position);
                    titleView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.primary_light));
                } else if (!playWhenReady && position == getSelectedTrack(VideoPlayerEXOWatchSeries.this)) {
                    titleView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.blue));
                }
                episodeList.invalidateViews();
                return item;

            }
        };

        episodeList.setAdapter(adapter2);

        // Tapping an episode resets the track flags so the new stream gets automatic subtitle and
        // bitrate choice. It switches streams only if a different row was tapped, then closes the
        // list, restarts the watch count and saves the name.
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isStreamFlagU = false;
                VideoPlayerEXOWatchSeries.this.playWhenReady = true;
                isStreamFlagR = false;
                isStreamFlagQ = false;
                isStreamFlagS = false;
                isStreamFlagT = false;
                // An empty cue list clears any caption still on screen from the old stream.
                playerView.getSubtitleView().onCues(new ArrayList<>());
                if (currentIndex != position) {
                    currentIndex = position;
                    Log.v("channelindex1", "" + currentIndex);
                    clearOverlay(VideoPlayerEXOWatchSeries.this);
                    // showErrorMessage is a static alias for initializePlayer, so this starts the
                    // tapped episode's URL on a fresh player.
                    VideoPlayerEXOWatchSeries.showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).url);

                }

                episodeList.setSelection(position);
                playerView.requestFocus();
                hideMenu();
                // The watch count restarts for the new episode: the old timer is cancelled and its
                // tick count zeroed before startWatchTimer runs.
                if (channelTimer != null) {
                    bufferStartTime = 0;
                    channelTimer.cancel();
                    channelTimer = null;
                }
                startWatchTimer();
                VideoPlayerEXOWatchSeries.this.saveLastChannelName();
                fillTitleAndRate();

            }
        });
        episodeList.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));


        // Playlist mode waits for onResponse to start playback; preview mode plays previewUrl at
        // once.
        if (previewUrl.equals("")) {
            loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
        } else if (!previewUrl.equals("")) {
            initializePlayer(previewUrl);
        }

    }

    static {
        // ACCEPT_ORIGINAL_SERVER keeps cookies only from the host that set them. The track flags
        // are also cleared when the class loads.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        isStreamFlagQ = false;
        isStreamFlagR = false;
        isStreamFlagS = false;
        isStreamFlagT = false;
        isStreamFlagU = false;
    }

    // True when none of the storage or media read permissions is granted
    @TargetApi(23)
    private boolean needsMediaPermission(Uri uri) {
        // A result other than 0 (PERMISSION_GRANTED) counts as not granted. The method is true
        // only if all four permissions are missing on API 23 or later, and below 23 it is false.
        // The uri argument is not read.
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_AUDIO") != 0
                && checkSelfPermission("android.permission.READ_MEDIA_VIDEO") != 0;
    }

    // Shows the dialog for buying a subscription to the current service or one of its packages.
    private void showPackageDialog(final boolean isDialogErrorShow, final boolean secondaryFlag) {

        // Without a network, only the Wi-Fi connection dialog is shown and nothing else is built.
        try {
            if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchSeries.this))
            {
                AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
                return;
            }
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
            alertDialog.setView(dialogView);
            // This local errorDialog hides the field of the same name, so code that dismisses the
            // field does not close this dialog; only the listeners below close it.
            final AlertDialog errorDialog = alertDialog.create();
            errorDialog.show();

            VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            videoDatabase.open();

            ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchSeries.this);
            serviceDao.open();
            // Reloads the service row, since its isMovie picks the package type and the title
            // words below.
            dataCache = serviceDao.getServiceById(serviceId);

            serviceDao.close();
            ArrayList<VideoItem> videoItems = videoDatabase.getVideosByService(serviceId);
            VodPackageDao packageDetailsDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
            packageDetailsDao.open();
            // All VOD packages, used only to decide whether the title starts with the word "or".
            ArrayList<PackageItem> pkgItem = packageDetailsDao.getAllPackages();

            TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);

            final Button package_btn = (Button) dialogView.findViewById(R.id.package_btn);
            final Button subscription_btn = (Button) dialogView.findViewById(R.id.subscription);
            final View subscription_view = dialogView.findViewById(R.id.subscription_view);
            final View package_view = dialogView.findViewById(R.id.package_view);
            final LinearLayout package_btn_linear_layout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscription_btn_linear_layout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
            final LinearLayout subscriptionLinearLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packagesLinearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

            get_text.setText(getResources().getString(R.string.you_get));
            packagesLinearlayout.setVisibility(View.GONE);
            subscription_view.setVisibility(View.GONE);
            subscription_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.VISIBLE);
            package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // vodPackages must be set before this method runs, because equals is called on it
            // directly. "0" hides the package tab and views.
            if (vodPackages.equals("0")) {
                package_btn_linear_layout.setVisibility(View.GONE);
                subscription_view.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);
            }

            final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogtitle);
            // Title text: with any package in the table it starts with "or", then the subscribe
            // text, the count of local videos for this service and a word picked by isMovie. For
            // example, 12 videos with isMovie "2" give "... 12 episodes". Other isMovie values
            // keep the layout's text.
            if (pkgItem.size() > 0) {
                if ((dataCache.isMovie).equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.clips));
                }
                if ((dataCache.isMovie).equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.movies));
                }
                if ((dataCache.isMovie).equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.episodes));
                }
                if ((dataCache.isMovie).equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.plays));
                }
            } else {
                if ((dataCache.isMovie).equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.clips));
                }
                if ((dataCache.isMovie).equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.movies));
                }
                if ((dataCache.isMovie).equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.episodes));
                }
                if ((dataCache.isMovie).equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.plays));
                }
            }
            videoDatabase.close();
            final TextView buy_in_bundle_tv = (TextView) dialogView.findViewById(R.id.buyinbundle);
            buy_in_bundle_tv.setVisibility(View.GONE);

            // Two lists share this dialog: service prices in priceListView and packages in the
            // horizontal pkgListView.
            final ListView priceListView = (ListView) dialogView.findViewById(R.id.priceslist);
            final TextView titleTextView = (TextView) dialogView.findViewById(R.id.packagetitle);
            titleTextView.setText(getResources().getString(R.string.purchased_packages));
            final HorizontalListView pkgListView = (HorizontalListView) dialogView.findViewById(R.id.packagelist);
            final LinearLayout packageLayoutClicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);

            final LinearLayout packageLayoutNotClicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView episodeGridView = (GridView) dialogView.findViewById(R.id.packages_gridview);
            final TextView durationTextView = (TextView) dialogView.findViewById(R.id.duration);
            final Button buy = (Button) dialogView.findViewById(R.id.buy);

            packageLayoutNotClicked.setVisibility(View.VISIBLE);
            packageLayoutClicked.setVisibility(View.GONE);

            PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
            priceDatabase.open();
            // Service prices go to the subscription tab. packageList and channelItems are the
            // purchased packages of this content type, without and with quantity.
            ArrayList<ServicePrice> prices = priceDatabase.getPricesByService(serviceId);
            episodeItems.clear();
            episodeItems.addAll(prices);
            packageList = packageDetailsDao.getPurchasedPackagesByType(dataCache.isMovie);
            channelItems.clear();
            channelItems = packageDetailsDao.getPurchasedPackagesWithQuantity(dataCache.isMovie);

            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout horizontallinearLayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
            horizontallinearLayout.removeAllViewsInLayout();
            // The tile row depends on the data. With prices and bundles it shows bundle tiles that
            // open the bundle shop and finish. With prices and no bundles it shows this service's
            // videos, which have no click action. With no prices it shows bundle tiles, if there
            // are any.
            if (episodeItems.size() > 0) {
                if (bundleList2.size() > 0) {
                    buy_in_bundle_tv.setVisibility(View.VISIBLE);
                    buy_in_bundle_tv.setText(getResources().getString(R.string.buyinbundle));
                    for (int b = 0; b < bundleList2.size(); b++) {
                        LayoutInflater start_layout_inflate = getLayoutInflater();
                        View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);

                        final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                        bundle_id.setText(bundleList2.get(b).bundleId);

                        final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                        bundle_name.setText(bundleList2.get(b).name);
                        final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                        MainActivity.imageLoader.displayImage((bundleList2.get(b).logo), bundle_button, MainActivity.imageOptions);

                        horizontallinearLayout.addView(start_layout);

                        start_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                errorDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("bundleid", bundle_id.getText().toString());

                                // Always added in this branch; the shop screen receives it
                                // together with the bundle id and the service id.
                                bundle.putString("opensubscriptiondialog", "1");

                                bundle.putString("service_id", serviceId);

                                Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                                intent.putExtras(bundle);

                                // The shop screen starts with request code 4000, and this activity
                                // finishes right after, so playback here ends.
                                startActivityForResult(intent, 4000);
                                finish();
                            }
                        });
                    }
                } else {
                    buy_in_bundle_tv.setVisibility(View.GONE);
                    for (int b = 0; b < videoItems.size(); b++) {
                        LayoutInflater start_layout_inflate = getLayoutInflater();
                        View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);
                        final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                        bundle_id.setText(videoItems.get(b).videoId);

                        final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                        bundle_name.setText(videoItems.get(b).videoName);
                        final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                        MainActivity.imageLoader.displayImage((videoItems.get(b).logo), bundle_button, MainActivity.imageOptions);
                        horizontallinearLayout.addView(start_layout);
                    }
                }
            } else {
                if (bundleList2.size() > 0) {
                    buy_in_bundle_tv.setVisibility(View.VISIBLE);
                    buy_in_bundle_tv.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                } else {
                    buy_in_bundle_tv.setVisibility(View.GONE);
                }
                for (int b = 0; b < bundleList2.size(); b++) {
                    LayoutInflater start_layout_inflate = getLayoutInflater();
                    View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);

                    final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                    bundle_id.setText(bundleList2.get(b).bundleId);

                    final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                    bundle_name.setText(bundleList2.get(b).name);
                    final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage((bundleList2.get(b).logo), bundle_button, MainActivity.imageOptions);

                    horizontallinearLayout.addView(start_layout);

                    start_layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            errorDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("bundleid", bundle_id.getText().toString());

                            // episodeItems is read at click time, so the flag is sent only while
                            // the price list is still empty.
                            if (episodeItems.size() <= 0) {
                                bundle.putString("opensubscriptiondialog", "1");
                            }

                            bundle.putString("service_id", serviceId);

                            Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);

                            startActivityForResult(intent, 4000);
                            finish();
                        }
                    });
                }
            }
            // isPackageClick is true when no purchased package of this type exists; the package
            // list then shows unpurchased packages for sale. When purchased ones exist, the
            // gallery, price list and title are hidden and the lists are reloaded.
            boolean isPackageClick = false;
            if (packageList.size() > 0) {
                horizontalScrollView.setVisibility(View.GONE);
                titleTextView.setText(getResources().getString(R.string.owenedpackages));
                priceListView.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);
                ownedPackages.clear();
                packageList = packageDetailsDao.getPurchasedPackagesByType(dataCache.isMovie);
                channelItems.clear();
                channelItems = packageDetailsDao.getPurchasedPackagesWithQuantity(dataCache.isMovie);
            } else {
                titleTextView.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                ownedPackages.clear();
                packageList = packageDetailsDao.getUnpurchasedPackagesByType(dataCache.isMovie);
                channelItems.clear();
                channelItems = packageDetailsDao.getPurchasedPackagesWithQuantity(dataCache.isMovie);
                isPackageClick = true;
            }

            // With no packages at all, the package tab is hidden and the subscription tab is shown
            // as selected.
            if (packageList.size() <= 0) {
                package_btn_linear_layout.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);
                subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                subscription_view.setVisibility(View.VISIBLE);
                package_view.setVisibility(View.GONE);
                package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }
            packageDetailsDao.close();
            // isDialogErrorShow is handed to the price adapter.
            categoryAdapter = new DurationPricesAdapter(this, episodeItems, isDialogErrorShow);
            priceListView.setAdapter(categoryAdapter);
            ownedPackages.addAll(packageList);

            // With packages for sale, the list is bound and the dialog stays open. With a
            // purchased package the dialog closes at once. openVideoPlayer hands off if this video
            // is already in a package; otherwise a package with quantity is used through
            // refreshWatchVod, or the owned-package list dialog opens.
            if (isPackageClick) {
                homeAdapter = new PurchasingPackageAdapter(this, ownedPackages, isPackageClick);
                pkgListView.setAdapter(homeAdapter);
            } else {
                errorDialog.dismiss();
                openVideoPlayer();

                // isLive is set by openVideoPlayer when it started the package player; it is
                // cleared here so the next call starts fresh.
                if (isLive) {
                    isLive = false;
                    return;
                }

                if (channelItems.size() > 0) {
                    refreshWatchVod();
                } else {
                    showPackageDialog();
                }
            }
            // Final copies for the listeners below, which are still wired even when the dialog was
            // dismissed above.
            final LinearLayout package_linear_layoutfinal = packagesLinearlayout;

            final View subscription_tv_final = subscription_view;
            final View package_tv_final = package_view;

            final AlertDialog dialogfinal = errorDialog;
            final boolean isPackageClickFinal = isPackageClick;
            // The subscription tab starts selected, so its button is disabled and the package
            // button enabled.
            subscription_btn.setEnabled(false);
            subscription_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    package_btn.setEnabled(true);
                    subscription_btn.setEnabled(false);
                    subscriptionLinearLayout.setVisibility(View.VISIBLE);
                    package_linear_layoutfinal.setVisibility(View.GONE);
                    subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    subscription_tv_final.setVisibility(View.GONE);
                    package_tv_final.setVisibility(View.VISIBLE);
                    package_tv_final.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            package_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    package_btn.setEnabled(false);
                    subscription_btn.setEnabled(true);

                    // The package tab always opens on the first package in ownedPackages. The loop
                    // marks every entry with that id as selected and parses the id into mode.
                    selectedPackage = ownedPackages.get(0);

                    for( int p = 0; p < ownedPackages.size(); p++ ){
                        ownedPackages.get(p).selected = false;
                        String selectedId = ownedPackages.get(p).id;
                        if (selectedId.equals(ownedPackages.get(0).id)) {
                            ownedPackages.get(p).selected = true;
                            mode = Integer.parseInt(selectedId);
                        }
                    }

                    // Appends the whole list to packageItems on every tab click.
                    packageItems.addAll(ownedPackages);

                    homeAdapter = new PurchasingPackageAdapter(VideoPlayerEXOWatchSeries.this, ownedPackages, isPackageClickFinal);
                    pkgListView.setAdapter(homeAdapter);

                    final LinearLayout lLayout = packageLayoutClicked;

                    VodPackageTypeDao packageDetailsDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);
                    packageDetailsDao.open();
                    bundleList.clear();
                    // The video types and quantities of the chosen package fill the grid.
                    bundleList = packageDetailsDao.getPackageTypesById(selectedPackage.id);
                    packageDetailsDao.close();

                    adapter = new PackageGridAdapter(VideoPlayerEXOWatchSeries.this, bundleList);
                    episodeGridView.setAdapter(adapter);

                    (packageLayoutNotClicked).setVisibility(View.GONE);
                    (lLayout).setVisibility(View.VISIBLE);

                    // the package duration is stored in hours
                    float duration = Float.parseFloat(selectedPackage.duration) / 24;
                    // Example: "60" hours gives 2.5 days, a whole part of 2 and 0.5 * 24 = 12
                    // hours, shown as 2 days 12 hours. "12" gives 0.5 and shows 12 hours, and "0"
                    // shows permanent access.
                    int durationintpart = (int) duration;
                    String durationintpartinstring = String.valueOf(durationintpart);
                    float dec_durationhours = (duration - durationintpart) * 24;
                    // %.0f rounds, so a float remainder such as 11.9999 still prints as 12.
                    String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                    if (duration == 0)
                    {
                        durationTextView.setText(getResources().getString(R.string.permanent_access));
                    }
                    else if (duration < 1) {
                        String beginning = getResources().getString(R.string.valid_for) + " ";
                        String separator = " " + getResources().getString(R.string.hours);
                        SpannableString validityText = new SpannableString(beginning + dec_durationhoursinstring + separator);
                        int intlength =  dec_durationhoursinstring.length();
                        // The number part is drawn 1.25 times larger and in white; both spans use
                        // flag 0.
                        validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                        validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);
                        durationTextView.setText(validityText);

                    } else if (duration >= 1) {
                        if (dec_durationhours > 0) {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String middle = " " + getResources().getString(R.string.days) + " ";
                            String separator = " " + getResources().getString(R.string.hours);
                            SpannableString validityText = new SpannableString(beginning + durationintpartinstring + middle + dec_durationhoursinstring + separator);
                            int intlength =  durationintpartinstring.length();
                            int decl =  dec_durationhoursinstring.length();
                            validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length() + intlength + middle.length(), beginning.length() + intlength + middle.length() + decl, 0);
                            validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);

                            durationTextView.setText(validityText);
                        } else {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String ending = " " + getResources().getString(R.string.days);
                            SpannableString validityText = new SpannableString(beginning + durationintpartinstring + ending);
                            int intlength =  durationintpartinstring.length();
                            validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);

                            durationTextView.setText(validityText);
                        }
                    }

                    // Buy label: the word, a space and a line break, then the price and currency,
                    // with the price drawn 1.5 times larger and in white.
                    String beginning = getResources().getString(R.string.buy) + " \n";
                    String middle = selectedPackage.price;
                    String ending = " " + currency;
                    SpannableString buyText = new SpannableString(beginning + middle + ending);
                    int intlength =  middle.length();
                    buyText.setSpan(new RelativeSizeSpan(1.5f), beginning.length(), beginning.length() + intlength, 0);
                    buyText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);

                    buy.setText(buyText);
                    buy.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialogfinal.dismiss();
                            // ZeroSettingTwo "1" asks for confirmation first; any other value
                            // starts the purchase on the buy tap.
                            if (AppConfig.ZeroSettingTwo.equals("1")) {
                                getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View builderLayout;
                                builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                                builder.setView(builderLayout);
                                AlertDialog alertD = builder.create();
                                alertD.setCanceledOnTouchOutside(true);
                                alertD.show();

                                TextView icon_type_tv = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                                TextView name_tv = (TextView) builderLayout.findViewById(R.id.name);
                                icon_type_tv.setText(getResources().getString(R.string.ServiceName) + " " + (selectedPackage.name) + ".");
                                name_tv.setText(R.string.Question1);

                                TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                                TextView userBalance = (TextView) builderLayout.findViewById(R.id.titleee);
                                TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                                TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                                TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                                AccessOnce.setText(getResources().getString(R.string.access_once));
                                TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                                TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);
                                RelativeLayout chargingOptionLayout = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                                chargingOptionLayout.setVisibility(View.GONE);
                                RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                                TextView statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                                SwitchCompat switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                                autoRenewForm.setVisibility(View.VISIBLE);

                                // One-time packages hide the switch and show not renewed, so
                                // confirming sends is_renew "0". For other packages the switch
                                // starts from the package's isRenew.
                                if (selectedPackage.oneTime.equals("1")) {
                                    autoRenewForm.setVisibility(View.VISIBLE);
                                    switchCompat.setVisibility(View.GONE);
                                    switchCompat.setChecked(false);
                                    statusBalance.setText(getResources().getString(R.string.not_renewed));
                                } else {
                                    if (selectedPackage.isRenew.equals("0")) {
                                        statusBalance.setText(getResources().getString(R.string.not_renewed));
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(false);

                                    } else {
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(true);
                                    }
                                }

                                // HideBalance "1" hides the balance view; the price line is still
                                // shown.
                                if (AppConfig.HideBalance.equals("1")) {
                                    availableTextView.setVisibility(View.GONE);
                                } else {
                                    availableTextView.setVisibility(View.VISIBLE);
                                }

                                Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                                Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);

                                Button charging = builderLayout.findViewById(R.id.recharge);
                                charging.setVisibility(View.GONE);

                                float duration = Float.parseFloat(selectedPackage.duration) / 24;
                                int durationintpart = (int) duration;
                                String durationintpartinstring = String.valueOf(durationintpart);
                                new BigDecimal(duration);
                                float dec_durationhours = (duration - durationintpart) * 24;
                                String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                                balance.setText(getResources().getString(R.string.userbalance) + " ");
                                userBalance.setText(selectedPackage.price + " " + currency);

                                oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                oneTimeText.setVisibility(View.GONE);

                                // A zero duration hides the validity line and shows access once
                                // instead.
                                if (duration != 0) {
                                    if (duration < 1) {
                                        durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                    } else if (duration >= 1) {
                                        if (dec_durationhours > 0) {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                        } else {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    AccessOnce.setVisibility(View.GONE);
                                } else {
                                    durationTextView.setVisibility(View.GONE);
                                    AccessOnce.setVisibility(View.VISIBLE);
                                }

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        alertD.dismiss();
                                    }
                                });


                                confirmed.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        // The switch decides isRenew, which is written back into
                                        // the selected package and sent with it.
                                        if (switchCompat.isChecked()) {
                                            selectedPackage.isRenew = "1";
                                        } else {
                                            selectedPackage.isRenew = "0";
                                        }

                                        alertD.dismiss();
                                        // Parameters go as key/value pairs. The reply arrives in
                                        // onResponse under PackagePurchaseTask.operationName,
                                        // which stores the packages and starts a WatchVodTask.
                                        new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", selectedPackage.isRenew});
                                    }
                                });
                            } else {
                                new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                        new String[]{"pkg_duration", selectedPackage.duration},
                                        new String[]{"is_renew", selectedPackage.isRenew});
                            }
                        }
                    });

                    // Makes the package tab the selected one: its content is shown, the
                    // subscription content hidden, and the colours and underline swapped.
                    packageLayoutNotClicked.setVisibility(View.GONE);
                    lLayout.setVisibility(View.VISIBLE);
                    subscriptionLinearLayout.setVisibility(View.GONE);
                    package_linear_layoutfinal.setVisibility(View.VISIBLE);
                    subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    package_tv_final.setVisibility(View.GONE);
                    subscription_tv_final.setVisibility(View.VISIBLE);

                    subscription_tv_final.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
                }
            });

            final LinearLayout lLayout = packageLayoutClicked;


            // Tapping a purchased package plays through it at once with WatchVodTask. Tapping one
            // for sale selects it and shows its types, validity and buy button, as the package tab
            // does for the first entry.
            pkgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // position indexes ownedPackages, the list the adapter was built on.
                    selectedPackage = ownedPackages.get(position);
                    if (selectedPackage.isPurchased.equals("1")) {
                        // packageUserId keeps the user package id of the purchased package that
                        // playback was requested with.
                        packageUserId = selectedPackage.packageUserId;

                        // The reply arrives in onResponse under WatchVodTask.WATCH_VOD_NAME, which
                        // refreshes the local package data and opens VideoPlayerEXOActivity.
                        new WatchVodTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId}, new String[]{"pkg_price", selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", videoId},
                                new String[]{"service_id", serviceId});
                    } else {

                        String selected_id = ownedPackages.get(position).id;
                        for (int p = 0; p < ownedPackages.size(); p++) {
                            ownedPackages.get(p).selected = false;
                            String id = ownedPackages.get(p).id;
                            if (id.equals(selected_id)) {
                                ownedPackages.get(p).selected = true;
                                mode = Integer.parseInt(id);
                            }
                        }

                        packageItems.addAll(ownedPackages);

                        // Redraws the list so the selected flags take effect. homeAdapter was set
                        // when the list was bound or when the package tab was opened.
                        homeAdapter.notifyDataSetChanged();

                        VodPackageTypeDao packageDetailsDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);
                        packageDetailsDao.open();
                        bundleList.clear();
                        bundleList = packageDetailsDao.getPackageTypesById(selectedPackage.id);
                        packageDetailsDao.close();

                        adapter = new PackageGridAdapter(VideoPlayerEXOWatchSeries.this, bundleList);
                        episodeGridView.setAdapter(adapter);

                        (packageLayoutNotClicked).setVisibility(View.GONE);
                        (lLayout).setVisibility(View.VISIBLE);

                        // Same split of hours into days and hours as on the package tab; for
                        // example, "36" gives 1 days 12 hours.
                        float duration = Float.parseFloat(selectedPackage.duration) / 24;
                        int durationintpart = (int) duration;
                        String durationintpartinstring = String.valueOf(durationintpart);
                        float dec_durationhours = (duration - durationintpart) * 24;
                        String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                        if (duration == 0) {
                            durationTextView.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration < 1) {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String separator = " " + getResources().getString(R.string.hours);
                            SpannableString validityText = new SpannableString(beginning + dec_durationhoursinstring + separator);
                            int intlength =  dec_durationhoursinstring.length();
                            validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);

                            durationTextView.setText(validityText);

                        } else if (duration >= 1) {
                            if (dec_durationhours > 0) {
                                String beginning = getResources().getString(R.string.valid_for) + " ";
                                String middle = " " + getResources().getString(R.string.days) + " ";
                                String separator = " " + getResources().getString(R.string.hours);
                                SpannableString validityText = new SpannableString(beginning + durationintpartinstring + middle + dec_durationhoursinstring + separator);
                                int intlength =  durationintpartinstring.length();
                                int decl =  dec_durationhoursinstring.length();
                                validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                                validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length() + intlength + middle.length(), beginning.length() + intlength + middle.length() + decl, 0);
                                validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);
                                durationTextView.setText(validityText);
                            } else {
                                String beginning = getResources().getString(R.string.valid_for) + " ";
                                String ending = " " + getResources().getString(R.string.days);
                                SpannableString validityText = new SpannableString(beginning + durationintpartinstring + ending);
                                int intlength =  durationintpartinstring.length();
                                validityText.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                                validityText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);
                                durationTextView.setText(validityText);
                            }
                        }

                        String beginning = getResources().getString(R.string.buy) + " \n";
                        String middle = selectedPackage.price;
                        String ending = " " + currency;
                        SpannableString buyText = new SpannableString(beginning + middle + ending);
                        int intlength = middle.length();
                        buyText.setSpan(new RelativeSizeSpan(1.5f), beginning.length(), beginning.length() + intlength, 0);
                        buyText.setSpan(new ForegroundColorSpan(Color.WHITE), beginning.length(), beginning.length() + intlength, 0);

                        buy.setText(buyText);
                        buy.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialogfinal.dismiss();
                                if (AppConfig.ZeroSettingTwo.equals("1")) {
                                    getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View builderLayout;
                                    builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                                    builder.setView(builderLayout);
                                    AlertDialog alertD = builder.create();
                                    alertD.setCanceledOnTouchOutside(true);
                                    alertD.show();

                                    TextView data = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                                    TextView name = (TextView) builderLayout.findViewById(R.id.name);
                                    data.setText(getResources().getString(R.string.ServiceName) + " " + (selectedPackage.name) + ".");
                                    name.setText(R.string.Question1);

                                    TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                                    TextView userBalance = (TextView) builderLayout.findViewById(R.id.titleee);
                                    TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                                    TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                                    TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                                    AccessOnce.setText(getResources().getString(R.string.access_once));
                                    TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                                    RelativeLayout chargingOptionLayout = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                                    chargingOptionLayout.setVisibility(View.GONE);
                                    RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                                    TextView statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                                    SwitchCompat switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                                    autoRenewForm.setVisibility(View.VISIBLE);
                                    if (selectedPackage.oneTime.equals("1"))
                                    {
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setVisibility(View.GONE);
                                        switchCompat.setChecked(false);
                                        statusBalance.setText(getResources().getString(R.string.not_renewed));
                                    }
                                    else
                                    {
                                        if (selectedPackage.isRenew.equals("0")) {

                                            statusBalance.setText(getResources().getString(R.string.not_renewed));
                                            autoRenewForm.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(false);
                                        } else {

                                            autoRenewForm.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(true);
                                        }
                                    }
                                    TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);
                                    if (AppConfig.HideBalance.equals("1"))
                                    {
                                        availableTextView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        availableTextView.setVisibility(View.VISIBLE);
                                    }

                                    Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                                    Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);


                                    Button charging =  builderLayout.findViewById(R.id.recharge);
                                    charging.setVisibility(View.GONE);

                                    // Computed again for the confirmation text, which uses the
                                    // plain validity label instead of spans.
                                    float duration = Float.parseFloat(selectedPackage.duration) / 24;
                                    int durationintpart = (int) duration;
                                    String durationintpartinstring = String.valueOf(durationintpart);
                                    new BigDecimal(duration);
                                    float dec_durationhours = (duration - durationintpart) * 24;
                                    String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                                    balance.setText(getResources().getString(R.string.userbalance) + " ");
                                    userBalance.setText(selectedPackage.price + " " + currency);

                                    oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                    oneTimeText.setVisibility(View.GONE);

                                    if (duration != 0) {
                                        if (duration < 1) {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                        } else if (duration >= 1) {
                                            if (dec_durationhours > 0) {
                                                durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                            } else {
                                                durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        AccessOnce.setVisibility(View.GONE);
                                    } else {
                                        durationTextView.setVisibility(View.GONE);
                                        AccessOnce.setVisibility(View.VISIBLE);
                                    }

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            alertD.dismiss();
                                        }
                                    });


                                    confirmed.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            if ( switchCompat.isChecked() ){
                                                selectedPackage.isRenew = "1";
                                            } else{
                                                selectedPackage.isRenew = "0";
                                            }

                                            alertD.dismiss();
                                            new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", selectedPackage.isRenew});
                                        }
                                    });
                                }
                                else
                                {
                                    new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration},
                                            new String[]{"is_renew", selectedPackage.isRenew});
                                }
                            }
                        });
                    }
                }
            });
            // No service prices but some packages: the package tab opens at once. The subscription
            // tab stays visible only when bundles exist.
            if (episodeItems.size() == 0 && ownedPackages.size() > 0) {
                if (bundleList2.size() > 0) {
                    subscription_btn_linear_layout.setVisibility(View.VISIBLE);
                    subscription_btn.setVisibility(View.VISIBLE);

                } else {
                    subscription_btn_linear_layout.setVisibility(View.GONE);
                    subscription_btn.setVisibility(View.GONE);
                }
                package_btn.setEnabled(false);
                subscription_btn.setEnabled(true);
                // performClick runs the package tab listener, which selects the first package and
                // fills in its details.
                package_btn.performClick();
                packageLayoutNotClicked.setVisibility(View.GONE);
                packageLayoutClicked.setVisibility(View.VISIBLE);
                subscriptionLinearLayout.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.VISIBLE);

                subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                subscription_view.setVisibility(View.GONE);
                subscription_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

                package_view.setVisibility(View.VISIBLE);
                package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }
            // Tapping a service price closes the dialog and buys that price, after confirmation
            // when ZeroSettingTwo is "1".
            priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("InflateParams")
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    errorDialog.dismiss();
                    // episodeInfo keeps the chosen price, so the purchase reply can log its
                    // balance.
                    episodeInfo = episodeItems.get(position);
                    if (AppConfig.ZeroSettingTwo.equals("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View builderLayout;
                        builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                        builder.setView(builderLayout);
                        // Stored in the errorDialog2 field, so onPause, the notification receiver
                        // and restartPlayback can close it.
                        errorDialog2 = builder.create();
                        errorDialog2.setCanceledOnTouchOutside(true);
                        errorDialog2.show();

                        TextView data = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                        TextView name = (TextView) builderLayout.findViewById(R.id.name);
                        data.setText(getResources().getString(R.string.ServiceName) + " " + dataCache.name + ".");
                        name.setText(R.string.Question1);

                        TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                        TextView userBalance = (TextView) builderLayout.findViewById(R.id.titleee);
                        TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                        TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                        TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                        AccessOnce.setText(getResources().getString(R.string.access_once));
                        TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                        TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);

                        RelativeLayout chargingOptionLayout = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                        chargingOptionLayout.setVisibility(View.GONE);
                        RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                        TextView  statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                        SwitchCompat  switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                        autoRenewForm.setVisibility(View.VISIBLE);
                        // One-time prices hide the switch; other prices start it from isRenew. The
                        // chosen value is written back into episodeInfo on confirm.
                        if (episodeInfo.oneTime.equals("1"))
                        {
                            switchCompat.setVisibility(View.GONE);
                            switchCompat.setChecked(false);
                            statusBalance.setText(getResources().getString(R.string.not_renewed));
                        }
                        else
                        {
                            if (episodeInfo.isRenew.equals("0"))
                            {

                                statusBalance.setText(getResources().getString(R.string.not_renewed));
                                autoRenewForm.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            }
                            else
                            {

                                autoRenewForm.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }
                        }
                        if (AppConfig.HideBalance.equals("1"))
                        {
                            availableTextView.setVisibility(View.GONE);
                        }
                        else
                        {
                            availableTextView.setVisibility(View.VISIBLE);
                        }

                        Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                        Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);

                        Button charging =  builderLayout.findViewById(R.id.recharge);
                        charging.setVisibility(View.GONE);

                        // Example: "30" hours gives 1.25 days, shown as 1 days 6 hours. Below one
                        // day, only hours are shown.
                        float duration = Float.parseFloat(  episodeInfo.duration) / 24;
                        int durationintpart = (int) duration;
                        String durationintpartinstring = String.valueOf(durationintpart);
                        new BigDecimal(duration);

                        float dec_durationhours = (duration - durationintpart) * 24;
                        String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                        balance.setText(getResources().getString(R.string.userbalance) + " ");
                        // For service prices, the amount shown comes from episodeInfo.balance.
                        userBalance.setText(episodeInfo.balance + " " + currency);

                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                        oneTimeText.setVisibility(View.GONE);

                        if (duration != 0) {
                            if (duration < 1) {
                                durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                            } else if (duration >= 1) {
                                if (dec_durationhours > 0) {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                } else {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                }
                            }

                        } else {
                            durationTextView.setVisibility(View.GONE);
                        }
                        // Access once is hidden for service prices, even when the duration is
                        // zero.
                        AccessOnce.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                errorDialog2.dismiss();
                            }
                        });


                        confirmed.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if ( switchCompat.isChecked() ){
                                    episodeInfo.isRenew = "1";
                                } else{
                                    episodeInfo.isRenew = "0";
                                }
                                errorDialog2.dismiss();
                                // Sends the service id, duration, balance and disconnect time. The
                                // reply arrives in onResponse under
                                // ServicePurchaseTask.operationName.
                                new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration},
                                        new String[]{"balance", episodeInfo.balance},
                                        new String[]{"disconnect_time", episodeInfo.disconnectTime});
                            }
                        });
                    }
                    else
                    {
                        new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration},
                                new String[]{"balance", episodeInfo.balance},
                                new String[]{"disconnect_time", episodeInfo.disconnectTime});
                    }
                }
            });

            // Chooses the first tab: the package tab only when ZeroSettingOne is "1" and packages
            // exist, otherwise the subscription tab.
            if (AppConfig.ZeroSettingOne.equals("1")) {
                if (ownedPackages.size() > 0) {
                    package_btn.performClick();
                } else {
                    subscription_btn.performClick();
                }
            } else {
                subscription_btn.performClick();
            }

        } catch (Exception e) {
            // Any exception while building ends the setup with only a log entry; the dialog may
            // already be on screen, partly filled.
            Log.v("Exception " , "" + e.getMessage());
        }
    }

    /**
     * Both factories come from ApplicationClass, with the shared meter when asked for and null
     * otherwise.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Marks the item as bookmarked locally, then sends SaveBookmarkTask. Callers in this class
     * pass serviceId as videoID, the episode's video id as serviceName, "0" or "1" as
     * previousPrice, and the position or "-1" as previousDuration.
     */
    public void saveBookmark(String videoID, String serviceName, String previousPrice, String previousDuration){

        ServiceDao datasource = new ServiceDao(this);
        datasource.open();
        // When serviceIdFk is non-empty, the flag is set on videoID and, if one was passed in, on
        // parentServiceId.
        if(!dataCache.serviceIdFk.equals("")) {
            datasource.setBookmark(videoID, previousPrice);

            if(!parentServiceId.equals("")) {
                datasource.setBookmark(parentServiceId, previousPrice);
            }
        }

        if(!serviceName.equals("")) {
            VideoDatabase myOfflineDatasource = new VideoDatabase(this);
            myOfflineDatasource.open();

            // Only movies, isMovie "1", get their local row saved again with a fresh timestamp,
            // and the flag set when a local file path exists.
            if(dataCache.isMovie.equals("1")) {

                VideoItem existingVideo = new VideoItem();
                // The row is keyed "serviceName_videoID"; with the caller order above, that is the
                // video id, an underscore, then the service id.
                existingVideo = myOfflineDatasource.getVideoById(serviceName +"_"+ videoID);
                existingVideo.userReference = AppConfig.FixedIdentifier;
                existingVideo.timestamp = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                myOfflineDatasource.insertVideo(existingVideo);

                if (!existingVideo.localPath.equals("")) {
                    myOfflineDatasource.setBookmark(serviceName +"_" + videoID, previousPrice);
                }
            }

            myOfflineDatasource.close();
        }
        datasource.close();

        // The reply comes back to onResponse under saveBookmarkName, which releases the player
        // and, when autoPlay is set, returns result 1111 and finishes.
        new SaveBookmarkTask(this, this, SaveBookmarkTask.saveBookmarkName).execute(new String[]{videoID, serviceName, previousDuration});
    }

    /**
     * Clears the saved resume point so the next initializePlayer prepares from the default start.
     */
    private void resetSeekState() {
        windowIndex = C.INDEX_UNSET;
        lastErrorTime = C.TIME_UNSET;
    }

    /**
     * Font scale the user set in the system caption settings.
     */
    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    /**
     * Caption style from the system caption settings, converted for ExoPlayer subtitle views.
     */
    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Returns true when a request was made, and callers then stop. onRequestPermissionsResult
     * rebuilds the player if the first permission is granted. Below API 33 it asks for storage
     * with request code 0; from 33 on it asks for the media types and notifications with code 150.
     */
    @TargetApi(23)
    private boolean requestStoragePermissionIfNeeded() {
        if (needsMediaPermission(videoUri)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 0);
            } else {
                String[] permissions = new String[] {Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_AUDIO
                ,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.POST_NOTIFICATIONS};
                requestPermissions(permissions, 150);
            }
            return true;
        }
        return false;
    }

	/**
	 * Builds the player only when none exists; a second call while one is alive does nothing. With
	 * an empty previewUrl, currentIndex must point into episodes, since the name is read from there
	 * below.
	 */
	private void initializePlayer(String streamUrl) {
        if (player == null) {

          // Clears the subtitle and bitrate flags so onTracksChanged applies the stored
          // preferences to this new stream.
          isStreamFlagQ=false;
          isStreamFlagR=false;

            bufferingIndicator.setVisibility(View.VISIBLE);



            // Setting 2 makes createMediaSource build an HLS source for every stream started here.
            sourceType = 2;

            String userAgent = Util.getUserAgent(this, AppConfig.AppName);



            new DefaultBandwidthMeter();
            // Adaptive video choice uses the shared meter's estimate, so quality follows measured
            // bandwidth unless an override is set.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();
            // The dialog helper shares this selector, so choices made in it change this player's
            // tracks.
            trackSelectionHelper = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector,loadControl);

            // Player, audio, video and metadata events all come back to this activity.
            player.addListener(this);

            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);


            new DefaultBandwidthMeter();
            // A new DefaultDataSourceFactory with the app's user agent and the shared meter. It
            // must be set before createMediaSource, which reads this field.
            dataSourceFactory =  new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

             // Also sets videoUri, which the permission check receives.
             MediaSource videoSource = createMediaSource(streamUrl);


            playerView.setPlayer(player);


            // Restores the play/pause state saved by the last releasePlayer; onCreate and
            // onNewIntent set it to true.
            player.setPlayWhenReady(savedPlayWhenReady);


            // When DisabledValue is "1" and a permission request is made, the player is left
            // created but not prepared. Since player is no longer null, later initializePlayer
            // calls return at once until it is released.
            if(AppConfig.DisabledValue.equals("1")) {
                if(requestStoragePermissionIfNeeded()){
                    return;
                }
            }

            boolean haveResumePosition = windowIndex != C.INDEX_UNSET;
            if (haveResumePosition) {

                // windowIndex defaults to 0, so unless it was unset this seeks to window 0 at
                // lastErrorTime, which stays 0 until savePlayerPosition runs.
                player.seekTo(windowIndex, lastErrorTime);

            }

            // The second argument resets the position only when no resume point exists; the third
            // keeps the player state.
            player.prepare(videoSource, !haveResumePosition, false);
            // Clears the error flag, marks the controls as shown and shows them for the new
            // stream.
            errorOccurred=false;
            controlsHidden2=false;
            playerView.showController();

            // Refreshes the network type icon each time a player starts.
            checkNetworkConnection(this);

            // The episode strip and fullscreen icon appear only in playlist mode; the timer below
            // hides them again.
            if(previewUrl.equals("")) {
                bottomLayout.setVisibility(View.VISIBLE);
                fullscreenIcon.setVisibility(View.VISIBLE);

            }



            // Hides the controls four seconds after playback starts
            hideTimer = new CountDownTimer(4000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Four seconds after the build, the controls, list and fullscreen icon close,
                    // and controlsHidden2 marks them hidden. Any earlier hideTimer reference is
                    // replaced without being cancelled.
                    controlsHidden2 = true;
                    bottomLayout.setVisibility(View.GONE);
                    playerView.hideController();
                    fullscreenIcon.setVisibility(View.GONE);
                }

            }.start();


            // The name is stored under the same key that onCreate reads into lastEpisode.
            preferences = getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Remembers the episode name for local playback, or the videoId when playing from
            // previewUrl.
            if(previewUrl.equals("")) {
                editor.putString("lastchannelnameSeries", episodes.get(currentIndex).name);
            }else if(!previewUrl.equals("")){
                editor.putString("lastchannelnameSeries", videoId);
            }
            editor.apply();

        }
    }

    private void updateBandwidthLabel(Format format) {
        try {


            // The text from describeBitrate, with " Mbps" removed, must parse as a number;
            // otherwise the catch clears the label.
            if (format != null && TrackSelectionDialog.describeBitrate(format) != null) {

                String BandwidthCurrentBitrate = TrackSelectionDialog.describeBitrate(format).replace(" Mbps", "");
                Log.v("Format", "" + BandwidthCurrentBitrate);
                // The threshold is the stream bitrate plus 20 percent, in bits per second. A text
                // of 2.5 Mbps gives 0.5 + 2.5 = 3.0, which becomes 3,000,000.
                double PourcentMobileBandwidth = (Double.parseDouble(BandwidthCurrentBitrate) * 20) / 100;
                PourcentMobileBandwidth = PourcentMobileBandwidth + Double.parseDouble(BandwidthCurrentBitrate);
                double lowBandwidthValue = ((PourcentMobileBandwidth) * 1000000);


                debugTextView.bringToFront();
                debugTextView.setVisibility(View.VISIBLE);
                playbackSpeed = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + playbackSpeed + "   bitrateFormat:" + lowBandwidthValue);


                // A measured estimate below that threshold shows Low Connection; otherwise the
                // label is cleared.
                if (playbackSpeed >= 0 && playbackSpeed < (lowBandwidthValue)) {
                    debugTextView.setText("Low Connection");
                }else {
                    debugTextView.setText("");
                }
            }
        } catch (Exception ex) {

            // Any parse or lookup failure clears the label instead of leaving an old one.
            debugTextView.setText("");
        }

    }

    /**
     * Retry policy: at counts 0 and 1 the player is rebuilt from the saved position; at 2 an error
     * dialog is shown (local playback) or the overlay timer is stopped (previewUrl playback).
     */
    private void handlePlaybackError() {
        try {
            // Offline, only the Wi-Fi dialog is shown and the count is left as it is.
            if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchSeries.this)) {
                AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
            } else {

                // Counts above 2 do nothing. The count only rises in the rebuild branch below, so
                // it stops at 2 and the dialog branch repeats on each later error.
                if (pendingTaskCount > 2) {
                    return;
                } else {

                    // isCasting is a busy flag here: it is true while a retry is under way, so a
                    // nested call returns without work.
                    if (isCasting == false) {

                        isCasting = true;

                        // Keeps the failing stream's position in resumePosition before the player
                        // is released.
                        saveCurrentPosition();

                        Log.v("displayErrorMessage", "1");

                            Log.v("displayErrorMessage", "nbtries : " + pendingTaskCount);

                        // Example: the first error rebuilds with the count at 0 and raises it to
                        // 1, the second rebuilds and raises it to 2, and the third reaches this
                        // branch.
                        if (pendingTaskCount == 2) {
                            Log.v("displayErrorMessage", "nbtries == 2");

                            if (previewUrl.equals("")) {

                              showErrorDialog(this);

                            } else if(!previewUrl.equals("")) {

                                // In preview mode the third error ends the countdown and hides it,
                                // without opening a purchase dialog.
                                if (countdownTimer != null) {
                                    countdownLayout.setVisibility(View.GONE);

                                    previewSecondsLeft = 0;
                                    countdownTimer.cancel();
                                    countdownTimer=null;

                                }

                            }



                        }else{
                            Log.v("displayErrorMessage", "nbtries < 2");
                            // The player must be released first, since initializePlayer does
                            // nothing while one exists.
                            releasePlayer();
                            boolean permissionRequested = false;
                            if(AppConfig.DisabledValue.equals("1")) {
                                permissionRequested = requestStoragePermissionIfNeeded();
                            }

                            if (!permissionRequested) {
                                controlsShown=true;
                                if (previewUrl.equals("")) {
                                    // Rebuilds the current episode and seeks back to the position
                                    // kept above, if there is one.
                                    initializePlayer(episodes.get(currentIndex).url);
                                    if (resumePosition > 0) {
                                        player.seekTo(resumePosition);
                                    }


                                } else  if (!previewUrl.equals("")) {
                                    initializePlayer(previewUrl);

                                }
                            }

                            // The count rises even when a permission request took the place of the
                            // rebuild.
                            pendingTaskCount++;
                            Log.v("displayErrorMessage", "3");
                        }

                        isCasting = false;

                        // Stops the watch count and zeroes it. With channelTimer null, the ready
                        // state does not start it again, so no watch count runs until a path calls
                        // startWatchTimer.
                        if (channelTimer != null) {

                            bufferStartTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // Errors during the retry are only logged.
            Log.v("Exception", ex.getMessage());

        }
    }




    /**
     * sourceType picks the source type: 2 builds HLS, any other value builds a progressive
     * ExtractorMediaSource. Also records videoUri, which the permission check reads.
     */
    private MediaSource createMediaSource(String streamUrl) {

        switch (sourceType) {

            // The HLS source reports its loads on handler to this activity, whose onLoadStarted
            // and onLoadCompleted record currentFormat.
            case 2: //HLS
                videoUri=Uri.parse(streamUrl);
                Log.v("HlsMediaSource",""+videoUri);
                return new HlsMediaSource(videoUri, dataSourceFactory, handler, this);

            // Case 3 and the default build the same progressive source.
            case 3: //Progressive
                videoUri=Uri.parse(streamUrl);
                return new ExtractorMediaSource(videoUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler,  this);

            default:
                videoUri=Uri.parse(streamUrl);
                return new ExtractorMediaSource(videoUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler,  this);
        }

    }


    /**
     * Walks the cause chain of a source error looking for BehindLiveWindowException; renderer and
     * other errors give false at once. For example, a source error wrapping an IOException that
     * wraps the live-window exception gives true after two steps.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE)
        {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    /**
     * Keeps the play-when-ready flag in savedPlayWhenReady before release so initializePlayer can restore
     * it. Safe to call when no player exists.
     */
    private void releasePlayer() {
        if (player != null) {

            // elapsedMs is zeroed with every release.
            elapsedMs=0;
            // Kept so the next build starts paused or playing, as this one was.
            savedPlayWhenReady=player.getPlayWhenReady();

            player.release();
            player = null;
            // The selector and the helper go with the player, so code that reads trackSelector
            // must run while a player exists.
            trackSelector = null;
            trackSelectionHelper=null;
        }
    }

    /**
     * Records the window and position for the next initializePlayer, and stores "episode
     * name_position" under the serviceId key, for example "Episode 3_125000". It needs a live
     * player and a valid currentIndex.
     */
    void savePlayerPosition() {
        windowIndex = player.getCurrentWindowIndex();
        // -9223372036854775807L is C.TIME_UNSET
        lastErrorTime = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition()) : -9223372036854775807L;
        preferences = getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        Log.v("savePlayerVideoTime", "" + "1");

        if (preferences.contains(serviceId)) {
            editor.remove(serviceId);
        }


        editor.putString(serviceId, episodes.get(currentIndex).name + "_" + player.getCurrentPosition());

        Log.v("savePlayerVideoTime", "" + episodes.get(currentIndex).name + "_" + player.getCurrentPosition());

        editor.apply();

    }

    /**
     * Keeps the position in milliseconds for later restarts. It needs a live player, so callers
     * check for one or call it before release.
     */
    void saveCurrentPosition(){
        resumePosition=player.getCurrentPosition();
        Log.v("CCSavePosition",""+resumePosition.toString());
    }

    /**
     * Plays through a purchased package without a dialog. It takes the package user id, price,
     * duration and mode from the first purchased package of this content type and sends
     * WatchVodTask; with no rows the fields go out empty.
     */
    public void refreshWatchVod() {
        VodPackageDao myOfflineDatasource = new VodPackageDao(this);
        myOfflineDatasource.open();
        bookmarks.clear();
        bookmarks = myOfflineDatasource.getPurchasedPackagesWithQuantity(dataCache.isMovie);
        myOfflineDatasource.close();

        String userId = "", mPrice = "", mDuration = "";
        for (int j = 0; j < bookmarks.size(); j++) {

            bookmarks.get(0).selected = false;
            String modeNumber = bookmarks.get(0).mode;
            userId = bookmarks.get(0).packageUserId;
            mPrice = bookmarks.get(0).price;
            mDuration = bookmarks.get(0).duration;

            bookmarks.get(0).selected = true;
            // mode takes that row's mode; a non-numeric mode throws NumberFormatException to the
            // caller.
            mode = Integer.parseInt(modeNumber);

        }
        // packageUserId is the value the WatchVod reply passes on as pkg_usr_id_fk.
        packageUserId=userId;

        new WatchVodTask(this, this).execute(new String[][]{{"pkg_usr_id_fk", userId}, {"pkg_price", mPrice},
                {"pkg_duration", mDuration}, {"video_id", videoId}, {"service_id", serviceId}});
    }

    /**
     * Opens the quality, audio and captions menu. Each feature has an enabled and a disabled
     * button in the layout, and the track info decides which of each pair shows.
     */
    public void showTrackMenu() {
        // When a hide timer is pending, it is cancelled and controlsHidden2 is flipped.
        if (hideTimer != null) {
            if (controlsHidden2) {
                controlsHidden2 = false;
            } else {
                controlsHidden2 = true;
            }
            hideTimer.cancel();
            hideTimer = null;
        }

        // Empties controlsRoot and hides the controller and top bar before the menu opens.
        controlsRoot.removeAllViews();
        playerView.hideController();
        topLayout.setVisibility(View.GONE);

        SharedPreferences lang_prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String locale = lang_prefs.getString(AppConfig.LanguagesKey, "");
        // Applies the saved language again so the menu inflates with the app's strings.
        setLocale(locale);

        final Dialog menu = new Dialog(this);
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The menu fills the screen less 120 px across and 140 px down, for example 960 by 1780 on
        // a 1080 by 1920 screen.
        int w = getResources().getDisplayMetrics().widthPixels - 120;
        int h = getResources().getDisplayMetrics().heightPixels - 140;

        Window window = menu.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = h;
        wlp.width = w;
        window.setAttributes(wlp);

        menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        menu.setContentView(R.layout.cc_vod_menu_bar);
        menu.setCanceledOnTouchOutside(true);
        menu.show();

        nextButton = (Button) menu.findViewById(R.id.adaptive_bitrate_enabled);
        backButton = (Button) menu.findViewById(R.id.adaptive_bitrate_disabled);
        audioButton = (Button) menu.findViewById(R.id.buttonaudioenabled);
        actionButton = (Button) menu.findViewById(R.id.buttonaudiodisable);
        captionsButton = (Button) menu.findViewById(R.id.buttoncc);
        cancelButton = (Button) menu.findViewById(R.id.buttonccdisable);

        if (player != null) {
            // While the player is idle or buffering, the quality and captions buttons start in
            // their disabled form; the track info below overrides this when it is present.
            if (player.getPlaybackState() == player.STATE_IDLE || player.getPlaybackState() == player.STATE_BUFFERING) {
                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Renderer index 2 needs more than one track group to offer captions. Indices 0
                // and 1 need at least one group to offer quality and audio.
                if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                    captionsButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    captionsButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

                if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                }

                if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                    audioButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    audioButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);

                audioButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }

        // Captions opens the track dialog for a text renderer that has track groups.
        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    // Only renderers of the matching type with at least one track group open the
                    // selection view. The button's tag carries that renderer index to show. More
                    // than one matching renderer opens it once per renderer.
                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    captionsButton.setText(R.string.choose_captions);
                                    // The tag set here is read back from view, which is this same
                                    // button, so the dialog gets index i.
                                    captionsButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, captionsButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });

        // Quality opens the track dialog for a video renderer with track groups; the button's tag
        // carries its index.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    nextButton.setText(R.string.quality);
                                    nextButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, nextButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });

        // Audio opens the track dialog for an audio renderer with track groups; the button's tag
        // carries its index.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    audioButton.setText(R.string.audio);
                                    audioButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, audioButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Next and previous from the player view. In playlist mode the index moves with wrap-around
     * and the new episode plays from the start; in preview mode both finish the activity.
     */
    @Override
    public void PlayerForwardPreviousInterface(String actionType) {
        // The static flag is cleared on every skip, even when a preview URL makes the activity finish
        // instead.
        isStreamFlagU = false;
        // "next" steps back through the episode list and "previous" steps forward, both wrapping around
        if (actionType.equals("next")) {
            // An empty previewUrl means local playback, where skipping changes currentIndex.
            // Otherwise playback stops and the activity closes.
            if (previewUrl.equals("")) {
                // Example with five episodes: index 0 with next gives 4, and index 4 with previous
                // gives 0.
                if (currentIndex > 0) {
                    currentIndex--;
                } else if (currentIndex == 0) {
                    currentIndex = episodes.size() - 1;
                }
            } else if (!previewUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        } else if (actionType.equals("previous")) {
            if (previewUrl.equals("")) {

                if (currentIndex + 1 < episodes.size()) {
                    currentIndex++;
                } else if (currentIndex + 1 == episodes.size()) {
                    currentIndex = 0;
                }
            } else if (!previewUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        }

        // Release comes first, since initializePlayer does nothing while a player exists.
        releasePlayer();
        initializePlayer(episodes.get(currentIndex).url);
        saveLastChannelName();
        fillTitleAndRate();
    }

    /**
     * Looks up the local package-video links written by the WatchVod reply. Each link for videoId
     * sets packageUserId and isLive and starts VideoPlayerEXOActivity with request code 3000;
     * showPackageDialog checks isLive afterwards and stops.
     */
    public void openVideoPlayer() {
        ChannelDatabase2 channelDatabase2 = new ChannelDatabase2(this);
        channelDatabase2.open();
        ArrayList<FavoriteEntry> favoritesList = channelDatabase2.getPackagesForVideo(videoId);

        for (int i = 0; i < favoritesList.size(); i++) {
            FavoriteEntry favoriteEntry = favoritesList.get(i);
            if (favoriteEntry.videoId.equals(videoId)) {
                packageUserId = favoriteEntry.packageUserId;
                isLive = true;
                Intent intent = new Intent(this, VideoPlayerEXOActivity.class);
                intent.putExtra("serviceid", serviceId);
                intent.putExtra("videoname", videoName);
                intent.putExtra("pkg_usr_id_fk", packageUserId);
                intent.putExtra("videoid", videoId);
                intent.putExtra("ParentServiceID", parentServiceId);
                startActivityForResult(intent, 3000);
            }
        }

        channelDatabase2.close();
    }

    /**
     * Blocking error dialog with one button, which returns result 50 with the launching intent and
     * finishes.
     */
    void showChannelError(String errorText, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
        @SuppressLint("InflateParams") View dialogView = this.getLayoutInflater().inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        TextView type = dialogView.findViewById(R.id.icon_type_description);
        TextView name = dialogView.findViewById(R.id.name);
        Button cancel = dialogView.findViewById(R.id.cancel);
        Button confirmed = dialogView.findViewById(R.id.confirmed);
        cancel.setVisibility(View.GONE);

        confirmed.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        alert.dismiss();
                        Intent returnIntent = getIntent();
                        setResult(50, returnIntent);
                        finish();
                    }
                });

        type.setText(errorText);
        name.setText(errorMessage);
    }

    /**
     * Starts a 30 second timer that ticks each second. The tick count lives in bufferStartTime,
     * which this method does not reset, so ticks from before a buffering pause still count.
     * Example: 20 ticks, a pause, then 9 more reach 29 and log the event.
     */
    void startWatchTimer() {
        // Reports a viewership event once about 29 seconds of playback have been counted
        channelTimer = new CountDownTimer(30000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                bufferStartTime++;
                // At 29 the event is logged and the timer stopped and zeroed, so each start logs
                // at most one event.
                if (bufferStartTime >= 29) {
                    try {
                        String contentType = "";
                        // isMovie picks the content word sent with the event, with "2" giving the
                        // series string; other values send an empty string.
                        if(dataCache.isMovie.equals("0")){
                            contentType = getResources().getString(R.string.clips);
                        }else if(dataCache.isMovie.equals("1")){
                            contentType = getResources().getString(R.string.movies);
                        }else if(dataCache.isMovie.equals("2")){
                            contentType = getResources().getString(R.string.series);
                        }else if(dataCache.isMovie.equals("3")){
                            contentType = getResources().getString(R.string.plays);
                        }
                        // Logs the current episode's video id with the currency and the stored
                        // msisdn.
                        AppDialogs.logViewerShipEvent(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).videoId, contentType, currency, prefs.getString("msisdn", ""));
                        if (channelTimer != null) {
                            bufferStartTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                }
                Log.v("onTick", "");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Opens the episode list scrolled to the playing episode and marks it open through isLoading.
     */
    void showControls2() {
        bottomLayout.setVisibility(View.VISIBLE);
        episodeList.setSelection(currentIndex);
        episodeList.smoothScrollToPosition(currentIndex);
        isLoading = true;
    }

    /**
     * Bundle channel chooser, shown after a preview that came from a bundle. Cancelling it
     * finishes the activity; choosing a price buys the bundle, after confirmation when
     * ZeroSettingTwo is "1".
     */
    public void showChannelChooser() {
        if (AppDialogs.isNetworkAvailable(this)) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            int layout = R.layout.choose_code_activation;
            View dialogView = inflater.inflate(layout, null);
            dialogBuilder.setView(dialogView);
            chooserDialog = dialogBuilder.create();
            chooserDialog.setCanceledOnTouchOutside(false);

            chooserDialog.show();
            chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    chooserDialog.dismiss();
                    clearOverlay(VideoPlayerEXOWatchSeries.this);
                    VideoPlayerEXOWatchSeries.this.finish();

                }
            });

            ServiceDao db = new ServiceDao(VideoPlayerEXOWatchSeries.this);
            db.open();


            // The services in bundleId fill both the count in the title and the tile row.
            ArrayList<ServiceItem> services = db.getServicesByBundleId(bundleId);

            int n = services.size();
            String bundle_servicesNumberText = getResources().getString(R.string.continue_watching_channel) + " " +
                    n + " " + getResources().getString(R.string.channels);
            TextView serviceNumberTextView = (TextView) dialogView.findViewById(R.id.dialogtitle);
            serviceNumberTextView.setText(bundle_servicesNumberText);
            db.close();

            ((TextView) dialogView.findViewById(R.id.buyinbundle)).setVisibility(View.GONE);
            ListView pricelist = (ListView) dialogView.findViewById(R.id.priceslist);

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
            View shopServicesBundleItem;
            ImageView buttonImage;
            TextView buttonName;
            TextView bundleID;

            gallery.removeAllViewsInLayout();
            try {
                for (int i = 0; i < services.size(); i++) {
                    shopServicesBundleItem = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);


                    bundleID = (TextView) shopServicesBundleItem.findViewById(R.id.bundleid);
                    bundleID.setText(services.get(i).serviceId);

                    buttonName = (TextView) shopServicesBundleItem.findViewById(R.id.bundlename);
                    buttonName.setText(services.get(i).name);

                    String sny = services.get(i).name;
                    Log.v("services.get(i).name", services.get(i).name + "");
                    buttonImage = (ImageView) shopServicesBundleItem.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage(services.get(i).logo, buttonImage, MainActivity.imageOptions);
                    gallery.addView(shopServicesBundleItem);


                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", ex.getMessage() + "");
            }

            BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bundlePriceDao.open();
            // Every price row of the bundle; the watch-limit dialog lists only plan model 1 rows.
            ArrayList<BundlePrice> priceList = bundlePriceDao.getPrices(bundleId);


            channelList.clear();
            channelList.addAll(priceList);

            bundlePriceDao.close();
            channelAdapter = new PriceDurationAdapter(this, channelList, false);
            pricelist.setAdapter(channelAdapter);

            pricelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        chooserDialog.dismiss();

                        // channelInfo keeps the chosen price; the bundle purchase reply reads it
                        // again when it logs the event.
                        channelInfo = channelList.get(position);

                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                        bundleDao.open();
                        BundleItem bundle = bundleDao.getBundleById(bundleId);
                        bundleDao.close();


                        if (AppConfig.ZeroSettingTwo.equals("1")) {

                            SharedPreferences settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);

                            LayoutInflater inflater = getLayoutInflater();
                            int layout = R.layout.purchase_confirmation;


                            View dialogView = inflater.inflate(layout, null);
                            dialogBuilder.setView(dialogView);

                            final AlertDialog dialog = dialogBuilder.create();
                            dialog.setCanceledOnTouchOutside(true);


                            dialog.show();

                            TextView purchase_bundle_name = (TextView) dialogView
                                    .findViewById(R.id.icon_type_description);
                            String ss = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.ServiceName);
                            purchase_bundle_name.setText(ss + " " + bundle.name + ".");

                            TextView purchase_package_name = (TextView) dialogView
                                    .findViewById(R.id.name);
                            purchase_package_name.setText(R.string.Question1);
                            TextView balanceLabel = (TextView) dialogView.findViewById(R.id.titlee);
                            TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                            TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                            TextView durationTextView = (TextView) dialogView.findViewById(R.id.duration);
                            TextView accessOnceText = (TextView) dialogView.findViewById(R.id.access_once);
                            accessOnceText.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.access_once));
                            final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogView.findViewById(R.id.warning);
                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);
                            RelativeLayout autorenewcharging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            final SwitchCompat switchCompat = (SwitchCompat) dialogView.findViewById(R.id.switch1);
                            autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                            // One-time prices hide the switch and are not renewed; otherwise the
                            // switch starts from isRenew.
                            if (channelInfo.oneTime.equals("1")) {
                                switchCompat.setVisibility(View.GONE);
                                switchCompat.setChecked(false);
                                autorenew_label.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.not_renewed));
                            } else if (channelInfo.isRenew.equals("0")) {
                                autorenew_label.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.not_renewed));
                                autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            } else {
                                autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }

                            // This dialog reads HideBalanceFlag, while the service and package
                            // dialogs read HideBalance.
                            if (AppConfig.HideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }


                            Button cancel = (Button) dialogView.findViewById(R.id.cancel);

                            Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);


                            // duration is given in hours: split it into whole days and remaining hours
                            float value = Float.parseFloat(channelInfo.duration);
                            value = value / 24;
                            BigDecimal d = new BigDecimal(value);

                            // Math.floor keeps only whole days; for 36 hours value is 1.5 and days
                            // is "1", with the 12 remaining hours carried in remainingHours.
                            String days = String.format("%.0f", Math.floor(value));

                            // Example: 30 hours gives value 1.25, so days is "1" and remainingHours is 0.25 *
                            // 24 = 6, shown as 1 days 6 hours; 48 hours gives value 2 and remainingHours 0,
                            // shown as days only.
                            float remainingHours = value - ((int) value);
                            remainingHours *= 24;

                            String hh = String.format("%.0f", remainingHours);

                            String balance_value = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.userbalance) + " ";

                            balanceLabel.setText(balance_value);
                            userBalance.setText(channelInfo.balance + " " + currency);

                            oneTimeText.setText(" " + VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.one_time_access));
                            oneTimeText.setVisibility(View.GONE);
                            String validityNote = "";
                            // A validity note, when present, is appended after the validity text.
                            if (!channelInfo.validityNote.trim().isEmpty()) {
                                validityNote = channelInfo.validityNote;
                            }


                            if (value != 0) {
                                // Under one day only hours are shown, since days would be "0"; 12
                                // hours gives value 0.5 and remainingHours 12.
                                if (value < 1) {

                                    String validityLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                    String hoursLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.hours);
                                    String validityText = validityLabel + " " + hh + " " + hoursLabel + " " + validityNote;
                                    durationTextView.setText(validityText);
                                } else if (value >= 1) {
                                    // A whole number of days leaves remainingHours at 0, and then the hours
                                    // part is left out.
                                    if (remainingHours > 0) {
                                        String validityLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                        String daysLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.days);
                                        String hoursLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.hours);
                                        String validityText = validityLabel + " " + days + " " + daysLabel + " " + hh + " " + hoursLabel + " " + validityNote;
                                        durationTextView.setText(validityText);
                                    } else {
                                        String validityLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                        String daysLabel = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.days);
                                        String validityText = validityLabel + " " + days + " " + daysLabel + " " + validityNote;
                                        durationTextView.setText(validityText);
                                    }
                                }
                            } else {
                                durationTextView.setVisibility(View.GONE);
                            }


                            accessOnceText.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    // isRenew is set on channelInfo; the task below sends the
                                    // bundle id, balance, duration and disconnect time.
                                    if (switchCompat.isChecked()) {
                                        channelInfo.isRenew = "1";
                                    } else {
                                        channelInfo.isRenew = "0";
                                    }
                                    dialog.dismiss();
                                    // The reply arrives in onResponse under
                                    // MakeBundlePurchaseTask.requestName.
                                    new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(
                                            new String[] { "bundle_id", bundleId },
                                            new String[] { "balance", channelInfo.balance },
                                            new String[] { "duration", channelInfo.duration },
                                            new String[] { "disconnect_time", channelInfo.disconnectTime }
                                    );


                                }
                            });


                        } else {
                            new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(
                                    new String[] { "bundle_id", bundleId },
                                    new String[] { "balance", channelInfo.balance },
                                    new String[] { "duration", channelInfo.duration },
                                    new String[] { "disconnect_time", channelInfo.disconnectTime }
                            );

                        }


                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());

                    }
                }
            });


        } else {

            AppDialogs.showWifiConnectionDialog(this);
        }

    }

    /**
     * Offers more viewing time in a bundle after its watch limit. It lists only the bundle's plan
     * model 1 prices and the bundle's services, with the package tab and its buttons hidden.
     */
    public void showWatchLimitDialog() {

        if (AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchSeries.this)) {


            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            View view = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            builder.setView(view);
            // Stored in chooserDialog, which onPause and the notification receiver close.
            chooserDialog = builder.create();
            chooserDialog.setCanceledOnTouchOutside(true);
            chooserDialog.show();


            ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchSeries.this);
            serviceDao.open();
            ArrayList<ServiceItem> services = serviceDao.getServicesByBundleId(bundleId);


            Button subscription = view.findViewById(R.id.subscription);
            Button package_btn = view.findViewById(R.id.package_btn);

            package_btn.setVisibility(View.GONE);


            View subscription_view = view.findViewById(R.id.subscription_view);
            View package_view = view.findViewById(R.id.package_view);

            LinearLayout package_btn_linearlayout = view.findViewById(R.id.package_btn_linearlayout);
            LinearLayout subscription_linearlayout = view.findViewById(R.id.subscription_linearlayout);
            LinearLayout packages_linearlayout = view.findViewById(R.id.packages_linearlayout);


            TextView get_text = (TextView) view.findViewById(R.id.get_text);
            get_text.setText(getResources().getString(R.string.you_get));

            packages_linearlayout.setVisibility(View.GONE);
            package_btn_linearlayout.setVisibility(View.GONE);
            subscription_linearlayout.setVisibility(View.VISIBLE);


            subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
            subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

            package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

            TextView dialogtitle = view.findViewById(R.id.dialogtitle);
            dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));
            serviceDao.close();

            TextView buyinbundle = view.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);

            ListView priceslist;

            priceslist = view.findViewById(R.id.priceslist);

            final HorizontalScrollView horizontalscrollview = view.findViewById(R.id.horizontalscrollview);
            horizontalscrollview.setVisibility(View.VISIBLE);
            LinearLayout shopservicegallery = view.findViewById(R.id.gallery);
            shopservicegallery.removeAllViewsInLayout();



            try {

                for (int i = 0; i < services.size(); i++) {

                    View convertView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                    TextView shopservicegallery_bundleid = convertView.findViewById(R.id.bundleid);
                    shopservicegallery_bundleid.setText(services.get(i).serviceId);

                    TextView shopservicegallery_bundlename = convertView.findViewById(R.id.bundlename);
                    shopservicegallery_bundlename.setText(services.get(i).name);

                    String shopservicesgallerybundlename = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);


                    ImageView shopservicesgallerybundlebutton = convertView.findViewById(R.id.bundlebutton);


                    String logoUrl = services.get(i).logo;

                    MainActivity.imageLoader.displayImage(logoUrl, shopservicesgallerybundlebutton, MainActivity.imageOptions);
                    shopservicegallery.addView(convertView);


                }
            } catch (Exception e) {
                Log.v("ppppppp Exception", "" + e.getMessage());
            }

            BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bundlePriceDao.open();
            // Plan model 1 rows only; the notification receiver runs the same query to decide
            // whether to open this dialog.
            ArrayList<BundlePrice> pricelist = bundlePriceDao.getPlanModel1ByBundle(bundleId);
            channelList.clear();
            channelList.addAll(pricelist);
            bundlePriceDao.close();


            priceListAdapter = new DurationPriceAdapter(VideoPlayerEXOWatchSeries.this, channelList, false);
            priceslist.setAdapter(priceListAdapter);

            priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        chooserDialog.dismiss();

                        channelInfo = channelList.get(position);
                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                        bundleDao.open();

                        BundleItem checkShop = bundleDao.getBundleById(bundleId);
                        bundleDao.close();

                        // purchase right away unless a confirmation dialog is configured
                        if (!AppConfig.ZeroSettingTwo.equals("1")) {

                            AsyncTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", channelInfo.balance}, new String[]{"duration", channelInfo.duration}, new String[]{"disconnect_time", channelInfo.disconnectTime});
                        } else {
                            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                            View view = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);


                            builder.setView(view);
                            // A local chooserDialog hides the field here, so cancel and confirm
                            // close this confirmation, while onPause closes only the field's
                            // dialog.
                            AlertDialog chooserDialog;
                            chooserDialog = builder.create();

                            chooserDialog.setCanceledOnTouchOutside(true);

                            chooserDialog.show();

                            TextView icondescription = view.findViewById(R.id.icon_type_description);
                            TextView name = view.findViewById(R.id.name);

                            icondescription.setText("" + getResources().getString(R.string.ServiceName) + " " + checkShop.name + ".");

                            name.setText(R.string.watchnow_limit_reached);
                            final TextView balanceLabel = (TextView) view.findViewById(R.id.titlee);
                            final TextView userBalance = (TextView) view.findViewById(R.id.titleee);
                            final TextView oneTimeText = (TextView) view.findViewById(R.id.titleeee);
                            final TextView duration = (TextView) view.findViewById(R.id.duration);

                            final TextView access_once = (TextView) view.findViewById(R.id.access_once);
                            access_once.setText(getResources().getString(R.string.access_once));
                            final TextView balance = (TextView) view.findViewById(R.id.balance);
                            final TextView warning = (TextView) view.findViewById(R.id.warning);

                            RelativeLayout charging_option_relativelayout = view.findViewById(R.id.charging_option_relativelayout);

                            charging_option_relativelayout.setVisibility(View.GONE);
                            RelativeLayout autorenew_linearlayout = view.findViewById(R.id.autorenew_linearlayout);

                            TextView autorenewlabel = view.findViewById(R.id.autorenew_label);

                            SwitchCompat switchCompat = view.findViewById(R.id.switch1);
                            // Auto-renew is hidden and unchecked for this purchase.
                            autorenew_linearlayout.setVisibility(View.GONE);

                            switchCompat.setChecked(false);
                            if (AppConfig.HideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }

                            final Button cancel = (Button) view.findViewById(R.id.cancel);
                            final Button confirmed = (Button) view.findViewById(R.id.confirmed);
                            final Button recharge = (Button) view.findViewById(R.id.recharge);

                            recharge.setVisibility(View.GONE);

                            // Parsing happens before any branch, so a non-numeric disconnectTime or duration throws
                            // NumberFormatException into the outer catch. The chooser is already
                            // dismissed by then, so the user sees no dialog at all.
                            float disconnectSeconds = Float.parseFloat(channelInfo.disconnectTime);
                            // disconnectTime is read as seconds. For example, 5400 gives 1.5 hours and 90
                            // minutes.
                            float disconnectHours = disconnectSeconds / 3600.0f;
                            // Example: 1800 seconds gives 0.5 hours and is shown as 30 minutes.
                            // 7260 gives 2.0167 hours, rounded to tenths as 20 / 10.0 and shown as
                            // 2.0 hours.
                            float disconnectMinutes = disconnectSeconds / 60.0f;

                            String disconnectMinutesText = String.valueOf(Math.round(disconnectMinutes));
                            int disconnectTenths = Math.round(disconnectHours * 10.0f);
                            double disconnectHoursRounded = (double) disconnectTenths / 10.0;
                            String disconnectHoursText = String.valueOf(disconnectHoursRounded);
                            Log.v("Service disconnect_time", "" + disconnectHoursText);

                            String checkduration = channelInfo.duration;
                            float durationHours = Float.parseFloat(checkduration);
                            // duration is read as hours. For example, 30 becomes 1.25 days.
                            float durationDays = durationHours / 24.0f;


                            BigDecimal big = new BigDecimal(durationDays);


                            int wholeDays = (int) durationDays;//just divided by 24 hours remainder is discarded to get days


                            String wholeDaysText = String.valueOf(wholeDays);//converted wholeDays to string


                            float remainingHours = (durationDays - wholeDays) * 24.0f;

                            String remainingHoursText = String.format("%.0f", remainingHours);


                            balanceLabel.setText("" + getResources().getString(R.string.userbalance) + " ");
                            userBalance.setText("" + channelInfo.balance + " " + currency);

                            oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                            oneTimeText.setVisibility(View.GONE);


                            //Disconnect time Value is 0 - means duration value will be taken to display approriately
                            if (channelInfo.disconnectTime.equals("0")) {
                                //show days and hours


                                if (durationDays == 0) {


                                    // Here a zero duration means permanent access.
                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));

                                } else if (durationDays < 1) {
                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + remainingHoursText + " " + getResources().getString(R.string.hours));

                                } else if (durationDays >= 1) {


                                    // Whole days, such as b = 48, leave remainingHours at 0, so the
                                    // hours part is left off.
                                    if (remainingHours > 0) {
                                        duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + wholeDaysText + " " + getResources().getString(R.string.days) + " " + remainingHoursText + " " + getResources().getString(R.string.hours));

                                    } else {
                                        duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + wholeDaysText + " " + getResources().getString(R.string.days));

                                    }

                                }
                            }
                            //duration value 0 - take disconnect time and display it in the duration textview
                            else if (channelInfo.duration.equals("0")) {
                                if (disconnectHours < 1) {


                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinutesText + " " + getResources().getString(R.string.minutes));

                                } else {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + disconnectHoursText + " " + getResources().getString(R.string.hours));

                                }
                            }
                            //show hours and minutes
                            else {
                                // When both values are set, the disconnect time is shown, the same
                                // as when only the duration is zero.
                                if (disconnectHours < 1) {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinutesText + " " + getResources().getString(R.string.minutes));

                                } else {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + disconnectHoursText + " " + getResources().getString(R.string.hours));

                                }

                            }
                            access_once.setVisibility(View.GONE);


                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooserDialog.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooserDialog.dismiss();

                                    // Same four parameters as the direct purchase; the reply
                                    // arrives in onResponse under requestName.
                                    AsyncTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", channelInfo.balance}, new String[]{"duration", channelInfo.duration}, new String[]{"disconnect_time", channelInfo.disconnectTime});

                                }
                            });


                        }

                    } catch (Exception e) {
                        Log.v("onItemclick", "" + e.getMessage());
                    }


                }
            });
        } else {
            AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
        }
    }

    /**
     * Offers the service's own prices after its watch limit. The price list comes from
     * PriceDatabase into episodeItems, and a tap buys after confirmation when ZeroSettingTwo is
     * "1".
     */
    void showSubscriptionDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
        View ad_layout = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        adb.setView(ad_layout);
        // Stored in errorDialog2 so the notification receiver, onPause and restartPlayback can
        // close it.
        errorDialog2 = adb.create();
        errorDialog2.setCanceledOnTouchOutside(true);
        errorDialog2.show();

        // *** get data

        PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
        priceDatabase.open();
        ArrayList<ServicePrice> priceItems = priceDatabase.getPricesByService(serviceId);
        episodeItems.clear();
        episodeItems.addAll(priceItems);
        priceDatabase.close();

        final Button subscription = (Button) ad_layout.findViewById(R.id.subscription);
        final Button package_btn = (Button) ad_layout.findViewById(R.id.package_btn);
        package_btn.setVisibility(View.GONE);
        final View subscription_view = ad_layout.findViewById(R.id.subscription_view);
        final View package_view = ad_layout.findViewById(R.id.package_view);
        final LinearLayout package_btn_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout subscription_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.subscription_linearlayout);
        final LinearLayout packages_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.packages_linearlayout);

        TextView get_text = (TextView) ad_layout.findViewById(R.id.get_text);
        String new_text = getResources().getString(R.string.you_get);
        get_text.setText(new_text);

        packages_linearlayout.setVisibility(View.GONE);
        package_btn_linearlayout.setVisibility(View.GONE);
        subscription_linearlayout.setVisibility(View.VISIBLE);

        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
        package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
        subscription_view.setVisibility(View.GONE);
        package_view.setVisibility(View.GONE);
        final TextView dialogtitle = (TextView) ad_layout.findViewById(R.id.dialogtitle);
        package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
        ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchSeries.this);
        serviceDao.open();
        serviceDao.getServiceById(serviceId);
        serviceDao.close();
        dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));

        //buy in a bundle
        final TextView buyinbundle = (TextView) ad_layout.findViewById(R.id.buyinbundle);
        final ListView priceslist = (ListView) ad_layout.findViewById(R.id.priceslist);
        categoryAdapter = new DurationPricesAdapter(VideoPlayerEXOWatchSeries.this, episodeItems, false);
        priceslist.setAdapter(categoryAdapter);

        // Bundle tiles open the bundle shop for the tapped bundle and finish this activity.
        if (bundleList2.size() > 0) {
            buyinbundle.setVisibility(View.GONE);
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ad_layout.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.GONE);

            final LinearLayout gallery = (LinearLayout) ad_layout.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            // reload content

            for (int ii = 0; ii < bundleList2.size(); ii++) {

                View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleid = (TextView) view.findViewById(R.id.bundleid);
                bundleid.setText(bundleList2.get(ii).bundleId);
                final TextView bundlename = (TextView) view.findViewById(R.id.bundlename);
                bundlename.setText(bundleList2.get(ii).name);
                final ImageView image = (ImageView) view.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundleList2.get(ii).logo, image, MainActivity.imageOptions);
                gallery.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog2.dismiss();
                        Bundle params = new Bundle();
                        params.putString("bundleid", bundleid.getText().toString());
                        // episodeItems is read at tap time, and the flag is added only when it is
                        // empty.
                        if (episodeItems.size() <= 0) {
                            params.putString("opensubscriptiondialog", "1");
                        }
                        params.putString("service_id", serviceId);
                        Intent i = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                        i.putExtras(params);
                        startActivity(i);
                        finish();
                    }

                });
            }
        } else {
            buyinbundle.setVisibility(View.GONE);
        }


        priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list dialog closes first, and the tapped row is kept in episodeInfo.
                errorDialog2.dismiss();
                episodeInfo = episodeItems.get(position);


                if (AppConfig.ZeroSettingTwo.equals("1")) {
                    getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                    AlertDialog.Builder adb = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                    View ad_layout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    adb.setView(ad_layout);
                    // This local errorDialog2 hides the field, so the field still refers to the
                    // list dialog.
                    final AlertDialog errorDialog2 = adb.create();
                    errorDialog2.setCanceledOnTouchOutside(true);
                    errorDialog2.show();

                    TextView icon_type_description = (TextView) ad_layout.findViewById(R.id.icon_type_description);
                    TextView name = (TextView) ad_layout.findViewById(R.id.name);
                    icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + icon_type_description + ".");
                    name.setText(R.string.watchnow_limit_reached);

                    TextView balanceLabel = (TextView) ad_layout.findViewById(R.id.titlee);
                    TextView userBalance = (TextView) ad_layout.findViewById(R.id.titleee);
                    TextView oneTimeText = (TextView) ad_layout.findViewById(R.id.titleeee);
                    TextView duration = (TextView) ad_layout.findViewById(R.id.duration);
                    final TextView access_once = (TextView) ad_layout.findViewById(R.id.access_once);
                    access_once.setText(getResources().getString(R.string.access_once));
                    TextView balance = (TextView) ad_layout.findViewById(R.id.balance);
                    TextView warning = (TextView) ad_layout.findViewById(R.id.warning);

                    RelativeLayout charging_option_relativelayout = (RelativeLayout) ad_layout.findViewById(R.id.charging_option_relativelayout);

                    final RelativeLayout autorenew_linearlayout = (RelativeLayout) ad_layout.findViewById(R.id.autorenew_linearlayout);
                    final TextView autorenew_label = (TextView) ad_layout.findViewById(R.id.autorenew_label);
                    final SwitchCompat simpleSwitch = (SwitchCompat) ad_layout.findViewById(R.id.switch1);

                    charging_option_relativelayout.setVisibility(View.GONE);

                    autorenew_linearlayout.setVisibility(View.GONE);
                    simpleSwitch.setChecked(false);

                    if (AppConfig.HideBalance.equals("1")) {
                        balance.setVisibility(View.GONE);
                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }


                    Button cancel = (Button) ad_layout.findViewById(R.id.cancel);
                    Button confirmed = (Button) ad_layout.findViewById(R.id.confirmed);
                    Button recharge = (Button) ad_layout.findViewById(R.id.recharge);

                    recharge.setVisibility(View.GONE);

                    float disconnect_time_sec = Float.parseFloat(episodeInfo.disconnectTime);
                    float disconnect_time_hours = disconnect_time_sec / 3600;
                    String disconnect_time_min = String.valueOf(Math.round(disconnect_time_sec / 60));
                    // Hours are rounded to tenths. 2700 seconds gives 0.75 hours, so the minutes
                    // text "45" is used; 9000 gives 2.5 hours.
                    String disconnect_time_hours_final = String.valueOf((double) Math.round(disconnect_time_hours * 10) / 10);

                    Log.v("Service disconnect_time", "" + disconnect_time_hours_final);
                    // Duration is treated as hours and split into whole days plus leftover hours.
                    // For example, "36" gives durationDays = 1.5, number = "1" and remainingHours = 12,
                    // shown as "1 days 12 hours". A value of zero means permanent access.
                    float durationDays = (Float.parseFloat(episodeInfo.duration)) / 24;
                    new BigDecimal(durationDays);
                    int intValue = (int) (durationDays);
                    String number = String.valueOf(intValue);
                    float remainingHours = (durationDays - intValue) * 24;
                    String number_hours = String.format("%.0f", remainingHours);

                    String new_text = getResources().getString(R.string.userbalance);
                    balanceLabel.setText(new_text + " ");
                    userBalance.setText(episodeInfo.balance + " " + currency);
                    String new_title = getResources().getString(R.string.one_time_access);
                    oneTimeText.setText(" " + new_title);
                    oneTimeText.setVisibility(View.GONE);
                    // disconnectTime "0" shows the duration split into days and hours. Any other
                    // value shows the disconnect time, in minutes below one hour and in hours from
                    // one hour up.
                    if (episodeInfo.disconnectTime.equals("0")) {
                        if (durationDays == 0) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                        } else if (durationDays < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number_hours + " " + getResources().getString(R.string.hours));
                        } else if (durationDays >= 1) {
                            if (remainingHours > 0) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number + " " + getResources().getString(R.string.days) + " " + number_hours + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else {

                        if (episodeInfo.duration.equals("0")) {
                            if (disconnect_time_hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_min + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_hours_final + " " + getResources().getString(R.string.hours));
                            }
                        } else {
                            if (disconnect_time_hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_min + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_hours_final + " " + getResources().getString(R.string.hours));
                            }
                        }

                    }
                    access_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog2.dismiss();
                        }
                    });
                    confirmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog2.dismiss();
                            // MakeServicePurchaseTask receives serviceId in its constructor as
                            // well as in the parameters.
                            MakeServicePurchaseTask listTask = new MakeServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);
                            listTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration}, new String[]{"balance", episodeInfo.balance}, new String[]{"disconnect_time", episodeInfo.disconnectTime});
                        }
                    });

                } else {
                    MakeServicePurchaseTask listTask = new MakeServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);
                    listTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration}, new String[]{"balance", episodeInfo.balance}, new String[]{"disconnect_time", episodeInfo.disconnectTime});
                }

            }
        });


    }

    /**
     * Swipe or icon action that opens the episode list; it is skipped while the list is already
     * open.
     */
    public void hideLandscapeOverlay() {
        try {
            if (isLoading == false) {
                controlsHidden2 = true;
                playerView.hideController();
                topLayout.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);
                showControls2();
            }
        } catch (Exception ex) {
            Log.v("LandscapeChannels Ex", "" + ex.getMessage());
        }
    }

    // restore track selections
    public void restoreTrackSelection() {
        // Applies again the overrides kept in TrackSelectionDialog's static fields to its static
        // trackSelector: renderer 2 for captions, 1 for audio and 0 for quality. A renderer field
        // holding another index skips that part, and nothing runs while the static selector is
        // null.
        try {
            if (TrackSelectionDialog.trackSelector != null) {
                if (TrackSelectionDialog.captionRenderer == 2) {
                    TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex,
                            TrackSelectionDialog.captionTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);
                }
                if (TrackSelectionDialog.audioRenderer == 1) {
                    TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex,
                            TrackSelectionDialog.audioTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);
                }
                if (TrackSelectionDialog.qualityRenderer == 0) {
                    TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex,
                            TrackSelectionDialog.qualityTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);
                }
            }
        } catch (Exception ex) {
            Log.v("RestorePlayerSelect Ex", "" + ex.getMessage());
        }


    }

    @SuppressLint("InflateParams")
    void playChannelAt(int index, long position) {
        // The playWhenReady field drives the row highlight in the episode list.
        playWhenReady = true;
        currentIndex = index;

        // The old player is released before initializePlayer is called with the new episode's URL.
        releasePlayer();
        initializePlayer(episodes.get(currentIndex).url);

        Log.v("resume channel index", "index: " + currentIndex);

        // The seek goes to whatever player exists once initializePlayer returns. If there is none, the
        // position is dropped.
        if (player != null) {
            // position is in milliseconds; for example, a bookmark of "125000" resumes at 2:05.
            player.seekTo(position);
        }

    }

    /**
     * Stores the current episode name under the key that onCreate reads into lastEpisode; an
     * invalid index is only logged.
     */
    public void saveLastChannelName() {
        try {
            preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lastchannelnameSeries", episodes.get(currentIndex).name);
            editor.apply();
        } catch (Exception ex) {
            Log.v("SavingChannelIndex Ex", "" + ex.getMessage());
        }
    }

	/**
	 * Owned-package picker. It lists the packages of this content type and hands this activity to
	 * the adapter as the result listener, so a pick arrives in onResult.
	 */
	void showPackageDialog(){
		AlertDialog.Builder builder =	new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
		builder.setView(dialogView);
		packageDialog = builder.create();
		packageDialog.setCanceledOnTouchOutside(false);
		packageDialog.show();
		ServiceDao sDao=new ServiceDao(this);
		sDao.open();
		dataCache=sDao.getServiceById(serviceId);
		sDao.close();
		TextView dialogButton2 = (TextView)dialogView.findViewById(R.id.packagetext);
		ImageView image = (ImageView) dialogView.findViewById(R.id.movie_image);
		TextView text = (TextView) dialogView.findViewById(R.id.movie_text);
		TextView desc = (TextView) dialogView.findViewById(R.id.movie_desc);
		ListView packageListView = (ListView) dialogView.findViewById(R.id.packagelist);
		packageListView.setFocusableInTouchMode(true);
		packageListView.setFocusable(true);
		String vodType="";
		if(dataCache.isMovie.equals("0"))
			vodType +=" "+getResources().getString(R.string.clips);
		if(dataCache.isMovie.equals("1"))
			vodType +=" "+getResources().getString(R.string.movies);
		if(dataCache.isMovie.equals("2"))
			vodType +=" "+getResources().getString(R.string.episodes);
		if(dataCache.isMovie.equals("3"))
			vodType +=" "+getResources().getString(R.string.plays);
		// The line reads "1" and the content word, for example "1 episodes", with the 1 enlarged
		// and white.
		SpannableString str1 = new SpannableString("1"+vodType);
		str1.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
		str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0,1, 0);
		text.setText(str1);
		desc.setText(getResources().getString(R.string.deducted_from));
		dialogButton2.setText(getResources().getString(R.string.owenedpackages));
		VideoDatabase db=new VideoDatabase(this);
		db.open();
		// The video row is keyed videoId_serviceId, and its logo fills the image.
		VideoItem data=db.getVideoById(videoId+"_"+serviceId);
		db.close();
		MainActivity.imageLoader.displayImage(data.logo, image, MainActivity.imageOptions);
		VodPackageDao vDao=new VodPackageDao(this);
		vDao.open();
		ownedPackages.clear();
		packageItems=vDao.getPackagesByType(dataCache.isMovie);
		ownedPackages.addAll(packageItems);
		vDao.close();
		bundleAdapter=new PackagesGridAdapter(VideoPlayerEXOWatchSeries.this,ownedPackages,this,dataCache.isMovie);
		packageListView.setAdapter(bundleAdapter);
	}

	/**
	 * Tap handler from the swipe listener that toggles the controls. Showing them also closes the
	 * list, shows the top bar and icon in playlist mode, and starts a 3 second hide timer.
	 */
	@Override
	public void clickEvent(View view) {
		Log.v("clickEvent","clickEvent");
		try {
			// Any pending hide timer stops first, so the later null check always creates a new
			// one.
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
			controlsRoot.removeAllViews();
			if(controlsHidden2){
				controlsHidden2=false;
				playerView.showController();
				if(previewUrl.equals(""))
					hideMenu();
				if(previewUrl.equals("")) {
					topLayout.setVisibility(View.VISIBLE);
					fullscreenIcon.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					fullscreenIcon.setVisibility(View.GONE);
				}
				checkNetworkConnection(this);
				if(hideTimer != null){
					controlsHidden2=false;
					hideTimer.cancel();
					hideTimer = null;
				}
				// hides the controls again after three seconds
				if(hideTimer == null) {
					hideTimer=new CountDownTimer(3000, 1000) {
						@Override
						public void onTick(long l) {

						}

						@Override
						public void onFinish() {
							controlsHidden2 = true;
							topLayout.setVisibility(View.GONE);
							playerView.hideController();
							fullscreenIcon.setVisibility(View.GONE);
						}
					}.start();
				}
			} else {
				// The controls are already visible, so they are hidden now.
				controlsHidden2=true;
				playerView.hideController();
				topLayout.setVisibility(View.GONE);
				fullscreenIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.v("clickevent",""+e.getMessage());
		}
	}


	/**
	 * Restarts the current episode at resumePosition after closing the dialogs, or hands off to
	 * Cast when a session with a media client exists. Purchase replies call it on status 409.
	 */
	public void restartPlayback() {

		if(errorDialog!=null && errorDialog.isShowing())
			errorDialog.dismiss();

		if(castErrorDialog!=null && castErrorDialog.isShowing())
			castErrorDialog.dismiss();

		if(errorDialog2!=null && errorDialog2.isShowing())
			errorDialog2.dismiss();

		if (castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
				&& CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
			startCastPlayback();
			return;
		}

		// Both branches release and rebuild the same way; releasePlayer does nothing without a
		// player.
		if (player == null) {
			releasePlayer();
			initializePlayer(episodes.get(currentIndex).url);
			if(resumePosition>0)
				player.seekTo(resumePosition);
		} else {
			releasePlayer();
			initializePlayer(episodes.get(currentIndex).url);
			if(resumePosition>0)
				player.seekTo(resumePosition);
		}

		controlsHidden=false;
		playerView.hideController();
		topLayout.setVisibility(View.GONE);
		// Applies the stored track choices to the new player.
		restoreTrackSelection();
	}

	/**
	 * Every key hides the controller. The activity handles the key first, and the view gets it as
	 * a media key only when the activity did not handle it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		playerView.hideController();
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	/**
	 * Callback from the owned-package adapter with the picked package's user id, price and
	 * duration. packageDialog must exist, which showPackageDialog() ensures.
	 */
	@Override
	public void onResult(String packageId,String usrId,String price,String duration) {
		packageDialog.dismiss();
		packageUserId=usrId;
		// The reply arrives under WATCH_VOD_NAME, which opens VideoPlayerEXOActivity and finishes.
		new WatchVodTask(this,this).execute(new String[][]{{"pkg_usr_id_fk",usrId},{"pkg_price",price},{"pkg_duration",duration},{"video_id",videoId},{"service_id",serviceId}});
	}

	/**
	 * Purchase replies set isAdPlaying, so finishing after one returns result 200 with the
	 * launching intent.
	 */
	@Override
	public void finish(){
		if(isAdPlaying)
			setResult(200,getIntent());
		super.finish();
	}

    /**
     * Single callback for every server task started here, and responseName picks the branch. Each
     * success branch needs a non-empty body with a non-null status; failures map status codes to
     * dialogs.
     */
    @Override
    public void onResponse(String responseName, int statusCode, String responseBody) {
        if (responseName.equals(RetrieveSeriesPlaylistTask.taskName)) {
            // The spinner stays visible until a player state change hides it.
            bufferingIndicator.setVisibility(View.VISIBLE);
            if (statusCode == 200) {
                try {
                    if (!responseBody.equals("")) {
                        JSONObject channels = new JSONObject(responseBody);

                        if (!channels.isNull("status")) {
                            // "playlist" is required; a missing array throws and is only logged.
                            JSONArray jArr = channels.getJSONArray("playlist");
                            episodes.clear();
                            channelNames.clear();
                            prefPlayback = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                            // Any player from an earlier load is released before the list is
                            // rebuilt.
                            releasePlayer();
                            if (jArr.length() != 0) {
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObject = jArr.getJSONObject(i);
                                    Episode episode = new Episode();
                                    episode.videoId = jObject.getString("video_id");
                                    episode.name = jObject.getString("video_name");
                                    episode.url = jObject.getString("url");

                                    // bookmark is read only when present and not null.
                                    if (!jObject.isNull("bookmark")) {
                                        episode.bookmark = jObject.getString("bookmark");
                                    }
                                    episodes.add(episode);
                                    channelNames.add((i + 1) + " - " + episodes.get(i).name);

                                    // A non-empty codecName switches the match key from videoId to
                                    // lastEpisode. With duplicate ids the last match wins. With no
                                    // match, currentIndex keeps the value it held before this
                                    // load, and only -1 falls back to the first episode.
                                    if (!codecName.equals("")) {
                                        if (episode.videoId.equals(lastEpisode)) {
                                            currentIndex = i;
                                        }
                                    } else {
                                        if (episode.videoId.equals(videoId)) {
                                            currentIndex = i;
                                        }
                                    }
                                }
                                // Nothing matched and no index was kept, so the first episode
                                // plays.
                                if (currentIndex == -1) {
                                    currentIndex = 0;
                                }

                                // A bookmark is a position in milliseconds, and playback starts
                                // there through playChannelAt; for example, "125000" starts at
                                // 2:05.
                                if (!episodes.get(currentIndex).bookmark.equals("")) {
                                    Long time = Long.parseLong(episodes.get(currentIndex).bookmark);
                                    playChannelAt(currentIndex, time);
                                } else {
                                    releasePlayer();
                                    if (player == null) {
                                        // With DisabledValue "1", playback waits for the
                                        // permission result when a request is made.
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!requestStoragePermissionIfNeeded()) {
                                                initializePlayer(episodes.get(currentIndex).url);
                                            }
                                        } else {
                                            initializePlayer(episodes.get(currentIndex).url);
                                        }
                                    } else {
                                        initializePlayer(episodes.get(currentIndex).url);
                                    }
                                }

                                // resumePosition, kept from before a purchase reload, wins over
                                // the bookmark because this seek comes later.
                                if (resumePosition > 0) {
                                    player.seekTo(resumePosition);
                                }

                                saveLastChannelName();
                                // channelNames now matches episodes, so the list can redraw.
                                adapter2.notifyDataSetChanged();
                                hideMenu();
                                // Starts the 29 second count for the viewership event.
                                startWatchTimer();
                                saveLastChannelName();
                                fillTitleAndRate();

                                // When a Cast session with a media client exists, playback moves
                                // to the receiver.
                                if (castMode == 0) {
                                    if (CastContext.getSharedInstance(this).getSessionManager()
                                            .getCurrentCastSession() != null) {
                                        if (CastContext.getSharedInstance(this).getSessionManager()
                                                .getCurrentCastSession().getRemoteMediaClient()
                                                != null) {
                                            String urlFin = episodes.get(currentIndex).url;
                                            RemoteMediaClient client = CastContext.getSharedInstance(this)
                                                    .getSessionManager().getCurrentCastSession()
                                                    .getRemoteMediaClient();
                                            int state = client.getPlayerState();
                                            // If the receiver already plays this URL and is not
                                            // idle, the screen goes straight to the expanded
                                            // controls.
                                            if (client.getMediaInfo() != null
                                                    && urlFin.equals(client.getMediaInfo().getContentId())
                                                    && state != MediaStatus.PLAYER_STATE_IDLE) {

                                                finish();
                                                startActivity(new Intent(this, ExpandedControlsActivity.class));
                                                return;
                                            }

                                            VideoDatabase db = new VideoDatabase(this);
                                            db.open();

                                            if (videoId.equals("")) {
                                                videoId = episodes.get(currentIndex).videoId;
                                            }

                                            // The title and image for the receiver come from the
                                            // local video row keyed videoId_serviceId; missing
                                            // values stay empty.
                                            VideoItem video = db.getVideoById(videoId + "_" + serviceId);
                                            String castImageUrl = "", castTitle = "";
                                            if (video != null) {
                                                if (!video.logo.equals("")) {
                                                    castImageUrl = video.logo;
                                                }
                                                if (!video.videoTitle.equals("")) {
                                                    castTitle = video.videoTitle;
                                                }
                                            }

                                            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                            movieMetadata.putString(MediaMetadata.KEY_TITLE, castTitle);
                                            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                            movieMetadata.addImage(
                                                    new WebImage(Uri.parse(castImageUrl)));

                                            movieMetadata.addImage(
                                                    new WebImage(Uri.parse(castImageUrl)));

                                            // The receiver gets the episode URL as buffered HLS,
                                            // loaded with autoplay from position 0.
                                            mediaInfo = new MediaInfo.Builder(urlFin)
                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                    .setContentType("application/x-mpegURL")
                                                    .setMetadata(movieMetadata)
                                                    .build();

                                            RemoteMediaClient.Callback mediaClientCallBack =
                                                    new RemoteMediaClient.Callback() {
                                                        @Override
                                                        public void onStatusUpdated() {
                                                            // Any status update finishes this activity and opens
                                                            // the expanded controls.
                                                            super.onStatusUpdated();
                                                            finish();
                                                            Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onMetadataUpdated() {
                                                            // A metadata update replaces mediaInfo with a copy
                                                            // that has an empty title and image.
                                                            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                                            movieMetadata.putString(MediaMetadata.KEY_TITLE, "");
                                                            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                            movieMetadata.addImage(
                                                                    new WebImage(Uri.parse("")));

                                                            movieMetadata.addImage(
                                                                    new WebImage(Uri.parse("")));
                                                            // set the current instance of MediaInfo
                                                            mediaInfo = new MediaInfo.Builder(episodes.get(currentIndex).url)
                                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                    .setContentType("application/x-mpegURL")
                                                                    .setMetadata(movieMetadata).build();
                                                        }

                                                        @Override
                                                        public void onSendingRemoteMediaRequest() {
                                                        }

                                                        @Override
                                                        public void onAdBreakStatusUpdated() {
                                                        }

                                                        @Override
                                                        public void onPreloadStatusUpdated() {
                                                        }

                                                        @Override
                                                        public void onQueueStatusUpdated() {
                                                            super.onQueueStatusUpdated();
                                                        }
                                                    };

                                            client.registerCallback(mediaClientCallBack);
                                            client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo)
                                                    .setAutoplay(true).setCurrentTime(0).build());
                                            db.close();
                                        }
                                    }
                                }
                            } else {
                                // An empty playlist shows the no-purchased-episodes dialog.
                                AppDialogs.showNoPurchasedEpisodesDialog(this);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Exception 333", ex.getMessage() + "");
                }
            } else {
                try {
                    // 401 ends in the logout dialog, 400 and 500 in a try-later message, and
                    // anything else in the not-connected dialog.
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception 333", ex.getMessage() + "");
                }
            }
        } else if (responseName.equals(SaveBookmarkTask.saveBookmarkName)) {
            // Bookmark saved: the player is released, and with autoPlay, set by onBackPressed, the
            // activity returns 1111 and finishes.
            try {
                if (autoPlay) {
                    releasePlayer();
                    setResult(1111, getIntent());
                    finish();
                } else {
                    releasePlayer();
                }
            } catch (Exception ex) {
                Log.v("SaveVideoBookmark call", ex.getMessage() + "");
            }
        } else if (responseName.equals(MakeBundlePurchaseTask.requestName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    if (castMode == 0) {
                        if (CastContext.getSharedInstance(this).getSessionManager()
                                .getCurrentCastSession() != null) {
                            if (CastContext.getSharedInstance(this).getSessionManager()
                                    .getCurrentCastSession().getRemoteMediaClient()
                                    != null) {
                                startCastPlayback();
                                return;
                            }
                        }
                    }

                    if (!bundleId.equals("")) {
                        if (!bundleId.equals("")) {
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            // The bundle and its services are unlocked by selectedBundleId.
                            bundleDao.unlock(selectedBundleId);
                            bundleDao.close();

                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();

                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            VideoItem video = new VideoItem();
                            ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

                            serviceDao.unlockBundleServices(selectedBundleId);
                            try {
                                services = serviceDao.getServicesByBundleId(selectedBundleId);
                                for (int i = 0; i < services.size(); i++) {
                                    ServiceItem service = services.get(i);
                                    // Only services of type "vod" have their videos marked
                                    // unlocked.
                                    if (service.type.equals("vod")) {
                                        ArrayList<VideoItem> videos = serviceDao.getVideosByServiceId(service.serviceId);
                                        for (int j = 0; j < videos.size(); j++) {
                                            video = videos.get(j);
                                            video.status = "unlocked";
                                            db.updateStatusAndHotNew(video);
                                        }
                                    }

                                }
                            } catch (Exception ex) {
                                Log.v("Exc", ex.getMessage() + "");
                            }

                            db.close();
                            serviceDao.close();

                            // "msg" holds the channels now available; the local channel table is
                            // emptied and refilled with them at position 0.
                            JSONArray jarrChannels = jObj.getJSONArray("msg");

                            ChannelDatabase db2 = new ChannelDatabase(this);
                            db2.open();
                            db2.deleteAll();

                            for (int i = 0; i < jarrChannels.length(); i++) {
                                JSONObject jObject = jarrChannels.getJSONObject(i);
                                PlaylistItem item = new PlaylistItem();
                                item.id = jObject.getString("service_id");
                                item.name = jObject.getString("service_name");
                                item.url = jObject.getString("url");
                                item.logo = jObject.getString("logo");
                                if (!jObject.isNull("radio_url")) {
                                    item.radioUrl = jObject.getString("radio_url");
                                }
                                if (!jObject.isNull("is_radio")) {
                                    item.isRadio = jObject.getString("is_radio");
                                }

                                item.position = 0;
                                db2.insertPlaylistItem(item);
                            }

                            db2.close();

                            SharedPreferences.Editor prefEditor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();

                            // The balance is stored unless an AppConfig country flag is "1"; an
                            // expiry date is stored when present.
                            if (!AppConfig.CountryIndexExpresso.equals("1")) {
                                prefEditor.putString("balance", jObj.getString("balance"));
                            }

                            if (!jObj.isNull("expires")) {
                                prefEditor.putString("expirydate", jObj.getString("expires"));
                            }

                            prefEditor.apply();
                            // Clearing bundleId makes a later purchase reply restart instead of
                            // reloading.
                            bundleId = "";

                            topLayout.setVisibility(View.VISIBLE);
                            isAdPlaying = true;
                            // isAdPlaying makes finish return 200, and the playlist reload comes
                            // back to the first branch.
                            loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
                        }
                    } else {

                        if (player != null) {
                            releasePlayer();
                            initializePlayer(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        } else {
                            releasePlayer();
                            initializePlayer(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        }

                        controlsHidden = false;
                        playerView.hideController();
                        topLayout.setVisibility(View.GONE);
                        restoreTrackSelection();
                    }

                    BundleDao bundleDao = new BundleDao(this);
                    bundleDao.open();
                    BundleItem bundle = bundleDao.getBundleById(selectedBundleId);
                    bundleDao.close();

                    // The event names the bundle from selectedBundleId and the balance of the
                    // chosen price; a missing bundle row throws and is only logged.
                    AppDialogs.logPurchaseEvent(this, selectedBundleId, bundle.name, currency,
                            "", prefs.getString("msisdn", ""), channelInfo.balance);

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        // 408 means a subscription is already active.
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        // 202, 410 and 405 read payment_mode from the body. "1" picks the
                        // mobile-money message, filled with mobileMoneyName, plus supportNumber
                        // for 202. Any other value picks the airtime message. An empty body shows
                        // nothing.
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        // For 403, operatorName and latestCountryName are overwritten from the
                        // preferences before the no-balance message is built from them.
                        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, latestCountryName, operatorName));
                    } else if (statusCode == 409) {
                        // 409 restarts playback at resumePosition.
                        restartPlayback();
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }

        } else if (responseName.equals(ServicePurchaseTask.operationName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    if (!bundleId.equals("")) {
                        if (!bundleId.equals("")) {
                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();
                            serviceDao.unlockService(serviceId);
                            serviceDao.close();

                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            // A template row carrying serviceId, unlocked status and isHotNew "0"
                            // is passed to updateStatusAndHotNew.
                            VideoItem video = new VideoItem();
                            video.status = "unlocked";
                            video.isHotNew = "0";
                            video.serviceId = serviceId;

                            db.updateStatusAndHotNew(video);
                            db.close();
                            bundleId = "";

                            topLayout.setVisibility(View.VISIBLE);
                            isAdPlaying = true;
                            loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
                        }
                    } else {

                        if (castMode == 0) {
                            if (CastContext.getSharedInstance(this).getSessionManager()
                                    .getCurrentCastSession() != null) {
                                if (CastContext.getSharedInstance(this).getSessionManager()
                                        .getCurrentCastSession().getRemoteMediaClient()
                                        != null) {
                                    startCastPlayback();
                                    return;
                                }
                            }
                        }

                        if (player != null) {
                            releasePlayer();
                            initializePlayer(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        } else {
                            releasePlayer();
                            initializePlayer(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        }

                        controlsHidden = false;
                        playerView.hideController();
                        topLayout.setVisibility(View.GONE);
                        restoreTrackSelection();
                    }

                    // Logged with the service name and the chosen price's balance.
                    AppDialogs.logPurchaseEvent(this, serviceId, dataCache.name, currency,
                            "", prefs.getString("msisdn", ""), episodeInfo.balance);

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, latestCountryName, operatorName));
                    } else if (statusCode == 409) {
                        restartPlayback();
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }
        } else if (responseName.equals(PackagePurchaseTask.operationName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    if (jObj.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jObj.getString("msg"));
                        return;
                    }

                    VodPackageDao packdb = new VodPackageDao(this);
                    VodPackageTypeDao typedb = new VodPackageTypeDao(this);

                    packdb.open();
                    typedb.open();

                    // Old purchased packages and custom types are deleted before the reply's list
                    // is inserted, so the local tables follow the server.
                    typedb.deleteCustomPackageTypes();
                    packdb.deletePurchasedPackages();

                    String userId = "", price = "", duration = "", orderId = "";

                    if (!jObj.isNull("orderid")) {
                        orderId = jObj.getString("orderid");
                    }

                    if (!jObj.isNull("msg")) {
                        JSONArray jarrPackages = jObj.getJSONArray("msg");

                        for (int i = 0; i < jarrPackages.length(); i++) {
                            // A bad entry, such as one with a missing field or an unknown package
                            // id, is skipped with a log entry; entries already inserted stay.
                            try {
                                JSONObject jObject = jarrPackages.getJSONObject(i);

                                PackageItem item = new PackageItem();
                                item.id = jObject.getString("pkg_id_fk");
                                item.packageUserId = jObject.getString("pkg_usr_id");
                                item.price = jObject.getString("pkg_usr_price");
                                item.orderId = jObject.getString("orderid_fk");

                                VodPackageDao dao = new VodPackageDao(this);
                                dao.open();
                                PackageItem packageData = dao.getPackageById(item.id);
                                dao.close();

                                // The package name comes from the local catalogue row for
                                // pkg_id_fk.
                                item.name = packageData.name;
                                item.isPurchased = "1";
                                if (!jObject.isNull("pkg_usr_created")) {
                                    item.purchaseDate = jObject.getString("pkg_usr_created");
                                }
                                item.duration = jObject.getString("pkg_usr_duration");
                                item.isRenew = jObject.getString("is_renew");

                                // A missing one_time counts as "0".
                                if (!jObject.isNull("one_time")) {
                                    item.oneTime = jObject.getString("one_time");
                                } else {
                                    item.oneTime = "0";
                                }

                                // Only the entry whose orderid_fk equals the top-level orderid
                                // supplies userId, price and duration for the follow-up watch
                                // call, and packageUserId for the next screen. With no match these
                                // stay "", and packageUserId keeps its earlier value.
                                if (orderId.equals(item.orderId)) {
                                    packageUserId = item.packageUserId;
                                    userId = item.packageUserId;
                                    price = item.price;
                                    duration = item.duration;
                                }

                                packdb.insertPackage(item);
                                // Each type row records the video type with its remaining count
                                // and quantity, tied to the package id and the user package id.
                                JSONArray jarrPackageTypes = jObject.getJSONArray("types");
                                for (int j = 0; j < jarrPackageTypes.length(); j++) {
                                    JSONObject jObj2 = jarrPackageTypes.getJSONObject(j);

                                    PackageType packType = new PackageType();
                                    packType.packageId = item.id;
                                    packType.packageUserId = item.packageUserId;

                                    packType.type = jObj2.getString("usr_video_type_id");
                                    packType.remaining = jObj2.getString("usr_type_remaining");
                                    packType.quantity = jObj2.getString("usr_type_quantity");

                                    typedb.insertPackageType(packType);

                                }

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Packages", ex.getMessage());
                            }
                        }
                    }

                    typedb.close();
                    packdb.close();
                    fullscreenIcon.setVisibility(View.GONE);
                    bundleId = "";

                    isAdPlaying = true;

                    // Logged with the selected package's id, name and price.
                    AppDialogs.logPurchaseEvent(this, selectedPackage.id, selectedPackage.name, currency,
                            "", prefs.getString("msisdn", ""), selectedPackage.price);

                    String[][] params = new String[][]{{"pkg_usr_id_fk", "" + userId},
                            {"pkg_price", price}, {"pkg_duration", duration},
                            {"video_id", videoId}, {"service_id", serviceId}};
                    // userId, price and duration come from the entry matching the order id, and
                    // are empty when none matched.
                    new WatchVodTask(this, this).execute(params);

                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, latestCountryName, operatorName));
                    } else if (statusCode == 409) {
                        // Here 409 means the content is already owned; the service and bundle
                        // replies restart playback on 409 instead.
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            }
        } else if (responseName.equals(WatchVodTask.WATCH_VOD_NAME)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    if (jObj.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jObj.getString("msg"));
                        return;
                    }

                    VodPackageDao packdb = new VodPackageDao(this);
                    VodPackageTypeDao typedb = new VodPackageTypeDao(this);
                    ChannelDatabase2 fdb = new ChannelDatabase2(this);

                    packdb.open();
                    typedb.open();
                    fdb.open();

                    typedb.deleteCustomPackageTypes();
                    packdb.deletePurchasedPackages();
                    // ChannelDatabase2 holds the package-video links that openVideoPlayer reads.
                    fdb.deleteAll();

                    if (!jObj.isNull("msg")) {
                        JSONArray jarrPackages = jObj.getJSONArray("msg");

                        for (int i = 0; i < jarrPackages.length(); i++) {
                            try {
                                JSONObject jObject = jarrPackages.getJSONObject(i);

                                PackageItem item = new PackageItem();
                                item.id = jObject.getString("pkg_id_fk");
                                item.packageUserId = jObject.getString("pkg_usr_id");
                                item.price = jObject.getString("pkg_usr_price");

                                VodPackageDao dao = new VodPackageDao(this);
                                dao.open();
                                PackageItem packageData = dao.getPackageById(item.id);
                                dao.close();

                                item.name = packageData.name;
                                item.isPurchased = "1";
                                if (!jObject.isNull("pkg_usr_created")) {
                                    item.purchaseDate = jObject.getString("pkg_usr_created");
                                }
                                item.duration = jObject.getString("pkg_usr_duration");
                                item.isRenew = jObject.getString("is_renew");

                                if (!jObject.isNull("one_time")) {
                                    item.oneTime = jObject.getString("one_time");
                                } else {
                                    item.oneTime = "0";
                                }

                                packdb.insertPackage(item);
                                JSONArray jarrPackageTypes = jObject.getJSONArray("types");
                                for (int j = 0; j < jarrPackageTypes.length(); j++) {
                                    JSONObject jObj2 = jarrPackageTypes.getJSONObject(j);

                                    PackageType packType = new PackageType();
                                    packType.packageId = item.id;
                                    packType.packageUserId = item.packageUserId;

                                    packType.type = jObj2.getString("usr_video_type_id");
                                    packType.remaining = jObj2.getString("usr_type_remaining");
                                    packType.quantity = jObj2.getString("usr_type_quantity");

                                    typedb.insertPackageType(packType);

                                }

                                // "VOD" lists the video ids each user package covers, and each one
                                // becomes a link row.
                                if (jObject.has("VOD")) {
                                    JSONArray jarrVideos = jObject.getJSONArray("VOD");
                                    for (int k = 0; k < jarrVideos.length(); k++) {
                                        JSONObject jObj2 = jarrVideos.getJSONObject(k);
                                        FavoriteEntry entry = new FavoriteEntry();
                                        entry.packageUserId = item.packageUserId;
                                        entry.videoId = jObj2.getString("video_id_fk");
                                        fdb.insertPackageVideo(entry);
                                    }
                                }

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Packages", ex.getMessage() + "");
                            }
                        }
                    }

                    typedb.close();
                    packdb.close();
                    fdb.close();

                    bundleId = "";
                    fullscreenIcon.setVisibility(View.GONE);
                    isAdPlaying = true;
                    Intent intent = new Intent(this, VideoPlayerEXOActivity.class);
                    intent.putExtra("serviceid", serviceId);
                    intent.putExtra("videoname", videoName);
                    intent.putExtra("pkg_usr_id_fk", packageUserId);
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("ParentServiceID", parentServiceId);
                    // This activity finishes right after starting the player. The player gets
                    // serviceid, videoname, pkg_usr_id_fk, videoid and ParentServiceID as extras,
                    // and packageUserId comes from the package purchase response.
                    startActivityForResult(intent, 2000);
                    finish();
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, latestCountryName, operatorName));
                    } else if (statusCode == 409) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            }
        }
    }

    /**
     * Loads the current episode on the Cast receiver, using the local video row for the title and
     * large logo. Nothing is sent when that row is missing or when no session with a media client
     * exists.
     */
    public void startCastPlayback() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        String posterUrl;
        // Without a videoId, the current episode's id is used and kept in the field.
        if (videoId.equals(""))
            videoId = episodes.get(currentIndex).videoId;
        VideoItem videoItem = videoDatabase.getVideoById(videoId + "_" + serviceId);
        videoDatabase.close();
        if (videoItem != null) {
            if (videoItem.logoBig.equals(""))
                posterUrl = "";
            else posterUrl = videoItem.logoBig;
            String mediaTitle = videoItem.videoTitle;
            if (mediaTitle.equals(""))
                mediaTitle = "";

        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, videoItem.videoTitle);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
            movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
            movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
            mediaInfo = new MediaInfo.Builder(episodes.get(currentIndex).url)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/x-mpegURL")
                    .setMetadata(movieMetadata)
                    .build();
            // The callback unregisters itself on the first status update, then finishes and opens
            // the expanded controls.
            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    remoteMediaClient.unregisterCallback(this);

                    finish();

                    Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onMetadataUpdated() {
                }

                @Override
                public void onQueueStatusUpdated() {
                    super.onQueueStatusUpdated();
                }

                @Override
                public void onPreloadStatusUpdated() {
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                }

                @Override
                public void onAdBreakStatusUpdated() {
                }
            });
            // Autoplay starts from position 0; resumePosition is not passed.
            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setCurrentTime(0).build());
        }
        }
    }
    /**
     * Changes the locale of this activity's resources so later getString calls use it; lowercasing
     * means "FR" and "fr" give the same locale.
     */
    public void setLocale(String lang) {
        Resources res= getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }
    /**
     * Shows the current episode name; an invalid index hides the bar instead.
     */
    void fillTitleAndRate() {
        try {
            titleText.setText(episodes.get(currentIndex).name);
        } catch (Exception ex) {
            bottomBar.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", ex.getMessage() + "");
        }
    }
    @Override
    public void left2right(View view) {
        Log.v("left2right", "left2right");
        try {
            // A swipe only acts when no preview URL is set and nothing is loading.
            if (previewUrl.equals("")&&!isLoading) {
                //	  hide toolbar
                controlsHidden2=true;
                playerView.hideController();
                topLayout.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);
                showControls2();
            }
        } catch (Exception ex) {
            Log.v("Left2right", ex.getMessage() + "");
        }
    }
   /**
    * Back closes the list when it is open. Otherwise it saves a bookmark and releases the player,
    * and the bookmark reply finishes with 1111 because autoPlay is set here. With no player, it
    * goes back at once.
    */
   @Override
    public void onBackPressed() {
        Log.v("onBackPressed","onBackPressed");
        try {
            if (connectionToast != null) {
                connectionToast.cancel();
                connectionToast = null;
            }
            saveLastChannelName();
            // Stops a playlist request that is still running.
            if(loadTask!=null)
                loadTask.cancel(true);
            autoPlay = true;
            // A running countdown is cancelled and isPreviewPlaying set, so no purchase dialog
            // follows.
            if (countdownTimer != null) {
                isPreviewPlaying = true;
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (isLoading) hideMenu();
            else {
                Log.v("showcontroller back", controlsHidden2 + "");
                playerView.hideController();
                topLayout.setVisibility(View.GONE);
                try {
                    // initiateId is the episode's video id, passed to saveBookmark as serviceName.
                    String initiateId = episodes.get(currentIndex).videoId;
                    // Resume data passed to saveBookmark. Ended or position 0 sends "0" and "-1",
                    // meaning there is nothing to resume. Otherwise it sends "1" and the position
                    // in milliseconds, for example 93500 becomes "93500".
                    if (player!=null&&player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        saveBookmark(serviceId, initiateId, "0", "-1");
                    } else if(player==null){
                        Log.v("getPlaybackState","player is null");
                        // No player: the default back handling finishes the activity.
                        super.onBackPressed();
                    }
                    else {
                        if (player.getCurrentPosition() == 0) {
                            saveBookmark(serviceId, initiateId, "0", "-1");
                        } else {
                            saveBookmark(serviceId, initiateId, "1", player.getCurrentPosition() + "");
                        }
                    }
                    releasePlayer();
                    bufferingIndicator.setVisibility(View.GONE);
                } catch (Exception ex) {
                    // Any failure, such as no loaded episodes, still releases the player and
                    // finishes with 1111.
                    releasePlayer();
                    setResult(1111,getIntent());
                    finish();
                    bufferingIndicator.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.v("onBackPressed Ex",ex.getMessage() + "");
            releasePlayer();
            finish();
        }
    }

	@Override
	protected void onDestroy()
	{
		// Cast listeners are removed only when they were added, with castMode 0. The battery
		// receiver registered in onCreate is unregistered here.
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");

		try
		{
			if(castMode == 0)
			{
				CastContext.getSharedInstance(VideoPlayerEXOWatchSeries.this).removeCastStateListener(VideoPlayerEXOWatchSeries.this);
				CastContext.getSharedInstance(VideoPlayerEXOWatchSeries.this).getSessionManager().removeSessionManagerListener(this);
			}
			unregisterReceiver(batteryReceiver);
		}
		catch(Exception e)
		{
			Log.e("UnRegisterReceiver Ex", "> " + e.getMessage());
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent releases the player and replaces getIntent(); the extras are not read again
		// here.
		releasePlayer();
		savedPlayWhenReady = true;
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		Log.v("onPause", "onPause");
		if(player != null)
		{
			// On every pause the position is kept and the player released, and onRestart rebuilds
			// at that position.
			saveCurrentPosition();
			releasePlayer();
		}

		// Pairs with the registration in onResume.
		unregisterReceiver(notificationReceiver);

		// Error dialogs close here only after a limit notification has set controlsHidden.
		if(controlsHidden)
		{
			if(errorDialog != null && errorDialog.isShowing())
			{
				errorDialog.dismiss();
			}
			if(castErrorDialog != null && castErrorDialog.isShowing())
			{
				castErrorDialog.dismiss();
			}
			if(errorDialog2 != null && errorDialog2.isShowing())
			{
				errorDialog2.dismiss();
			}
		}
		if(dialogA != null && dialogA.isShowing())
		{
			dialogA.dismiss();
		}
		if(chooserDialog != null && chooserDialog.isShowing())
		{
			chooserDialog.dismiss();
		}
		if(TrackSelectionDialog.dialog != null && TrackSelectionDialog.dialog.isShowing())
		{
			TrackSelectionDialog.dialog.dismiss();
		}

		// A zero previewSecondsLeft is what makes onRestart start the countdown again.
		previewSecondsLeft = 0;
		if(countdownTimer != null)
		{
			countdownLayout.setVisibility(View.GONE);
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// The watch count stops and resets; it starts again only through a path that calls
		// startWatchTimer.
		if(channelTimer != null)
		{
			bufferStartTime = 0;
			channelTimer.cancel();
			channelTimer = null;
		}
		super.onPause();
	}


	@Override
	public void onPlayerError(ExoPlaybackException e)
	{

		// Errors are ignored while Cast plays, since the local player is not in use.
		String errorString = null;

		if(castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this)
				.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
		{
			return;
		}

		// Only decoder setup failures get a message: no decoder found, no secure decoder, a query
		// failure, or a named decoder that failed to start.
		if(e.type == ExoPlaybackException.TYPE_RENDERER)
		{
			Exception cause = e.getRendererException();
			if(cause instanceof MediaCodecRenderer.DecoderInitializationException)
			{
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)
						cause;
				if(decoderInitializationException.decoderName == null)
				{
					if(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)
					{
						errorString = getString(apli.tv.yabadoo.R.string.error_querying_decoders);
					}
					else if(decoderInitializationException.secureDecoderRequired) { errorString = getString(apli.tv.yabadoo.R.string.error_no_secure_decoder); }
					else
					{
						errorString = getString(apli.tv.yabadoo.R.string.error_no_decoder);
					}
				}
				else
				{
					errorString = getString(apli.tv.yabadoo.R.string.error_instantiating_decoder);
				}
			}
		}
		if(errorString != null)
		{
			showToast(errorString);
		}
		// errorOccurred marks the failure, and initializePlayer clears it.
		errorOccurred = true;
		isBehindLiveWindow(e);

		// After 3 seconds handlePlaybackError retries, unless a limit notification has set
		// controlsHidden. This replaces the hideTimer reference used for hiding the controls.
		hideTimer = new CountDownTimer(3000L, 1000L)
		{
			@Override
			public void onTick(long millisecondsUntilDone)
			{
			}

			@Override
			public void onFinish()
			{
				if(!controlsHidden)
				{
					resetPlayer(VideoPlayerEXOWatchSeries.this);
				}
			}
		};
		hideTimer.start();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
	{

		// State changes are handled only while the screen is on.
		if(AppDialogs.isScreenOn(powerManager))
		{
			bufferingIndicator.setVisibility(View.GONE);

			if(playbackState == ExoPlayer.STATE_ENDED)
			{
				// Preview end: the countdown stops, the player is released and the activity
				// finishes.
				if(!previewUrl.equals(""))
				{
					if(countdownTimer != null)
					{
						countdownLayout.setVisibility(View.GONE);
						previewSecondsLeft = 0;
						countdownTimer.cancel();
						countdownTimer = null;
					}
					releasePlayer();
					finish();
					return;
				}
				else
				{
					// Playlist end: the next episode in order plays. After the last one, a
					// finished bookmark is saved and the activity finishes, so ending never wraps
					// to the first episode.
					int nextEpisodeIndex = currentIndex + 1;
					if(nextEpisodeIndex < episodes.size())
					{
						// There's a next episode - play it
						Log.v("onStateChanged", "1");
						currentIndex = nextEpisodeIndex;
						releasePlayer();
						initializePlayer(episodes.get(currentIndex).url);
					}
					else if(nextEpisodeIndex == episodes.size())
					{
						// No more episodes - send watch event and finish
						try
						{
							if(episodes.size() > 0 && episodes.get(currentIndex).videoId != null)
							{
								String recordKey = episodes.get(currentIndex).videoId;
								String duration = "0";
								// "0" and "-1" mark the episode as finished with nothing to
								// resume.
								saveBookmark(serviceId, recordKey, duration, "-1");
							}
							releasePlayer();
							finish();
							Log.v("onStateChanged", "2");
						}
						catch(Exception e)
						{
							releasePlayer();
							finish();
							Log.v("Exception", "" + e.getMessage());
						}
					}
				}
				// Only reached on the episode-list path, because the previewUrl branch returns early.
				fillTitleAndRate();
				hideMenu();
			}

			if(playbackState == ExoPlayer.STATE_BUFFERING)
			{
				Log.v("Buffering buffer", "");
				// Counted only after the stream has reached ready once, which sets isStreamFlagU.
				if(isStreamFlagU)
				{
					// if start buffering
					if(bufferEventCount == 0)
					{
						bufferStartSeconds = System.currentTimeMillis() / 1000L;
						Log.v("Time", "" + bufferStartSeconds);
					}
					// increase buffering counter by 1
					bufferEventCount = bufferEventCount + 1;
					// when 2nd buffering event discovered
					if(bufferEventCount == 2)
					{
						bufferEventCount = 0;
						double currentSeconds = System.currentTimeMillis() / 1000L;
						Log.v("Time1", "" + currentSeconds);
						// calc duration of buffering
						double diffSeconds = currentSeconds - bufferStartSeconds;
						// Seconds are truncated to whole minutes: a gap of 179 seconds is 2
						// minutes and shows the toast, while 180 is 3 and does not.
						long minutes = TimeUnit.SECONDS.toMinutes((long)diffSeconds);
						Log.v("minutes", "" + minutes);
						if(minutes <= 2L)
						{
							// Any earlier toast is cancelled first, so only one shows.
							if(connectionToast != null)
							{
								connectionToast.cancel();
								connectionToast = null;
							}

							connectionToast = Toast.makeText(getApplicationContext(), getResources().getString(apli.tv.yabadoo.R.string
									.connection_sentence), Toast.LENGTH_LONG);
							connectionToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
							connectionToast.show();
						}
					}
				}

				// Buffering stops the preview countdown or pauses the watch timer, and the ready
				// state starts them again.
				if(!previewUrl.equals(""))
				{
					if(countdownTimer != null)
					{
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}
				else
				{
					if(channelTimer != null)
					{
						channelTimer.cancel();
					}
				}
				bufferingIndicator.setVisibility(View.VISIBLE);
			}
			if(playbackState == ExoPlayer.STATE_READY)
			{
				// Marks that the stream reached ready, which enables the buffering toast count.
				isStreamFlagU = true;
				if(!previewUrl.equals(""))
				{
					// On the single-stream path the countdown is created anew from previewSecondsLeft;
					// buffering discarded the previous one.
					startCountdown(previewSecondsLeft);
				}
				else
				{
					if(channelTimer != null)
					{
						// start() runs the timer from its full 30 seconds again, while
						// bufferStartTime keeps its ticks.
						channelTimer.start();
					}
				}
				bufferingIndicator.setVisibility(View.GONE);
			}
			// Builds a log line only.
			String text = "playWhenReady=" + playWhenReady + ", playbackState=";
			switch(playbackState)
			{
				case ExoPlayer.STATE_BUFFERING:
					text += "buffering";
					break;

				case ExoPlayer.STATE_ENDED:
					text += "ended";
					break;

				case ExoPlayer.STATE_IDLE:
					text += "idle";
					break;

				case ExoPlayer.STATE_READY:
					text += "ready";
					break;

				default:
					text += "unknown";
					break;
			}
			Log.v("onStateChanged text", "" + text);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try
		{
			// Only the first result is checked. A grant rebuilds the current episode; a denial
			// shows a toast and finishes. With no episodes loaded, the lookup throws and the
			// activity finishes.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				releasePlayer();
				initializePlayer(episodes.get(currentIndex).url);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(apli.tv.yabadoo.R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		catch(Exception e)
		{
			Log.v("onRequestResult Ex", "" + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.v("onRestart", "onRestart");

		try
		{

			// Rebuilds only while the screen is on.
			if(AppDialogs.isScreenOn(powerManager))
			{
				if(previewUrl.equals(""))
				{
					if(controlsHidden)
					{
						if(errorDialog != null && errorDialog.isShowing())
						{
							// Both branches rebuild and seek the same way; a dialog that is
							// already showing is shown again.
							errorDialog.show();
						}
						initializePlayer(episodes.get(currentIndex).url);
						player.seekTo(resumePosition);
					}
					else
					{
						initializePlayer(episodes.get(currentIndex).url);
						player.seekTo(resumePosition);
					}

					playerView.hideController();
					topLayout.setVisibility(View.GONE);
					// With all four flags set, onTracksChanged does not choose subtitles or
					// bitrate, so the restored choices below stand.
					isStreamFlagT = true;
					isStreamFlagS = true;
					isStreamFlagQ = true;
					isStreamFlagR = true;

					restoreTrackSelection();
				}
				else
				{
					if(!previewUrl.equals(""))
					{
						// On the single-stream path the countdown is restarted only when onPause
						// has reset previewSecondsLeft to 0.
						if(previewSecondsLeft == 0)
						{
							startCountdown(previewSecondsLeft);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.v("Exception", "" + e.getMessage());
		}
	}

	@Override
	protected void onResume()
	{
		Log.v("onResume", "onResume");
		super.onResume();

		// Limit notifications are broadcasts with action "Action" and the default category.
		IntentFilter intentActions = new IntentFilter();
		intentActions.addAction("Action");
		intentActions.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(notificationReceiver, intentActions);
	}

	@Override
	public void onSessionEnding(Session session)
	{
		Log.v("Tuts+", "onSessionEnding");
		// Cast ending brings back the secure flag that onSessionStarting cleared, under the same
		// test flag.
		if(prefs.getString(AppConfig.IsTestKey, "").equals("0"))
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void onSessionResumed(Session session, boolean b)
	{
		Log.e("Tuts+", "onSessionResumed");
		// A resumed session takes over playback like a new one.
		startCastPlayback();
	}

	@Override
	public void onSessionStarting(Session session)
	{
		Log.e("Tuts+", "onSessionsStarting");
		// The secure flag is cleared while a session starts, under the same test flag as in
		// onCreate.
		if(prefs.getString(AppConfig.IsTestKey, "").equals("0"))
		{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	protected void onStop()
	{
		Log.v("onStop", "onStop");
		// Keeps the position when a player still exists; releasePlayer does nothing when player is
		// null.
		if(player != null)
		{
			saveCurrentPosition();
		}
		else
		{
			releasePlayer();
		}
		super.onStop();
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{
		// Needs a live trackSelector. Subtitle choice runs before bitrate choice, and each is
		// gated by the static flags.
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

		selectSubtitleTrack(trackGroups);
		selectBitrateTrack(trackGroups);

		if(mappedTrackInfo != null)
		{
			// Warns when the device can play none of the video tracks or none of the audio tracks.
			if(mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
			{
				showToast("Media includes video tracks, but none are playable by this device");
			}
			if(mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
			{
				showToast("Media includes audio tracks, but none are playable by this device");
			}
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
	{
		Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

		// Shows the HD badge for 720 lines or more and the SD badge otherwise, for 3 seconds:
		// 1280x720 shows HD, 854x480 shows SD. Both hide when the timer ends.
		new CountDownTimer(3000L, 1000L)
		{
			@Override
			public void onTick(long l)
			{
				if(height >= 720)
				{
					imageViewSD.setVisibility(View.GONE);
					hdBadge.setVisibility(View.VISIBLE);
				}
				else
				{
					imageViewSD.setVisibility(View.VISIBLE);
					hdBadge.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish()
			{
				imageViewSD.setVisibility(View.GONE);
				hdBadge.setVisibility(View.GONE);
			}
		}.start();
	}

	/**
	 * Check if network available
	 */
	public boolean checkNetworkConnection(Context context)
	{

		boolean isNetworkAvailable = false;
		// True only for a connected network that updateNetworkIcon accepts. The listed 3G subtypes
		// count as available but keep the previous icon.
		NetworkInfo networkInfo = SubscriptionManager.getNetworkInfo(context);

		if(networkInfo != null && networkInfo.isConnected())
		{
			int type = networkInfo.getType();
			int subType = networkInfo.getSubtype();
			isNetworkAvailable = updateNetworkIcon(type, subType);
		}
		return isNetworkAvailable;
	}

	/**
	 * Checks the current network status
	 */
	public boolean updateNetworkIcon(int type, int subType)
	{
		boolean active = false;

		// Wi-Fi and the listed mobile subtypes are accepted. Any other type, or a mobile subtype
		// that is not listed such as GPRS, gives false and keeps the icon.
		if(type == ConnectivityManager.TYPE_WIFI)
		{
			active = true;
			posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.wifi));
		}
		else if(type == ConnectivityManager.TYPE_MOBILE)
		{
			active = true;

			switch(subType)
			{

				// EDGE and IDEN share the edge icon.
				case TelephonyManager.NETWORK_TYPE_EDGE:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.edge));
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.h));
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.edge));
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.lte));
					break;

				case TelephonyManager.NETWORK_TYPE_HSPAP:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.h_plus));
					break;

				default:
					active = false;
					break;
			}
		}
		return active;
	}

	@Override
	public void right2left(View view)
	{
		Log.v("right2left", "right2left");
		try
		{
			// Playlist mode only: hides the fullscreen icon and closes the list when it is open.
			if(previewUrl.equals(""))
			{
				fullscreenIcon.setVisibility(View.GONE);
				if(isLoading)
				{
					hideMenu();
					Log.v("right2left", "right2left111111");
				}
			}
		}
		catch(Exception e)
		{
			Log.v("right2left", "" + e.getMessage());
		}
	}

	/**
	 * Closes the episode strip and clears isLoading.
	 */
	void hideMenu()
	{
		bottomLayout.setVisibility(View.GONE);
		isLoading = false;
	}

	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity)
	{

		// Retry-or-exit dialog shown after the third failed rebuild; an outside tap does not close
		// it.
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(activity);
		@SuppressLint("InflateParams") View dialogView = activity.getLayoutInflater().inflate(apli.tv.yabadoo.R.layout
				.watchnow_display_error, null);

		// set the custom layout
		dialogBox.setView(dialogView);

		errorDialog = dialogBox.create();
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();

		// INITIALIATE LAYOUT ITEMS
		TextView descriptionText = (TextView)dialogView.findViewById(apli.tv.yabadoo.R.id.icon_type_description);
		Button buttonA = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.retry);
		Button buttonB = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.next);
		Button buttonC = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.cancel);

		// SET ITEMS TEXT AND LISTENERS
		descriptionText.setText(apli.tv.yabadoo.R.string.something_goes_wrong);
		// The middle button is hidden.
		buttonB.setVisibility(View.GONE);

		buttonA.setText(apli.tv.yabadoo.R.string.retry);
		buttonA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
				// stop loop checker to avoid screen restart
				isStreamFlagU = false;
				// clearOverlay releases the player before the rebuild.
				clearOverlay(VideoPlayerEXOWatchSeries.this);

				if(AppConfig.DisabledValue.equals("1"))
				{
					// checkCastState runs the storage permission request; when it makes one, the
					// rebuild waits for the permission result.
					if(!checkCastState(VideoPlayerEXOWatchSeries.this))
					{
						setControlsShown(VideoPlayerEXOWatchSeries.this, true);
						// showErrorMessage rebuilds the current episode. pendingTaskCount is not
						// reset, so a further failure leads back to this dialog.
						showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).url);
						// reset player to its resume position
						if(resumePosition > 0)
						{
							player.seekTo(resumePosition);
						}
					}
				}
				else
				{
					setControlsShown(VideoPlayerEXOWatchSeries.this, true);
					showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).url);
					// reset player to its resume position
					if(resumePosition > 0)
					{
						player.seekTo(resumePosition);
					}
				}
				// The stored track choices are applied to the rebuilt player.
				restoreTrackSelection();
			}
		});

		buttonC.setText(apli.tv.yabadoo.R.string.options_exit);
		buttonC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
				clearOverlay(VideoPlayerEXOWatchSeries.this);
				// Exit finishes the activity that was passed in.
				activity.finish();
			}
		});
	}

    @Override
    public void onPositionDiscontinuity() {
        // A seek or jump clears isStreamFlagU, so the buffering that follows is not counted toward
        // the toast until the stream is ready again.
        isStreamFlagU = false;
    }

    // Counts down the preview time shown in durationPreviewText, then stops playback
    void startCountdown(long sec) {
        // One extra second is added so the first tick can still show the full value, e.g. sec = 90
        // runs 91000 ms and the first tick shows 1:30. The timer is stored in countdownTimer,
        // replacing any earlier reference.
        countdownTimer = new CountDownTimer(((sec+1) * 1000), 1000) {

            @Override
            public void onTick(long ms) {
                // The text is minutes and seconds without padding: 65 seconds shows "1:5", and 59
                // shows "59".
                long sec = ms / 1000;
                previewSecondsLeft = sec;
                if (sec / 60 > 0) {
                    if (sec > 0) {
                        durationPreviewText.setText("" + sec / 60 + ":" + sec % 60);
                    } else if (sec == 0) {
                        durationPreviewText.setText("" + sec / 60);
                    }
                } else if (sec / 60 <= 0) {
                    durationPreviewText.setText("" + sec);
                    Log.v("DurationSec", "" + sec);
                }
            }

            @Override
            public void onFinish() {
                try {
                    // The position is saved before release so that a purchase can resume from it.
                    if (player != null) {
                        saveCurrentPosition();
                    }
                    releasePlayer();
                    countdownLayout.setVisibility(View.GONE);
                    if (isPreviewPlaying) {
                        return;
                    }
                    // Bundle entries go to the channel chooser. Every other source restarts
                    // playback with showPackageDialog(false, true).
                    if (fromBundle.equals("from_bundle")) {
                        showChannelChooser();
                    } else {
                        showPackageDialog(false, true);
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }.start();
    }

    // Track selection: picks the lowest or highest bitrate video track according to the stored preference
    public void selectBitrateTrack(TrackGroupArray lastSeenTrackGroupArray) {
        // Empty or "auto" leaves adaptive selection alone.
        videoQuality = prefs.getString(AppConfig.BitrateKey, "");
        if (videoQuality.equals("") || videoQuality.equals("auto")) {
            return;
        }

        try {
            // Runs once per stream. R is set after one attempt, even a failed one, and cleared by
            // the next initializePlayer; S and R set by onRestart block it.
            if (!isStreamFlagS && !isStreamFlagR) {
                int max_track_id = 0;
                TrackGroupArray lastSeenTrackGroupArray0 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                int max_bitrate = 0;
                int min_bitrate = 1000000000;

                // Scans the first track group of renderer 0. "low" keeps the index with the lowest
                // bitrate and "high" the highest; other values keep index 0. Example: 800000,
                // 2400000 and 1200000 pick 0 for low and 1 for high.
                for (int index = 0; index < lastSeenTrackGroupArray0.get(0).length; index++) {
                    int format = lastSeenTrackGroupArray0.get(0).getFormat(index).bitrate;

                    if (videoQuality.equals("low")) {
                        if (format < min_bitrate) {
                            min_bitrate = format;
                            max_track_id = index;
                        }
                    } else if (videoQuality.equals("high")) {
                        if (format > max_bitrate) {
                            max_bitrate = format;
                            max_track_id = index;
                        }
                    }
                }
                // A fixed selection override pins that track, which turns adaptive switching off
                // for renderer 0.
                TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                trackSelector.setSelectionOverride(0, lastSeenTrackGroupArray0, new MappingTrackSelector.SelectionOverride(jTrackFactory, 0, max_track_id));
                Log.v(" max_bitrate_track_id", "" + max_track_id);
                isStreamFlagR = true;
                isStreamFlagS = false;
            }
        } catch (Exception e) {
            isStreamFlagR = true;
            Log.v("Exception", "" + e.getMessage());
        }
    }

    // Applies the stored subtitle language to the text renderer (index 2)
    public void selectSubtitleTrack(TrackGroupArray lastSeenTrackGroupArray) {
        // subtitlePreference holds the subtitle preference and appLanguage the app language here. Empty
        // means use the app language, "none" means no override, and other values name a language.
        subtitlePreference = prefs.getString(AppConfig.SubtitleKey, "");
        appLanguage = prefs.getString(AppConfig.LanguagesKey, "");
        if (subtitlePreference.equals("")) {
            // Skips when T or Q is set, so each stream gets one attempt.
            if (AppConfig.TrueString != "true" || isStreamFlagT || isStreamFlagQ) {
                return;
            }
            try {
                String selected_language;
                // DefaultBoolFalse picks the configured Arabic code. Otherwise the app language
                // maps ar, en and fr to ara, eng and fra, and any other language to ara.
                if (AppConfig.DefaultBoolFalse) {
                    selected_language = AppConfig.ArabicLanguageCode;
                } else {
                    if (appLanguage.equals("ar")) {
                        selected_language = "ara";
                    } else if (appLanguage.equals("en")) {
                        selected_language = "eng";
                    } else if (appLanguage.equals("fr")) {
                        selected_language = "fra";
                    } else {
                        selected_language = "ara";
                    }
                }

                TrackGroupArray lastSeenTrackGroupArray2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
                // Acts only with more than one text group. Each group and track is checked, and a
                // later match replaces an earlier override on renderer 2.
                if (lastSeenTrackGroupArray2.length > 1) {
                    for (int j = 0; j < lastSeenTrackGroupArray2.length; j++) {
                        TrackGroup trackGroup = lastSeenTrackGroupArray2.get(j);

                        for (int k = 0; k < trackGroup.length; k++) {
                            if (trackGroup.getFormat(k).language != null) {


                                if (trackGroup.getFormat(k).language.contains(selected_language) && (trackGroup.getFormat(k).language.equals(selected_language))) {
                                    Log.v("Subtitles", "" + k);
                                    TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                    trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                }
                            }

                        }
                    }
                }
                isStreamFlagQ = true;
            } catch (Exception e) {
                isStreamFlagQ = true;
                Log.v("Exception", "" + e.getMessage());
            }
            // T is cleared after the attempt, and Q, set above, keeps later track changes of this
            // stream from repeating it.
            isStreamFlagT = false;
        } else if (!subtitlePreference.equals("none")) {
            try {

                if (isStreamFlagT || isStreamFlagQ) {
                    return;
                }
                TrackGroupArray lastSeenTrackGroupArray2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
                if (lastSeenTrackGroupArray2.length > 1) {
                    for (int j = 0; j < lastSeenTrackGroupArray2.length; j++) {
                        TrackGroup trackGroup = lastSeenTrackGroupArray2.get(j);

                        for (int k = 0; k < trackGroup.length; k++) {
                            if (trackGroup.getFormat(k).language != null) {
                                // "arabic", "english" and "french" match ara, eng and fra, and
                                // "default" uses the app language mapping. Any other value changes
                                // nothing but still sets Q.
                                if (subtitlePreference.equals("arabic")) {
                                    if (trackGroup.getFormat(k).language.contains("ara") && (trackGroup.getFormat(k).language.equals("ara"))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                } else if (subtitlePreference.equals("english")) {
                                    {
                                        if (trackGroup.getFormat(k).language.contains("eng") && (trackGroup.getFormat(k).language.equals("eng"))) {
                                            Log.v("Subtitles", "" + k);
                                            TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                            trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                        }

                                    }
                                } else if (subtitlePreference.equals("french")) {
                                    if (trackGroup.getFormat(k).language.contains("fra") && (trackGroup.getFormat(k).language.equals("fra"))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                } else if (subtitlePreference.equals("default")) {
                                    String default_preference;

                                    if (appLanguage.equals("ar")) {
                                        default_preference = "ara";
                                    } else if (appLanguage.equals("en")) {
                                        default_preference = "eng";
                                    } else if (appLanguage.equals("fr")) {
                                        default_preference = "fra";
                                    } else {
                                        default_preference = "ara";
                                    }

                                    if (trackGroup.getFormat(k).language.contains(default_preference) && (trackGroup.getFormat(k).language.equals(default_preference))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                }
                            }

                        }
                    }
                }
                isStreamFlagQ = true;
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
                isStreamFlagQ = true;
            }
        }
    }

    /**
     * Makes controlsRoot visible.
     */
    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    private void showToastFromResource(int messageResourceId) {
        showToast(getString(messageResourceId));
    }

    /**
     * Long toast on the application context.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSessionStartFailed(Session session, int i) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        // A new Cast session takes over playback at once.
        startCastPlayback();
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.e("Tuts+", "onSessionSuspended");

    }

    @Override
    public void onSessionResumeFailed(Session session, int i) {
        Log.e("Tuts+", "onSessionResumeFailed");

    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.e("Tuts+", "onSessionResuming");

    }

    @Override
    public void onSessionEnded(Session session, int i) {
        Log.e("Tuts+", "onSessionEnded");

    }

    @Override
    public void onCastStateChanged(int i) {
        // Cast state changes are only logged.
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Apart from the three load callbacks that record currentFormat, the renderer and source
     * callbacks below do nothing.
     */
    @Override
    public void onAudioDecoderInitialized(String s, long l, long l1) {
        // no op
    }

    @Override
    public void top2bottom(View view) {
        // Vertical swipes are only logged.
        Log.v("top2bottom", "top2bottom");
    }

    @Override
    public void bottom2top(View view) {
        Log.v("bottom2top", "bottom2top1");
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        // no op
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        // No op
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioSessionId(int i) {
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int i, long l, long l1) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDownstreamFormatChanged(int i, Format format, int i1, Object o, long l) {
    }

    @Override
    public void onDroppedFrames(int i, long l) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4) {
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4) {

        // Load callbacks from the media source keep the last non-null format in the public
        // currentFormat.
        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4, IOException e, boolean b) {

        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadError(IOException e) {
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2) {

        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadingChanged(boolean b) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onUpstreamDiscarded(int i, long l, long l1) {
    }

    @Override
    public void onVideoDecoderInitialized(String s, long l, long l1) {
        // no op
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {
        // no op
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Copies the controller's visibility onto controlsRoot.
        controlsRoot.setVisibility(visibility);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Returns the track dialog helper of the current player, which is null after releasePlayer.
     */
    static TrackSelectionDialog getPlayerController(VideoPlayerEXOWatchSeries activity) {
        return activity.trackSelectionHelper;
    }

    /**
     * Returns the current player's selector, which is null after releasePlayer.
     */
    static DefaultTrackSelector getTrackSelector(VideoPlayerEXOWatchSeries activity) {
        return activity.trackSelector;
    }

    /**
     * Only sets controlsShown.
     */
    static void setControlsShown(VideoPlayerEXOWatchSeries activity, boolean value) {
        activity.controlsShown = value;
    }

    /**
     * Runs handlePlaybackError, with its retry count and dialog rules.
     */
    static void resetPlayer(VideoPlayerEXOWatchSeries activity) {
        activity.handlePlaybackError();
    }

    /**
     * Runs the storage permission request and returns true when one was made.
     */
    static boolean checkCastState(VideoPlayerEXOWatchSeries activity) {
        return activity.requestStoragePermissionIfNeeded();
    }

    /**
     * Starts a player for streamUrl through initializePlayer; it does nothing while a player
     * exists.
     */
    static void showErrorMessage(VideoPlayerEXOWatchSeries activity, String streamUrl) {
        activity.initializePlayer(streamUrl);
    }

    /**
     * Releases the player through releasePlayer.
     */
    static void clearOverlay(VideoPlayerEXOWatchSeries activity) {
        activity.releasePlayer();
    }

    /**
     * Stores the row that the episode list highlights.
     */
    static void setSelectedTrack(VideoPlayerEXOWatchSeries activity, int position) {
        activity.selectedPosition = position;
    }

    static int getSelectedTrack(VideoPlayerEXOWatchSeries activity) {
        return activity.selectedPosition;
    }
}
