/*
 * Plays one video or a preview full screen with ExoPlayer as an HLS stream, and sells access to it
 * through purchase and package dialogs. onCreate reads the intent extras, then either plays
 * preview_url under a countdown or starts ContentLinkTask, whose POST response sets mediaUri and
 * calls initPlayer. Player callbacks pause and restart the countdown and watch timer, rebuild the
 * player after errors through initSearchCheck, and offer the next videos when playback ends.
 * Server tasks answer in onResponse, which rewrites local package and video rows and fetches the
 * link again on success. currentVideo, contentItem, resumePosition and the timers are shared by
 * all these paths.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.PackageDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ServicesGridAdapter;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RetrieveVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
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
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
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
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import models.FavoriteEntry;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener
		,SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
		SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface  {
	/**
	 * Currency name looked up in onCreate from the stored country and operator. It is passed to
	 * the analytics calls that report a watched video or a purchase.
	 */
	String currency = "";
	/**
	 * Optional ParentServiceID extra. When it is non-empty, saveWatchProgress writes the same
	 * local bookmark under this id as well as under serviceId, so both rows carry the progress.
	 */
	String parentServiceId = "";
	Bundle extras;
	/**
	 * Set only by the presence of the isTrailer extra. When it is set, the end of playback closes
	 * the screen, fillTitleAndRate shows defaultTitle instead of the database title, and
	 * onBackPressed skips the bookmark save and just goes back.
	 */
	boolean finishOnEnd = false;
	/**
	 * Formatted into the pending, failed and already-pending mobile-money messages that onResponse
	 * shows.
	 */
	String mobileMoneyName = "";
	/**
	 * Support number looked up from country and operator. It fills the second placeholder of the
	 * pending mobile-money message.
	 */
	String phoneNumber = "";
	Button actionButton;
	/**
	 * Icon updated by batteryReceiver each time a battery-changed broadcast arrives.
	 */
	ImageView batteryIcon;

	SimpleExoPlayerView playerView;
	LinearLayout bottomBar;
    //Cast
	boolean contentLinkStarted = false;
	PowerManager powerManager;
	/**
	 * Preview length in whole seconds, truncated from the float in the preview_duration extra. For
	 * example "30.7" becomes 30, and startCountdown then runs for 31 s.
	 */
	long previewDurationSec;
	/**
	 * Receives every touch on the player view before the controls are shown or hidden.
	 */
	SwipeDetector swipeDetector;

	TextView rateText;
	TextView titleText;
	/**
	 * Layout holding the title. fillTitleAndRate makes it invisible when the title cannot be
	 * loaded.
	 */
	LinearLayout errorLayout;

	LinearLayout controlsLayout;
	/**
	 * Looping animation of fourteen frames at 200 ms each, 2.8 s per cycle, set as the background
	 * of bufferingIndicator.
	 */
	AnimationDrawable loadingAnimation;
	/**
	 * Spinner view shown by initPlayer, buffering and the link response, and hidden on ready and
	 * on most state changes.
	 */
	ImageView bufferingIndicator;
	/**
	 * Opens showTrackSelectionDialog when tapped.
	 */
	ImageView ccSettingsButton;

	/**
	 * Created in onCreate on the main thread and passed to each media source, so its load events
	 * are delivered to this activity on that thread.
	 */
	private Handler handler;
	MediaRouteButton castButton;
	/**
	 * Replaced in initPlayer with a DefaultDataSourceFactory that uses the app user agent and the
	 * shared bandwidth meter. The factory built in onCreate is therefore only kept until the first
	 * player is made.
	 */
	private DataSource.Factory dataSourceFactory;
	/**
	 * Made with each player and set to null by releasePlayer. The track menu, the overrides in
	 * onTracksChanged and restore all read it, so they need a live player.
	 */
	private DefaultTrackSelector trackSelector;
	/**
	 * Track picker helper bound to the current trackSelector and its adaptive factory. It is
	 * dropped together with the player.
	 */
	private TrackSelectionDialog playerHelper;
	/**
	 * Shows "Low Connection" or nothing, as set by updateBandwidthLabel.
	 */
	TextView debugText;
	private boolean isPaused;
	private boolean playbackFailed;
	private int retryCount;
	/**
	 * Videos offered in the suggestion grid, filled from the server list or from the local
	 * database. Its positions match contentLinks, so a grid tap indexes it directly.
	 */
	ArrayList<VideoItem> playlist;
	/**
	 * One cookie store for the whole process, installed as the default CookieHandler in onCreate.
	 * The static block limits it to cookies from the server that set them.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	/**
	 * Seconds of preview left, written on each countdown tick. STATE_READY restarts the countdown
	 * from it after buffering; skipping, pausing or the end of playback set it to zero.
	 */
	long previewSecondsLeft;
	/**
	 * Error dialog built by showErrorDialog(Activity). onPause and onRestart dismiss it when it is
	 * showing.
	 */
	AlertDialog dialog;
	AlertDialog errorDialog;
	/**
	 * Holds whichever timer last took the slot: the controls auto-hide, or the 3 s retry scheduled
	 * by onPlayerError. Pause, stop, back and a tap cancel and null it, so any of them also drops
	 * a pending retry.
	 */
	CountDownTimer hideTimer;
	/**
	 * Video name from the videoname extra or the tapped suggestion. It is sent as object_name;
	 * when it is empty, ContentLinkTask stores the returned link as a new service row, and the
	 * end-of-playback save does not run.
	 */
	String defaultTitle = "";

	/**
	 * Null whenever released. initPlayer builds a player only when this is null, so a rebuild must
	 * call releasePlayer first.
	 */
	SimpleExoPlayer player;

	String appLanguage;
	String fromBundle = "";

	SharedPreferences prefs;
	SharedPreferences appPrefs;

	boolean released = false;
	/**
	 * When true, a bookmark in the link response is ignored and playback seeks to resumePosition
	 * instead.
	 */
	boolean isLoading = false;
	ImageView sdBadge;
	ImageView hdBadge;
	/**
	 * Local service row for serviceId, reloaded from ServiceDao by state changes, the dialogs and
	 * the link response. Many branches read its fields directly, so they expect a row to exist for
	 * serviceId.
	 */
	ServiceItem contentItem;
	/**
	 * Prices stored for this service, read once in onCreate.
	 */
	ArrayList<ServicePrice> cachedEntries;
	/**
	 * The 30 s watch timer from startWatchTimer. Buffering only cancels it and STATE_READY calls
	 * start again, which runs a full 30 s while watchedSeconds keeps its count.
	 */
	CountDownTimer idleTimer;
	/**
	 * Whether the controls should be hidden. The touch listener and clickEvent read it to show or
	 * hide the controller, and each auto-hide timer sets it to true when it finishes.
	 */
	boolean controllerHidden = false;
	/**
	 * Set when back is pressed during a preview countdown. A later countdown finish or skip tap
	 * then releases the player without opening the purchase dialog.
	 */
	boolean skipDisabled = false;
	/**
	 * Stored flag read in onCreate. The value "0" hides the package tab of the purchase dialog.
	 */
	String vodPackages;
	/**
	 * Stream address used by buildMediaSource: the preview URL at start, then the link returned by
	 * ContentLinkTask.
	 */
	Uri mediaUri;
	String serviceId = "";
	/**
	 * Package-user id sent as pkg_usr_id_fk in the link request when non-empty. It is set from the
	 * extra, from a matching favourite entry, from a chosen package, or from the purchase
	 * response.
	 */
	String currentPackageUserId = "";
	RelativeLayout skipPreviewLayout;
	String previewDuration = "";
	TextView countdownText;
	FrameLayout countdownLayout;
	/**
	 * Preview countdown timer. The paths that stop it cancel and null it; the STATE_READY branch
	 * cancels it and puts a new one in its place.
	 */
	CountDownTimer countdownTimer;
	/**
	 * Non-empty while the screen is in preview mode. A successful purchase or watch response
	 * clears it, which moves later back, error and end-of-playback handling onto the full-content
	 * paths.
	 */
	String previewUrl = "";
	/**
	 * Result of the Google Play services check in onCreate. It becomes -1 if the Cast setup
	 * throws, so onDestroy does not try to remove listeners that were never added.
	 */
	int playServicesStatus;
	/**
	 * Ticks counted by the watch timer. It is reset to zero wherever that timer is cancelled and
	 * cleared, but not when buffering only pauses it.
	 */
	long watchedSeconds = 0;
	String operatorName;
	String countryName;
	String videoId = "";
	/**
	 * Number of player rebuilds made by initSearchCheck.
	 */
	int errorCount = 0;

    /**
     * One meter shared by every player of this class. It feeds adaptive track selection, the data
     * sources and the low-connection estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public static boolean isSwitching;
    /**
     * Set to true before each rebuild. The bookmark response reads it: while it is false and
     * playback has not ended, a save keeps the screen open; otherwise the screen closes.
     */
    private boolean prepared;
    GridView episodeGrid;
    long resumePositionMs;
    long countdownElapsedMs;
    ServicesGridAdapter adapter;
    ImageView networkIcon;
    String premiumTitle;
    /**
     * Owned-packages dialog from showPackageDialog. onResult dismisses it, so onResult expects
     * showPackageDialog to have run first.
     */
    AlertDialog packageDialog;
    Button closeButton;
    PackageDurationAdapter packageDurationAdapter;
    PackagesGridAdapter packagesAdapter;
    Button qualityOffButton;
    PackageItem currentPlaylist;
    Button captionsButton;
    Button audioButton;
    Button audioOffButton;
    String streamUrl;
    Locale locale;
    String subtitlePreference;
    /**
     * Carried across player rebuilds: releasePlayer copies the old player's play-when-ready into
     * it, and initPlayer applies it to the new player.
     */
    private boolean shouldAutoPlay;
    /**
     * startWindow and startPosition are never assigned, so both stay 0. initPlayer therefore finds
     * a start position, seeks to window 0 at 0 ms, and prepares without resetting that position.
     */
    private int startWindow;
    private long startPosition;
    double measuredBitrate;
    /**
     * Last non-null track format seen by the load start, completion and error callbacks.
     */
    public Format currentFormat;
    private boolean needRetrySource;
    /**
     * Numeric id of the selected package, parsed from its string id. A non-numeric id throws
     * inside the click handler that parses it.
     */
    int packageId;
    /**
     * Poor-connection toast. It is cancelled before a new one is shown and when back is pressed.
     */
    Toast connectionToast;
    MediaInfo mediaInfo;
    ArrayList<PackageItem> items = new ArrayList<>();
    int sourceType = 2;
    /**
     * Raw link from the last successful link response. The Cast load sends this value, not
     * mediaUri.
     */
    String contentUrl = "";
    /**
     * Rows for the suggestion grid, kept index-aligned with playlist.
     */
    ArrayList<String[]> contentLinks = new ArrayList<>();
    boolean autoPlay = false;
    /**
     * Busy flag for initSearchCheck. It is set while a rebuild runs, so a nested call does
     * nothing, and cleared when the rebuild is done.
     */
    boolean isLive = false;
    boolean isReady = false;
    /**
     * Last saved playback position in ms. 0 means start at the beginning; rebuilds, retries and
     * onRestart seek back to it.
     */
    Long resumePosition = Long.valueOf("0");
    boolean isSubscribed = false;
    ArrayList<PackageItem> packages = new ArrayList<>();
    /**
     * Reassigned from the package DAO by the purchase dialog, the package list and the suggestion
     * grid. The last query to run decides its contents.
     */
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    boolean firstLaunch = true;
    String servicePackTitle = "";
    int selectedIndex = 0;
    boolean hasResult = false;
    /**
     * Working video record reassigned by many paths: local lookups, the suggestion list loops and
     * the responses. Its contents depend on which of them ran last.
     */
    VideoItem currentVideo = new VideoItem();
    ArrayList<PackageType> packageTypes = new ArrayList<>();
    boolean fullscreen = false;
    String videoQuality = "";
    double bandwidth = 0.0;
    int playlistUrlSize = 0;
    String streamUrl2 = "";
    String packageTitle = "";
    /**
     * Maps the battery level extra to one of four icons: 1–25, 26–50, 51–75 and 76–100 each pick
     * one. A level of 0, or any value outside 1–100, leaves the icon as it was. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level extra reads as 0, which matches no range.
            int level = intent.getIntExtra("level", 0);
            if ((level > 0) && (level <= 25)) {
                batteryIcon.setImageResource(R.drawable.battery3);
            } else if ((level > 25) && (level <= 50)) {
                batteryIcon.setImageResource(R.drawable.battery1);
            } else if ((level > 50) && (level <= 75)) {
                batteryIcon.setImageResource(R.drawable.battery2);

            } else if ((level > 75) && (level <= 100)) {
                batteryIcon.setImageResource(R.drawable.battery);
            }
        }
    };

    ArrayList<PackageItem> packageItems = new ArrayList<>();
    int mode = 2;
    String contentKey = "";
    int counter = 0;
    boolean stateFlag = false;
    /**
     * Adapter for the package row of the purchase dialog. It is made on the unpurchased branch or
     * by the package tab, and is notified after a row is selected.
     */
    PurchasingPackageAdapter currentEpisodeAdapter;
    /**
     * Grid adapter showing the types of the selected package.
     */
    PackageGridAdapter seasonAdapter;
    /**
     * Package picked in the purchase dialog. The package-purchase response reads its id, name and
     * price for the analytics event, and its renew flag is sent with the purchase.
     */
    PackageItem currentPurchase;
    boolean pendingRefresh = false;
    /**
     * Backing list for the purchase dialog's package row and for the owned-packages list. It is
     * cleared and refilled each time one of those dialogs opens.
     */
    ArrayList<PackageItem> packageList = new ArrayList<>();
    /**
     * Types of the selected package. The list is cleared and then replaced by a fresh query on
     * each selection.
     */
    ArrayList<PackageType> qualityOptions = new ArrayList<>();
    /**
     * Every price shown in the dialogs is followed by this value as its unit label, e.g. "50 " +
     * priceUnit.
     */
    String priceUnit = "";
    /**
     * Counts buffering events while isCasting is true. It goes back to zero at every second event,
     * when the time check runs.
     */
    int bufferEventCount = 0;

	boolean isPrepared = false;
	/**
	 * True while the suggestion flow is running. It keeps the end-of-playback handling from
	 * running twice and makes saveWatchProgress use the bookmark action that does not close the
	 * screen. Dismissing the suggestion dialog clears it.
	 */
	boolean autoPlayed = false;
	boolean isResuming = false;
	/**
	 * Set true on each STATE_READY, and set false before a retry or a next or previous request.
	 * The buffering warning counts events only while it is true.
	 */
	public static boolean isCasting = false;
	PackagesGridAdapter packageAdapter;
	GridView qualityGrid;
	Locale currentLocale;
    /**
     * Seconds since the epoch at the first of two counted buffering events.
     */
    double lastBufferTime = 0.0;
    /**
     * Operator name read from preferences just before a no-balance message is built.
     */
    String latestOperatorName;
    private long lastPosition;
    boolean backPressed = false;
    private int resumeWindow;
    private long savedPositionMs;
    boolean resumeFlag = false;
    PackageDurationAdapter packageAdapter2;
    String currentUrl;

    //EXO
    boolean restoreRequested = false;
    /**
     * Cleared on each position discontinuity.
     */
    public static boolean castConnected;

	/**
	 * Builds the screen in a fixed order: locale, stopping the background service, extras, views,
	 * timers and Cast, then the start of playback. The intent must carry extras, because
	 * containsKey is called on them before any null check. With no network only the connection
	 * dialog appears; with no preview the link is requested; otherwise previewUrl plays at once.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_exo);
		// prefs and appPrefs are two handles on the same preference file.
		prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
		appPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
		// The stored language is applied before any string is read, so the resources loaded below
		// come out in that locale.
		String language = prefs.getString(AppConfig.LanguagesKey, "");
		setAppLocale(language);
		// Clears the four shared stream flags, so the subtitle and quality preferences are applied
		// again once tracks are known.
		VideoPlayerEXOWatchSeries.isStreamFlagT = false;
		VideoPlayerEXOWatchSeries.isStreamFlagQ = false;
		VideoPlayerEXOWatchSeries.isStreamFlagS = false;
		VideoPlayerEXOWatchSeries.isStreamFlagR = false;

		// Sends the STOPPED action and stops the background service before video playback begins.
		Intent intent = new Intent(VideoPlayerEXOActivity.this, MyService.class);
		intent.setAction("PlaybackStatus_STOPPED");
		stopService(intent);
		String testnumber = prefs.getString(AppConfig.IsTestKey, "");
		// When the stored test flag is "0", FLAG_SECURE keeps this window out of screenshots and
		// screen recording. The Cast session callbacks clear and restore it.
		if (testnumber.equals("0")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		vodPackages = prefs.getString(AppConfig.VodPackagesName, "");
		//retrieve general data that will be used throughout this screen
		operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
		countryName = prefs.getString(AppConfig.CountryNameKey, "");
		// Currency, mobile-money name and support number all depend on the country and operator
		// read just above.
		currency = AppDialogs.getCurrencyName(VideoPlayerEXOActivity.this, countryName, operatorName);
		mobileMoneyName = AppDialogs.getMobileMoneyName(VideoPlayerEXOActivity.this, countryName, operatorName);
		phoneNumber = AppDialogs.getSupportNumber(VideoPlayerEXOActivity.this, countryName, operatorName);
		VideoPlayerEXOWatchNow.castingStatus = "0";
		// First factory; initPlayer replaces it before the first media source is built.
		dataSourceFactory = createDataSourceFactory(true);

		shouldAutoPlay = true;
		handler = new Handler();

		// Needs to be set globally so all usages of java.net.CookieHandler
		// share the same cookies.
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		// Keeps the screen on and hides the status bar for as long as this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getExtras can return null, and the containsKey calls below need a non-null bundle.
		extras = getIntent().getExtras();

		if (extras.containsKey("ParentServiceID")) {
			parentServiceId = extras.getString("ParentServiceID");
			Log.v("ParentServiceID", parentServiceId + "");
		}
		if (extras.containsKey("from_bundle")) {
			fromBundle = extras.getString("from_bundle");
		}
		if (extras.containsKey("serviceid")) {
			serviceId = extras.getString("serviceid");
		}
		if (extras.containsKey("videoid")) {
			videoId = extras.getString("videoid");
		}
		if (extras.containsKey("videoname")) {
			defaultTitle = extras.getString("videoname");
		}
		// Only the presence of the isTrailer key counts; its value is not read.
		if (extras.containsKey("isTrailer")) {
			finishOnEnd = true;
		}
		if (extras.containsKey("pkg_usr_id_fk")) {
			currentPackageUserId = extras.getString("pkg_usr_id_fk");
		}
		if (extras != null){
			if (extras.containsKey("preview_url")){
				previewUrl = extras.getString("preview_url");
			}

		}
		if (extras != null){
			if (extras.containsKey("preview_duration")){
				previewDuration = extras.getString("preview_duration");
			}

		}

		// Prices for this service are read once, and the database is opened and closed around that
		// single query.
		final PriceDatabase database = new PriceDatabase(VideoPlayerEXOActivity.this);
		database.open();
		cachedEntries = database.getPricesByService(serviceId);
		database.close();

		bottomBar = (LinearLayout) this.findViewById(R.id.controls_root);

		hdBadge = (ImageView) this.findViewById(R.id.imageViewHD);
		sdBadge = (ImageView) this.findViewById(R.id.imageViewSD);
		debugText = (TextView) findViewById(R.id.debug_text_view);
		playerView = (SimpleExoPlayerView) this.findViewById(R.id.player_view);
		// Hands this activity to the player view as its PlayerForwardPreviousInterface, whose
		// method here handles the "next" and "previous" types.
		playerView.ForwardNext = this;

		controlsLayout = (LinearLayout) this.findViewById(R.id.upsidemenu);
		ccSettingsButton = (ImageView) this.findViewById(R.id.cc_settings);
		networkIcon = (ImageView) this.findViewById(R.id.wifi);
		bufferingIndicator = (ImageView) findViewById(R.id.executing);

		errorLayout = (LinearLayout) findViewById(R.id.title_rate_linearlayout);
		titleText = (TextView) findViewById(R.id.title);
		rateText = (TextView) findViewById(R.id.rate);

		skipPreviewLayout = (RelativeLayout) findViewById(R.id.skip_preview_channel);
		countdownLayout = (FrameLayout) findViewById(R.id.preview_framelayout);
		countdownLayout.setVisibility(View.GONE);
		countdownText = (TextView) findViewById(R.id.duration_preview_channel_text);
		// Skipping the preview zeroes the remaining seconds, saves the position and releases the
		// player, stops the countdown, then opens the purchase dialog unless back was pressed
		// during the countdown.
		skipPreviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewSecondsLeft = 0;
				// savePosition reads the live player, so it has to run before prepareSource
				// releases it.
				savePosition();
				prepareSource(VideoPlayerEXOActivity.this);
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				bufferingIndicator.setVisibility(View.GONE);
				countdownLayout.setVisibility(View.GONE);
				if (skipDisabled) return;
				showPurchaseOptions(true);
			}
		});

		// A preview starts its countdown at once from the extra. parseFloat throws when
		// preview_duration is missing or not numeric, which stops onCreate.
		if (!previewUrl.equals("")) {
			countdownLayout.setVisibility(View.VISIBLE);
			previewDurationSec = (long) Float.parseFloat(previewDuration);
			startCountdown(previewDurationSec);

		} else if (previewUrl.equals("")) {
			countdownLayout.setVisibility(View.GONE);
		}

		ccSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrackSelectionDialog();
			}
		});

		// Frames b1 to b14 are cast to BitmapDrawable. Any failure is only logged, and the
		// indicator is left without an animation.
		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

			loadingAnimation = new AnimationDrawable();
			loadingAnimation.addFrame(frame1, 200);
			loadingAnimation.addFrame(frame2, 200);
			loadingAnimation.addFrame(frame3, 200);
			loadingAnimation.addFrame(frame4, 200);
			loadingAnimation.addFrame(frame5, 200);
			loadingAnimation.addFrame(frame6, 200);
			loadingAnimation.addFrame(frame7, 200);
			loadingAnimation.addFrame(frame8, 200);
			loadingAnimation.addFrame(frame9, 200);
			loadingAnimation.addFrame(frame10, 200);
			loadingAnimation.addFrame(frame11, 200);
			loadingAnimation.addFrame(frame12, 200);
			loadingAnimation.addFrame(frame13, 200);
			loadingAnimation.addFrame(frame14, 200);
			loadingAnimation.setOneShot(false);
			bufferingIndicator.setBackground(loadingAnimation);
			loadingAnimation.start();
		} catch (Exception ex) {
			Log.e("Error: Anim", ex.getMessage());
		}
		// The indicator starts hidden; initPlayer and buffering show it.
		bufferingIndicator.setVisibility(View.GONE);

		swipeDetector = new SwipeDetector(VideoPlayerEXOActivity.this);

		playerView.setControllerVisibilityListener(this);
		// A timeout of zero or less stops the controller from hiding by itself, so the
		// CountDownTimers in this class decide when it hides.
		playerView.setControllerShowTimeoutMs(-1);
		playerView.requestFocus();

		// Every touch is consumed. It is passed to the swipe detector, then the controller is
		// shown or hidden according to controllerHidden; the flag itself is not changed here.
		playerView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipeDetector.onTouch(v, event);
				if (!controllerHidden) {
					playerView.showController();
				} else {
					playerView.hideController();
				}
				return true;
			}
		});

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		batteryIcon = (ImageView) this.findViewById(R.id.battery);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the icon is set as soon as the receiver
		// is registered.
		registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Cast is wired only when Play services report SUCCESS. If any step throws,
		// playServicesStatus becomes -1 so teardown skips the listener removal.
		playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			try {
				castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
				castButton.setVisibility(View.VISIBLE);
				CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).addCastStateListener(this);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().addSessionManagerListener(
						this);
			} catch (Exception ex) {
				playServicesStatus = -1;
			}
		}

		// Three start paths: no network shows the Wi-Fi dialog and plays nothing; an empty
		// previewUrl requests the full link; a preview URL is played at once.
		if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOActivity.this)) {
			AppDialogs.showWifiConnectionDialog(VideoPlayerEXOActivity.this);
		} else if (previewUrl.equals("")) {
			// The link request and the 30 s watch timer start together, so the timer runs while
			// the link is still loading.
			new ContentLinkTask().execute("");
			startWatchTimer();
		} else if (!previewUrl.equals("")) {
			mediaUri = Uri.parse(previewUrl);
			initPlayer();
		}
	}

	/**
	 * Removes the Cast listeners only when onCreate added them, then unregisters the battery
	 * receiver. Any failure is logged and ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");
		try {
			if (playServicesStatus == ConnectionResult.SUCCESS) {

				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).removeCastStateListener(this);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().removeSessionManagerListener(this);
			}
			unregisterReceiver(this.batteryReceiver);
		} catch (Exception ex) {
			Log.e("UnRegister Ex", "> " + ex.getMessage());
		}
	}


	/**
	 * Releases the player and stores the new intent. The fields read from extras in onCreate keep
	 * their earlier values.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		releasePlayer();
		shouldAutoPlay = true;
		setIntent(intent);
	}

	/**
	 * Puts the screen to rest: dismisses the dialogs, stops the auto-hide timer, saves and
	 * releases the player when content is loaded, and stops the preview countdown and the watch
	 * timer.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.v("onPause", "onPause");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}

		if (TrackSelectionDialog.dialog != null
				&& TrackSelectionDialog.dialog.isShowing()) {
			TrackSelectionDialog.dialog.dismiss();
		}

		// The release needs contentItem as well as a player. During a preview with no service row
		// loaded the player is kept here, and onStop releases it.
		if (player != null && contentItem != null) {
			savePosition();
			releasePlayer();
		}

		// A stopped preview loses its remaining seconds, because previewSecondsLeft is set to zero
		// here.
		if (countdownTimer != null) {
			countdownLayout.setVisibility(View.GONE);
			previewSecondsLeft = 0;
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (idleTimer != null) {
			watchedSeconds = 0;
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	/**
	 * Turns decoder setup failures into a toast, marks playback as failed, and 3 s later calls
	 * initSearchCheck to rebuild the player. Only renderer errors caused by decoder initialization
	 * get a message; other errors just go to the retry.
	 */
	@Override
	public void onPlayerError(ExoPlaybackException e) {

		String errorString = null;
		if (e.type == ExoPlaybackException.TYPE_RENDERER) {
			Exception cause = e.getRendererException();
			if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
						(MediaCodecRenderer.DecoderInitializationException) cause;
				// A null decoder name means no decoder was found; the cause then selects query
				// failure, missing secure decoder or no decoder. A named decoder means one was
				// found but failed to start.
				if (decoderInitializationException.decoderName == null) {
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
						errorString = getString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.secureDecoderRequired) {
						errorString = getString(R.string.error_no_secure_decoder);
					} else {
						errorString = getString(R.string.error_no_decoder);
					}
				} else {
					errorString = getString(R.string.error_instantiating_decoder);
				}
			}
		}
		if (errorString != null) {
			showToast(errorString);
		}
		playbackFailed = true;
		isBehindLiveWindow(e);
		// The retry uses the shared hideTimer slot, so a later tap, pause, stop or back press that
		// cancels hideTimer also drops this retry.
		hideTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {
				resumeSetup(VideoPlayerEXOActivity.this);
			}
		};
		hideTimer.start();
	}

    static {
        // Runs once when the class loads: the shared cookie store accepts cookies only from the
        // server that set them, and isSwitching starts false.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        isSwitching = false;
    }

    /**
     * Asks the application for a data source factory, passing the shared meter only when metering
     * is wanted.
     */
    private DataSource.Factory createDataSourceFactory(boolean canUseMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(canUseMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean canUseBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(canUseBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * sourceType picks the source type: 2 builds an HLS source, and
     * every other value builds an extractor-based progressive source. initPlayer always sets it to
     * 2 before calling here.
     */
    private MediaSource buildMediaSource() {
        // Case 3 and the default build the same extractor source.
        switch (sourceType) {
            case 2: {
                Log.v("HlsMediaSource", mediaUri + "");
                return new HlsMediaSource(mediaUri, dataSourceFactory, handler, this);
            }
            case 3:
                return new ExtractorMediaSource(mediaUri, dataSourceFactory,
                        new DefaultExtractorsFactory(), handler, this);
            default:
                return new ExtractorMediaSource(mediaUri, dataSourceFactory,
                        new DefaultExtractorsFactory(), handler, this);
        }
    }

    // Rebuilds the player after a connection problem, at most a few times
    private void initSearchCheck() {

        try {
            // Without a network the connection dialog is shown and nothing is rebuilt. With one,
            // the count check comes first.
            boolean isNetworkConnectedAlready = AppDialogs.isNetworkAvailable(this);
            if (isNetworkConnectedAlready) {
                if (errorCount > 2) {
                    return;
                }
            } else {
                AppDialogs.showWifiConnectionDialog(this);
                return;
            }
            // The busy flag is set here and cleared after the rebuild, so a call made during the
            // rebuild does nothing.
            if (!isLive) {
                isLive = true;
                // The position is saved before the release, so the new player can seek back to it.
                // This needs a live player.
                savePosition();
                // errorCount only grows on the rebuild branch, so it goes 0, 1, 2 and then stays
                // at 2. The player is rebuilt at most twice, and every later call lands here
                // instead. With no previewUrl that means the error dialog; otherwise any running
                // countdown is cancelled and hidden.
                if (errorCount == 2) {
                    if (previewUrl.equals("")) {
                        showErrorDialog(this);
                    } else {
                        if (!previewUrl.equals("")) {
                            if (countdownTimer != null) {
                                countdownLayout.setVisibility(View.GONE);
                                countdownElapsedMs = 0l;
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                    }
                } else {
                    // With DisabledValue "1" and media permissions still missing, only the
                    // permission request is sent; onRequestPermissionsResult rebuilds the player
                    // after a grant.
                    releasePlayer();
                    if (AppConfig.DisabledValue.equals("1")) {
                        if (!requestMediaPermissions()) {
                            prepared = true;
                            initPlayer();
                            // initPlayer has just sought to 0, so this seek moves the new player
                            // back to the saved position; for example 95000 ms resumes at 1:35.
                            if (resumePosition > 0l)
                                player.seekTo(resumePosition.longValue());
                        }
                    } else {
                        prepared = true;
                        initPlayer();
                        if (resumePosition > 0l)
                            player.seekTo(resumePosition.longValue());
                    }
                    errorCount++;
                }
                isLive = false;
                // A rebuild also stops the watch timer and zeroes its count. With the timer now
                // null, STATE_READY has no timer to start again.
                if (idleTimer != null) {
                    watchedSeconds = 0;
                    idleTimer.cancel();
                    idleTimer = null;
                }
            }

        } catch (Exception e) {
            Log.v("Exception", e.getMessage() + "");
        }
    }

    /**
     * Walks the cause chain of the source exception and reports whether any link is a
     * BehindLiveWindowException. Errors of any other type return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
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

    // Shows "Low Connection" when the measured bandwidth is below the format's bitrate plus 20%
    private void updateBandwidthLabel(Format currentFormat) {
        try {
            // The bitrate text is expected to end in " Mbps". For "2.50 Mbps": 2.5 plus 20% gives
            // 3.0, times 10^6 gives 3,000,000 bps, so a meter estimate of 2,000,000 shows the
            // label.
            if (currentFormat != null && TrackSelectionDialog.describeBitrate(currentFormat) != null) {
                String formatBitRate = TrackSelectionDialog.describeBitrate(currentFormat).replace(" Mbps", "");
                Log.v("Format", formatBitRate + "");
                double per20Check = (Double.parseDouble(formatBitRate) * 20) / 100;
                double formatBitRateToHZ = Double.parseDouble(formatBitRate) + per20Check;
                formatBitRateToHZ *= 1000000;
                debugText.bringToFront();
                debugText.setVisibility(View.VISIBLE);
                // The meter estimate is in bits per second, the same unit as the threshold. A
                // negative estimate clears the label.
                measuredBitrate = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + measuredBitrate + "   bitrateFormat:" + formatBitRateToHZ);
                if (measuredBitrate >= 0 && measuredBitrate < formatBitRateToHZ) {
                    debugText.setText("Low Connection");
                } else {
                    debugText.setText("");
                }
            }
        } catch (Exception ex) {
            // Any parse failure clears the label.
            debugText.setText("");
        }
    }

    /**
     * Reads the user's system caption font scale. CaptioningManager needs API 19.
     */
    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    /**
     * Converts the user's system caption style into ExoPlayer's caption style type.
     */
    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {

        CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Returns true when a request was just sent, so callers wait for onRequestPermissionsResult;
     * false means none was needed. Below Android 13 only storage read is asked, with code 0; from
     * 13 on, media images, audio, video and notifications are asked, with code 150.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestMediaPermissions() {
        if (needsMediaPermission(mediaUri)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.POST_NOTIFICATIONS},
                        150);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds and prepares a new player only when none exists; a live player is left as it is. It
     * makes the adaptive selector, the data source factory and the HLS source, attaches the view,
     * may stop for a permission request, then prepares, shows the controls and hides them after 4
     * s.
     */
    private void initPlayer() {
        if (player == null) {
            // Clears Q and R only. The subtitle pass also needs T false and the quality pass needs
            // S false, so after onRestart sets all four flags, neither pass runs for the new
            // player.
            VideoPlayerEXOWatchSeries.isStreamFlagQ = false;
            VideoPlayerEXOWatchSeries.isStreamFlagR = false;
            bufferingIndicator.setVisibility(View.VISIBLE);
            sourceType = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.AppName);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            playerHelper = new TrackSelectionDialog(trackSelector, trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            // This activity receives the player, audio, video and metadata events.
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            MediaSource mediaSource = buildMediaSource();
            playerView.setPlayer(player);
            // Play-when-ready comes from shouldAutoPlay, which releasePlayer kept from the
            // previous player.
            player.setPlayWhenReady(shouldAutoPlay);
            // With DisabledValue "1" and permissions missing, the player exists and is attached
            // but is never prepared. onRequestPermissionsResult rebuilds it after a grant.
            if (AppConfig.DisabledValue.equals("1") && requestMediaPermissions()) {
                return;
            }
            // prepare is told to reset its position only when there is no start position, so the
            // seek just above is kept.
            boolean haveStartPosition = startWindow != -1;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            needRetrySource = false;
            controllerHidden = false;
            playerView.showController();
            // The call refreshes the network icon; its result is not needed here.
            isNetworkConnected(this);
            controlsLayout.setVisibility(View.VISIBLE);
            // Hide the controls again after four seconds
            hideTimer = new CountDownTimer(4000L, 1000L) {
                @Override
                public void onFinish() {
                    controllerHidden = true;
                    controlsLayout.setVisibility(View.GONE);
                    playerView.hideController();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Releases the player and drops the selector and helper that belong to it, keeping
     * play-when-ready in shouldAutoPlay for the next player. With no player it does nothing, so it
     * can be called in any state.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            playerHelper = null;
        }
    }

    /**
     * True only on API 23 and up when all four read permissions are denied; any single granted
     * one, storage or media, is enough. The uri argument is not consulted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean needsMediaPermission(Uri uri) {
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens a dialog to choose an audio, subtitle or video track if it exists.
     */
    public void showTrackSelectionDialog() {
        // The stored language is applied again before inflating, so the menu strings use it.
        SharedPreferences settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String language = settings.getString(AppConfig.LanguagesKey, "");
        setAppLocale(language);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog fills the display less 120 px of width and 140 px of height; for example a
        // 1920x1080 display gives 1800x940.
        int width = (getResources().getDisplayMetrics().widthPixels - 120);
        int height = (getResources().getDisplayMetrics().heightPixels - 140);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = height;
        wlp.width = width;
        window.setAttributes(wlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        closeButton = dialog.findViewById(R.id.adaptive_bitrate_enabled);
        qualityOffButton = dialog.findViewById(R.id.adaptive_bitrate_disabled);
        audioButton = dialog.findViewById(R.id.buttonaudioenabled);
        audioOffButton = dialog.findViewById(R.id.buttonaudiodisable);
        captionsButton = dialog.findViewById(R.id.buttoncc);
        actionButton = dialog.findViewById(R.id.buttonccdisable);

        // Without a player every button keeps the visibility set in its layout.
        if(player != null) {
            // States 1 and 2 are idle and buffering in this ExoPlayer version. They switch quality
            // and captions to their disabled buttons, but the mapped track info below can switch
            // them back.
            if (player.getPlaybackState() == 1 || player.getPlaybackState() == 2) {
                closeButton.setVisibility(View.GONE);
                qualityOffButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
            // trackSelector belongs to the current player, so this read needs the player to exist,
            // which the outer check ensures.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Renderer indexes are read as fixed: 0 video, 1 audio, 2 text. Captions need more
                // than one group, while video and audio need only one.
                TrackGroupArray caption = mappedTrackInfo.getTrackGroups(2);
                if (caption.length > 1) {
                    captionsButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    captionsButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

                TrackGroupArray video = mappedTrackInfo.getTrackGroups(0);
                if (video.length > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                    qualityOffButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.GONE);
                    qualityOffButton.setVisibility(View.VISIBLE);
                }

                TrackGroupArray audio = mappedTrackInfo.getTrackGroups(1);
                if (audio.length > 0) {
                    audioButton.setVisibility(View.VISIBLE);
                    audioOffButton.setVisibility(View.GONE);
                } else {
                    audioButton.setVisibility(View.GONE);
                    audioOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                qualityOffButton.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.GONE);
                audioOffButton.setVisibility(View.VISIBLE);
            }
        }
        // Each button looks for renderers of its type that have tracks, stores the renderer index
        // in its tag and opens the track picker for it. If several renderers match, the picker
        // opens once per match.
        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the picker opens. A released player makes the tap do
                // nothing more.
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_TEXT)) {
                        continue;
                    }
                    captionsButton.setText(R.string.choose_captions);
                    captionsButton.setTag(i);
                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        getPlayerHelper(VideoPlayerEXOActivity.this).show(VideoPlayerEXOActivity.this, captionsButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                    }
                }
            }
        });

        // This button opens the quality picker for video renderers.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_VIDEO)) {
                        continue;
                    }
                    closeButton.setText(R.string.quality);
                    closeButton.setTag(i);
                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        getPlayerHelper(VideoPlayerEXOActivity.this).show(VideoPlayerEXOActivity.this, closeButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                    }
                }
            }
        });

        // Same flow for audio renderers; any failure is only logged.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();

                    if (player == null) {
                        return;
                    }
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        return;
                    }

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_AUDIO)) {
                            continue;
                        }

                        audioButton.setText(R.string.audio);
                        audioButton.setTag(i);
                        mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            getPlayerHelper(VideoPlayerEXOActivity.this).show(VideoPlayerEXOActivity.this, audioButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                        }
                    }
                }catch (Exception e){
                    Log.v("CCButtonEnabled",""+e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the favourite entries for videoId. Each one whose videoId matches exactly sets currentPackageUserId
     * and contentLinkStarted and starts its own ContentLinkTask, so two matches start two tasks. No match
     * leaves all three untouched.
     */
    public void loadChannelUrl() {
        ChannelDatabase2 database = new ChannelDatabase2(this);
        database.open();

        // Entries are queried by videoId and then checked again for an exact id match before use.
        ArrayList<FavoriteEntry> entries = database.getPackagesForVideo(videoId);

        for (int j = 0; j < entries.size(); j++) {
            FavoriteEntry entry = entries.get(j);
            if (entry.videoId.equals(videoId)) {
                currentPackageUserId = entry.packageUserId;
                contentLinkStarted = true;
                new ContentLinkTask().execute();
            }
        }
        database.close();
    }

    /**
     * Shows a message with only an OK button and cannot be dismissed by tapping outside. OK sets
     * result code 50 with the current intent and closes the screen.
     */
    @SuppressLint("InflateParams")
    void showErrorDialog(String message1, String message2) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView message = view.findViewById(R.id.icon_type_description);
        TextView _message = view.findViewById(R.id.name);

        Button ok = view.findViewById(R.id.confirmed);
        Button cancel = view.findViewById(R.id.cancel);
        // The cancel button is hidden, so OK is the only way out.
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent returnIntent = getIntent();
                setResult(50, returnIntent);
                finish();
            }
        });
        message.setText(message1);
        _message.setText(message2);
    }

    /**
     * Starts a countdown timer that reports the watched video once after 29 ticks.
     */
    void startWatchTimer() {
        // A 30 second countdown ticking once per second. watchedSeconds counts ticks, not
        // milliseconds, and is not reset here, so a count left by an earlier timer carries over.
        idleTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long duration) {
                // The report fires on the 29th tick of the current count. A fresh count reaches 29
                // about 29 s after start; the timer is then cancelled, so it reports once.
                watchedSeconds += 1;
                Log.v("futureFBDurationSec",""+watchedSeconds);
                if (watchedSeconds >= 29) {
                    String categoryName = "";
                    try {
                        // serviceCategory "0" to "3" map to clips, movies, series and plays;
                        // anything else sends an empty category. If contentItem is not loaded the
                        // exception is logged and the next tick tries again.
                        if (contentItem.serviceCategory.equals("0")) {
                            categoryName = getResources().getString(R.string.clips);
                        } else if (contentItem.serviceCategory.equals("1")) {
                            categoryName = getResources().getString(R.string.movies);
                        } else if (contentItem.serviceCategory.equals("2")) {
                            categoryName = getResources().getString(R.string.series);
                        } else if (contentItem.serviceCategory.equals("3")) {
                            categoryName = getResources().getString(R.string.plays);
                        } else {
                            categoryName = "";
                        }
                        String title  = "";
                        String videoKey  = "";

                        VideoDatabase videoDb = new VideoDatabase(VideoPlayerEXOActivity.this);
                        videoDb.open();
                        // The local video row is keyed as videoId, an underscore, then serviceId.
                        videoKey=videoId +"_"+serviceId;
                        VideoItem videoItem = videoDb.getVideoById(videoKey);
                        videoDb.close();
                        title = videoItem.videoTitle;
                        Log.v("vid.video_title",""+videoItem.videoTitle);
                        AppDialogs.reportVideoWatched(VideoPlayerEXOActivity.this,title,categoryName,currency,prefs.getString("msisdn", ""));

                        if (idleTimer != null) {
                            watchedSeconds = 0;
                            idleTimer.cancel();
                            idleTimer = null;
                        }
                    }catch (Exception e){
                        Log.v("Exception",""+e.getMessage());
                    }
                }
                Log.v("onTick","");
            }

            @Override
            public void onFinish() {}
        }.start();
    }

    /**
     * Builds the single-video purchase dialog from the local video, service and package rows. If
     * owned packages exist it closes the dialog and tries a favourite link or shows the owned
     * list; otherwise it lists packages for sale. It then wires the buy paths and opens the video
     * tab or the package tab. The argument is not read.
     */
    void showPurchaseOptions(boolean isViewPurchasable) {
        VideoDatabase videoDb = new VideoDatabase(this);
        videoDb.open();
        // A missing video row skips the whole dialog.
        currentVideo = videoDb.getVideoById(videoId + "_" + serviceId);
        videoDb.close();

        ServiceDao contentDb = new ServiceDao(this);
        contentDb.open();
        contentItem = contentDb.getServiceById(serviceId);
        contentDb.close();
        if (currentVideo != null) {
            VodPackageDao vodDb = new VodPackageDao(this);
            vodDb.open();
            // This result is not kept; the DAO stays open for the package queries below and is
            // closed after them.
            vodDb.getAllPackages();
            // This local prefs refers to the same file as the field.
            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            AlertDialog.Builder purchaseDialogBuilder = new AlertDialog.Builder(this);
            View purchaseDialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_ppv, null);
            purchaseDialogBuilder.setView(purchaseDialogView);

            final AlertDialog promptDialog = purchaseDialogBuilder.create();
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.show();

            //Activating the buttons
            Button b1 = (Button) purchaseDialogView.findViewById(R.id.subscription);
            Button b2 = (Button) purchaseDialogView.findViewById(R.id.package_btn);
            View vw1 = purchaseDialogView.findViewById(R.id.subscription_view);
            View vw2 = purchaseDialogView.findViewById(R.id.package_view);
            LinearLayout package_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.package_btn_linearlayout);
            LinearLayout packages_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.packages_linearlayout);
            TextView getText = (TextView) purchaseDialogView.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));

            packages_linearlayout.setVisibility(View.GONE);

            vw1.setVisibility(View.GONE);
            b1.setTextColor(ContextCompat.getColor(this, R.color.white));
            b2.setTextColor(ContextCompat.getColor(this, R.color.grey));
            vw1.setVisibility(View.GONE);
            vw2.setVisibility(View.VISIBLE);
            vw2.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // vodPackages must be non-null here. When it is "0", the package button row and its
            // section are hidden.
            if (vodPackages.equals("0")) {
                package_linearlayout.setVisibility(View.GONE);
                vw1.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }

            TextView buyText = (TextView) purchaseDialogView.findViewById(R.id.buy_text);
            TextView durationText = (TextView) purchaseDialogView.findViewById(R.id.duration);
            TextView balance = (TextView) purchaseDialogView.findViewById(R.id.balance);
            TextView discount = (TextView) purchaseDialogView.findViewById(R.id.discount_percentage);
            discount.setVisibility(View.GONE);
            LinearLayout parent_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.parent_linear_layout);
            balance.setText(getResources().getString(R.string.balance) + " " + prefs.getString("balance", "0"));

            // Both prices have to parse as floats, or the dialog build throws.
            float currentPrice = Float.parseFloat(currentVideo.price);
            float originalPrice = Float.parseFloat(currentVideo.oldVideoPrice);
            int discountPercent;
            // The discount is shown in whole percent: 75 now against 100 before gives 100 -
            // 75*100/100 = 25, shown as " 25%".
            if (originalPrice - currentPrice > 0) {
                // discountPercent is kept because the b1 handler shows it again without recomputing it.
                discountPercent = Integer.parseInt(String.format("%.0f", 100 - currentPrice * 100 / originalPrice));
                String s = " " + discountPercent + "%";
                discount.setText(s);
            } else {
                discount.setVisibility(View.GONE);
                discountPercent = 0;
            }

            balance.setVisibility(View.GONE);
            if (AppConfig.HideBalance.equals("1")) {
                balance.setVisibility(View.GONE);
            } else {
                balance.setVisibility(View.VISIBLE);
            }

            // The gift text is set when the balance covers an integer price, then the buy text is
            // set right after, so buy is what ends up shown.
            if (!AppConfig.HideBalance.equals("1")) {
                try {
                    Integer priceValue = Integer.valueOf(currentVideo.price);
                    Integer balanceValue = Integer.valueOf(prefs.getString("balance", "0"));
                    if (priceValue <= balanceValue) {
                        buyText.setText(R.string.gift);
                    }
                } catch (Exception e) {
                    Log.v("Parse", e.getMessage());
                }
            }

            buyText.setText(R.string.buy);

            // Permanent access shows that label with the price. Any other item splits its duration
            // in hours into days and hours.
            if (contentItem.permanentAccess.equals("1")) {
                durationText.setText(getResources().getString(R.string.permanent_access));
                String c = currentVideo.price + " " + priceUnit;
                balance.setText(c);
            } else {
                // Worked example: 30 hours gives 1.25, so 1 day and 0.25*24 = 6 hours, shown as 1
                // day plus 6 hours. 12 hours gives 0.5 and shows 12 hours; 48 gives exactly 2 days
                // with no hours part.
                float resultTemp = Float.parseFloat(currentVideo.duration) / 24;
                new BigDecimal(resultTemp);
                int integer = (int) resultTemp;
                String normalPart = String.valueOf(integer);
                float fractionalPart = resultTemp - (int) resultTemp;
                fractionalPart = fractionalPart * 24;
                // Hours are truncated here, while the package branches round them with %.0f, so a
                // value just under a whole hour drops that hour here.
                int wholeHours = (int) fractionalPart;
                String wholeHoursText = String.valueOf(wholeHours);
                balance.setText(currentVideo.price + " " + priceUnit);
                // A zero duration hides the duration text.
                if (resultTemp != 0) {
                    if (resultTemp < 1) {
                        String string1 = getResources().getString(R.string.valid_for) + " ";
                        String hoursLabel = " " + getResources().getString(R.string.hours);
                        Spannable spannable = new SpannableString(string1 + wholeHoursText + hoursLabel);
                        // The spans enlarge and whiten only the number, from the end of the
                        // lead-in label to the end of the digits.
                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + wholeHoursText.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + wholeHoursText.length(), 0);
                        durationText.setText(spannable);
                    } else if (resultTemp >= 1) {
                        if (fractionalPart > 0) {
                            String string1 = getResources().getString(R.string.valid_for) + " ";
                            String daysLabel = " " + getResources().getString(R.string.days) + " ";
                            String hoursLabel = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + wholeHoursText + hoursLabel);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + wholeHoursText.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                            durationText.setText(spannable);
                        } else {
                            String string1 = getResources().getString(R.string.valid_for) + " ";
                            String daysLabel = " " + getResources().getString(R.string.days);
                            Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                            durationText.setText(spannable);
                        }
                    }
                } else {
                    durationText.setVisibility(View.GONE);
                }
                balance.setVisibility(View.VISIBLE);
            }

            //Loading packages
            final TextView text_view_packages = (TextView) purchaseDialogView.findViewById(R.id.packagetitle);
            text_view_packages.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView package_list = (HorizontalListView) purchaseDialogView.findViewById(R.id.packagelist);
            final LinearLayout package_dropdown_clicked = (LinearLayout) purchaseDialogView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout package_dropdown_not_clicked = (LinearLayout) purchaseDialogView.findViewById(R.id.package_linearlayout_not_clicked);
            GridView package_grid = (GridView) purchaseDialogView.findViewById(R.id.packages_gridview);
            TextView package_duration = (TextView) purchaseDialogView.findViewById(R.id.package_duration);
            Button buy_button_package = (Button) purchaseDialogView.findViewById(R.id.buy);
            package_dropdown_not_clicked.setVisibility(View.VISIBLE);
            package_dropdown_clicked.setVisibility(View.GONE);

            // True exactly when no owned packages of this type exist, so the packages for sale are
            // listed.
            boolean onlyPurchasedPackages;
            // On this branch the owned-packages query runs twice, and the second result replaces
            // the first.
            if ((availablePackages = vodDb.getPurchasedPackagesByType(contentItem.isMovie)).size() > 0) {
                text_view_packages.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();
                onlyPurchasedPackages = false;
                availablePackages = vodDb.getPurchasedPackagesByType(contentItem.isMovie);
            } else {
                onlyPurchasedPackages = true;
                text_view_packages.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();
                availablePackages = vodDb.getUnpurchasedPackagesByType(contentItem.isMovie);
            }
            // With no packages at all, the package section is hidden and the video tab is styled
            // as selected.
            if (availablePackages.size() <= 0) {
                package_linearlayout.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
                b1.setTextColor(ContextCompat.getColor(this, R.color.white));
                b2.setTextColor(ContextCompat.getColor(this, R.color.grey));
                vw1.setVisibility(View.VISIBLE);
                vw2.setVisibility(View.GONE);
                vw2.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }
            vodDb.close();
            packageList.addAll(availablePackages);
            if (onlyPurchasedPackages) {
                currentEpisodeAdapter = new PurchasingPackageAdapter(this, packageList, onlyPurchasedPackages);
                package_list.setAdapter(currentEpisodeAdapter);
            } else {
                // Owned packages exist: the purchase dialog closes and a matching favourite link
                // is tried first.
                promptDialog.dismiss();
                loadChannelUrl();
                // If contentLinkStarted is set after loadChannelUrl, the flag is cleared and the method
                // returns before any button listener is attached or any tab is auto-clicked.
                if (contentLinkStarted) {
                    contentLinkStarted = false;
                    return;
                }
                // Otherwise the owned-packages list opens. The code after this still runs and
                // wires the closed purchase dialog.
                showPackageDialog();
            }

            // b1 starts disabled; performClick below still runs its handler.
            b1.setEnabled(false);
            // A purchased row asks the server to play this video with that package. An unpurchased
            // row marks itself selected, loads its types and validity, and sets the buy button to
            // purchase it.
            package_list.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                            // Positions index packageList, which backs this row.
                            currentPurchase = packageList.get(position);
                            if (currentPurchase.isPurchased.equals("1")) {
                                currentPackageUserId = currentPurchase.packageUserId;
                                WatchVodTask watchService = new WatchVodTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                watchService.execute(
                                        new String[]{"pkg_usr_id_fk", currentPurchase.packageUserId},
                                        new String[]{"pkg_price", currentPurchase.price},
                                        new String[]{"pkg_duration", currentPurchase.duration},
                                        new String[]{"video_id", currentVideo.videoId},
                                        new String[]{"service_id", serviceId});
                                Log.v("packageId", currentPurchase.packageUserId + "packageId.package_user_id " + currentPurchase.packageUserId + " " + currentPurchase.duration + " " + currentVideo.videoName + " " + serviceId);
                            } else {
                                String packageNameID = packageList.get(position).id;
                                // All rows are deselected and those whose id matches the tapped
                                // one are selected; the id must parse as an int for packageId.
                                for (int i = 0; i < packageList.size(); i++) {
                                    packageList.get(i).selected = false;
                                    String packageItemId = packageList.get(i).id;
                                    if (packageItemId.equals(packageNameID)) {
                                        packageList.get(i).selected = true;
                                        packageId = Integer.parseInt(packageItemId);
                                    }
                                }
                                //Update the adapter
                                items.addAll(packageList);
                                currentEpisodeAdapter.notifyDataSetChanged();

                                VodPackageTypeDao typeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                                typeDao.open();

                                //empty the previous array list of qualities
                                qualityOptions.clear();
                                qualityOptions = typeDao.getPackageTypesById(currentPurchase.id);
                                typeDao.close();

                                seasonAdapter = new PackageGridAdapter(VideoPlayerEXOActivity.this, qualityOptions);
                                package_grid.setAdapter(seasonAdapter);
                                package_dropdown_not_clicked.setVisibility(View.GONE);
                                package_dropdown_clicked.setVisibility(View.VISIBLE);

                                // Durations here round the remaining hours with %.0f: 36 hours
                                // gives 1.5, so 1 day and 12 hours; zero shows permanent access.
                                float resultTemp = Float.parseFloat(currentPurchase.duration) / 24;
                                int integer = (int) resultTemp;
                                String normalPart = String.valueOf(integer);
                                float fractionalPart = resultTemp - (int) resultTemp;
                                fractionalPart = fractionalPart * 24;
                                String fractionalStr = String.format("%.0f", fractionalPart);

                                if (resultTemp == 0) {
                                    package_duration.setText(getResources().getString(R.string.permanent_access));

                                } else if (resultTemp < 1) {
                                    String string1 = getResources().getString(R.string.valid_for) + " ";
                                    String hoursLabel = " " + getResources().getString(R.string.hours);
                                    Spannable spannable = new SpannableString(string1 + fractionalStr + hoursLabel);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + fractionalStr.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + fractionalStr.length(), 0);
                                    package_duration.setText(spannable);

                                } else if (resultTemp >= 1) {
                                    if (fractionalPart > 0) {
                                        String string1 = getResources().getString(R.string.valid_for) + " ";
                                        String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                        String hoursLabel = " " + getResources().getString(R.string.hours);
                                        Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + fractionalStr + hoursLabel);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + fractionalStr.length(), 0);
                                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                        package_duration.setText(spannable);
                                    } else {
                                        String string1 = getResources().getString(R.string.valid_for) + " ";
                                        String daysLabel = " " + getResources().getString(R.string.days);
                                        Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                        package_duration.setText(spannable);

                                    }
                                }

                                String string1 = getResources().getString(R.string.buy) + " \n";
                                String packagePrice = currentPurchase.price;
                                String currencyLabel = " " + priceUnit;
                                Spannable spannable = new SpannableString(string1 + packagePrice + currencyLabel);
                                // The price, such as "50", is enlarged 1.5 times and whitened,
                                // between the buy label and priceUnit.
                                spannable.setSpan(new RelativeSizeSpan(1.5f), string1.length(), string1.length() + packagePrice.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + packagePrice.length(), 0);
                                buy_button_package.setText(spannable);

                                // Buy first closes the purchase dialog. With ZeroSettingTwo "1" a
                                // confirmation with the renew switch appears; otherwise the
                                // purchase is sent at once with the package's stored renew flag.
                                buy_button_package.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.dismiss();
                                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                                            getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                            View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                            promptBuilder.setView(v2);

                                            // This local promptDialog shadows the outer purchase
                                            // dialog, so cancel and confirm below close only the
                                            // confirmation.
                                            final AlertDialog promptDialog = promptBuilder.create();

                                            promptDialog.setCanceledOnTouchOutside(true);
                                            promptDialog.show();

                                            //Set descriptive text for the user
                                            TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                                            TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                                            textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + currentPurchase.name + ".");
                                            textViewServiceName.setText(R.string.Question1);

                                            TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                                            TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                                            TextView oneTimeText = (TextView) v2.findViewById(R.id.titleeee);
                                            TextView durationTextView = (TextView) v2.findViewById(R.id.duration);
                                            TextView accessOnceText = (TextView) v2.findViewById(R.id.access_once);
                                            accessOnceText.setText(getResources().getString(R.string.access_once));
                                            TextView availableTextView = (TextView) v2.findViewById(R.id.balance);
                                            TextView warning = (TextView) v2.findViewById(R.id.warning);
                                            RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                                            charging_option_relativelayout.setVisibility(View.GONE);
                                            RelativeLayout package_layout_yes_no = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                                            TextView question_autorenew = (TextView) v2.findViewById(R.id.autorenew_label);
                                            SwitchCompat switchCompat = (SwitchCompat) v2.findViewById(R.id.switch1);

                                            package_layout_yes_no.setVisibility(View.VISIBLE);

                                            // One-time packages hide the switch and show the
                                            // not-renewed label. isRenew "0" shows the same label
                                            // with the switch off; any other value starts with the
                                            // switch on.
                                            if (currentPurchase.oneTime.equals("1")) {
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setVisibility(View.GONE);
                                                switchCompat.setChecked(false);
                                                question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                            } else if (currentPurchase.isRenew.equals("0")) {
                                                question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setChecked(false);
                                            } else {
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setChecked(true);
                                            }

                                            if (AppConfig.HideBalance.equals("1")) {
                                                availableTextView.setVisibility(View.GONE);
                                            } else {
                                                availableTextView.setVisibility(View.VISIBLE);
                                            }
                                            Button cancel = (Button) v2.findViewById(R.id.cancel);
                                            Button confirm = (Button) v2.findViewById(R.id.confirmed);
                                            Button balanceload = (Button) v2.findViewById(R.id.recharge);
                                            balanceload.setVisibility(View.GONE);

                                            float resultTemp = Float.parseFloat(currentPurchase.duration) / 24;
                                            new BigDecimal(resultTemp);
                                            int integer = (int) resultTemp;
                                            String normalPart = String.valueOf(integer);
                                            float fractionalPart = resultTemp - (int) resultTemp;
                                            fractionalPart = fractionalPart * 24;
                                            String fractionalStr = String.format("%.0f", fractionalPart);
                                            subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                                            String balance = currentPurchase.price + " " + priceUnit;
                                            userBalance.setText(balance);
                                            oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                            oneTimeText.setVisibility(View.GONE);
                                            if (resultTemp != 0) {
                                                if (resultTemp < 1) {
                                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                } else if (resultTemp >= 1) {
                                                    if (fractionalPart > 0) {
                                                        durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                    } else {
                                                        durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                                    }
                                                }
                                                accessOnceText.setVisibility(View.GONE);
                                            } else {
                                                durationTextView.setVisibility(View.GONE);
                                                accessOnceText.setVisibility(View.VISIBLE);
                                            }
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    promptDialog.dismiss();
                                                }
                                            });
                                            confirm.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // The switch state is written back into
                                                    // currentPurchase.isRenew before the request is
                                                    // sent.
                                                    if (switchCompat.isChecked()) {
                                                        currentPurchase.isRenew = "1";
                                                    } else {
                                                        currentPurchase.isRenew = "0";
                                                    }
                                                    promptDialog.dismiss();
                                                    PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                    watchService.execute(
                                                            new String[]{"pkg_id", currentPurchase.id},
                                                            new String[]{"pkg_price", currentPurchase.price},
                                                            new String[]{"pkg_duration", currentPurchase.duration},
                                                            new String[]{"is_renew", currentPurchase.isRenew});
                                                }
                                            });
                                        } else {
                                            PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                            watchService.execute(
                                                    new String[]{"pkg_id", currentPurchase.id},
                                                    new String[]{"pkg_price", currentPurchase.price},
                                                    new String[]{"pkg_duration", currentPurchase.duration},
                                                    new String[]{"is_renew", currentPurchase.isRenew});
                                        }
                                    }
                                });
                            }
                        }
                    }
            );

            //Setting the dialog behavior
            parent_linearlayout.setOnClickListener(new View.OnClickListener() {
                // Tapping the single-video section buys the video itself. After an optional
                // confirmation, MakeVodPurchaseTask sends the service id, the duration, the price
                // as balance and the video name.
                public void onClick(View view) {
                    promptDialog.dismiss();
                    if (AppConfig.ZeroSettingTwo.equals("1")) {

                        getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                        AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        promptBuilder.setView(v2);
                        final AlertDialog promptDialog = promptBuilder.create();
                        promptDialog.setCanceledOnTouchOutside(true);
                        promptDialog.show();

                        //Set descriptive text for the user
                        TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                        TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                        textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + currentVideo.serviceName + ".");
                        textViewServiceName.setText(R.string.Question1);

                        TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                        TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                        TextView oneTimeText = (TextView) v2.findViewById(R.id.titleeee);
                        TextView durationTextView = (TextView) v2.findViewById(R.id.duration);
                        TextView accessOnceText = (TextView) v2.findViewById(R.id.access_once);
                        accessOnceText.setText(getResources().getString(R.string.access_once));
                        TextView availableTextView = (TextView) v2.findViewById(R.id.balance);
                        TextView warning = (TextView) v2.findViewById(R.id.warning);

                        RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                        charging_option_relativelayout.setVisibility(View.GONE);

                        RelativeLayout autorenew_linearlayout = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                        TextView autorenew_question = (TextView) v2.findViewById(R.id.autorenew_label);
                        SwitchCompat switchCompat = (SwitchCompat) v2.findViewById(R.id.switch1);

                        // The renew row is hidden for a single video and the switch is not read.
                        autorenew_linearlayout.setVisibility(View.GONE);
                        switchCompat.setChecked(false);

                        if (AppConfig.HideBalance.equals("1")) {
                            availableTextView.setVisibility(View.GONE);

                        } else {
                            availableTextView.setVisibility(View.VISIBLE);
                        }
                        Button cancel = (Button) v2.findViewById(R.id.cancel);
                        Button confirm = (Button) v2.findViewById(R.id.confirmed);
                        Button balanceload = (Button) v2.findViewById(R.id.recharge);
                        balanceload.setVisibility(View.GONE);
                        switchCompat.setChecked(false);

                        float resultTemp = Float.parseFloat(currentVideo.duration) / 24;
                        new BigDecimal(resultTemp);
                        int integer = (int) resultTemp;
                        String normalPart = String.valueOf(integer);
                        float fractionalPart = resultTemp - (int) resultTemp;
                        fractionalPart = fractionalPart * 24;
                        String fractionalStr = String.format("%.0f", fractionalPart);
                        subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                        String balance = currentVideo.price + " " + priceUnit;
                        userBalance.setText(balance);
                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                        oneTimeText.setVisibility(View.GONE);
                        if (resultTemp != 0) {
                            if (resultTemp < 1) {
                                durationTextView.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                            } else if (resultTemp >= 1) {
                                if (fractionalPart > 0) {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                } else {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                }
                            }
                            accessOnceText.setVisibility(View.GONE);
                        } else {
                            durationTextView.setVisibility(View.GONE);
                            accessOnceText.setVisibility(View.VISIBLE);
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                promptDialog.dismiss();
                            }
                        });

                        confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                promptDialog.dismiss();
                                MakeVodPurchaseTask buyTask;
                                (buyTask = new MakeVodPurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this)).execute(
                                        new String[]{"service_id", serviceId},
                                        new String[]{"duration", currentVideo.duration},
                                        new String[]{"balance", currentVideo.price},
                                        new String[]{"object_name", currentVideo.videoName});
                            }
                        });
                    } else {
                        MakeVodPurchaseTask buyTask;
                        (buyTask = new MakeVodPurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this)).execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", currentVideo.duration},
                                new String[]{"balance", currentVideo.price},
                                new String[]{"object_name", currentVideo.videoName});
                    }

                }
            });

            //RUNNING THE BUTTONS
            b1.setOnClickListener(new View.OnClickListener() {
                                      // Switches to the video tab: shows the single-video section,
                                      // hides the packages, and renders the discount, balance and
                                      // validity the same way as the first setup.
                                      @Override
                                      public void onClick(View v) {
                                          b2.setEnabled(true);
                                          b1.setEnabled(false);
                                          parent_linearlayout.setVisibility(View.VISIBLE);
                                          packages_linearlayout.setVisibility(View.GONE);
                                          b1.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.white));
                                          b2.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.grey));
                                          vw1.setVisibility(View.GONE);
                                          vw2.setVisibility(View.VISIBLE);
                                          vw2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.background_primary));
                                          // This compares the price strings, while discountPercent came
                                          // from the parsed floats.
                                          if (currentVideo.price.equals(currentVideo.oldVideoPrice)) {
                                              discount.setVisibility(View.GONE);
                                          } else {
                                              discount.setText(" " + discountPercent + "%");
                                          }
                                          balance.setVisibility(View.GONE);
                                          if (AppConfig.HideBalance.equals("1")) {
                                              balance.setVisibility(View.GONE);
                                          } else {
                                              balance.setVisibility(View.VISIBLE);
                                          }
                                          if (!AppConfig.HideBalance.equals("1")) {
                                              try {
                                                  Integer priceValue = Integer.valueOf(currentVideo.price);
                                                  Integer balanceValue = Integer.valueOf(prefs.getString("balance", "0"));
                                                  if (priceValue <= balanceValue) {
                                                      buyText.setText(R.string.gift);
                                                  }
                                              } catch (Exception e) {
                                                  Log.v("Parse", e.getMessage());
                                              }
                                          }
                                          // As in the first render, the gift text is replaced by
                                          // the buy text right away.
                                          buyText.setText(R.string.buy);
                                          //Sets the text value depending on the validity
                                          if (contentItem != null) {
                                              if (contentItem.permanentAccess.equals("1")) {
                                                  durationText.setText(getResources().getString(R.string.permanent_access));
                                                  String c = currentVideo.price + " " + priceUnit;
                                                  balance.setText(c);
                                              } else {
                                                  float resultTemp = Float.parseFloat(currentVideo.duration) / 24;
                                                  new BigDecimal(resultTemp);
                                                  int integer = (int) resultTemp;
                                                  String normalPart = String.valueOf(integer);
                                                  float fractionalPart = resultTemp - (int) resultTemp;
                                                  fractionalPart = fractionalPart * 24;
                                                  int wholeHours = (int) fractionalPart;
                                                  String wholeHoursText = String.valueOf(wholeHours);
                                                  String c = currentVideo.price + " " + priceUnit;
                                                  balance.setText(c);
                                                  if (resultTemp != 0) {
                                                      if (resultTemp < 1) {
                                                          String string1 = getResources().getString(R.string.valid_for) + " ";
                                                          String hoursLabel = " " + getResources().getString(R.string.hours);
                                                          Spannable spannable = new SpannableString(string1 + wholeHoursText + hoursLabel);
                                                          spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + wholeHoursText.length(), 0);
                                                          spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + wholeHoursText.length(), 0);
                                                          durationText.setText(spannable);

                                                      } else if (resultTemp >= 1) {
                                                          if (fractionalPart > 0) {
                                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                                              String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                                              String hoursLabel = " " + getResources().getString(R.string.hours);
                                                              Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + wholeHoursText + hoursLabel);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + wholeHoursText.length(), 0);
                                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                                              durationText.setText(spannable);
                                                          } else {
                                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                                              String daysLabel = " " + getResources().getString(R.string.days);
                                                              Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                                              durationText.setText(spannable);
                                                          }
                                                      }
                                                  } else {
                                                      durationText.setVisibility(View.GONE);
                                                  }
                                                  balance.setVisibility(View.VISIBLE);
                                              }
                                          }
                                      }
                                  }
            );

            b2.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Switches to the package tab and preselects the first
                                          // package. packageList must not be empty, since get(0)
                                          // is read first.
                                          b2.setEnabled(false);
                                          b1.setEnabled(true);
                                          currentPurchase = packageList.get(0);
                                          for (int i = 0; i < packageList.size(); i++) {
                                              packageList.get(i).selected = false;
                                              String id = packageList.get(i).id;
                                              // Rows sharing the first row's id are selected, and
                                              // packageId takes that id.
                                              if (id.equals(packageList.get(0).id)) {
                                                  packageList.get(i).selected = true;
                                                  packageId = Integer.parseInt(id);
                                              }
                                          }
                                          items.addAll(packageList);
                                          // A new adapter is built each time this tab opens.
                                          currentEpisodeAdapter = new PurchasingPackageAdapter(VideoPlayerEXOActivity.this, packageList, onlyPurchasedPackages);
                                          package_list.setAdapter(currentEpisodeAdapter);

                                          VodPackageTypeDao typeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                                          typeDao.open();
                                          //empty the previous array list of qualities
                                          qualityOptions.clear();
                                          qualityOptions = typeDao.getPackageTypesById(currentPurchase.id);
                                          typeDao.close();

                                          seasonAdapter = new PackageGridAdapter(VideoPlayerEXOActivity.this, qualityOptions);
                                          package_grid.setAdapter(seasonAdapter);
                                          parent_linearlayout.setVisibility(View.GONE);
                                          package_dropdown_not_clicked.setVisibility(View.GONE);
                                          package_dropdown_clicked.setVisibility(View.VISIBLE);

                                          float resultTemp = Float.parseFloat(currentPurchase.duration) / 24;
                                          int integer = (int) resultTemp;
                                          String normalPart = String.valueOf(integer);
                                          float fractionalPart = resultTemp - (int) resultTemp;
                                          fractionalPart = fractionalPart * 24;
                                          String fractionalStr = String.format("%.0f", fractionalPart);

                                          if (resultTemp == 0) {
                                              package_duration.setText(getResources().getString(R.string.permanent_access));
                                          } else if (resultTemp < 1) {
                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                              String hoursLabel = " " + getResources().getString(R.string.hours);
                                              Spannable spannable = new SpannableString(string1 + fractionalStr + hoursLabel);
                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + fractionalStr.length(), 0);
                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + fractionalStr.length(), 0);
                                              package_duration.setText(spannable);
                                          } else if (resultTemp >= 1) {
                                              if (fractionalPart > 0) {
                                                  String string1 = getResources().getString(R.string.valid_for) + " ";
                                                  String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                                  String hoursLabel = " " + getResources().getString(R.string.hours);
                                                  Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + fractionalStr + hoursLabel);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + fractionalStr.length(), 0);
                                                  spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                                  package_duration.setText(spannable);
                                              } else {
                                                  String string1 = getResources().getString(R.string.valid_for) + " ";
                                                  String daysLabel = " " + getResources().getString(R.string.days);
                                                  Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                  spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + normalPart.length(), 0);
                                                  package_duration.setText(spannable);
                                              }
                                          }
                                          String string1 = getResources().getString(R.string.buy) + " \n";
                                          String packagePrice = currentPurchase.price;
                                          String currencyLabel = " " + priceUnit;
                                          Spannable spannable = new SpannableString(string1 + packagePrice + currencyLabel);
                                          spannable.setSpan(new RelativeSizeSpan(1.5f), string1.length(), string1.length() + packagePrice.length(), 0);
                                          spannable.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(), string1.length() + packagePrice.length(), 0);
                                          buy_button_package.setText(spannable);

                                          buy_button_package.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  promptDialog.dismiss();
                                                  if (AppConfig.ZeroSettingTwo.equals("1")) {
                                                      getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                                      AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                                      View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                                      promptBuilder.setView(v2);
                                                      final AlertDialog promptDialog = promptBuilder.create();
                                                      promptDialog.setCanceledOnTouchOutside(true);
                                                      promptDialog.show();

                                                      //Set descriptive text for the user
                                                      TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                                                      TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                                                      textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + currentPurchase.name + ".");
                                                      textViewServiceName.setText(R.string.Question1);

                                                      TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                                                      TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                                                      TextView oneTimeText = (TextView) v2.findViewById(R.id.titleeee);
                                                      TextView durationTextView = (TextView) v2.findViewById(R.id.duration);
                                                      TextView accessOnceText = (TextView) v2.findViewById(R.id.access_once);
                                                      accessOnceText.setText(getResources().getString(R.string.access_once));
                                                      TextView availableTextView = (TextView) v2.findViewById(R.id.balance);
                                                      TextView warning = (TextView) v2.findViewById(R.id.warning);
                                                      RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                                                      charging_option_relativelayout.setVisibility(View.GONE);
                                                      RelativeLayout package_layout_yes_no = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                                                      TextView question_autorenew = (TextView) v2.findViewById(R.id.autorenew_label);
                                                      SwitchCompat switchCompat = (SwitchCompat) v2.findViewById(R.id.switch1);

                                                      package_layout_yes_no.setVisibility(View.VISIBLE);

                                                      if (currentPurchase.oneTime.equals("1")) {
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setVisibility(View.GONE);
                                                          switchCompat.setChecked(false);
                                                          question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                      } else if (currentPurchase.isRenew.equals("0")) {
                                                          question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setChecked(false);
                                                      } else {
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setChecked(true);
                                                      }

                                                      if (AppConfig.HideBalance.equals("1")) {
                                                          availableTextView.setVisibility(View.GONE);

                                                      } else {
                                                          availableTextView.setVisibility(View.VISIBLE);

                                                      }
                                                      Button cancel = (Button) v2.findViewById(R.id.cancel);
                                                      Button confirm = (Button) v2.findViewById(R.id.confirmed);
                                                      Button balanceload = (Button) v2.findViewById(R.id.recharge);
                                                      balanceload.setVisibility(View.GONE);

                                                      float resultTemp = Float.parseFloat(currentPurchase.duration) / 24;
                                                      new BigDecimal(resultTemp);
                                                      int integer = (int) resultTemp;
                                                      String normalPart = String.valueOf(integer);
                                                      float fractionalPart = resultTemp - (int) resultTemp;
                                                      fractionalPart = fractionalPart * 24;
                                                      String fractionalStr = String.format("%.0f", fractionalPart);
                                                      subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                                                      String balance = currentPurchase.price + " " + priceUnit;
                                                      userBalance.setText(balance);
                                                      oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                                      oneTimeText.setVisibility(View.GONE);

                                                      if (resultTemp != 0) {
                                                          if (resultTemp < 1) {
                                                              durationTextView.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                          } else if (resultTemp >= 1) {
                                                              if (fractionalPart > 0) {
                                                                  durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                              } else {
                                                                  durationTextView.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                                              }
                                                          }
                                                          accessOnceText.setVisibility(View.GONE);
                                                      } else {
                                                          durationTextView.setVisibility(View.GONE);
                                                          accessOnceText.setVisibility(View.VISIBLE);
                                                      }

                                                      cancel.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View v) {
                                                              promptDialog.dismiss();
                                                          }
                                                      });

                                                      confirm.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View v) {
                                                              if (switchCompat.isChecked()) {
                                                                  currentPurchase.isRenew = "1";
                                                              } else {
                                                                  currentPurchase.isRenew = "0";
                                                              }
                                                              promptDialog.dismiss();
                                                              PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                              watchService.execute(
                                                                      new String[]{"pkg_id", currentPurchase.id},
                                                                      new String[]{"pkg_price", currentPurchase.price},
                                                                      new String[]{"pkg_duration", currentPurchase.duration},
                                                                      new String[]{"is_renew", currentPurchase.isRenew});

                                                          }
                                                      });
                                                  } else {
                                                      PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                      watchService.execute(
                                                              new String[]{"pkg_id", currentPurchase.id},
                                                              new String[]{"pkg_price", currentPurchase.price},
                                                              new String[]{"pkg_duration", currentPurchase.duration},
                                                              new String[]{"is_renew", currentPurchase.isRenew});
                                                  }
                                              }
                                          });
                                          package_dropdown_not_clicked.setVisibility(View.GONE);
                                          package_dropdown_clicked.setVisibility(View.VISIBLE);
                                          packages_linearlayout.setVisibility(View.VISIBLE);
                                          b1.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.grey));
                                          b2.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.white));
                                          vw2.setVisibility(View.GONE);
                                          vw1.setVisibility(View.VISIBLE);
                                          vw1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.background_primary));
                                      }
                                  }
            );

            // Opening tab: with ZeroSettingOne "1", the package tab when any package is listed,
            // otherwise the video tab; any other value opens the video tab.
            if (AppConfig.ZeroSettingOne.equals("1")) {
                if (packageList.size() > 0) {
                    b2.performClick();
                } else {
                    b1.performClick();
                }
            } else {
                b1.performClick();
            }
        }
    }


	/**
	 * Each exit through finish reports result 200 once a purchase or watch response has succeeded.
	 * An earlier result, such as 50 from the error dialog, is then replaced.
	 */
	@Override
	public void finish() {
		if (hasResult) {
			setResult(200, getIntent());
		}
		super.finish();

	}

	/**
	 * Applies again the caption, audio and quality picks stored in TrackSelectionDialog's static
	 * fields, each only when its stored renderer index is 2, 1 or 0 respectively. It uses the
	 * selector stored there, and any failure is logged.
	 */
	public void restoreTrackSelection() {

		try {

			if (TrackSelectionDialog.trackSelector != null) {

				if (TrackSelectionDialog.captionRenderer == 2) {
					TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex, TrackSelectionDialog.captionTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);

				}

				if (TrackSelectionDialog.audioRenderer == 1) {
					TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex, TrackSelectionDialog.audioTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);

				}

				if (TrackSelectionDialog.qualityRenderer == 0) {
					TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex, TrackSelectionDialog.qualityTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);

				}
			}

		} catch (Exception e) {

			Log.v("RestorePlayerSelect EX", e.getMessage() + "");
		}
	}


	/**
	 * isCasting is cleared first. "next" and "previous" both rebuild the player the same way.
	 * While previewUrl is set, the activity releases the player and closes instead.
	 */
	@Override
	public void PlayerForwardPreviousInterface(String type) {

		isCasting = false;
		// Any other type string only clears isCasting.
		if (previewUrl.equals("")) {
			if (type.equals("next")) {

				releasePlayer();
				initPlayer();
			}

			if (type.equals("previous")) {
				releasePlayer();
				initPlayer();
			}
		} else if (!previewUrl.equals("")) {

			releasePlayer();
			this.finish();
		}

	}

	/**
	 * Shows the owned packages of this item's type with the item's logo and a label with a leading
	 * "1". The adapter receives this activity as its listener, and onResult starts the watch
	 * request.
	 */
	void showPackageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
		View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
		builder.setView(dialogView);

		packageDialog = builder.create();
		packageDialog.setCanceledOnTouchOutside(false);
		packageDialog.show();

		ServiceDao dbHelper = new ServiceDao(VideoPlayerEXOActivity.this);
		dbHelper.open();
		contentItem = dbHelper.getServiceById(serviceId);
		dbHelper.close();

		TextView packagetext = (TextView) dialogView.findViewById(R.id.packagetext);
		ImageView movie_image = (ImageView) dialogView.findViewById(R.id.movie_image);
		TextView movie_text = (TextView) dialogView.findViewById(R.id.movie_text);
		TextView movie_desc = (TextView) dialogView.findViewById(R.id.movie_desc);
		ListView packagelist = (ListView) dialogView.findViewById(R.id.packagelist);
		packagelist.setFocusableInTouchMode(true);
		packagelist.setFocusable(true);

		String postfix = "";


		// isMovie "0" to "3" pick the clips, movies, episodes or plays word; any other value
		// leaves the label as just "1".
		if (contentItem.isMovie.equals("0"))
			postfix = " " + getResources().getString(R.string.clips);

		if (contentItem.isMovie.equals("1"))
			postfix = " " + getResources().getString(R.string.movies);

		if (contentItem.isMovie.equals("2"))
			postfix = " " + getResources().getString(R.string.episodes);

		if (contentItem.isMovie.equals("3"))
			postfix = " " + getResources().getString(R.string.plays);

		// Only the leading "1" is enlarged and whitened.
		SpannableString s = new SpannableString("1" + postfix);
		s.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
		s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, 0);

		movie_text.setText(s);
		movie_desc.setText(getResources().getString(R.string.deducted_from));

		packagetext.setText(getResources().getString(R.string.owenedpackages));

		// MainActivity's shared image loader and options must already be set up.
		MainActivity.imageLoader.displayImage(currentVideo.logo, movie_image, MainActivity.imageOptions);

		VodPackageDao vodPkgDao = new VodPackageDao(VideoPlayerEXOActivity.this);
		vodPkgDao.open();

		packageList.clear();
		availablePackages = vodPkgDao.getPurchasedPackagesByType(contentItem.isMovie);
		packageList.addAll(availablePackages);
		vodPkgDao.close();
		packageAdapter = new PackagesGridAdapter(VideoPlayerEXOActivity.this, packageList, VideoPlayerEXOActivity.this, contentItem.isMovie);
		packagelist.setAdapter(packageAdapter);

	}

	/**
	 * Receives the picked package: dismisses the package dialog, keeps its user id for the link
	 * request, and sends WatchVodTask with that id, the price, the quantity as duration, the video
	 * id and the service id. type is not read.
	 */
	@Override
	public void onResult(String type, String pkg_id, String price, String quantity) {
		packageDialog.dismiss();
		currentPackageUserId = pkg_id;

		WatchVodTask watchVod = new WatchVodTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
		String[][] vodData = new String[][]{{"pkg_usr_id_fk", pkg_id}, {"pkg_price", price}, {"pkg_duration", quantity}, {"video_id", currentVideo.videoId}, {"service_id", serviceId}};
		watchVod.execute(vodData);

	}


	/**
	 * Sends the current link to the active Cast session with the local title and logo, then hands
	 * control to the expanded controls screen. Without a session or a remote client it closes the
	 * database and returns.
	 */
	public void loadCastMedia() {
		Log.v("Tuts+", "onSessionStarted");

		//get title and posterImage links of clicked movie.

		VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
		videoDatabase.open();

		String imgLink = "";
		String titleLink = "";

		// A missing local row leaves the title and image empty.
		currentVideo = videoDatabase.getVideoById((videoId + "_" + serviceId));

		if (currentVideo != null) {

			if (currentVideo.logo.equals(""))
				imgLink = "";
			else
				imgLink = currentVideo.logo;

			if (currentVideo.videoName.equals("")) {
				titleLink = "";
			} else {
				titleLink = currentVideo.videoName;
			}
		}

		//add movie to cast
		if (CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession() == null) {
			videoDatabase.close();
			return;
		}

		if (CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null) {
			videoDatabase.close();
			return;
		}

		RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();

		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

		movieMetadata.putString(MediaMetadata.KEY_TITLE, titleLink);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

		movieMetadata.addImage(new WebImage(Uri.parse(imgLink)));
		movieMetadata.addImage(new WebImage(Uri.parse(imgLink)));

		// The content type is fixed to HLS, the same as the local player. contentUrl must already
		// hold the link from ContentLinkTask.
		mediaInfo = new MediaInfo.Builder(contentUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("application/x-mpegURL").setMetadata(movieMetadata).build();

		// The first status update from the receiver removes this callback, closes this screen and
		// opens ExpandedControlsActivity, so control passes to the Cast UI once the load is
		// acknowledged.
		remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
			@Override
			public void onStatusUpdated() {
				super.onStatusUpdated();
				remoteMediaClient.unregisterCallback(this);
				finish();

				Intent intent = new Intent(VideoPlayerEXOActivity.this, ExpandedControlsActivity.class);
				startActivity(intent);
			}

			@Override
			public void onMetadataUpdated() {
				super.onMetadataUpdated();
			}

			@Override
			public void onQueueStatusUpdated() {
				super.onQueueStatusUpdated();
			}

			@Override
			public void onPreloadStatusUpdated() {
				super.onPreloadStatusUpdated();
			}

			@Override
			public void onSendingRemoteMediaRequest() {
				super.onSendingRemoteMediaRequest();
			}

			@Override
			public void onAdBreakStatusUpdated() {
				super.onAdBreakStatusUpdated();
			}
		});

		// Loads with autoplay from position 0, so the receiver does not resume at the local
		// position.
		remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(Boolean.TRUE).setCurrentTime(0).build());

		videoDatabase.close();
	}


	/**
	 * Sets the resource locale of this activity from a language code, lower-cased first; for
	 * example "FR" becomes fr. Below API 17 the older locale field is set instead of setLocale.
	 */
	public void setAppLocale(String localeCode) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(new Locale(localeCode.toLowerCase()));
		} else {
			config.locale = new Locale(localeCode.toLowerCase());
		}
		resources.updateConfiguration(config, dm);
	}


	/**
	 * Trailers show the passed title; other items show the title of the local row. A missing row
	 * throws, which hides the title block.
	 */
	void fillTitleAndRate() {
		try {

			if (finishOnEnd) {
				titleText.setText(defaultTitle);
			} else {

				VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
				videoDatabase.open();
				VideoItem video = videoDatabase.getVideoById(videoId + "_" + serviceId);
				videoDatabase.close();

				titleText.setText(video.videoTitle);
			}

		} catch (Exception ex) {
			errorLayout.setVisibility(View.INVISIBLE);
			Log.v("fillTitleAndRate Ex", ex.getMessage() + "");
		}

	}


	/**
	 * Returns false when no network is connected. Otherwise it sets the network icon and returns
	 * setNetworkIcon's result.
	 */
	public boolean isNetworkConnected(Context context) {

		NetworkInfo networkInfo = SubscriptionManager.getActiveNetworkInfo(context);

		if (networkInfo != null && networkInfo.isConnected()) {
			return setNetworkIcon(networkInfo.getType(), networkInfo.getSubtype());
		} else {
			return false;
		}

	}

	@Override
	public void clickEvent(View v) {

		// Every tap clears all children of the bottom bar, with or without a network.
		bottomBar.removeAllViews();


		if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOActivity.this)) {
			AppDialogs.showWifiConnectionDialog(VideoPlayerEXOActivity.this);
		} else {

			// Cancelling here means a tap also drops a pending retry from onPlayerError.
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}

			// Hidden controls are shown with a new 3 s auto-hide; visible ones are hidden at once.
			if (controllerHidden) {
				controllerHidden = false;

				playerView.showController();

				// The custom controls show only when not previewing, meaning previewUrl is empty.
				if (previewUrl.equals("")) {
					controlsLayout.setVisibility(View.VISIBLE);
				} else if (!previewUrl.equals("")) {
					controlsLayout.setVisibility(View.GONE);
				}

				isNetworkConnected(VideoPlayerEXOActivity.this);


				if (hideTimer != null) {
					controllerHidden = false;
					hideTimer.cancel();
					hideTimer = null;
				}

				hideTimer = new CountDownTimer(3000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						controllerHidden = true;
						controlsLayout.setVisibility(View.GONE);
						playerView.hideController();
					}
				}.start();
			} else {
				controllerHidden = true;
				playerView.hideController();
				controlsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses an icon for Wi-Fi and some mobile subtypes. It returns true for Wi-Fi, EVDO 0, A and
	 * B, HSDPA, HSPA, HSUPA, HSPA+, UMTS, eHRPD and LTE, and false for the others. Subtypes
	 * without an icon case keep the previous image.
	 */
	public boolean setNetworkIcon(int networkType, int networkSubtype) {

		if (networkType == ConnectivityManager.TYPE_WIFI) {
			networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.wifi));
			return true;
		}

		if (networkType == ConnectivityManager.TYPE_MOBILE) {

			switch (networkSubtype) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.edge));
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return true;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return false;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.h));
					return true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return true;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.h_plus));
					return true;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.edge));
					return false;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkIcon.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.lte));
					return true;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					return false;
				default:
					return false;
			}
		} else {
			return false;
		}


	}

	/**
	 * Any key event, press or release, hides the controls before normal dispatch. Keys that the
	 * activity does not consume go on to the player view's media key handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		playerView.hideController();
		controlsLayout.setVisibility(View.GONE);
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	//Error Dialog
	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity) {

		// Stored in the dialog field so onPause and onRestart can close it. Retry builds a fresh
		// player at resumePosition and applies the saved track picks again; exit releases the
		// player and finishes the given activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.watchseries_display_error, null);
		builder.setView(dialogView);

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView iconTypeDescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
		iconTypeDescription.setText(R.string.something_goes_wrong);

		Button retry = (Button) dialogView.findViewById(R.id.retry);
		Button next = (Button) dialogView.findViewById(R.id.next);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);

		retry.setText(R.string.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isCasting = false;


				dialog.dismiss();
				// The old player is released first, because initPlayer builds only when player is
				// null.
				prepareSource(VideoPlayerEXOActivity.this);

				// With DisabledValue "1" and permissions missing, only the request is sent, and
				// onRequestPermissionsResult rebuilds.
				if (AppConfig.DisabledValue.equals("1")) {
					if (!isSetupDone(VideoPlayerEXOActivity.this)) {
						setPrepared(VideoPlayerEXOActivity.this, true);
						initPlayer(VideoPlayerEXOActivity.this);
						if (resumePosition > 0)
							player.seekTo(resumePosition);
					}
				} else {
					setPrepared(VideoPlayerEXOActivity.this, true);
					initPlayer(VideoPlayerEXOActivity.this);
					if (resumePosition > 0)
						player.seekTo(resumePosition);
				}

				// Saved track picks are applied right after the rebuild, before new tracks are
				// known.
				restoreTrackSelection();
			}
		});

		next.setVisibility(View.GONE);

		cancel.setText(R.string.options_exit);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				prepareSource(VideoPlayerEXOActivity.this);
				activity.finish();
			}
		});
	}

    // Handles the results of the server calls started from this screen.
    @Override
    public void onResponse(String action, int error, String response)
    {
        // Branches first by action, then by HTTP code. Video purchase success marks the video
        // unlocked locally, stores balance and expiry unless CountryIndex is "1", logs the
        // purchase and fetches the stream link.
        if (action.equals(MakeVodPurchaseTask.vodPurchaseAction))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    if (!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        if (!responseOBJ.isNull("status")) {
                            String status = responseOBJ.getString("status");
                            // A "Failed" status shows the server message and stops; any other
                            // status counts as success.
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            // The id fields are set to this screen's ids so the status update
                            // reaches the right row.
                            currentVideo.videoId = videoId;
                            currentVideo.serviceId = serviceId;
                            currentVideo.status = "unlocked";

                            VideoDatabase videoDB = new VideoDatabase(this);
                            videoDB.open();

                            videoDB.updateVideoStatus(currentVideo);
                            // The reloaded row replaces the in-memory currentVideo, so the title and
                            // price passed to logPurchaseEvent come from the local database, not
                            // from the response. The key joins the video id and service id with an
                            // underscore, e.g. video "42" in service "7" gives "42_7".
                            currentVideo = videoDB.getVideoById(currentVideo.videoId + "_" + currentVideo.serviceId);
                            Log.v("fffffff",currentVideo.status+"  "+currentVideo.videoTitle);
                            videoDB.close();

                            // Missing balance or expires keys throw to the outer catch, which
                            // skips everything after this point, including the link request.
                            if (!AppConfig.CountryIndex.equals("1")) {
                                SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();

                                editor.putString("balance", responseOBJ.getString("balance"));
                                editor.putString("expirydate", responseOBJ.getString("expires"));

                                editor.apply();
                            }
                            // hasResult makes finish report 200.
                            hasResult = true;

                            // Clearing previewUrl leaves preview mode, so back, errors and the end
                            // of playback follow the full-content paths from now on.
                            if (!previewUrl.equals("")) {
                                previewUrl = "";
                                controlsLayout.setVisibility(View.VISIBLE);
                            }

                            AppDialogs.logPurchaseEvent(this,currentVideo.videoId,currentVideo.videoTitle,currency,"",prefs.getString("msisdn",""),currentVideo.price);
                            new ContentLinkTask().execute("");
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 401 offers logout; 400 and 500 show a server issue; 408 shows the
                    // active-subscription message; 202, 410 and 405 show payment texts; 403 shows
                    // no balance; 409 shows owned content; any other code shows the not-connected
                    // dialog.
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            // payment_mode "1" selects the mobile-money wording, formatted with
                            // the mobileMoneyName and phoneNumber fields. Any other mode uses the airtime
                            // wording. A missing key throws and is only logged.
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, phoneNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        // These lines overwrite the latestOperatorName and countryName fields with the
                        // operator and country names from prefs before building the message. Later
                        // readers of either field see those values.
                        latestOperatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        countryName = prefs.getString(AppConfig.CountryNameKey, "");

                        String message = AppDialogs.getNoBalanceMessage(this,countryName,latestOperatorName);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }
            }catch (Exception ex) {
                Log.v("Exception","" + ex.getMessage());
            }
        }
        else if (action.equals(RetrieveVideosOfServiceTask.taskName))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    // Success parses each video into a new item, keeps only non-trailers, and puts
                    // the video just watched first as "Replay Video". It then shows the suggestion
                    // grid or closes the screen.
                    if (!response.equals("")) {
                        JSONObject jSONObjectInfo = new JSONObject(response);

                        if (!jSONObjectInfo.isNull("status")) {
                            if (jSONObjectInfo.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jSONObjectInfo.getString("msg"));
                                return;
                            }
                            JSONArray result = jSONObjectInfo.getJSONArray("msg");
                            // A fresh list is made, so any earlier reference to playlist keeps its
                            // old items.
                            playlist = new ArrayList<>();

                            contentLinks.clear();
                            playlist.clear();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject item = result.getJSONObject(i);
                                // currentVideo is reassigned for every item, so after the loop it
                                // holds the last video of the response rather than the one being
                                // watched. Code that reads currentVideo afterwards gets that item.
                                currentVideo = new VideoItem();
                                // These keys are required: one missing key throws and drops the
                                // whole list. pk_id, is_movie, is_bookmark and meta_data are
                                // optional.
                                currentVideo.videoId = item.getString("video_id");
                                currentVideo.videoName = item.getString("video_name");
                                currentVideo.videoTitle = item.getString("video_title");
                                currentVideo.videoDescription = item.getString("video_description");
                                currentVideo.videoDuration = item.getString("video_duration");
                                currentVideo.logo = item.getString("logo");
                                currentVideo.price = item.getString("video_price");
                                currentVideo.status = item.getString("status");
                                currentVideo.videoTrailer = item.getString("video_trailer");
                                currentVideo.isTrailer = item.getString("is_trailer");
                                currentVideo.isHotNew = item.getString("is_hotnew");
                                currentVideo.oldVideoPrice = item.getString("old_video_price");
                                currentVideo.favId = item.getString("fav_id");
                                currentVideo.isFav = item.getString("is_fav");
                                currentVideo.logoBig = item.getString("logo_big");
                                currentVideo.rating = item.getString("rating");
                                currentVideo.duration = item.getString("duration");
                                if (!item.isNull("pk_id")) {
                                    currentVideo.pkId = item.getString("pk_id");
                                }
                                if (!item.isNull("is_movie")) {
                                    currentVideo.isMovie = item.getString("is_movie");
                                }
                                if (!item.isNull("is_bookmark")) {
                                    currentVideo.isBookmark = item.getString("is_bookmark");
                                }
                                currentVideo.serviceId = serviceId;
                                if (!item.isNull("meta_data")) {
                                    currentVideo.metaData = item.getString("meta_data");
                                    // meta_data is itself a JSON string and is parsed again for
                                    // the optional credit fields.
                                    JSONObject metaData = new JSONObject(currentVideo.metaData);
                                    if (!metaData.isNull("writers")) {
                                        currentVideo.writers = metaData.getString("writers");
                                        Log.v("writers", "" + currentVideo.writers);
                                    }
                                    if (!metaData.isNull("release_date")) {
                                        currentVideo.releaseDate = metaData.getString("release_date");
                                        Log.v("release_date", "" + currentVideo.releaseDate);
                                    }
                                    if (!metaData.isNull("cast")) {
                                        currentVideo.cast = metaData.getString("cast");
                                        Log.v("cast", "" + currentVideo.cast);
                                    }
                                    if (!metaData.isNull("genres")) {
                                        currentVideo.genres = metaData.getString("genres");
                                        Log.v("genres", "" + currentVideo.genres);
                                    }
                                    if (!metaData.isNull("vote_average")) {
                                        currentVideo.voteAverage = metaData.getString("vote_average");
                                        Log.v("vote_average", "" + currentVideo.voteAverage);
                                    }
                                    if (!metaData.isNull("directors")) {
                                        currentVideo.directors = metaData.getString("directors");
                                        Log.v("directors", "" + currentVideo.directors);
                                    }
                                }
                                // Only items whose is_trailer is exactly "0" are listed.
                                if (currentVideo.isTrailer.equals("0")) {
                                    if (!currentVideo.videoId.equals(videoId)) {
                                        contentLinks.add(new String[]{currentVideo.videoId, currentVideo.videoTitle, currentVideo.logo, currentVideo.status});
                                        playlist.add(currentVideo);
                                    } else {
                                        // Inserting at index 0 in both lists keeps grid positions
                                        // equal to playlist indices.
                                        contentLinks.add(0, new String[]{currentVideo.videoId, "Replay Video", currentVideo.logo, currentVideo.status});
                                        playlist.add(0, currentVideo);
                                    }
                                }
                                autoPlayed = false;
                            }

                            // contentItem must be set by now. With isVideosParent "1" the suggestion
                            // dialog is shown, and the pending hideTimer is cancelled and dropped
                            // so it cannot act on the controls after they are hidden. Any other
                            // value closes the screen.
                            if (contentItem.isVideosParent.equals("1")) {
                                showSuggestionDialog();
                                if(hideTimer!=null){
                                    hideTimer.cancel();
                                    hideTimer=null;
                                }
                                playerView.hideController();
                                controlsLayout.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        }
                    }
                }else {
                    // Bodies of other codes carry result and message, shown as a dialog; an empty
                    // body shows nothing.
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        String result = responseOBJ.getString("result");
                        String message = responseOBJ.getString("message");
                        AppDialogs.showInfoDialog(this, result, message);
                    }
                }
            }catch (Exception ex)
            {
                Log.v("Ex retrieve videos",ex.getStackTrace()+" -- "+ex.getMessage());
            }
        }
        else if (action.equals(SaveBookmarkTask.saveBookmarkName)) {
            try {
                // After a bookmark save the position is read again. The screen closes unless no
                // rebuild has happened and playback has not ended.
                if (player != null) {
                    if (!prepared && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                        savePosition();
                    } else {
                        savePosition();

                        finish();
                    }
                }
            }
            catch (Exception exception)
            {
                Log.v("SaveVideoBookmark call",""+exception.getMessage());
            }
        }
        else if (action.equals(SaveBookmarkTask.saveBookmarkSuggestionName)) {
            try {
                // The suggestion variant of the save does not close the screen; it only reads the
                // position, and only after a rebuild.
                if (player != null && prepared) {
                    savePosition();
                }
            }catch (Exception ex) {
                Log.v("SaveVideoBookmark Ex", "" + ex.getMessage());
            }
        }else if (action.equals(PackagePurchaseTask.operationName))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    // Success rebuilds the local package tables from the response, then asks for
                    // playback of this video with the package of this order.
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        if (!responseOBJ.isNull("status")) {
                            if (responseOBJ.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            VodPackageDao packageDb = new VodPackageDao(this);
                            VodPackageTypeDao packageTypeDb = new VodPackageTypeDao(this);
                            packageDb.open();
                            packageTypeDb.open();
                            // Stored purchased packages and custom types are deleted before the
                            // insert loop, so the response becomes the whole local set.
                            packageTypeDb.deleteCustomPackageTypes();
                            packageDb.deletePurchasedPackages();

                            String packageUserId = "";

                            String price = "";
                            String duration = "";
                            String orderId = "";
                            // Only the package whose orderid_fk equals this order id supplies
                            // packageUserId, price and duration for WatchVodTask, and it also
                            // overwrites currentPackageUserId. If none matches, all three are sent as empty
                            // strings.
                            if(!responseOBJ.isNull("orderid")){
                                orderId = responseOBJ.getString("orderid");
                            }
                            if (!responseOBJ.isNull("msg")) {
                                JSONArray packagesArray = responseOBJ.getJSONArray("msg");
                                for (int i = 0; i < packagesArray.length(); i++) {
                                    // Each package is parsed and inserted on its own. A bad item
                                    // is logged and skipped, though fields read before the failure
                                    // may already have set the watch values or its row.
                                    try {
                                        JSONObject item = packagesArray.getJSONObject(i);

                                        PackageItem purchaseItem = new PackageItem();

                                        purchaseItem.id = item.getString("pkg_id_fk");
                                        purchaseItem.packageUserId = item.getString("pkg_usr_id");
                                        purchaseItem.price = item.getString("pkg_usr_price");
                                        purchaseItem.orderId = item.getString("orderid_fk");

                                        VodPackageDao vodDB = new VodPackageDao(this);
                                        vodDB.open();
                                        // The package name comes from the local catalogue row for
                                        // pkg_id_fk; a missing row throws and skips that item.
                                        PackageItem vodItem = vodDB.getPackageById(purchaseItem.id);
                                        vodDB.close();
                                        purchaseItem.name = vodItem.name;
                                        purchaseItem.isPurchased = "1";
                                        if (!item.isNull("pkg_usr_created")) {
                                            purchaseItem.purchaseDate = item.getString("pkg_usr_created");
                                        }

                                        purchaseItem.duration = item.getString("pkg_usr_duration");
                                        purchaseItem.isRenew = item.getString("is_renew");
                                        if (!item.isNull("one_time")) {
                                            purchaseItem.oneTime = item.getString("one_time");
                                        } else {
                                            purchaseItem.oneTime = "0";
                                        }


                                        if(orderId.equals(purchaseItem.orderId)){
                                            currentPackageUserId = purchaseItem.packageUserId;
                                            packageUserId = purchaseItem.packageUserId;
                                            price = purchaseItem.price;
                                            duration = purchaseItem.duration;
                                        }
                                        packageDb.insertPackage(purchaseItem);

                                        JSONArray typesArray = item.getJSONArray("types");
                                        for (int j = 0; j < typesArray.length(); j++) {
                                            JSONObject item1 = typesArray.getJSONObject(j);
                                            PackageType typeItem = new PackageType();
                                            typeItem.packageId = purchaseItem.id;
                                            typeItem.packageUserId = purchaseItem.packageUserId;
                                            typeItem.type = item1.getString("usr_video_type_id");
                                            typeItem.remaining = item1.getString("usr_type_remaining");
                                            typeItem.quantity = item1.getString("usr_type_quantity");

                                            packageTypeDb.insertPackageType(typeItem);
                                        }
                                    } catch (Exception exception) {
                                        Log.v("SQLITE INSERT Packages", exception.getMessage());
                                    }
                                }
                            }

                            packageTypeDb.close();
                            packageDb.close();
                            hasResult = true;
                            if (!previewUrl.equals("")) {
                                previewUrl = "";
                                controlsLayout.setVisibility(View.VISIBLE);
                            }

                            // The analytics event reads currentPurchase, so a package must have
                            // been picked in the dialog.
                            AppDialogs.logPurchaseEvent(this,currentPurchase.id,currentPurchase.name,currency,"",prefs.getString("msisdn",""),currentPurchase.price);
                            WatchVodTask watchTask = new WatchVodTask(this,this);
                            watchTask.execute(new String[][]{{"pkg_usr_id_fk",packageUserId},{"pkg_price",price},{"pkg_duration",duration},{"video_id",videoId},{"service_id",serviceId}});
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    try {
                        JSONObject responseOBJ = new JSONObject(response);
                        String mode = responseOBJ.getString("payment_mode");
                        if (mode.equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, phoneNumber), "", true);
                        } else {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        JSONObject responseOBJ = new JSONObject(response);
                        String mode = responseOBJ.getString("payment_mode");
                        if (mode.equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                        } else {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        latestOperatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        countryName = prefs.getString(AppConfig.CountryNameKey, "");
                        String message = AppDialogs.getNoBalanceMessage(this,countryName,latestOperatorName);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }
            }catch (Exception e)
            {
                Log.e("ServiceVODPurchase Ex", "Error!", e);
            }
        }else if (action.equals(WatchVodTask.WATCH_VOD_NAME))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK) {
                    // Success replaces the local purchased packages, their types and the
                    // package-video rows, then leaves preview mode and fetches the stream link.
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);

                        if (!responseOBJ.isNull("status")) {
                            String status = responseOBJ.getString("status");
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            VodPackageDao packageDb = new VodPackageDao(this);
                            VodPackageTypeDao packageTypeDb = new VodPackageTypeDao(this);
                            ChannelDatabase2 channelDB = new ChannelDatabase2(this);
                            packageDb.open();
                            packageTypeDb.open();
                            channelDB.open();
                            packageTypeDb.deleteCustomPackageTypes();
                            packageDb.deletePurchasedPackages();
                            // The package-video rows are emptied here; the VOD lists in the
                            // response fill them again, and loadChannelUrl reads them.
                            channelDB.deleteAll();

                            if (!responseOBJ.isNull("msg")) {
                                JSONArray packagesArray = responseOBJ.getJSONArray("msg");
                                for (int i = 0; i < packagesArray.length(); i++) {
                                    try {
                                        JSONObject item = packagesArray.getJSONObject(i);

                                        PackageItem purchaseItem = new PackageItem();

                                        purchaseItem.id = item.getString("pkg_id_fk");
                                        purchaseItem.packageUserId = item.getString("pkg_usr_id");
                                        purchaseItem.price = item.getString("pkg_usr_price");

                                        VodPackageDao vodDB = new VodPackageDao(this);
                                        vodDB.open();
                                        PackageItem vodItem = vodDB.getPackageById(purchaseItem.id);
                                        vodDB.close();
                                        purchaseItem.name = vodItem.name;
                                        purchaseItem.isPurchased = "1";
                                        if (!item.isNull("pkg_usr_created")) {
                                            purchaseItem.purchaseDate = item.getString("pkg_usr_created");
                                        }

                                        purchaseItem.duration = item.getString("pkg_usr_duration");
                                        purchaseItem.isRenew = item.getString("is_renew");
                                        if (!item.isNull("one_time")) {
                                            purchaseItem.oneTime = item.getString("one_time");
                                        } else {
                                            purchaseItem.oneTime = "0";
                                        }


                                        packageDb.insertPackage(purchaseItem);

                                        JSONArray typesArray = item.getJSONArray("types");
                                        for (int j = 0; j < typesArray.length(); j++) {
                                            JSONObject item1 = typesArray.getJSONObject(j);
                                            PackageType typeItem = new PackageType();
                                            typeItem.packageId = purchaseItem.id;
                                            typeItem.packageUserId = purchaseItem.packageUserId;
                                            typeItem.type = item1.getString("usr_video_type_id");
                                            typeItem.remaining = item1.getString("usr_type_remaining");
                                            typeItem.quantity = item1.getString("usr_type_quantity");

                                            packageTypeDb.insertPackageType(typeItem);
                                        }

                                        // Each VOD entry links a video id to this package's user
                                        // id; loadChannelUrl matches on these entries.
                                        if (item.has("VOD")) {
                                            JSONArray vodChannels = item.getJSONArray("VOD");
                                            for (int ch = 0; ch < vodChannels.length(); ch++) {
                                                JSONObject chItem = vodChannels.getJSONObject(ch);

                                                FavoriteEntry favoriteItem = new FavoriteEntry();
                                                favoriteItem.packageUserId = purchaseItem.packageUserId;
                                                favoriteItem.videoId = chItem.getString("video_id_fk");

                                                channelDB.insertPackageVideo(favoriteItem);
                                            }
                                        }
                                    } catch (Exception exception) {
                                        Log.v("SQLITE INSERT Packages", "" + exception.getMessage());
                                    }
                                }
                            }
                            packageTypeDb.close();
                            packageDb.close();
                            channelDB.close();
                            hasResult = true;
                            previewUrl = "";

                            new ContentLinkTask().execute("");
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, phoneNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("ServiceVODPurchase EX", "Error!", ex);
                    }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){
                        Log.e("ServiceVODPurchase EX", "Error!", ex);
                    }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        latestOperatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                        countryName = prefs.getString(AppConfig.CountryNameKey, "");
                        String message = AppDialogs.getNoBalanceMessage(this,countryName,latestOperatorName);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }
            }catch (Exception exception){
                Log.e("ServiceVODPurchase EX", "Error!", exception);
            }
        }
    }

    // Picks the lowest or highest bitrate video track according to the quality preference.
    public void applyQualityOverride(TrackGroupArray trackGroups) {
        // Any value other than empty or "auto" is applied once per player: S and R gate the pass,
        // and R is set afterwards, even after a failure.
        videoQuality = prefs.getString(AppConfig.BitrateKey, "");
        if (!videoQuality.equals("") && !videoQuality.equals("auto")) {
            try {
                if (!VideoPlayerEXOWatchSeries.isStreamFlagS && !VideoPlayerEXOWatchSeries.isStreamFlagR) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector
                            .getCurrentMappedTrackInfo();
                    // The groups passed in are replaced by renderer 0's groups, and only the
                    // tracks of group 0 are compared.
                    trackGroups = mappedTrackInfo.getTrackGroups(0);

                    int max_bitrate_track_id = 0;
                    int bitrate;

                    int max_bitrate = 0;
                    // Starting bounds: minimum 10^9 bps, maximum 0. Tracks of 800k, 2.5M and 5M
                    // pick index 0 for "low" and index 2 for "high"; any other value keeps index
                    // 0.
                    int min_bitrate = 1000000000;

                    for (int i = 0; i < trackGroups.get(0).length; i++) {
                        bitrate = trackGroups.get(0).getFormat(i).bitrate;
                        if (videoQuality.equals("low")) {
                            if (bitrate < min_bitrate) {
                                max_bitrate_track_id = i;
                                min_bitrate = bitrate;
                            }
                        } else if (videoQuality.equals("high")) {
                            if (bitrate > max_bitrate) {
                                max_bitrate_track_id = i;
                                max_bitrate = bitrate;
                            }
                        }
                    }
                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                            new FixedTrackSelection.Factory(), 0, max_bitrate_track_id);
                    // A fixed selection of that one track replaces adaptive switching on renderer
                    // 0.
                    trackSelector.setSelectionOverride(0, trackGroups, selectionOverride);
                    Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);

                    VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                    VideoPlayerEXOWatchSeries.isStreamFlagS = false;
                }
            } catch (Exception e) {
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Chooses a subtitle track by language once per player, gated by T and Q; Q is set afterwards,
     * even after a failure. "none" does nothing. With no stored value and TrueString "true", the
     * app language chooses the track.
     */
    public void applySubtitleOverride(TrackGroupArray trackGroups) {
        subtitlePreference = prefs.getString(AppConfig.SubtitleKey, "");
        appLanguage = prefs.getString(AppConfig.LanguagesKey, "");
        if (!subtitlePreference.equals("")) {
            if (subtitlePreference.equals("none")) {

            } else {
                try {
                    if (!VideoPlayerEXOWatchSeries.isStreamFlagT && !VideoPlayerEXOWatchSeries.isStreamFlagQ) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        // Renderer 2 needs more than one group, the same rule as the captions
                        // button.
                        if (trackGroups.length > 1) {

                            int rendererIndex = 0, groupIndex = 0, trackIndex = 0;
                            for (int groupIdx = 0; groupIdx < trackGroups.length; groupIdx++) {
                                for (int trackidx = 0; trackidx < trackGroups.get(groupIdx).length; trackidx++) {
                                    if (trackGroups.get(groupIdx).getFormat(trackidx).language != null) {

                                        if (subtitlePreference.equals("arabic")) {
                                            // contains is followed by an exact match, so only a
                                            // language equal to the three-letter code counts, such
                                            // as "ara" and not "ara-EG".
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("ara")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("ara")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    // Each match sets a new override, so the last
                                                    // matching track in group order wins.
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (subtitlePreference.equals("english")) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("eng")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("eng")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (subtitlePreference.equals("french")) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("fra")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("fra")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (subtitlePreference.equals("default")) {
                                            // "default" follows the app language: ar, en and fr
                                            // map to ara, eng and fra; any other falls back to
                                            // ara.
                                            String lang = "ara";

                                            if (appLanguage.equals("ar"))
                                                lang = "ara";
                                            else if (appLanguage.equals("en"))
                                                lang = "eng";
                                            else if (appLanguage.equals("fr"))
                                                lang = "fra";

                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains(lang)) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals(lang)) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                        VideoPlayerEXOWatchSeries.isStreamFlagT = false;
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                    VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                }
            }
        } else if (AppConfig.TrueString == "true") {
            {
                // With no stored subtitle value, this pass applies the app-language default once,
                // under the same T and Q gate.
                if (!VideoPlayerEXOWatchSeries.isStreamFlagT && !VideoPlayerEXOWatchSeries.isStreamFlagQ) {
                    try {
                        int renderer = 2;
                        String lang = "ara";
                        if (AppConfig.DefaultBoolFalse)
                            lang = AppConfig.ArabicLanguageCode;
                        else {

                            if (appLanguage.equals("ar"))
                                lang = "ara";
                            else if (appLanguage.equals("en"))
                                lang = "eng";
                            else if (appLanguage.equals("fr"))
                                lang = "fra";
                        }

                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        if (trackGroups.length > 1) {
                            for (int groupIdx = 0; groupIdx < trackGroups.length; groupIdx++) {
                                for (int trackidx = 0; trackidx < trackGroups.get(groupIdx).length; trackidx++) {
                                    if (trackGroups.get(groupIdx).getFormat(trackidx).language != null)
                                        if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains(lang)) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals(lang)) {
                                                int rendererIndex = renderer;
                                                int groupIndex = groupIdx;
                                                int trackIndex = trackidx;
                                                Log.v("Subtitles", "" + trackIndex);
                                                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                        new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                            }
                                        }
                                }
                            }
                        }
                        // Q is set once the pass has run and T is cleared, so later track changes
                        // skip it until initPlayer clears Q.
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;

                    } catch (Exception e) {
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                        Log.v("Exception", "" + e.getMessage());
                    }
                    VideoPlayerEXOWatchSeries.isStreamFlagT = false;
                }
            }
        }
    }

    /**
     * Runs a preview countdown of countdownTime + 1 seconds, ticking each second; 30 gives a 31 s
     * timer. On finish it saves the position, releases the player, hides the counter and opens the
     * purchase dialog unless back was pressed.
     */
    void startCountdown(long countdownTime) {
        countdownTimer = new CountDownTimer((countdownTime + 1) * 1000, 1000) {
            @Override
            public void onFinish() {
                try {
                    // savePosition needs a player; prepareSource then releases it, so playback
                    // stops when the preview ends.
                    if (player != null)
                        savePosition();
                    prepareSource(VideoPlayerEXOActivity.this);
                    countdownLayout.setVisibility(View.GONE);
                    if (skipDisabled) {
                        return;
                    }
                    showPurchaseOptions(true);

                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // previewSecondsLeft receives whole seconds here, not milliseconds.
                long secondsLeft = millisUntilFinished / 1000;
                previewSecondsLeft = secondsLeft;
                // Display: 125 s shows "2:5", since seconds are not padded; 120 s shows "2:0"; 45
                // s shows "45".
                long min = secondsLeft / 60;
                long sec = secondsLeft;
                if (min > 0) {
                    if (sec > 0)
                        countdownText.setText("" + min + ":" + sec % 60);
                    else if (sec == 0)
                        countdownText.setText("" + min);
                } else if (min <= 0) {
                    countdownText.setText("" + sec);
                    Log.v("DurationSec", "" + sec);
                }
            }
        }.start();
    }

    /**
     * Seeks only when a player exists; without one the jump is dropped.
     */
    void seekPlayer(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Saves progress for service str and video str2: the local bookmark flags, the recently
     * watched copy for parent services, then the server bookmark. A position of "-1" means
     * finished, and the watched copy is deleted instead of inserted.
     */
    void saveWatchProgress(final String str, final String str2, String watchprogress, String position) {
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // Local bookmarks are written only when the item carries a bookmark flag. They are
        // mirrored under parentServiceId when one is set.
        if (!contentItem.isBookmark.equals("")) {
            serviceDao.setBookmark(str, watchprogress);
            if (!parentServiceId.equals(""))
                serviceDao.setBookmark(parentServiceId, watchprogress);
        }

        if (!str2.equals("")) {
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();
            if (contentItem.isVideosParent.equals("1")) {
                // Parent-service items are copied under FixedIdentifier with a yyyyMMddHHmmssSS
                // timestamp. The local row for video id, underscore, service id must exist.
                currentVideo = videoDatabase.getVideoById(str2 + "_" + str);
                currentVideo.serviceId = AppConfig.FixedIdentifier;
                String currenttime = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                currentVideo.watchedDate = currenttime;
                if (position.equals("-1")) {
                    currentVideo.status = "0";
                    videoDatabase.deleteVideo(str2 + "_" + AppConfig.FixedIdentifier);
                } else {
                    currentVideo.status = "1";
                    videoDatabase.insertVideo(currentVideo);
                }
            }
            // currentVideo is a field, so for non-series items this checks whatever status was last
            // assigned to it.
            if (!currentVideo.status.equals("")) {
                videoDatabase.setBookmark(str2 + "_" + str, watchprogress);
            }
            videoDatabase.close();
        }
        serviceDao.close();
        // At the end of playback (before any suggestion) the save must not close the screen.
        new SaveBookmarkTask(this, this, !autoPlayed && player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED ? SaveBookmarkTask.saveBookmarkSuggestionName : SaveBookmarkTask.saveBookmarkName).execute(str, str2, position);
    }

    /**
     * Stops the toast, the auto-hide and any preview countdown, then leaves. Full vod content
     * saves its position first, "-1" when ended or at 0 and the current ms otherwise, and leaves
     * through finish. Trailers, other types and previews release and go back. Any exception
     * releases, sets result 1111 and finishes.
     */
    @Override
    public void onBackPressed() {
        if (connectionToast != null) {
            connectionToast.cancel();
            connectionToast = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        backPressed = true;
        if (countdownTimer != null) {
            // skipDisabled keeps a countdown finish or skip tap from opening the purchase dialog
            // after back.
            skipDisabled = true;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            if (previewUrl.equals("")) {
                if (player != null) {

                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);

                    // contentItem must be loaded here; a null row throws into the catch, which
                    // exits with result 1111.
                    if (contentItem.type.equals("vod") && !finishOnEnd) {
                        if (player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED)
                            saveWatchProgress(serviceId, videoId, "0", "-1");
                        else {
                            if (player == null) {
                                Log.v("getPlaybackState", "player.getCurrentPosition(): " + player.getCurrentPosition() + " player.getDuration(): " + player.getDuration());
                                super.onBackPressed();
                            } else {
                                // A position of 0 is saved the same way as an ended video.
                                if (player.getCurrentPosition() == 0) {
                                    saveWatchProgress(serviceId, videoId, "0", "-1");
                                } else {
                                    saveWatchProgress(serviceId, videoId, "1", player.getCurrentPosition() + "");
                                }
                            }
                        }
                        // The bookmark response may call finish again once its request returns.
                        releasePlayer();
                        finish();
                    } else {
                        releasePlayer();
                        super.onBackPressed();
                    }
                } else {

                    releasePlayer();
                    super.onBackPressed();
                }
            } else if (!previewUrl.equals("")) {

                releasePlayer();
                super.onBackPressed();
            }
        } catch (Exception e) {

            releasePlayer();
            setResult(1111, getIntent());
            finish();
            bufferingIndicator.setVisibility(View.GONE);

        }
    }

    /**
     * Reloads the service row on each state change, then handles the ended, buffering and ready
     * states. Nothing runs while the screen is off.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // All state handling is skipped unless AppDialogs.isScreenInteractive returns true.
        if (AppDialogs.isScreenInteractive(powerManager)) {

            bufferingIndicator.setVisibility(View.GONE);

            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();

            // contentItem is refreshed on every state change, so later code sees the row as it is
            // now stored.
            contentItem = serviceDao.getServiceById(serviceId);
            if (playbackState == ExoPlayer.STATE_ENDED) {
                // Trailers close as soon as they end.
                if (finishOnEnd) {
                    serviceDao.close();
                    finish();
                    return;
                }
                if (!previewUrl.equals("") && countdownTimer != null) {
                    countdownLayout.setVisibility(View.GONE);
                    previewSecondsLeft = 0;
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                // End handling runs once per item and needs a title and no suggestion in progress.
                // It saves the finished bookmark, then fetches the service's video list or builds
                // it locally, and shows suggestions or closes the screen.
                if (!defaultTitle.equals("") && !autoPlayed) {
                    saveWatchProgress(serviceId, videoId, "0", "-1");
                    if (contentItem != null) {
                        if (contentItem.isVideosParent.equals("1")) {
                            autoPlayed = true;

                            // autoPlayed is set before the request, so a repeated ended callback
                            // does not fetch again.
                            new RetrieveVideosOfServiceTask(this, VideoPlayerEXOActivity.this).execute(serviceId);
                        } else {
                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.open();
                            playlist = videoDatabase.getVideosByService(serviceId);
                            contentLinks.clear();
                            // Each row is {id, subtitle, streamUrl, status}, in playlist order.
                            // Grid positions therefore match playlist indices. currentVideo is left
                            // holding the last video.
                            for (int i = 0; i < playlist.size(); i++) {
                                currentVideo = playlist.get(i);
                                contentLinks.add(new String[]{currentVideo.videoId, currentVideo.subtitle, currentVideo.streamUrl, currentVideo.status});
                            }
                            videoDatabase.close();
                            // Reached only when isVideosParent is not "1", so this closes the
                            // screen after building the list.
                            if (!contentItem.isVideosParent.equals("1")) {
                                serviceDao.close();
                                finish();
                                return;
                            }
                            showSuggestionDialog();
                        }
                    } else {

                        VideoDatabase videoDatabase = new VideoDatabase(this);
                        videoDatabase.open();
                        playlist = videoDatabase.getVideosByService(serviceId);

                        contentLinks.clear();
                        for (int i = 0; i < playlist.size(); i++) {
                            currentVideo = playlist.get(i);
                            contentLinks.add(new String[]{currentVideo.videoId, currentVideo.subtitle, currentVideo.streamUrl, currentVideo.status});
                        }
                        videoDatabase.close();

                        // Without a service row contentItem is null and the screen closes; the
                        // list built above is not shown.
                        if (contentItem == null || !contentItem.isVideosParent.equals("1")) {
                            serviceDao.close();
                            finish();
                            return;
                        }
                        showSuggestionDialog();
                    }
                }

            }

            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                // Warn about a poor connection when buffering happens twice within two minutes
                if (isCasting) {
                    if (bufferEventCount == 0) {
                        lastBufferTime = System.currentTimeMillis() / 1000;
                        Log.v("Time", "" + lastBufferTime);
                    }
                    bufferEventCount++;
                    if (bufferEventCount == 2) {

                        bufferEventCount = 0;
                        double countTime = System.currentTimeMillis() / 1000;
                        Log.v("Time1", "" + countTime);
                        double difference = countTime - lastBufferTime;
                        // Events at 100 s and 190 s are 90 s apart, or 1 minute, so the toast
                        // shows. TimeUnit truncates, so a gap of up to 179 s still counts as 2
                        // minutes.
                        long minutes = TimeUnit.SECONDS.toMinutes((long) difference);
                        Log.v("minutes", "" + minutes);
                        if (minutes <= 2) {

                            if (connectionToast != null) {
                                connectionToast.cancel();
                                connectionToast = null;
                            }
                            connectionToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_sentence), Toast.LENGTH_LONG);
                            connectionToast.setGravity(Gravity.CENTER, 0, 0);
                            connectionToast.show();
                        }
                    }
                }

                // While buffering, the preview countdown is cancelled and dropped so preview time
                // does not drain. STATE_READY restarts it from previewSecondsLeft. The idle timer
                // is only cancelled, not nulled, so READY can start it again.
                if (!previewUrl.equals("")) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                } else {
                    if (idleTimer != null) {
                        idleTimer.cancel();
                    }
                }

                bufferingIndicator.setVisibility(View.VISIBLE);
            }

            if (playbackState == ExoPlayer.STATE_READY) {

                // READY sets isCasting, which enables the buffering warning above.
                isCasting = true;

                if (!previewUrl.equals("")) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // Restarts from the saved seconds; with the +1 in startCountdown, 12 seconds
                    // left gives a 13 s timer.
                    startCountdown(previewSecondsLeft);
                } else {
                    if (idleTimer != null) {
                        // start on the cancelled timer runs a full 30 s again. watchedSeconds
                        // keeps its count, so the report can come sooner than 29 s after this
                        // point.
                        idleTimer.start();
                    }
                }
                bufferingIndicator.setVisibility(View.GONE);
            }
            serviceDao.close();

            Log.v("onStateChanged", "playbackState: " + playbackState);

        }
    }

    /**
     * Every request code is handled alike: a granted first result rebuilds the player, anything
     * else shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                releasePlayer();
                initPlayer();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Log.v("PermissionsResult Ex", "" + ex.getMessage());
            finish();
        }
    }

    /**
     * On return with the screen on, full content rebuilds the player at resumePosition, hides the
     * controls, sets all four stream flags so the preferences are not applied again, and restores
     * the saved track picks. A preview only restarts its countdown when no seconds are left.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        Log.v("onRestart", "onRestart");

        if (AppDialogs.isScreenInteractive(powerManager)) {

            if (previewUrl.equals("")) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                initPlayer();
                // resumePosition was saved by onPause or onStop before the release.
                player.seekTo(resumePosition);

                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
                VideoPlayerEXOWatchSeries.isStreamFlagT = true;
                VideoPlayerEXOWatchSeries.isStreamFlagS = true;
                VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;

                restoreTrackSelection();

            } else {
                if (!previewUrl.equals("")) {

                    // onPause set previewSecondsLeft to zero, so this runs a 1 s countdown whose
                    // finish opens the purchase dialog.
                    if (previewSecondsLeft == 0) {
                        startCountdown(previewSecondsLeft);
                    }
                }
            }
        }
    }

    /**
     * When a Cast session is ending, FLAG_SECURE is set again in test mode "0".
     */
    @Override
    public void onSessionEnding(Session session) {
        Log.v("Tuts+", "onSessionEnding");

        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A resumed session loads the current link on the receiver, the same as a new session.
     */
    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        loadCastMedia();
        Log.e("Tuts+", "onSessionResumed");
    }

    /**
     * While a Cast session starts, FLAG_SECURE is cleared in test mode "0".
     */
    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");

        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Saves the position and releases the player whenever one exists, whether or not contentItem
     * is loaded.
     */
    @Override
    protected void onStop() {

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        if (player != null) {
            savePosition();
            releasePlayer();
        }

        super.onStop();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Read before the overrides; the two warnings below use this snapshot.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        applySubtitleOverride(trackGroups);

        applyQualityOverride(trackGroups);

        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

        // Each size change starts its own 3 s timer that ticks every second, and earlier timers
        // are not cancelled. For example, a 720-pixel-high frame shows the HD badge and a
        // 480-pixel-high frame shows the SD badge. Both are hidden when the timer finishes.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                } else {
                    sdBadge.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                sdBadge.setVisibility(View.GONE);
                hdBadge.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Shows a grid of contentLinks rows; a tap loads that playlist item. Free services play at
     * once. Paid ones check the balance unless CountryIndexFlag is "1", then play an unlocked
     * video, use an owned package, or open the purchase dialog. Cancelling saves the finished
     * bookmark; any dismissal clears autoPlayed.
     */
    @SuppressLint("InflateParams")
    void showSuggestionDialog() {

        autoPlayed = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.vod_suggestion, null);

        builder.setView(dialogLayout);
        final AlertDialog suggestionDialog = builder.create();
        suggestionDialog.setCanceledOnTouchOutside(false);
        suggestionDialog.show();

        suggestionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                saveWatchProgress(serviceId, videoId, "0", "-1");
            }
        });

        suggestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                autoPlayed = false;
            }
        });

        episodeGrid = (GridView) dialogLayout.findViewById(R.id.vodsuggestiongrid);

        // contentItem must be loaded before the grid is built.
        adapter = new ServicesGridAdapter(this, contentLinks, contentItem.serviceId);
        episodeGrid.setAdapter(adapter);

        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // videoId and defaultTitle switch to the tapped item before any branch, so the
                // link request goes to it.
                videoId = playlist.get(position).videoId;
                defaultTitle = playlist.get(position).videoTitle;
                SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                if (contentItem.isFree.equals("1")) {
                    suggestionDialog.dismiss();
                    new ContentLinkTask().execute("");
                } else if (!AppConfig.CountryIndexFlag.equals("1") &&
                        Integer.valueOf(playlist.get(position).price) > Integer.valueOf(prefs.getString("balance", "0"))) {

                    AlertDialog.Builder Warning = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                    View dialogLayout2 = getLayoutInflater().inflate(R.layout.vodnobalancelayout, null);
                    Warning.setView(dialogLayout2);
                    final AlertDialog alertDialog2 = Warning.create();
                    alertDialog2.show();

                    TextView warningTitle = (TextView) dialogLayout2.findViewById(R.id.vodwarningtitle);
                    TextView warningContent = (TextView) dialogLayout2.findViewById(R.id.vodwarningtext);

                    warningTitle.setText(getResources().getString(R.string.warning));
                    warningContent.setText(getResources().getString(R.string.no_enough_balance));

                    Button sure = (Button) dialogLayout2.findViewById(R.id.confirmed);

                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog2.dismiss();
                            openUserProfile();
                        }
                    });

                } else {

                    VideoDatabase db = new VideoDatabase(VideoPlayerEXOActivity.this);
                    db.open();
                    // Looks up the local row of the tapped video, since videoId was set above.
                    currentVideo = db.getVideoById(videoId + "_" + serviceId);
                    db.close();
                    videoId = playlist.get(position).videoId;
                    Log.v("suggestion videoid", "videoid: " + videoId);
                    defaultTitle = playlist.get(position).videoTitle;
                    String duration = playlist.get(position).duration;

                    suggestionDialog.dismiss();
                    if (currentVideo != null) {
                        if (currentVideo.status.equals("unlocked")) {
                            new ContentLinkTask().execute("");
                        } else {
                            VodPackageDao dao = new VodPackageDao(VideoPlayerEXOActivity.this);
                            dao.open();
                            packages.clear();
                            // Both queries key on the service id. Owned packages that have
                            // quantity go to purchasePackage, owned ones without go to the package
                            // list, and none opens the purchase dialog.
                            availablePackages = dao.getPurchasedPackagesByType(contentItem.serviceId);
                            packages = dao.getPurchasedPackagesWithQuantity(contentItem.serviceId);
                            dao.close();
                            loadChannelUrl();
                            // contentLinkStarted suppresses the purchase flow once and is then cleared.
                            // loadChannelUrl above still runs in either case.
                            if (contentLinkStarted) {
                                contentLinkStarted = false;
                            } else {
                                if (availablePackages.size() > 0) {
                                    if (packages.size() > 0) {
                                        purchasePackage();
                                    } else {
                                        showPackageDialog();
                                    }
                                } else {
                                    showPurchaseOptions(true);
                                }
                                Log.v("service_id makepurchase", "ServiceId: " + serviceId + " Duration: " + duration);
                            }

                        }
                    }
                }

            }
        });

    }


    /**
     * Opens the profile screen with fromshop set to shopbundle in its extras.
     */
    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromshop", "shopbundle");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Sends a watch request for the current video with an owned package that still has quantity
     * for this service.
     */
    public void purchasePackage() {

        VodPackageDao dao = new VodPackageDao(this);
        dao.open();
        packages.clear();
        packages = dao.getPurchasedPackagesWithQuantity(contentItem.serviceId);
        dao.close();

        String id = "";
        String pId = "";
        String price = "";
        String duration = "";

        // Each pass reads element 0, so the first package supplies every value. An empty list
        // sends empty strings and leaves packageId as it was.
        for (int i = 0; i < packages.size(); i++) {
            packages.get(0).selected = false;
            pId = packages.get(0).id;
            id = packages.get(0).packageUserId;
            price = packages.get(0).price;
            duration = packages.get(0).duration;
            packages.get(0).selected = true;
            packageId = Integer.parseInt(pId);
        }

        // currentPackageUserId takes the package's user id before the request is sent.
        currentPackageUserId = id;

        // Needs currentVideo to be non-null, because its id is sent as video_id.
        new WatchVodTask(this, this).execute(new String[]{"pkg_usr_id_fk", id},
                new String[]{"pkg_price", price}, new String[]{"pkg_duration", duration},
                new String[]{"video_id", currentVideo.videoId}, new String[]{"service_id", serviceId});
    }

    /**
     * Static accessors that the anonymous listeners call on this activity.
     */
    static TrackSelectionDialog getPlayerHelper(VideoPlayerEXOActivity activity) {
        return activity.playerHelper;
    }

    static DefaultTrackSelector getTrackSelector(VideoPlayerEXOActivity activity) {
        return activity.trackSelector;
    }

    static void setPrepared(VideoPlayerEXOActivity activity, boolean value) {
        activity.prepared = value;
    }

    static void resumeSetup(VideoPlayerEXOActivity activity) {
        activity.initSearchCheck();
    }

    /**
     * Returns requestMediaPermissions, so true means a permission request was just sent, not that
     * setup is complete.
     */
    static boolean isSetupDone(VideoPlayerEXOActivity activity) {
        return activity.requestMediaPermissions();
    }

    static void initPlayer(VideoPlayerEXOActivity activity) {
        activity.initPlayer();
    }

    /**
     * Only releases the player; nothing is prepared here.
     */
    static void prepareSource(VideoPlayerEXOActivity activity) {
        activity.releasePlayer();
    }

    ////////////////////////////////////////////////////////SWIPE
    @Override
    public void left2right(View v) {
    }

    @Override
    public void right2left(View v) {
    }

    @Override
    public void bottom2top(View v) {
    }

    @Override
    public void top2bottom(View v) {
    }

    /**
     * Posts auth, service id and, when set, the video name, bundle, video id and package user id
     * to the content-link endpoint. On success it plays the returned link from resumePosition or
     * the server bookmark. 204, 400 and 401 mark the local video locked and show the token error.
     */
    class ContentLinkTask extends AsyncTask<String, Void, Void> {
        int responseCode = 0;
        String responseBody = "";
        /**
         * Both prefs and the loading dialog are created when the task is constructed, on the
         * calling thread.
         */
        SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        Activity progressDialog;
        Dialog loadingDialog = AppDialogs.createSafeLoadingDialog(VideoPlayerEXOActivity.this);

        public ContentLinkTask() {

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String auth = prefs.getString("auth", "");
                // With no stored auth nothing is sent; responseCode stays 0, and onPostExecute
                // only closes the dialog and shows the spinner.
                if (!auth.equals("")) {
                    String urlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ContentLinkEndpointPath;

                    URL url = new URL(urlString);
                    // A LinkedHashMap keeps the fields in the order they are put into the body.
                    Map<String, Object> requestVariableNameValues = new LinkedHashMap<>();
                    requestVariableNameValues.put("auth", auth);
                    requestVariableNameValues.put("service_id", serviceId);
                    Log.v("service_id", "" + serviceId);

                    if (!defaultTitle.equals("")) {
                        requestVariableNameValues.put("object_name", defaultTitle);
                        Log.v("videoname", "" + defaultTitle);
                    }
                    if (!fromBundle.equals("")) {
                        requestVariableNameValues.put("from_bundle", fromBundle);
                        Log.v("from_bundle", "" + fromBundle);
                    }
                    if (!videoId.equals("")) {
                        requestVariableNameValues.put("video_id", videoId);
                        Log.v("videoid", "" + videoId);
                    }
                    if (!currentPackageUserId.equals("")) {
                        requestVariableNameValues.put("pkg_usr_id_fk", currentPackageUserId);
                        Log.v("pkg_usr_id_fk", "" + currentPackageUserId);
                    }

                    // Builds a form-encoded body; for example auth "a&b" with service 7 gives
                    // auth=a%26b&service_id=7.
                    StringBuilder requestBody = new StringBuilder();
                    Iterator<Map.Entry<String, Object>> i = requestVariableNameValues.entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry<String, Object> entry = i.next();
                        if (requestBody.length() != 0) {
                            requestBody.append('&');
                        }
                        requestBody.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    byte[] postData = requestBody.toString().getBytes("UTF-8");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(AppConfig.LongIntervalMs);
                    conn.setReadTimeout(AppConfig.LongIntervalMs);
                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(postData);
                        }
                        conn.connect();
                        responseCode = conn.getResponseCode();

                        StringBuffer sb = new StringBuffer();
                        BufferedInputStream in = new BufferedInputStream(conn.getErrorStream());
                        // For 200 the input stream is read in place of the error stream.
                        if (responseCode == 200) {
                            in = new BufferedInputStream(conn.getInputStream());
                        }

                        // Lines are joined without separators, which the JSON parsing does not
                        // need.
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                            String inputLine = "";
                            while ((inputLine = br.readLine()) != null) {
                                sb.append(inputLine);
                            }
                        }
                        responseBody = sb.toString();
                        Log.v("getcontentlink", "" + responseBody);
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (Exception e) {
                Log.v("MainActivity Async", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                loadingDialog.dismiss();
                bufferingIndicator.setVisibility(View.VISIBLE);
                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject jObject = new JSONObject(responseBody);
                        if (!jObject.isNull("status")) {
                            if (jObject.getString("status").equals("Success")) {
                                if (!jObject.isNull("msg")) {
                                    ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOActivity.this);
                                    serviceDao.open();
                                    // Without a video name the link is stored as a new service
                                    // row; the row is then reloaded as contentItem.
                                    if (defaultTitle.equals("")) {
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        serviceItem.link = jObject.getString("msg");
                                        serviceDao.insertService(serviceItem);
                                    }
                                    contentItem = serviceDao.getServiceById(serviceId);
                                    serviceDao.close();
                                    contentUrl = jObject.getString("msg");
                                    streamUrl = contentUrl.toLowerCase(Locale.US).replaceAll("\\s", "");
                                    mediaUri = Uri.parse(contentUrl);

                                    // The old player is released first, so the player == null
                                    // branch below is the one taken.
                                    releasePlayer();

                                    if (player == null) {
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!isSetupDone(VideoPlayerEXOActivity.this)) {
                                                initPlayer(VideoPlayerEXOActivity.this);
                                                // Seeks to resumePosition, which is 0 on a first
                                                // start.
                                                player.seekTo(resumePosition);
                                            }
                                        } else {
                                            initPlayer(VideoPlayerEXOActivity.this);
                                            player.seekTo(resumePosition);
                                        }
                                    } else {
                                        prepareSource(VideoPlayerEXOActivity.this);
                                        initPlayer(VideoPlayerEXOActivity.this);
                                    }

                                    fillTitleAndRate();

                                    // A numeric bookmark in ms moves playback there; isLoading
                                    // true keeps resumePosition instead. A non-numeric bookmark is
                                    // logged and ignored.
                                    if (!jObject.isNull("bookmark")) {
                                        try {
                                            VideoDatabase videoDatabase;
                                            if (isLoading) {
                                                player.seekTo(resumePosition);
                                            } else {
                                                Long bookmarkPosition = Long.parseLong(jObject.getString("bookmark"));
                                                if (!videoId.equals("")) {
                                                    videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                                    videoDatabase.open();

                                                    currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                                    seekPlayer(bookmarkPosition);
                                                    videoDatabase.close();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.v("bookmark parsing", "" + ex.getMessage());
                                        }
                                    }
                                    playerView.requestFocus();
                                }
                            }
                        }
                    }
                } else if (responseCode == 204 || responseCode == 400 || responseCode == 401) {
                    if (!responseBody.equals("")) {
                        JSONObject jObject = new JSONObject(responseBody);
                        if (!jObject.isNull("status")) {
                            if (!defaultTitle.equals("")) {
                                VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                videoDatabase.open();
                                currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                if(currentVideo != null) {
                                    currentVideo.status = "locked";
                                    videoDatabase.updateVideoStatus(currentVideo);
                                }
                                videoDatabase.close();
                            }
                            showErrorDialog(getResources().getString(R.string.failed), getResources().getString(R.string.no_active_token_error));
                        }
                    }
                }
            } catch (Exception e) {
                Log.v("Exceptionnnnnnnnnnnn", "" + e.getMessage());
            }
        }
    }

    /**
     * Needs a live player. The ms value stored here is where rebuilds and onRestart seek to.
     */
    void savePosition() {
        resumePosition = player.getCurrentPosition();
    }

    private void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showMessageRes(int messageResId) {
        showToast(getString(messageResId));
    }

    /**
     * Shows a long toast on the application context.
     */
    private void showToast(String message) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(), message, duration);
        toast.show();
    }

    //EXO
    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioSessionId(int sessionId) {
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onCastStateChanged(int i) {
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // Load start, completion and error all keep the last non-null format in currentFormat.
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    @Override
    public void onLoadError(IOException e) {
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    @Override
    public void onLoadingChanged(boolean b) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPositionDiscontinuity() {
        // Each position discontinuity clears castConnected.
        castConnected = false;
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // A newly started session loads the current link on the receiver.
        loadCastMedia();
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // The bottom bar follows the controller's visibility.
        bottomBar.setVisibility(visibility);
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
