package apli.tv.yabadoo.mobile;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.AddPredictionTask;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RetrieveEpgTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.servercalls.UserPredictionTask;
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
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.ChannelEntry;
import models.ChannelInfo;
import models.ChatMessage;
import models.PlaylistItem;
import models.ServiceBundle;
import models.ServiceItem;
import models.ServicePrice;
import models.StreamInfo;
import models.VideoItem;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for live channel playback with ExoPlayer. It also handles group chat through Smack
 * MultiUserChat, a prediction panel, a timed preview mode and Cast.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        apli.tv.yabadoo.swipe.SwipeListener, ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {

    public static DisplayImageOptions displayOptions;
    /**
     * Static, so every instance installs and reuses the same cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();

    SubscriptionManager settingsHelper;
    LinearLayout bottomControls;
    ImageButton previousChannelButton;
    Dialog fullscreenDialog;
    LinearLayout epgSideMenu;
    private ConnectionConfiguration connectionConfig;
    ImageButton playPauseButton;
    LinearLayout sideLayout;
    MultiUserChat chatRoom;
    ImageButton nextChannelButton;
    LinearLayout channelsLayout;
    XMPPConnection xmppConnection;
    SharedPreferences userPrefs;
    TextView durationText;
    ListView epgList;
    FrameLayout frameLayoutPreview;
    ListView channelList;
    Bundle savedState;
    RelativeLayout overlayLayout;
    ListView portraitChannelList;
    ProgressBar progressBar;
    RelativeLayout predictionLayout;
    EpgListAdapter epgAdapter;
    Dialog popupDialog;
    LinearLayout answerPanel;
    RelativeLayout controlsLayout;
    Button answerButton;
    int playerHeight;
    CountDownTimer previewCountdownTimer;
    TextView predictionTitle;
    ArrayAdapter<PlaylistItem> channelAdapter;
    View overlayView;
    TextView predictionSubtitle;
    ImageView favoriteIcon;
    TextView answerOneButton;
    TextView availableText;
    LinearLayout overlayLayout2;
    AlertDialog alertDialog;
    TextView answerTwoButton;
    TextView sideMenuTitle1;
    AlertDialog confirmDialog;
    ImageView answerImage;
    CountDownTimer previewTimer;
    TextView dismissButton;
    AnimationDrawable loadingAnimation;
    ProgressBar answerOneBar;
    ImageView executingImage;
    ProgressBar answerTwoBar;
    private int resumeWindow;
    ChannelInfo channelInfo;
    CountDownTimer hideControlsTimer;
    CountDownTimer bufferTimer;
    ImageView captionSettingsIcon;
    String countryName;
    SimpleExoPlayerView playerView;
    String operatorName;
    ImageView radioIcon;
    private boolean isPrepared;
    Button payButton;
    SimpleExoPlayer player;
    Button audioDisabledButton;
    Button confirmButton;
    private Handler mainHandler;
    Button okButton;
    Button closeButton;
    SharedPreferences prefs;
    private DataSource.Factory mediaDataSourceFactory;
    LinearLayout controlsRoot;
    CountDownTimer chatCooldownTimer;
    ImageView batteryIcon;
    MediaRouteButton mediaRouteButton;
    CountDownTimer chatTimer;
    ImageView leftArrow;
    ArrayList<PlaylistItem> channels;
    ListView bottomList;
    ImageView rightArrow;
    TextView channelNumber;
    ChatAdapter chatAdapter;
    LinearLayout castingLayout;
    TextView titleText;
    int castMode;
    TextView errorText;
    private TextView debugText;
    ImageButton sendButton;
    LinearLayout menuLayout;
    private TextView bufferText;
    ImageButton backButton;
    ImageButton previousButton;
    double bitrate;
    private TextView bufferTextLandscape;
    Button reconnectButton;
    ImageButton nextButton;
    private Uri videoUri;
    EditText messageInput;
    ImageButton reloadButton;
    LinearLayout errorLayout;
    ProgressWheel progressWheel;
    ImageView hdBadge;
    LinearLayout bottomLayout;
    LinearLayout bottomBar;
    ImageView sdBadge;
    TextView textView;
    CountDownTimer reconnectTimer;
    apli.tv.yabadoo.swipe.SwipeDetector gestureListener;
    /**
     * Index into channels. Next and previous keep it between 0 and size - 1.
     * Index into channels. It selects the chat room and positions both lists.
     * Index into channels. clickEvent reads channels.get(currentIndex) when castUrl is empty, so
     * it must lie between 0 and size - 1 there.
     * Index into channels; every url and serviceId lookup in this class uses it.
     */
    int currentIndex = 0;
    String currentChannelId = "";
    private int playbackMode = 2;
    Boolean isMuted = Boolean.FALSE;
    boolean menuOpen = false;
    boolean sideMenuOpen = false;
    boolean chatPending = false;
    ArrayList<ChannelEntry> epgEntries = new ArrayList<>();
    boolean isBuffering = false;
    private Boolean firstLoad = Boolean.TRUE;
    String source = "";
    boolean controlsShown = false;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String msisdnCopy = "";
    String msisdn = "";
    String chatUser = "";
    /**
     * Created with no looper argument, so it posts to the thread that constructs the activity.
     */
    private Handler handler = new Handler();
    /**
     * This must match a service id in the local database. Prices, the service lookup and the
     * purchase request are all keyed by it.
     */
    String serviceId = "";
    String bundleId = "";
    /**
     * In clickEvent this flag decides the next DVR tap. When it is false, the next tap shows the
     * controller (local playback) and sets it to true; when it is true, the tap hides the
     * controller and clears it.
     */
    boolean autoplayEnabled = false;
    long tickInterval = 1000L;
    /**
     * An empty string means local playback. Every branch in clickEvent tests castUrl.equals("") to
     * choose between local and cast layouts.
     */
    String castUrl = "";
    String previewDuration = "";
    boolean isFinishing = false;
    boolean pendingReload = false;
    long bufferTicks = 0L;
    String avatarBaseUrl = "";
    String xmppServiceName = "";
    String chatHostIp = "";
    String chatPort = "";
    String currency = "";
    boolean bookmarked = false;
    /**
     * Messages sent in the current chat burst, checked before each send.
     */
    int attemptCounter = 0;
    long chatWaitMillis = 0L;
    long chatTickCount = 0L;
    String deviceId = "";
    boolean inputEnabled = true;
    String mobileMoneyName = "";
    String supportNumber = "";
    String displayMode = "";
    String predictionQuestion = "";
    /**
     * Holds the raw answer objects in server order; only the first two are displayed.
     */
    ArrayList<JSONObject> answers = new ArrayList<>();
    boolean isFullscreen = false;
    int answerCount = 0;
    long startTimeMs = 0L;
    String predictionFlag = "";

    /**
     * These static fields are shared by every instance of this activity and outlive any single
     * one.
     */
    public static ImageLoader imageLoader;
    /**
     * One static bandwidth meter, so its estimates carry across player instances and activity
     * restarts.
     * This is static, so one bitrate estimate is shared by every instance and carries over between
     * screens.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public static String sharedUrl;
    public static boolean sharedFlag;
    Dialog loadingDialog;
    TextView followersText;
    Thread connectThread;
    ImageButton followButton;
    ListView channelListView;
    long previewSecondsLeft;
    Button captionsButton;
    ArrayAdapter<PlaylistItem> rateAdapter;
    ImageView avatarView;
    TextView answerOneButton2;
    TextView infoText;
    TextView answerTwoButton2;
    PricesDurationAdapter channelAdapter3;
    /**
     * Holds whichever dialog was created last, either the price list or the purchase confirmation.
     */
    AlertDialog alertDialog2;
    TextView statusText2;
    PriceDurationAdapter episodeAdapter;
    long lastTimeMs;
    DurationPriceAdapter groupAdapter;
    ServicePrice planItem;
    private int retryCount;
    BundlePrice selectedPrice;
    AlertDialog limitReachedDialog;
    //Views for Exo Player
    LinearLayout controlsLayout2;
    AlertDialog dialog;
    CountDownTimer countDownTimer;
    ImageView leftHandle;
    AlertDialog alertDialog3;
    ImageView rightHandle;
    Button qualityButton;
    Button actionButton2;
    private DefaultTrackSelector trackSelector;
    Button actionButton3;
    Button captionsDisabledButton;
    Button qualityDisabledButton;
    private int playlistIndex;
    private ReviewInfo reviewInfo;
    private long lastPlayerPosition;
    CountDownTimer castTimer;
    Toast toast;
    RelativeLayout overlayLayout3;
    OrientationEventListener orientationListener;
    LinearLayout loadingLayout2;
    double bandwidthEstimate;
    Button chatButton;
    private Uri streamUri;
    public Format currentFormat;
    TextView chatTitleText;
    SwipeDetector swipeDetector;
    Toast errorToast;
    ArrayList<String> channelNames = new ArrayList<>();
    String lastChannelName = "";
    int programIndex = 0;
    // 2 selects an HLS source, anything else an extractor source
    private int sourceType = 2;
    boolean isSeeking = false;
    int previousIndex = 0;
    /**
     * channelLoaded, chatPending and isPaused are checked in that order after a landscape toggle.
     * The first one that is true decides the final layout.
     */
    boolean channelLoaded = false;
    private Boolean autoScroll = Boolean.TRUE;
    String channelTag = "";
    String chatMessage = "";
    String password = "";
    /**
     * Empty defaults keep the text built from these fields, such as the price with its currency,
     * free of "null".
     */
    String balanceText = "";
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();
    /**
     * Backing list for the price adapter. Click positions refer to it.
     */
    ArrayList<BundlePrice> packages = new ArrayList<>();
    boolean answered = false;
    long elapsedMs = 0L;
    /**
     * One-second tick, in milliseconds.
     */
    long tickIntervalMs = 1000L;
    String chatLabel = "";
    boolean controlsHidden = false;
    long countdownMillis = 0L;
    String captionsLabel = "";
    boolean retryPending = false;
    int chatCount = 0;
    long previewSeconds = 0L;
    long bufferEndTime = 0L;
    String lastUrl = "";
    ArrayList<BundleItem> bundles = new ArrayList<>();
    int totalSeconds = 0;
    boolean showControls = true;
    double playbackSpeed = 0.0;
    int chatLoadCount = 0;
    String timeText = "";
    String videoQuality = "";
    String predictionId = "";
    String answerOneText = "";
    String answerTwoText = "";
    private long lastClickTime = 0L;
    String pollId = "";
    String pollQuestion = "";
    String pollAnswer = "";
    boolean pollAnswered = false;
    boolean pollVisible = false;
    int pollIndex = 0;
    Calendar calendar = Calendar.getInstance();
    Date currentDate = new Date();
    long pollEndTime = 0L;
    String reviewState = "";
    String reviewFlag = "0";

    // Updates the battery icon from the battery level broadcast.
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Zero, or anything outside 1 to 100, matches no band, so
            // the icon keeps its previous image. The bands treat the level as a percentage out of
            // 100.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Bands, as coded: 1–25 gives battery3, 26–50 gives battery1, 51–75 gives battery2 and
            // 76–100 gives battery. For example, a level of 60 shows battery2. The drawable names
            // do not follow band order, so check the mapping before reordering.
            if (level > 0 && level <= 25) {
                batteryIcon.setImageResource(R.drawable.battery3);
            } else if (level > 25 && level <= 50) {
                batteryIcon.setImageResource(R.drawable.battery1);
            } else if (level > 50 && level <= 75) {
                batteryIcon.setImageResource(R.drawable.battery2);
            } else if (level > 75 && level <= 100) {
                batteryIcon.setImageResource(R.drawable.battery);
            }
        }
    };

    // Reacts to connectivity changes: resets the chat views, then resumes playback or shows the offline state.
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Every step below runs inside this try. Any exception, such as channels being null or
            // currentIndex out of range, is only logged, so a failure partway leaves the views and
            // playback wherever they had got to.
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // The result is not used here. Being online is decided from activeNetwork
                    // further down.
                    isNetworkAvailable(VideoPlayerEXOWatchNow.this);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // The chat is cleared and the last channel saved on every connectivity
                    // broadcast. This happens before the online/offline decision, so it occurs for
                    // both outcomes.
                    chatMessages.clear();
                    saveLastChannel();

                    bottomBar.setVisibility(View.GONE);
                    // An empty castUrl means the current channel's streamUrl is played. Otherwise
                    // castUrl itself is played. The two modes show different sets of views
                    // throughout this method.
                    if (castUrl.equals("")) {
                        // In portrait the list and chat input are shown. In landscape they stay
                        // hidden so the video can use the screen.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            errorLayout.setVisibility(View.GONE);
                            bottomList.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);

                            if (castUrl.equals("")) {
                                bottomLayout.setVisibility(View.VISIBLE);
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                            }
                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.GONE);
                            chatMessages.clear();
                            chatAdapter.notifyDataSetChanged();
                        } else {
                            errorLayout.setVisibility(View.GONE);
                            bottomList.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                    } else if (!castUrl.equals("")) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            errorLayout.setVisibility(View.GONE);
                            bottomList.setVisibility(View.VISIBLE);
                            overlayLayout3.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);

                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.GONE);
                        } else {
                            errorLayout.setVisibility(View.GONE);
                            bottomList.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }

                    // Runs before the connectivity check, so it is attempted even when no network
                    // is active.
                    connectToServer();

                    // A network that is still connecting counts as online, so playback restarts
                    // before the link is fully up. A null activeNetwork means offline.
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        // With castMode 0 and a cast session whose remote media client exists, the
                        // local player is not restarted; the cast session is refreshed instead.
                        if (castMode == 0
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                            refreshCastSession();

                            if (castUrl.equals("")) {
                                chatMessages.clear();
                                chatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            castingLayout.setVisibility(View.GONE);
                            if (castUrl.equals("")) {
                                // A missing player goes through releasePlayer before the stream
                                // is started. An existing player goes straight to startPlayback.
                                if (player == null) {
                                    releasePlayer();
                                    if (AppConfig.DisabledValue.equals("1")) {
                                        if (!requestMediaPermission()) {
                                            // Needs channels to be non-null and currentIndex to be
                                            // within its bounds. Otherwise the catch below
                                            // swallows the error and nothing plays.
                                            startPlayback(channels.get(currentIndex).url, false);
                                        } else {
                                            startPlayback(channels.get(currentIndex).url, false);
                                        }
                                    } else {
                                        startPlayback(channels.get(currentIndex).url, false);
                                    }
                                } else {
                                    startPlayback(channels.get(currentIndex).url, false);
                                }
                                // Runs after the stream has been started, so the track choice
                                // applies to the stream just loaded.
                                restoreTrackSelection();
                            } else if (!castUrl.equals("")) {
                                if (player == null) {
                                    releasePlayer();
                                    // With no player and previewSecondsLeft still 0, a countdown
                                    // starts from 0 and the method returns early.
                                    // restoreTrackSelection is skipped on this path.
                                    if (previewSecondsLeft == 0) {
                                        executingImage.setVisibility(View.GONE);
                                        startCountdown(0);
                                        return;
                                    } else {
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!requestMediaPermission()) {
                                                startPlayback(castUrl, false);
                                            } else {
                                                startPlayback(castUrl, false);
                                            }
                                        } else {
                                            startPlayback(castUrl, false);
                                        }
                                    }
                                } else {
                                    startPlayback(castUrl, false);
                                }
                                restoreTrackSelection();
                            }
                        }
                    } else if (castUrl.equals("")) {
                        releasePlayer();
                        executingImage.setVisibility(View.GONE);

                        // Offline, the connection thread is interrupted and the reference cleared,
                        // so it is not interrupted a second time on a later broadcast.
                        if (connectThread != null) {
                            connectThread.interrupt();
                            connectThread = null;
                        }
                        chatMessages.clear();
                        errorLayout.setVisibility(View.VISIBLE);
                        bottomList.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        // An open channel panel is closed while offline, since the list behind it
                        // is hidden.
                        if (chatPending) {
                            hideChannelsAnimated();
                        }
                        // The keyboard is dismissed because the message input it serves is being
                        // hidden.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                    } else if (!castUrl.equals("")) {
                        // Only in castUrl mode is the preview timer cancelled and dropped.
                        // Cancelling stops its pending ticks and finish callback while offline.
                        if (previewCountdownTimer != null) {
                            previewCountdownTimer.cancel();
                            previewCountdownTimer = null;
                        }
                        releasePlayer();
                        executingImage.setVisibility(View.GONE);

                        if (connectThread != null) {
                            connectThread.interrupt();
                            connectThread = null;
                        }
                        // castUrl mode hides a wider set of overlays than channel mode, so only
                        // the error layout remains visible.
                        chatMessages.clear();
                        errorLayout.setVisibility(View.VISIBLE);
                        bottomList.setVisibility(View.GONE);
                        overlayLayout3.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        sideLayout.setVisibility(View.GONE);
                        epgSideMenu.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);

                        if (chatPending) {
                            hideChannelsAnimated();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                    }
                }
            } catch (Exception e) {
                // Prefixing "" turns a null message into the text "null" rather than passing null
                // to the logger.
                Log.v("Wifi Broadcast", "" + e.getMessage());
            }

        }
    };
    public static String castingStatus = "1";
    /**
     * Static, so it is shared by every instance of this activity. Each retry or channel switch
     * clears it.
     */
    public static boolean channelChanged = false;
    private TrackSelectionDialog trackSelectionDialog;
    private int savedWindowIndex;
    private boolean isLive;
    boolean isPaused = false;
    TextView messageText;
    ImageButton optionsButton, extraButton;
    String channelKey = "";
    /**
     * Starts at "0", so the follow icon is the default until a status check says otherwise.
     */
    String followState = "0";
    DurationPricesAdapter currentEpisodeAdapter;
    StreamInfo streamInfo;
    int streamType = 0;
    String hasCaptions = "";

    /**
     * Handles viewing-limit broadcasts. Missing extras or a missing "type" throw.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The locale is applied first so the dialog strings below use the chosen language.
            setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));

            String type = intent.getExtras().getString("type");
            String notification_type = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + type);
            Log.v("Notification_type", " " + notification_type);
            // Every open dialog is dismissed first, so at most the new limit dialog remains.
            if (limitReachedDialog != null) {
                if (limitReachedDialog.isShowing()) limitReachedDialog.dismiss();
            }
            if (dialog != null) {
                if (dialog.isShowing()) dialog.dismiss();
            }
            if (alertDialog2 != null) {
                if (alertDialog2.isShowing()) alertDialog2.dismiss();
            }
            if (alertDialog != null) {
                if (alertDialog.isShowing()) alertDialog.dismiss();
            }
            if (type.equals("Service")) {
                serviceId = intent.getExtras().getString("serviceid");
                // Only a notification for the channel now playing changes the screen.
                if (channels.get(currentIndex).id.equals(serviceId)) {
                    if (player != null) {
                        // Reloads only when a player exists. The bottom bar is hidden either way.
                        releasePlayer();
                        executingImage.setVisibility(View.GONE);
                    }
                    bottomBar.setVisibility(View.GONE);

                    if (notification_type.equals("0")) {
                        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                        AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (notification_type.equals("1")) {
                        PriceDatabase priceDb = new PriceDatabase(VideoPlayerEXOWatchNow.this);
                        priceDb.open();
                        ArrayList<ServicePrice> config = priceDb.getServicePricesPlan1(serviceId);
                        priceDb.close();
                        // Services with configured prices get the limit dialog from
                        // showLimitReachedDialog. Services without prices get only an info dialog.
                        if (config.size() > 0) {
                            showLimitReachedDialog();
                        } else {
                            prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                            AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }
                    }
                }
            } else if (type.equals("Bundle")) {
                bundleId = intent.getExtras().getString("bundleid");
                BundleServiceDao dao = new BundleServiceDao(VideoPlayerEXOWatchNow.this);
                dao.open();
                // Acts only when the current channel belongs to the notified bundle.
                BundleService bundleService = dao.getByBundleAndService(bundleId, channels.get(currentIndex).id);
                dao.close();
                if (bundleService != null) {
                    if (player != null) {
                        releasePlayer();
                        executingImage.setVisibility(View.GONE);
                    }
                    bottomBar.setVisibility(View.GONE);

                    if (notification_type.equals("0")) {
                        AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (notification_type.equals("1")) {
                        BundlePriceDao config_dao = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
                        config_dao.open();
                        if (config_dao.getPlanModel1ByBundle(bundleId).size() > 0) {

                            showLimitDialog();
                        } else {
                            prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                            AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }
                    }
                }
            }
        }
    };
    /**
     * Tick interval of the countdown. onTick updates the wheel once per tick.
     */
    long retryDelayMs = 1000;
    int secondaryRetries = 0;
    ImageView networkIcon;
    /**
     * Holds a tick count, not a timestamp. startViewerTimer adds one per tick.
     */
    long bufferStartTime = 0;
    String predictionSetting = "";
    private ConnectionConfiguration xmppConfiguration;
    private int playerMode = 2;
    boolean controlsLocked = false;
    boolean playbackStarted = false;
    private Boolean firstStart = Boolean.TRUE;
    String channelTitle = "";
    CountDownTimer controlsTimer;
    ArrayList<String> names = new ArrayList<>();
    ImageView imageView;
    DurationPriceAdapter durationPriceAdapter;
    PriceDurationAdapter priceDurationAdapter;
    long lastEventTime = 0L;

    /**
     * Static, so it is shared by every instance of this activity. Each channel click clears it.
     */
    public static boolean isRewinding;
    TextView container, container2;
    boolean pendingChannelJoin = false;
    Thread mConnectThread;
    AnimationDrawable animationDrawable;
    ArrayList<ChannelEntry> epgList1 = new ArrayList<>();
    private int selectedIndex;
    boolean controls = false;
    boolean autoplayFlag = false;
    CountDownTimer castingTimer;

    String lastSelectedChannelId;
    String loggedResultMessage = "";

    CountDownTimer chatWindowTimer;

    double savedValue;

    String extraText = "";

    long delayMillis = 1000L;

    long lastTimestamp = 0L;

    /**
     * "0" is airtime and "1" is mobile money.
     */
    String paymentMode = "";
    RelativeLayout statsLayout;

    boolean flag = false;
    TextView labelText;
    DurationPricesAdapter priceAdapter;
    Button buyButton;
/*Subscriptions Dialog*/
    ArrayList<ServicePrice> planItems = new ArrayList<>();
    long pauseTime = 0L;
    String serviceDescription = "";
    double savedPosition;

    private int modeValue = 2;
    String pollToken = "";
    TextView chatStatusText;
    private int posterImage;
    String latestCountryName;
    String latestOperatorName;
    long currentTimer = 0L;
    boolean chatEnabled = true;
    boolean answersPending = false;
    boolean answerPanelShown = false;
    ListView groupList;
    AnimationDrawable ad;
    long futureBufferDuration;
    BundlePrice l_bundlePrice;
    Button optionButton;
    int EPGcurrentProgram = 0;
    private int nMaxRetry = 2;
    boolean alertShown = false;
    private Handler mHandler = new Handler();
    long clk = 0;
    String username = "";
    String userImage = "";
    private TrackSelectionDialog trackSelectionHelper;
    CountDownTimer countDownTimer2;
    ImageView channelLogo;
    long bufferSeconds;

    /**
     * Reads intent extras, binds views and wires all listeners. Several listeners use views
     * assigned later in this method, which works because they only run after onCreate returns.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_now);
        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);


        // Device identifier
        try {
            // Prefixed with "Android/". If the setting cannot be read, a random UUID is used
            // instead, which differs on each launch.
            deviceId = "Android/" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e){
            deviceId = "Android/" + UUID.randomUUID().toString();
        }

        // Stop any active service for the Radio
        VideoPlayerEXOWatchSeries.isStreamFlagT = false;
        VideoPlayerEXOWatchSeries.isStreamFlagQ = false;
        VideoPlayerEXOWatchSeries.isStreamFlagS = false;
        VideoPlayerEXOWatchSeries.isStreamFlagR = false;

        // stopService matches by component only, so the STOPPED action on this intent does not
        // affect which service stops.
        Intent playIntent = new Intent(this, MyService.class);
        playIntent.setAction("PlaybackStatus_STOPPED");
        stopService(playIntent);

        // FLAG_SECURE blocks screenshots and screen capture only when IsTestKey is "0". A missing
        // key leaves capture allowed.
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }


        clearResumePosition();
        mediaDataSourceFactory = buildDataSourceFactory(true);

        isPrepared = true;
        mainHandler = new Handler();

        // The default CookieHandler is process-wide. The static manager is installed once and
        // reused by later instances of this activity.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        savedState = getIntent().getExtras();


        // Each extra is read only when present. Absent ones keep "", which later selects normal
        // play (no preview_url) and the non-bundle subscription dialog (no from_bundle).
        if (savedState!=null && savedState.containsKey("from_bundle")) {
            source = savedState.getString("from_bundle");
        }



        if (savedState!=null && savedState.containsKey("serviceid")) {
            serviceId = savedState.getString("serviceid");
        }




        if (savedState!=null && savedState.containsKey("bundleid")) {
            bundleId = savedState.getString("bundleid");
        }


        if (savedState!=null && savedState.containsKey("preview_url")) {
            castUrl = savedState.getString("preview_url");
        }


        if (savedState!=null && savedState.containsKey("preview_duration")) {
            previewDuration = savedState.getString("preview_duration");
        }



        // serviceId may still be "" here.
        bundles = AppDialogs.getBundlesByServiceId(this, serviceId);

        settingsHelper = new SubscriptionManager(getApplicationContext());
        isMuted = settingsHelper.isMuted(this);

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
        // decoded images.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ppppp).imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.ppppp).showImageOnFail(R.drawable.ppppp).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();

        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        predictionSetting = predictionFlag = prefs.getString(AppConfig.PredictionKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        avatarBaseUrl = prefs.getString(AppConfig.ProfileImageKey, "");
        xmppServiceName = prefs.getString(AppConfig.XmppServiceNameKey, "");
        chatHostIp = prefs.getString(AppConfig.ChatHostIpKey, "");
        chatPort = prefs.getString(AppConfig.ChatPortKey, "");

        // SET APP LANGUAGE
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));

        // GET CURRENCY
        currency = AppDialogs.getCurrencyName(this, countryName, operatorName);

        // MOBILE MONEY
        mobileMoneyName = AppDialogs.getMobileMoneyName(this, countryName, operatorName);
        supportNumber = AppDialogs.getSupportNumber(this, countryName, operatorName);

        // PREDICTIONS PANEL
        predictionLayout = (RelativeLayout) findViewById(R.id.prediction_relativelayout);
        predictionLayout.setVisibility(View.GONE);

        answerPanel = (LinearLayout)findViewById(R.id.prediction_layout);
        answerButton = (Button) findViewById(R.id.button_predict);

        // A failed animation load only logs, and the button still works.
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.prediction_moves);
            answerButton.startAnimation(anim);

        } catch (Exception e){
            Log.v("Animation predict ex", "" + e.getMessage());
        }

        predictionTitle = (TextView)findViewById(R.id.prediction_title);
        predictionSubtitle = (TextView)findViewById(R.id.prediction_subtitle);
        dismissButton = (TextView)findViewById(R.id.dismiss);
        answerOneBar = (ProgressBar) findViewById(R.id.progress_barone);
        answerTwoBar = (ProgressBar) findViewById(R.id.progress_bartwo);
        answerOneButton = (TextView)findViewById(R.id.predict_button_one);
        answerTwoButton = (TextView)findViewById(R.id.predict_button_two);
        answerImage = (ImageView)findViewById(R.id.prediction_executing);


        try {

            BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b1);
            BitmapDrawable bitmap1 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b2);
            BitmapDrawable bitmap2 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b3);
            BitmapDrawable bitmap3 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b4);
            BitmapDrawable bitmap4 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b5);
            BitmapDrawable bitmap5 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b6);
            BitmapDrawable bitmap6 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b7);
            BitmapDrawable bitmap7 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b8);
            BitmapDrawable bitmap8 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b9);
            BitmapDrawable bitmap9 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b10);
            BitmapDrawable bitmap10 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b11);
            BitmapDrawable bitmap11 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b12);
            BitmapDrawable bitmap12 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b13);
            BitmapDrawable bitmap13 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b14);


            // 14 frames at 200 ms loop every 2.8 s. A drawable that is not a BitmapDrawable throws
            // at the cast above, and the animation is skipped.
            loadingAnimation = new AnimationDrawable();

            // Adding Image to the Animation
            loadingAnimation.addFrame(bitmap, 200);
            loadingAnimation.addFrame(bitmap1, 200);
            loadingAnimation.addFrame(bitmap2, 200);
            loadingAnimation.addFrame(bitmap3, 200);
            loadingAnimation.addFrame(bitmap4, 200);
            loadingAnimation.addFrame(bitmap5, 200);
            loadingAnimation.addFrame(bitmap6, 200);
            loadingAnimation.addFrame(bitmap7, 200);
            loadingAnimation.addFrame(bitmap8, 200);
            loadingAnimation.addFrame(bitmap9, 200);
            loadingAnimation.addFrame(bitmap10, 200);
            loadingAnimation.addFrame(bitmap11, 200);
            loadingAnimation.addFrame(bitmap12, 200);
            loadingAnimation.addFrame(bitmap13, 200);
            loadingAnimation.setOneShot(false);
            answerImage.setBackground(loadingAnimation);

            loadingAnimation.start();

        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());
        }

        answerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("1", "111111");
            }
        });
        // PREDICTIONS PANEL

        overlayLayout2 = (LinearLayout) findViewById(R.id.downsidemenu);

        favoriteIcon = (ImageView) findViewById(R.id.screenrotation);

        controlsRoot = (LinearLayout)findViewById(R.id.controls_root);

        channelNumber = (TextView) findViewById(R.id.channelnumber);

        sdBadge = (ImageView)findViewById(R.id.imageViewSD);
        hdBadge = (ImageView)findViewById(R.id.imageViewHD);

        playerView = (SimpleExoPlayerView)findViewById(R.id.player_view);
        playerView.ForwardNext = this;


        debugText = (TextView)findViewById(R.id.debug_text_view);

        bufferText = (TextView)findViewById(R.id.buffer_text);
        bufferTextLandscape = (TextView)findViewById(R.id.buffer_text_landscape);

        controlsLayout = (RelativeLayout)findViewById(R.id.r);
        controlsLayout2 = (LinearLayout)findViewById(R.id.upsidemenu);
        captionSettingsIcon = (ImageView) findViewById(R.id.cc_settings);
        menuLayout = (LinearLayout)findViewById(R.id.title_rate_linearlayout);
        titleText = (TextView) findViewById(R.id.title);
        errorText = (TextView) findViewById(R.id.rate);

        networkIcon = (ImageView)findViewById(R.id.wifi);
        radioIcon = (ImageView)findViewById(R.id.radio);

        overlayLayout = (RelativeLayout)findViewById(R.id.skip_preview_channel);
        frameLayoutPreview = (FrameLayout)findViewById(R.id.preview_framelayout);
        frameLayoutPreview.setVisibility(View.GONE);
        durationText = (TextView)findViewById(R.id.duration_preview_channel_text);

        errorLayout = (LinearLayout)findViewById(R.id.reconnect_relativelayout);
        bottomLayout = (LinearLayout)findViewById(R.id.msg_box);
        sendButton = (ImageButton) findViewById(R.id.send);
        backButton = (ImageButton)findViewById(R.id.open_channels);
        leftArrow = (ImageView)findViewById(R.id.open_channels_landscape);
        rightArrow = (ImageView)findViewById(R.id.open_epg_channels_landscape);


        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    isFullscreen = true;


                    // One minute after startTimeMs: 1,000,000 ms gives 1,060,000 ms.
                    Date date = new Date(startTimeMs + 1 * 60 * 1000);
                    Log.v("prediction1","Now: "+Calendar.getInstance().getTime()+"  afterAddingOneMins: "+date);

                    // Mode "0" shows open answers with empty bars. Other modes refetch once the
                    // minute after startTimeMs has passed, and show read-only results before that.
                    if (displayMode.equals("0")){
                        Log.v("prediction0","0000000");

                        predictionLayout.setVisibility(View.VISIBLE);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.bringToFront();
                        predictionLayout.bringToFront();

                        predictionSubtitle.setText(predictionQuestion);

                        answerPanel.setVisibility(View.GONE);
                        // isFullscreen was set true at the top of this handler. So showAnswers
                        // runs on each click here and the flag is cleared again.
                        if (isFullscreen){
                            answerOneBar.setProgress(0);
                            answerTwoBar.setProgress(0);
                            showAnswers();
                            isFullscreen = false;
                        }

                        answerOneButton.setEnabled(true);
                        answerTwoButton.setEnabled(true);

                        answerOneBar.setEnabled(true);
                        answerTwoBar.setEnabled(true);

                        // Needs at least two entries in answers. Fewer throws, and the catch below
                        // only logs, leaving the panel partly filled.
                        answerOneButton.setText(answers.get(0).getString("answer_title"));
                        answerTwoButton.setText(answers.get(1).getString("answer_title"));

                        // float math operation not supported, integer only.
                        ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0, 0);
                        animation.setDuration(2000);
                        animation.start();

                        ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, 0);
                        animation2.setDuration(2000);
                        animation2.start();




                    } else {

                        // After the minute has passed, the prediction for the current channel is
                        // fetched again instead of shown.
                        if (date.before(Calendar.getInstance().getTime())) {
                            Log.v("prediction2","Now: "+Calendar.getInstance().getTime()+"  afterAddingOneMins: "+date);


                            AsyncTask<String, Void, Void> userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            userPredictionTask.execute(new String[]{channels.get(currentIndex).id});
                        }

                        else {
                            Log.v("prediction3","323232323vvvvv");


                            predictionLayout.setVisibility(View.VISIBLE);
                            answerButton.setVisibility(View.VISIBLE);
                            answerButton.bringToFront();
                            predictionLayout.bringToFront();

                            predictionSubtitle.setText(predictionQuestion);

                            answerPanel.setVisibility(View.GONE);
                            if (isFullscreen){
                                answerOneBar.setProgress(0);
                                answerTwoBar.setProgress(0);
                                showAnswers();
                                isFullscreen = false;
                            }


                            // Results are read-only, so the answer buttons and bars are disabled.
                            answerOneButton.setEnabled(false);
                            answerTwoButton.setEnabled(false);

                            answerOneBar.setEnabled(false);
                            answerTwoBar.setEnabled(false);

                            // Example: answer_title "Yes" with total_answers "40" shows "Yes 40%"
                            // and the bar animates to 40. total_answers must parse as an integer,
                            // otherwise the catch below ends the update.
                            answerOneButton.setText(answers.get(0).getString("answer_title")+" "+String.valueOf(answers.get(0).getString("total_answers")+"%"));
                            answerTwoButton.setText(answers.get(1).getString("answer_title")+" "+String.valueOf(answers.get(1).getString("total_answers")+"%"));

                            // float math operation not supported, integer only.
                            ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0, Integer.parseInt(answers.get(0).getString("total_answers")));
                            animation.setDuration(2000);
                            animation.start();

                            ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, Integer.parseInt(answers.get(1).getString("total_answers")));
                            animation2.setDuration(2000);
                            animation2.start();


                        }
                    }
                } catch (Exception e){
                    Log.v("button_predict Ex", ""+e.getMessage());
                }
            }
        });



        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Ends the preview. Playback is reset, both timers are stopped and the preview
                    // overlays hidden before a subscription dialog is offered.
                    bufferStartTime = 0;
                    releasePlayer();

                    if (previewCountdownTimer != null) {
                        previewCountdownTimer.cancel();
                        previewCountdownTimer = null;
                    }
                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }
                    // executingImage and bottomBar are assigned further down in onCreate. This
                    // handler only runs after onCreate returns, so both are set by then.
                    executingImage.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    frameLayoutPreview.setVisibility(View.GONE);



                    // No dialog once the activity has begun finishing.
                    if (isFinishing){
                        return;
                    }


                    // source "" opens showSubscriptionDialog2 and "from_bundle" opens
                    // showSubscriptionDialog. Any other value offers no dialog.
                    if (source.equals("")) {
                        showSubscriptionDialog2();
                    }
                    else if (source.equals("from_bundle")){
                        showSubscriptionDialog();
                    }


                } catch (Exception e){
                    Log.v("skip_preview_channel", ""+e.getMessage());
                }
            }
        });

        // A non-empty castUrl means preview mode. previewDuration must then parse as a number, and
        // the long cast drops the fraction: "90.7" becomes 90. This runs outside any try, so
        // preview_url has to come with preview_duration.
        if (!(castUrl.equals(""))){

            bottomLayout.setVisibility(View.GONE);
            frameLayoutPreview.setVisibility(View.VISIBLE);

            // Start the preview countdown
            previewSeconds = (long) Float.parseFloat(previewDuration);
            startCountdown(previewSeconds);

            // No prediction options during a preview
            predictionLayout.setVisibility(View.GONE);
        } else if (castUrl.equals("")){

            // Normal playback: no preview overlay, and the buffer timer starts.
            frameLayoutPreview.setVisibility(View.GONE);
            startViewerTimer();
        }

        int status  = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(VideoPlayerEXOWatchNow.this);
        castMode = status;
        // 0 is ConnectionResult.SUCCESS, and the Cast button and listeners are set up only then.
        // castMode keeps the availability status, or -1 when Cast setup throws.
        if (status == 0) {
            try {
                mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                mediaRouteButton.setVisibility(View.VISIBLE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);

            } catch (Exception e) {
                castMode = -1;
            }
        }

        radioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Code 3 is the statistics code sent whenever playback hands off to the radio
                    // player.
                    AsyncTask<String, Void, Void> logTask = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                    logTask.execute(new String[]{""+3,channels.get(currentIndex).id});


                try {
                    try {
                        // A failed lookup or log only skips the event, and the radio player still
                        // opens below.
                        ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        db.open();
                        PlaylistItem radioChannel = db.getPlaylistItem(currentChannelId);
                        db.close();

                        AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, radioChannel.id, "Radio: " + radioChannel.name, currency,prefs.getString("msisdn",""));

                    } catch (Exception e){
                        Log.v("Firebase Exception",""+e.getMessage());
                    }

                    AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, currentChannelId, false);
                    // Finishing means leaving the radio player does not come back to this screen.
                    finish();
                }
                catch(Exception e) {
                    Log.v("radio", ""+e.getMessage());
                }
            }
        });


        captionSettingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCcMenu();
            }
        });



        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captions are cleared and hidden before the orientation request.
                bufferTextLandscape.setText("");
                bufferTextLandscape.setVisibility(View.GONE);

                bufferText.setText("");
                bufferText.setVisibility(View.GONE);

                //Check if we are landscape, then switch to portrait
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Toggles orientation, and entering landscape also dismisses the fullscreen
                    // dialog.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    // switch to landscape
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    if ((fullscreenDialog != null) && (fullscreenDialog.isShowing())) {
                        fullscreenDialog.dismiss();
                    }

                }

            }
        });

        executingImage = (ImageView)findViewById(R.id.executing);

        try {

            BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b1);
            BitmapDrawable bitmap1 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b2);
            BitmapDrawable bitmap2 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b3);
            BitmapDrawable bitmap3 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b4);
            BitmapDrawable bitmap4 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b5);
            BitmapDrawable bitmap5 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b6);
            BitmapDrawable bitmap6 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b7);
            BitmapDrawable bitmap7 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b8);
            BitmapDrawable bitmap8 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b9);
            BitmapDrawable bitmap9 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b10);
            BitmapDrawable bitmap10 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b11);
            BitmapDrawable bitmap11 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b12);
            BitmapDrawable bitmap12 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b13);
            BitmapDrawable bitmap13 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b14);


            // The same 14-frame loop, built as a separate drawable for executingImage.
            // loadingAnimation now refers to this one.
            loadingAnimation = new AnimationDrawable();

            // Adding Image to the Animation
            loadingAnimation.addFrame(bitmap, 200);
            loadingAnimation.addFrame(bitmap1, 200);
            loadingAnimation.addFrame(bitmap2, 200);
            loadingAnimation.addFrame(bitmap3, 200);
            loadingAnimation.addFrame(bitmap4, 200);
            loadingAnimation.addFrame(bitmap5, 200);
            loadingAnimation.addFrame(bitmap6, 200);
            loadingAnimation.addFrame(bitmap7, 200);
            loadingAnimation.addFrame(bitmap8, 200);
            loadingAnimation.addFrame(bitmap9, 200);
            loadingAnimation.addFrame(bitmap10, 200);
            loadingAnimation.addFrame(bitmap11, 200);
            loadingAnimation.addFrame(bitmap12, 200);
            loadingAnimation.addFrame(bitmap13, 200);
            loadingAnimation.setOneShot(false);
            executingImage.setBackground(loadingAnimation);

            loadingAnimation.start();

        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());
        }

        executingImage.setVisibility(View.VISIBLE);

         // Swipe detector fed by the touch listeners on the player and the arrows.
         gestureListener= new apli.tv.yabadoo.swipe.SwipeDetector(this);
        castingLayout = (LinearLayout)findViewById(R.id.casting_image);

        sideLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft);
        channelsLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft_portrait);
        channelList = (ListView) findViewById(R.id.sidemenulist1);
        portraitChannelList = (ListView) findViewById(R.id.sidemenulist_portrait);
        sideMenuTitle1 = (TextView) findViewById(R.id.side_menu_title1);
        availableText = (TextView) findViewById(R.id.side_menu_title);
        epgSideMenu = (LinearLayout) findViewById(R.id.epgsidemenu);
        epgList = (ListView) findViewById(R.id.sidemenulist);
        progressBar = (ProgressBar) findViewById(R.id.loadingprogress);

            bottomBar = (LinearLayout)findViewById(R.id.display_error_linearlayout);
            previousButton = (ImageButton) findViewById(R.id.previous_button);
            nextButton = (ImageButton) findViewById(R.id.next_button);
            reloadButton = (ImageButton) findViewById(R.id.retry_button);
            reloadButton = (ImageButton)findViewById(R.id.retry_button);
            progressWheel = (ProgressWheel) findViewById(R.id.countDownTimerProgress);
            bottomBar.setVisibility(View.GONE);


        bottomControls = (LinearLayout)findViewById(R.id.previous_next_linearlayout);
        previousChannelButton = (ImageButton) findViewById(R.id.previous_channel_button);
        playPauseButton = (ImageButton) findViewById(R.id.pause_play);
        nextChannelButton = (ImageButton) findViewById(R.id.next_channel_button);
        bottomControls.setVisibility(View.GONE);


        // epgEntries is the adapter's backing list, so change it in place and then notify the
        // adapter.
        epgAdapter = new EpgListAdapter(this, epgEntries);
        epgList.setAdapter(epgAdapter);

        hideLoadingViews();
        hideChannels();
        hideChannelsAnimated();

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("setOnClickListener", "onClick");

            }
        });


        playerView.setControllerVisibilityListener(this);
        // A non-positive timeout stops the ExoPlayer controller from hiding itself. The
        // CountDownTimers in this class hide it instead.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();

        // Returning true consumes every touch. The view's own click handling, including the
        // OnClickListener above, therefore never runs from touches. Swipes go to gestureListener
        // first.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureListener.onTouch(v, event);

                // autoplayEnabled is set by the hideControlsTimer finish handlers, and from then
                // on touches keep the controller hidden. In preview mode (castUrl not empty) the
                // controller is never shown.
                if ((autoplayEnabled == true)){
                    playerView.hideController();

                } else {

                    if (castUrl.equals("")) {
                        playerView.showController();
                        bottomControls.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                     } else if (!castUrl.equals("")){
                        playerView.hideController();
                    }
                }


                return true;
            }
        });


        batteryIcon = (ImageView)findViewById(R.id.battery);

        // Channel data loads only outside preview. In preview the service record is updated
        // instead.
        if (castUrl.equals("")) {
            initPlaylist();
        } else {
            ServiceDao mDatabase = new ServiceDao(this);
            mDatabase.open();
            mDatabase.getServiceById(serviceId);
            mDatabase.close();
        }


        userPrefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // The same msisdn is kept in three fields.
        msisdn = userPrefs.getString("msisdn", "");
        msisdnCopy = userPrefs.getString("msisdn", "");
        chatUser = userPrefs.getString("msisdn", "");


        // Returning false lets the click listener below run as well. One tap can then reach
        // onLandscapeOrientation from both the touch events and the click.
        leftArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    gestureListener.onTouch(v, event);
                    onLandscapeOrientation();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }

                return false;
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onLandscapeOrientation();
                }
                catch(Exception e) {
                    Log.v("setOnClickListener Ex", ""+e.getMessage());
                }
            }
        });

        // As with the left arrow, one tap can reach loadChannel from both the touch and the click.
        rightArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                try {
                    gestureListener.onTouch(v, event);
                    loadChannel();
                } catch(Exception e) {
                    Log.v("setOnTouchListener Ex", ""+e.getMessage());
                }

                return false;
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadChannel();
                }
                catch(Exception e) {
                    Log.v("setOnClickListener Ex", ""+e.getMessage());
                }
            }
        });


        reconnectButton = (Button)findViewById(R.id.reconnect);
        textView=(TextView)findViewById(R.id.textView);
        messageInput = (EditText)findViewById(R.id.message);
        bottomList = (ListView) findViewById(R.id.chat_listview);

        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // The keyboard send action reuses the send button's click path. Its click sound is
                // turned off because no button was touched.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.setSoundEffectsEnabled(false);
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Consumes a hardware Enter (KEYCODE_ENTER, 66) so it never reaches the EditText's own key
        // handling. The keyboard's send action arrives through the editor action listener above.
        messageInput.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if (keyCode == 66) {
                    return true;
                }

                return keyCode == 66;
            }
        });

        try {

            // Reject leading spaces and repeated spaces
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    String s = source.toString();
                    String c = dest.toString();

                    if(s.equals(" ")) {
                        // An empty field never takes a leading space.
                        if(c.length() == 0) {
                            return "";
                        }
                        if(c.length() >= 1) {
                            // Drops a single typed space in three cases: at position 0, right
                            // after a space, or right before an existing space. Example: with "hi
                            // " and the cursor at the end, dstart is 3 and dest.charAt(2) is a
                            // space, so the space is dropped. Only an insertion of exactly " " is
                            // checked, so pasted text with spaces passes.
                            if((((dstart > 0) && (dest.charAt(dstart - 1) == ' ')) )|| (messageInput.length() > dstart && dest.charAt(dstart) == ' ') ||(dstart == 0)) {
                                return "";
                            }
                        }
                    }
                    // Returning null keeps the inserted text unchanged.
                    return null;
                }
            };

            // Filters run in array order, so the space rules apply before the 160-character cap.
            InputFilter filter2 = new InputFilter.LengthFilter(160);
            messageInput.setFilters(new InputFilter[]{filter, filter2});
        } catch (Exception e){
           Log.v("multiplespacing Ex", ""+e.getMessage());
        }


        overlayLayout3 = (RelativeLayout)findViewById(R.id.chat_preview_view);
        overlayView = findViewById(R.id.view_black);
        chatAdapter=new ChatAdapter(this, chatMessages, this);
        bottomList.setAdapter(chatAdapter);

        // Preview mode hides chat, menus and channel controls, and shows the reconnect panel
        // instead.
        if (!(castUrl.equals(""))){

            bottomLayout.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.GONE);
            sideLayout.setVisibility(View.GONE);
            epgSideMenu.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);

            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            errorLayout.setVisibility(View.VISIBLE);
        }




        // Returning false keeps list scrolling working. The touch only hides the keyboard and
        // closes the open panels.
        bottomList.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                if(chatPending){
                    hideChannelsAnimated();
                }

                answerPanel.setVisibility(View.GONE);

                return false;
            }
        });

        reconnectButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchNow.this)) {

                        // Runs only with network up and an existing connection; with a null
                        // connection nothing happens. The old connection is disconnected before
                        // connectToServer is called.
                        if(xmppConnection!=null){

                            messageInput.setEnabled(true);
                            sendButton.setEnabled(true);

                            xmppConnection.disconnect();

                            errorLayout.setVisibility(View.GONE);
                            bottomList.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            if(castUrl.equals("")){
                                bottomLayout.setVisibility(View.VISIBLE);
                            }

                            connectToServer();
                        }

                    }
                }
                catch(Exception e) {
                    Log.v("reconnect", ""+e.getMessage());
                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchNow.this)) {

                        // A null xmppConnection throws here, before the null check further down.
                        // It then lands in the outer catch, which shows the reconnect panel.
                        xmppConnection.addConnectionListener(new ConnectionListener() {
                            @Override
                            public void connectionClosed() {

                                try {

                                    // On close the chat history is dropped and the reconnect panel
                                    // shown. Outside preview the message bar stays visible but
                                    // disabled; reconnectionSuccessful turns the send button back
                                    // on.
                                    chatMessages.clear();
                                    errorLayout.setVisibility(View.VISIBLE);

                                    bottomList.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);

                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        inputEnabled = false;
                                    }

                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                                }catch(Exception e){
                                    Log.v("connectionClosed", ""+e.getMessage());
                                }
                            }

                            @Override
                            public void connectionClosedOnError(Exception e) {

                                try {
                                    chatMessages.clear();
                                    errorLayout.setVisibility(View.VISIBLE);

                                    bottomList.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);

                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        inputEnabled = false;
                                    }

                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                                }catch(Exception ex){
                                    Log.v("connectionClosedOnError", ex.getMessage() + ex.getMessage());
                                }
                            }

                            @Override
                            public void reconnectingIn(int seconds) {

                            }

                            @Override
                            public void reconnectionSuccessful() {
                                inputEnabled = true;
                                sendButton.setEnabled(true);
                            }

                            @Override
                            public void reconnectionFailed(Exception e) {

                            }
                        });


                        // Rate limit for chat. attemptCounter counts the sends in the current
                        // burst. Values 0, 1 and 2 let a message through and each send raises the
                        // counter. After three quick sends the counter is 3, so the next press
                        // takes the cooldown branch below instead.
                        if (attemptCounter <= 2) {

                            final String roomAddress = channels.get(currentIndex).id+xmppServiceName;

                            Log.v("tooooo", ""+roomAddress);

                            String chatText = messageInput.getText().toString();
                            if (!(chatText.equals(""))) {

                                // Addressed to the current channel id followed by xmppServiceName,
                                // and sent as a group chat message.
                                Message message = new Message(roomAddress, Message.Type.groupchat);
                                message.setBody(chatText);
                                try {
                                    if (xmppConnection != null) {
                                        attemptCounter++;
                                        chatRoom.sendMessage(message);
                                        String messageColor = randomColorHex();
                                        ChatMessage sentMessage = new ChatMessage();
                                        sentMessage.sender = msisdn;
                                        sentMessage.text = chatText;
                                        sentMessage.color = messageColor;

                                        // The counter has already been raised for this message. So
                                        // within a burst only the first and second sends reach
                                        // notifyDataSetChanged.
                                        if (attemptCounter <= 2) {
                                            chatAdapter.notifyDataSetChanged();
                                            Log.v("notifydata", "sss");
                                        }
                                        // The field is cleared only after sendMessage returned
                                        // without throwing.
                                        messageInput.setText("");

                                        // A 10 s timer with 1 s ticks. Each send starts a new one
                                        // and overwrites the chatTimer reference.
                                        chatTimer = new CountDownTimer(10000, 1000) {
                                            @Override
                                            public void onTick(long l) {
                                                // chatTickCount is one field shared by every
                                                // chatTimer started here. Once it reaches 9, the
                                                // running timer is cancelled and the count reset. A
                                                // cancelled CountDownTimer never calls onFinish, so
                                                // the counter reset in onFinish does not happen in
                                                // that case.
                                                chatTickCount++;
                                                if (chatTickCount >= 9) {




                                                    try {
                                                        if (chatTimer != null) {
                                                            chatTickCount = 0;
                                                            chatTimer.cancel();
                                                            chatTimer = null;
                                                        }
                                                    } catch (Exception e){
                                                        Log.v("Exception", ""+e.getMessage());
                                                    }
                                                }

                                                Log.v("onTick", "");
                                            }

                                            @Override
                                            public void onFinish() {

                                                try {
                                                    // A counter above 3 keeps its value and only stops
                                                    // the timer. A counter of 3 or less goes back to 0,
                                                    // so sending is allowed again.
                                                    if (attemptCounter > 3){
                                                        if (chatTimer != null) {
                                                            chatTickCount = 0;
                                                            chatTimer.cancel();
                                                            chatTimer = null;
                                                        }

                                                    } else {

                                                        attemptCounter = 0;
                                                        if (chatTimer != null) {
                                                            chatTickCount = 0;
                                                            chatTimer.cancel();
                                                            chatTimer = null;
                                                        }
                                                    }
                                                } catch (Exception e){
                                                    Log.v("Exception", ""+e.getMessage());
                                                }
                                            }
                                        }.start();


                                    } else {

                                        // With no connection the message is not sent, and the bar
                                        // is disabled like after a closed connection.
                                        errorLayout.setVisibility(View.VISIBLE);
                                        bottomList.setVisibility(View.GONE);
                                        bottomLayout.setVisibility(View.GONE);

                                        if (castUrl.equals("")) {
                                            bottomLayout.setVisibility(View.VISIBLE);
                                            sendButton.setEnabled(false);
                                            messageInput.setEnabled(false);
                                            inputEnabled = false;
                                        }
                                    }

                                } catch(XMPPException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {

                            sendButton.setEnabled(false);
                            messageInput.setText("");
                            messageInput.setEnabled(false);

                            // Cooldown of 10 s with a tick each second. The hint shows whole
                            // seconds left by integer division: 9400 ms remaining shows as 9.
                            // Input stays disabled until onFinish re-enables it and clears
                            // attemptCounter.
                            chatCooldownTimer = new CountDownTimer(10000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    chatWaitMillis = millisUntilFinished;
                                    messageInput.setHint(getResources().getString(R.string.please_wait) + " " + chatWaitMillis / 1000 + " " + getResources().getString(R.string.sending_msg));
                                }

                                public void onFinish() {

                                    try {
                                        chatWaitMillis = 0;
                                        messageInput.setHint(null);
                                        messageInput.setHint(getResources().getString(R.string.send_message));
                                        sendButton.setEnabled(true);
                                        messageInput.setEnabled(true);
                                        attemptCounter = 0;
                                    } catch (Exception e) {
                                        Log.v("Exception", "" + e.getMessage());
                                    }
                                }
                            };
                            chatCooldownTimer.start();

                        }
                    } else {

                        // SHOW USER INTERNET CONNECTION PROBLEM
                        AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchNow.this);
                    }

                } catch(Exception e) {

                    // Any failure above ends in the same disconnected state as connectionClosed.
                    // This includes a null connection or an empty channel list.
                    errorLayout.setVisibility(View.VISIBLE);
                    bottomList.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    if (castUrl.equals("")) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        sendButton.setEnabled(false);
                        messageInput.setEnabled(false);
                        inputEnabled = false;
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (player != null) {

                        // Resume refreshes the status, chat room and last channel before playback.
                        // Pause only stops playback and swaps the icon.
                        if (!player.getPlayWhenReady()) {

                            playPauseButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));
                            player.setPlayWhenReady(true);
                            startPlayback(channels.get(currentIndex).url, false);
                            channelAdapter.notifyDataSetChanged();
                            joinRoom();
                            saveLastChannel();
                            if (reconnectTimer != null) {
                                reconnectTimer.cancel();
                                reconnectTimer = null;
                            }

                            player.setPlayWhenReady(true);

                        } else if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            executingImage.setVisibility(View.GONE);
                            playPauseButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.play));
                        }
                    }

                    // In both cases the buffer timer restarts with its tick count at zero.
                    if (bufferTimer != null) {
                        bufferTicks = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    startViewerTimer();
                } catch(Exception e) {
                    Log.v("Pause_Play", ""+e.getMessage());
                }


            }
        });


        nextChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    channelChanged = false;
                    bookmarked = false;
                    // Resets the retry count of the channel being left, before the index moves.
                    channels.get(currentIndex).nbTries = 0;
                    bottomBar.setVisibility(View.GONE);

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                        bottomControls.setVisibility(View.GONE);
                    }

                    // Wraps to the first channel after the last: with 5 channels, index 4 goes to
                    // 0. An empty list already throws at retryCount above, and the catch only
                    // logs.
                    if (currentIndex + 1 < channels.size()) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                    }

                    if (chatPending) {
                        hideChannels();
                    }


                    releasePlayer();
                    joinRoom();

                    saveLastChannel();

                    if (bufferTimer != null) {
                        bufferTicks = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    startViewerTimer();

                    // With predictions on ("1"), the panel stays hidden until the prediction for
                    // the new channel comes back.
                    if (predictionFlag.equals("1")){
                        predictionLayout.setVisibility(View.GONE);
                        // GET CHANNEL PREDICTION
                        AsyncTask<String, Void, Void> userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this,VideoPlayerEXOWatchNow.this);
                        userPredictionTask.execute(new String[]{channels.get(currentIndex).id});

                    }



                    fillTitleAndRate();

                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }


                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                        hideControlsTimer = new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                            }

                            public void onFinish() {

                                try {

                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();

                                } catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }

                            }

                        }.start();
                    }

                    updateRadioVisibility();

                    // A radio entry is not played here. Statistics code 3 is sent, the radio
                    // player opens with currentChannelId, and this activity finishes. TV channels
                    // send code 4 instead.
                    if (channels.get(currentIndex).isRadio.equals("1")) {

                        AsyncTask<String, Void, Void> logTask = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        logTask.execute(new String[]{""+3,channels.get(currentIndex).id});

                        try {
                            ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            db.open();

                            PlaylistItem radioChannel = db.getPlaylistItem(currentChannelId);

                            db.close();

                            AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, radioChannel.id, "Radio: " + radioChannel.name, currency,prefs.getString("msisdn",""));

                        } catch (Exception e){
                            Log.v("Firebase Exception",""+e.getMessage());
                        }

                        AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, currentChannelId, false);
                        finish();

                    } else {
                        startPlayback(channels.get(currentIndex).url, false);
                        channelAdapter.notifyDataSetChanged();


                        // Statistics for normal channel watch
                        AsyncTask<String, Void, Void> logTask = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        logTask.execute(new String[]{""+4,channels.get(currentIndex).id});
                    }


                } catch (Exception e){
                    Log.v("nextChannelButton", ""+e.getMessage());
                }

            }
        });


        previousChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    channelChanged = false;
                    bookmarked = false;
                    channels.get(currentIndex).nbTries = 0;
                    bottomBar.setVisibility(View.GONE);

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                        bottomControls.setVisibility(View.GONE);
                    }

                    // Wraps the other way: index 0 goes to size - 1, e.g. 4 for five channels.
                    if (currentIndex > 0) {
                        currentIndex--;
                    } else if (currentIndex == 0) {
                        currentIndex = channels.size() - 1;
                    }



                    if (chatPending) {
                        hideChannels();
                    }

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;

                        hideControlsTimer = new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                            }

                            public void onFinish() {

                                try {

                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();

                                } catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }

                            }

                        }.start();
                    }


                    releasePlayer();
                    joinRoom();

                    saveLastChannel();

                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;

                        hideControlsTimer = new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                            }

                            public void onFinish() {
                                controlsShown = false;
                                overlayLayout2.setVisibility(View.GONE);
                                controlsLayout2.setVisibility(View.GONE);
                                bottomControls.setVisibility(View.GONE);
                                autoplayEnabled = true;
                                playerView.hideController();
                            }

                        }.start();
                    }

                    if (bufferTimer != null) {
                        bufferTicks = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    startViewerTimer();

                    if (predictionFlag.equals("1")){
                        predictionLayout.setVisibility(View.GONE);
                        // GET CHANNEL PREDICTION
                        AsyncTask<String, Void, Void> userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this,VideoPlayerEXOWatchNow.this);
                        userPredictionTask.execute(new String[]{channels.get(currentIndex).id});

                    }

                    fillTitleAndRate();


                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }

                    updateRadioVisibility();

                    if (channels.get(currentIndex).isRadio.equals("1")) {


                        AsyncTask<String, Void, Void> logTask = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        logTask.execute(new String[]{""+3,channels.get(currentIndex).id});

                        try {
                            ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            db.open();

                            PlaylistItem radioChannel = db.getPlaylistItem(currentChannelId);

                            db.close();

                            AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, radioChannel.id, "Radio: " + radioChannel.name, currency,prefs.getString("msisdn",""));

                        } catch (Exception e){
                            Log.v("Firebase Exception",""+e.getMessage());
                        }

                        AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, currentChannelId, false);
                        finish();

                    } else {
                        startPlayback(channels.get(currentIndex).url, false);
                        channelAdapter.notifyDataSetChanged();

                        // Statistics for normal channel watch
                        AsyncTask<String, Void, Void>  logTask = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        logTask.execute(new String[]{""+4,channels.get(currentIndex).id});

                    }


                } catch (Exception e){
                    Log.v("previousChannelButton", ""+e.getMessage());
                }


            }
        });


        Display display = getWindowManager().getDefaultDisplay();

        // GET THE DIMENSIONS
        Point size = new Point();
        display.getSize(size);

        int width = size.x;

        // 16:9 height from the screen width. Multiplying before dividing keeps precision in
        // integer math: width 1080 gives 9720 / 16 = 607, while 1080 / 16 * 9 would give 603.
        this.playerHeight = width * 9 / 16;



        // The layout is chosen once here from the current orientation. Landscape goes fullscreen
        // with the chat hidden.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (chatPending){
                hideChannelsAnimated();
            }

            if ((fullscreenDialog != null) && (fullscreenDialog.isShowing())) {
                fullscreenDialog.dismiss();
            }

            RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            controlsLayout.setLayoutParams(playerParam);

            overlayView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            bottomList.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            // Channel arrows appear only outside preview mode.
            if (castUrl.equals("")) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (!castUrl.equals("")){
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }

            // In landscape the channel arrows show for 4 s after start, then hide. onTick is
            // unused.
            hideControlsTimer = new CountDownTimer(4000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);

                    } catch (Exception e){
                        Log.v("Exception", ""+e.getMessage());
                    }
                }

            }.start();

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // FLAG_FULLSCREEN is removed by editing the window attributes. FLAG_LAYOUT_NO_LIMITS
            // is cleared too, so the window no longer extends past the screen bounds.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            messageInput.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);

            // Portrait keeps the player at the 16:9 height computed above. Landscape uses
            // MATCH_PARENT instead.
            RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.playerHeight);
            controlsLayout.setLayoutParams(playerParam);

            channelsLayout.setVisibility(View.GONE);
        }



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Brought to front first so the list draws above the player when it opens.
                    channelsLayout.bringToFront();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    portraitChannelList.invalidateViews();

                    if (channelsLayout.getVisibility()==View.GONE) {
                        showRoomList();
                    } else {
                        hideChannelsAnimated();
                    }
                } catch(Exception e) {
                    Log.v("OpenChannels", ""+e.getMessage());
                }
            }
        });


        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(chatPending){
                        hideChannelsAnimated();
                    }

                    answerPanel.setVisibility(View.GONE);

                } catch(Exception e) {
                    Log.v("message", ""+e.getMessage());
                }
            }
        });


        errorLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {


                if(chatPending) {
                    hideChannelsAnimated();
                }

                answerPanel.setVisibility(View.GONE);

                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Text pasted in one go is set again and the cursor moved to its end
                if ((after - count) > 7) {
                    Log.v("beforeTextChanged332", count+" "+after+" "+(after - count));

                    // Example: pasting 10 characters into an empty field gives after 10 and count
                    // 0, and 10 > 7 triggers this. Typing one character at a time never does.
                    messageInput.setText(s);
                    messageInput.setSelection(s.toString().length());
                }
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Log.v("onTextChanged", "onTextChanged");
                Log.v("beforeTextChangediiii", "beforeTextChanged i: "+i+"  i2: "+i2+"  i3: "+i3+"  charSequence: "+charSequence);
                // Typed leading spaces are already blocked by the filter. This also catches text
                // that arrives with a leading space, such as a paste, and clears the whole field.
                if (charSequence.toString().startsWith(" ")){
                    messageInput.setText("");
                }

            }

            public void afterTextChanged(Editable s) {

                Log.v("afterTextChanged", "afterTextChanged");


            }
        });



        // setOnKeyListener holds only one listener, so this replaces the one set earlier. Both
        // consume only Enter.
        messageInput.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if (keyCode == 66) {
                    return true;
                }



                return keyCode == 66;
            }
        });
    }

    /**
     * Returns whole days between two strings parsed with dateFormat, truncated toward zero, so a
     * gap of 47 hours gives 1. Any parse failure, including a null string, returns 0, the same
     * value as a same-day pair.
     */
    public static long daysBetween(SimpleDateFormat dateFormat, String oldDate, String newDate) {
        try {
            Date parsedOldDate = dateFormat.parse(oldDate);
            Date parsedNewDate = dateFormat.parse(newDate);

            // diff is the parsed newDate minus the parsed oldDate.
            // The result is positive when newDate is later and negative when it is earlier.
            long diff = parsedNewDate.getTime() - parsedOldDate.getTime();
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);


        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    static {
        // Accepts cookies only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    // Shows a warning when the measured bandwidth is below the stream bitrate plus a 20% margin.
    private void updateBitrateIndicator(Format output) {
        try {

            // With no bitrate description, both texts keep whatever state they already had.
            if (output != null && TrackSelectionDialog.describeBitrate(output) != null) {
                String bitrateMbps = TrackSelectionDialog.describeBitrate(output).replace(" Mbps", "");

                Log.v("Format", "" + bitrateMbps);
                // Adds a 20% margin to the stream bitrate and converts Mbps to bits per second.
                // For example, "2.5 Mbps" gives a margin of 0.5, then (2.5 + 0.5) * 1000000 =
                // 3000000.
                double margin = (Double.parseDouble(bitrateMbps) * 20) / 100;
                double bitrate_threshold = (Double.parseDouble(bitrateMbps) + margin) * 1000000;
                bufferTextLandscape.bringToFront();
                bufferText.bringToFront();
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bufferTextLandscape.setVisibility(View.VISIBLE);

                } else {
                    bufferText.setVisibility(View.VISIBLE);

                }
                bandwidthEstimate = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + bandwidthEstimate + "   bitrateFormat:" + bitrate_threshold);

                // A negative estimate is treated as no measurement yet, so no warning appears
                // until the meter has data. Only the text for the current orientation is left
                // visible.
                if (bandwidthEstimate >= 0 && bandwidthEstimate < bitrate_threshold) {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        bufferTextLandscape.setText(this.getResources().getString(R.string.bitrate_connectivity_error));
                        bufferTextLandscape.setVisibility(View.VISIBLE);
                        bufferText.setVisibility(View.GONE);

                    } else {
                        bufferText.setText(this.getResources().getString(R.string.bitrate_connectivity_error));
                        bufferText.setVisibility(View.VISIBLE);
                        bufferTextLandscape.setVisibility(View.GONE);

                    }


                } else {

                    bufferTextLandscape.setText("");
                    bufferTextLandscape.setVisibility(View.GONE);
                    bufferText.setText("");
                    bufferText.setVisibility(View.GONE);
                }


            }
        } catch (Exception ex) {

            // A bitrate text that does not parse as a number ends up here and hides both warnings.
            bufferTextLandscape.setText("");
            bufferTextLandscape.setVisibility(View.GONE);
            bufferText.setText("");
            bufferText.setVisibility(View.GONE);
        }
    }


    /**
     * Walks the whole cause chain of a source error, because BehindLiveWindowException may arrive
     * wrapped. True means the position fell out of the live window, as opposed to any other source
     * failure.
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

    /**
     * Launches the in-app review only when the request task succeeded, and a failed request is
     * dropped silently. logRatingDone runs on completion whether or not a review was shown.
     */
    private void requestReviewFlow(ReviewManager manager, Task request) {
        Log.v("Rateddd", "VideoPlayerEXOWatchNow 0");

        if (request.isSuccessful()) {

            Log.v("Rateddd", "VideoPlayerEXOWatchNow 1");

            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> logRatingDone(task));
        }
    }

    /**
     * All string arguments must be non-null. An empty name, description or follower count hides
     * that row.
     */
    private void showFollowDialog(String imgUrl, String user_id, String user_name, String user_desc, String followers) {

        // Follow status is fetched only for other users. For the user's own id the follow button
        // is hidden further down.
        if (!user_id.equals(userPrefs.getString("msisdn", ""))) {
            new CheckFollowStatusTask(this, this).execute(user_id);

        }

        fullscreenDialog = new Dialog(VideoPlayerEXOWatchNow.this);
        fullscreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        fullscreenDialog.setContentView(R.layout.photopopup_load_chat);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings while forcing
        // full width.
        lp.copyFrom(fullscreenDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        fullscreenDialog.getWindow().setAttributes(lp);
        MyCircleImageView imageview = (MyCircleImageView) fullscreenDialog.findViewById(R.id.imageview);
        MainActivity.imageLoader.displayImage(imgUrl, imageview, displayOptions);
        followButton = (ImageButton) fullscreenDialog.findViewById(R.id.follow);
        TextView chatNumber = (TextView) fullscreenDialog.findViewById(R.id.usernumber);
        followersText = (TextView) fullscreenDialog.findViewById(R.id.numberOfFollowers);

        chatTitleText = (TextView) fullscreenDialog.findViewById(R.id.name);
        if (!user_name.equals("")) {
            chatTitleText.setVisibility(View.VISIBLE);
            chatTitleText.setText(user_name);
        } else {
            chatTitleText.setVisibility(View.GONE);

        }
        if (!followers.equals("")) {

            followersText.setVisibility(View.VISIBLE);
            followersText.setText(followers + " " + getResources().getString(R.string.followers));
        } else {
            followersText.setVisibility(View.GONE);

        }
        chatStatusText = (TextView) fullscreenDialog.findViewById(R.id.desc);
        if (!user_desc.equals("")) {
            chatStatusText.setVisibility(View.VISIBLE);
            chatStatusText.setText(user_desc);
        } else {
            chatStatusText.setVisibility(View.GONE);

        }
        // The raw user id is shown only for test accounts.
        if (userPrefs.getString(AppConfig.IsTestKey, "").equals("1")) {
            chatNumber.setVisibility(View.VISIBLE);
            chatNumber.setText(user_id);
        }
        if (user_id.equals(userPrefs.getString("msisdn", ""))) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followState holds the follow state as "0" or "1". It is flipped before the
                // task runs, and the new value is what gets sent.
                if (followState.equals("0")) {
                    followState = "1";

                    new FollowUnfollowChannelTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(user_id, followState);
                } else {
                    followState = "0";

                    new FollowUnfollowChannelTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(user_id, followState);
                }
            }
        });

        fullscreenDialog.getWindow().setBackgroundDrawable(null);

        fullscreenDialog.show();
    }

    /**
     * Returns true when a request was issued, telling startPlayback to stop before preparing.
     */
    @TargetApi(23)
    private boolean requestMediaPermission() {
        if (isMediaPermissionMissing(this.streamUri)) {
            // Below API 33 only storage read is requested, with code 0. From 33 the granular media
            // permissions plus notifications use code 150, so a result handler must accept both
            // codes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            else {
                requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_AUDIO,
                        android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.POST_NOTIFICATIONS},
                        150);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a player only when none exists, so a call while one is alive does nothing.
     * disable_seek is also stored as isPaused and skips the resume seek.
     */
    private void startPlayback(String url, boolean disable_seek) {
        if (player == null) {
            VideoPlayerEXOWatchSeries.isStreamFlagR = false;
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
            isPaused = disable_seek;

            executingImage.setVisibility(View.VISIBLE);
            sourceType = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.AppName);


            AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory(
                    VideoPlayerEXOWatchNow.bandwidthMeter);


            trackSelector = new DefaultTrackSelector(adaptiveFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            trackSelectionDialog = new TrackSelectionDialog(trackSelector, adaptiveFactory);


            // The null argument is the DRM session manager, so no protected-content handling is
            // set up here.
            player = ExoPlayerFactory.newSimpleInstance(VideoPlayerEXOWatchNow.this, trackSelector, loadControl, null);

            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            // Passing bandwidthMeter as the listener lets every media transfer feed the estimate
            // read by updateBitrateIndicator.
            mediaDataSourceFactory = new DefaultDataSourceFactory(VideoPlayerEXOWatchNow.this, userAgent,  bandwidthMeter);

            MediaSource videoSource = buildMediaSource(url);


            playerView.setPlayer(player);
            player.setPlayWhenReady(true);

            if (AppConfig.DisabledValue.equals("1")) {
                // Returning here leaves the player created and attached but not prepared. This
                // method builds only while player is null, so starting playback after the
                // permission result needs releasePlayer first.
                if (requestMediaPermission()) return;

            }

            if (!disable_seek) {
                clearResumePosition();
                // savedWindowIndex holds the saved window index, and C.INDEX_UNSET means there is
                // nothing to resume.
                boolean haveResumePosition = savedWindowIndex != C.INDEX_UNSET;
                if (haveResumePosition) {
                    player.seekTo(savedWindowIndex, lastPlayerPosition);
                }

                // resetPosition is true only without a saved position, so the seekTo above is
                // kept. resetState is false in both branches.
                player.prepare(videoSource, !haveResumePosition, false);
                isLive = false;
                savePlaybackPosition();
            } else if (disable_seek) {
                // With seeking disabled there is no resume seek. The controller stays up while
                // both bottom bars are hidden.
                player.prepare(videoSource, false, false);
                autoplayEnabled = true;
                playerView.showController();
                bottomControls.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);


            }
            // Non-DVR URLs hide the controller at once. DVR URLs show it only when castUrl is
            // empty, and the timer then hides it after 4 seconds. The 1-second tick does nothing.
            if (!url.contains("DVR")) {
                autoplayEnabled = true;
                playerView.hideController();
            } else {
                if (castUrl.equals("")) {
                    autoplayEnabled = false;
                    playerView.showController();
                } else if (!castUrl.equals("")) {
                    autoplayEnabled = true;
                    playerView.hideController();
                }


                bottomControls.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                hideControlsTimer = new CountDownTimer(4000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        // This runs 4 seconds later, when the screen may have changed, so any
                        // failure is only logged.
                        try {
                            autoplayEnabled = true;
                            playerView.hideController();

                        } catch (Exception ex) {
                            Log.v("Exception", "" + ex.getMessage());

                        }
                    }

                }.start();
            }

        }
    }


    private void releasePlayer() {
        if (player != null) {
            // Play state and position are captured before release, since they are read from the
            // player.
            isPrepared = player.getPlayWhenReady();
            savePlaybackPosition();
            player.release();
            player = null;
            // The track selector and TrackSelectionDialog were built for this player. They are
            // dropped with it, and startPlayback builds new ones.
            trackSelector = null;
            trackSelectionDialog = null;
        }
    }

    @TargetApi(23)
    private boolean isMediaPermissionMissing(Uri uri) {
        // True only when every listed permission is denied, so a single grant counts as access.
        // Below API 23 it is always false. The uri argument is not read.
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

    private void savePlaybackPosition() {
        if (player != null) {


            savedWindowIndex = player.getCurrentWindowIndex();
            // Non-seekable windows store C.TIME_UNSET, so a later seekTo lands on the default
            // position. Negative positions are clamped to 0.
            lastPlayerPosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Passing null instead of the meter keeps these transfers out of the bandwidth estimate.
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #bandwidthMeter} as a listener to the new
     *                          DataSource factory.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Every call overwrites streamUri with the parsed url, so it holds the URI of the last source
     * built. The handler and this activity receive the source's load events.
     */
    private MediaSource buildMediaSource(String url) {
        MediaSource mediaSource;
        // Only 2 builds an HLS source; 3 and every other value build the same extractor source
        // with the default extractors.
        switch (sourceType) {
            case 2:
                streamUri = Uri.parse(url);
                mediaSource = new HlsMediaSource(streamUri, mediaDataSourceFactory, mainHandler, this);
                break;
            case 3:
                streamUri = Uri.parse(url);
                mediaSource = new ExtractorMediaSource(streamUri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
                break;
            default:
                streamUri = Uri.parse(url);
                mediaSource = new ExtractorMediaSource(streamUri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
        }
        return mediaSource;
    }

    /**
     * Any failure is only logged, and the caller is not told whether the clipboard changed.
     */
    private void copyToClipboard() {
        try {
            // Clear the clipboard by putting an empty clip on it
            if (Util.SDK_INT < Build.VERSION_CODES.S) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newPlainText("text label", "");
                clipboard.setPrimaryClip(clip);
            } else {
                // From Android S on, the empty clip is a URI clip, and newUri looks up its type
                // through the content resolver.
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newUri(this.getContentResolver(), "URI", Uri.parse(""));
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception ex) {
            // Concatenating with "" turns a null message into the text "null" instead of passing
            // null to the log.
            Log.v("ClipBoard Ex", "" + ex.getMessage());
        }
    }

    /**
     * The try covers only adding the listener. The callback runs later, outside it, so exceptions
     * thrown there are not caught here.
     */
    private void watchClipboard() {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(
                    new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            String compareUrl = clipboard.getText().toString();
                        }
                    });
        } catch (Exception ex) {
            Log.v("ClipBoard Ex", "" + ex.getMessage());
        }
    }

    /**
     * Both fields are reset to ExoPlayer's unset markers, so no saved index or position remains to
     * resume from.
     */
    private void clearResumePosition() {
        try {
            savedWindowIndex = C.INDEX_UNSET;
            lastPlayerPosition = C.TIME_UNSET;
        } catch (Exception clearResumePositionEx) {
            Log.v("clearResumePosition EX", "" + clearResumePositionEx.getMessage());
        }
    }

    /**
     * Shows the reconnect countdown after a playback failure and binds the reload, next and
     * previous buttons. Without a network it only shows the no-connection dialog. Delays grow with
     * each retry: they count per channel in nbTries when castUrl is empty, and in the shared
     * secondaryRetries counter otherwise.
     */
    private void startReconnectCountdown() {
        try {
            if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchNow.this)) {
                AppDialogs.showNoConnectionDialog(VideoPlayerEXOWatchNow.this);
                return;
            }
            if (controlsLocked) {
                return;
            }
            channelChanged = false;
            // Set while the countdown and listeners are being set up, and cleared at the end of
            // this method.
            controlsLocked = true;
            playerView.hideController();
            bottomBar.setVisibility(LinearLayout.VISIBLE);
            bottomControls.setVisibility(LinearLayout.GONE);
            progressWheel.setVisibility(View.VISIBLE);

            // If countdown timer is already running, don't start a new one
            if (reconnectTimer != null) {
                return;
            }

            countdownMillis = 0;
            retryDelayMs = 1000; // 1 second interval

            if (castUrl.equals("")) {
                // Each branch increments nbTries before the delay is used, so onFinish sees values
                // 1 to 3 for the automatic retries.
                if (channels.get(currentIndex).nbTries == 0) {
                    Log.v("CountDown", "nbtries 1: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // nextInt(7000) + 3000 gives 3000 to 9999 ms, so the first retry waits about 3
                    // to 10 seconds.
                    countdownMillis = new SecureRandom().nextInt(7000) + 3000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries == 1) {
                    Log.v("CountDown", "nbtries 2: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // 4000 to 11999 ms, about 4 to 12 seconds.
                    countdownMillis = new SecureRandom().nextInt(8000) + 4000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries == 2) {
                    Log.v("CountDown", "nbtries 3: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // 5000 to 14999 ms, about 5 to 15 seconds.
                    countdownMillis = new SecureRandom().nextInt(10000) + 5000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries > 2) {
                    // countdownMillis stays 0 here, so the timer finishes at once and onFinish
                    // sees nbTries above 3. The fourth failure on a channel therefore offers the
                    // manual reload instead of retrying on its own.
                    channels.get(currentIndex).nbTries++;
                    bottomBar.setVisibility(LinearLayout.VISIBLE);
                    bottomControls.setVisibility(LinearLayout.GONE);
                }
            } else if (!castUrl.equals("")) {
                // Stops any pending previewCountdownTimer so it cannot fire alongside this countdown.
                if (previewCountdownTimer != null) {
                    previewCountdownTimer.cancel();
                    previewCountdownTimer = null;
                }
                // secondaryRetries is not tied to a channel and is not reset in this method.
                // onFinish retries while it is at most 3, so the fourth countdown ends the cast
                // retries.
                if (secondaryRetries == 0) {
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(5000) + 2000;  // 2 – 7 seconds
                } else if (secondaryRetries == 1) {
                    Log.v("CountDown", "nbtries 2: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(6000) + 3000;  // 3 – 9 seconds
                } else if (secondaryRetries == 2) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(8000) + 5000;  // 5 – 13 seconds
                } else if (secondaryRetries >= 3) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(9000) + 6000;  // 6 – 15 seconds
                } else if (secondaryRetries > 3) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    previewSecondsLeft = 0;
                }
            }
            Log.v("CountDown", "millisInFuture: " + countdownMillis + ", countDownInterval: " + retryDelayMs);

            // Reconnect countdown; assigned before start() so onFinish() can clear it even when it ends at once
            (reconnectTimer = new CountDownTimer(countdownMillis, retryDelayMs) {
                public void onTick(long millisUntilFinished) {
                    playerView.hideController();
                    // onTick divides by countdownMillis. Android's CountDownTimer calls onFinish
                    // directly for a zero duration, so onTick never runs with 0.
                    Log.v("CountDown", "onTick: " + ((100 * millisUntilFinished) / countdownMillis));
                    Log.v("CountDown", "onTick: " + (millisUntilFinished / countdownMillis));
                    // Integer division truncates, so 4500 ms left shows "4 Seconds".
                    progressWheel.setText((millisUntilFinished / 1000) + " Seconds");
                    // Progress is in degrees of the wheel. For example, 4500 ms left of 9000 gives
                    // 4500 * 360 / 9000 = 180, half a turn.
                    progressWheel.setProgress(Integer.valueOf("" + (millisUntilFinished * 360) / countdownMillis));
                }

                public void onFinish() {

                    try {
                        Log.v("CountDown", "onFinish");
                        bottomBar.setVisibility(LinearLayout.GONE);
                        progressWheel.setText("Reconnecting...");
                        progressWheel.setProgress(0);
                        // Clearing the field lets the next failure start a fresh countdown,
                        // because the guard above returns while it is non-null.
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                        releasePlayer();
                        if (castUrl.equals("")) {
                            if (channels.get(currentIndex).nbTries > 3) {
                                // Automatic retries used up: the reload button is enabled unless a manual retry is running
                                bottomBar.setVisibility(LinearLayout.VISIBLE);
                                progressWheel.setText("Reconnecting...");
                                progressWheel.setVisibility(View.VISIBLE);
                                if (reconnectTimer != null){
                                    progressWheel.setProgress(0);
                                    reconnectTimer.cancel();
                                    reconnectTimer = null;
                                }

                                // bookmarked is set by a manual reload click and cleared by
                                // next/previous. The button stays disabled after a manual retry.
                                if (!bookmarked) {
                                    reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231254));
                                    reloadButton.setEnabled(true);
                                    executingImage.setVisibility(View.GONE);
                                } else {
                                    reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                                    reloadButton.setEnabled(false);
                                    executingImage.setVisibility(View.GONE);
                                }
                            } else {
                                // Retry the current channel automatically
                                reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                                reloadButton.setEnabled(false);

                                startPlayback(channels.get(currentIndex).url, false);
                                // The old buffer timer is cancelled and bufferStartTime is zeroed
                                // first, so only one buffer timer runs and the new one measures
                                // from zero.
                                if (bufferTimer != null) {
                                    bufferStartTime = 0;
                                    bufferTimer.cancel();
                                    bufferTimer = null;
                                }
                                startViewerTimer();
                            }
                        } else if (!castUrl.equals("")) {
                            // Retry the cast URL, or give up after three retries
                            errorLayout.setVisibility(View.GONE);

                            // secondaryRetries is 1 to 3 after the first three countdowns. At 4
                            // the cast stream is abandoned.
                            if (secondaryRetries <=3) {
                                startPlayback(castUrl, false);
                            } else {
                                frameLayoutPreview.setVisibility(View.GONE);
                                // An empty source leads to the price screen and "from_bundle" to
                                // the subscription dialog. Any other value shows neither.
                                if (source.equals(""))
                                    showSubscriptionDialog2();
                                else if (source.equals("from_bundle")) {
                                    showSubscriptionDialog();

                                }
                            }
                            controlsLayout2.setVisibility(View.GONE);
                            sideLayout.setVisibility(View.GONE);
                            epgSideMenu.setVisibility(View.GONE);
                            bottomControls.setVisibility(LinearLayout.GONE);
                            playerView.hideController();
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }).start();

            // Set up button listeners
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        bottomBar.setVisibility(LinearLayout.GONE);
                        releasePlayer();

                        if (castUrl.equals("")) {
                            reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                            reloadButton.setEnabled(false);
                            // Marks a manual retry so the countdown's give-up branch keeps the
                            // button disabled.
                            bookmarked = true;
                            startPlayback(channels.get(currentIndex).url, false);

                            selectDefaultBitrate();

                            channelAdapter.notifyDataSetChanged();
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startViewerTimer();

                            // Predictions are requested only when predictionSetting is "1".
                            if (predictionSetting.equals("1")) {
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }

                        } else if (!castUrl.equals("")) {
                            startPlayback(castUrl, false);
                        }
                        // Cancels the pending automatic countdown so the channel is not reloaded a
                        // second time when it ends.
                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                            reconnectTimer = null;
                        }
                    } catch (Exception e) {
                        Log.v("retryChannel", "" + e.getMessage());
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        // Next and previous do nothing while a cast URL is set.
                        if (castUrl.equals("")) {

                            bookmarked = false;
                            // Resets the counter of the channel being left, so coming back to it
                            // starts again at the shortest delay.
                            channels.get(currentIndex).nbTries = 0;
                            bottomBar.setVisibility(LinearLayout.GONE);
                            // Wraps from the last channel to the first. An empty list makes
                            // channels.get throw, and the outer catch only logs it.
                            if (currentIndex + 1 < channels.size()) {
                                currentIndex++;
                            } else {
                                currentIndex = 0;
                            }

                            if (channelLoaded) {
                                hideLoadingViews();
                            }
                            if (chatPending) {
                                hideChannels();
                            }

                            releasePlayer();
                            joinRoom();
                            saveLastChannel();
                            if (reconnectTimer != null) {
                                reconnectTimer.cancel();
                                reconnectTimer = null;
                            }
                            // Restarts buffer timing for the new channel from zero.
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startViewerTimer();
                            fillTitleAndRate();
                            updateRadioVisibility();
                            // The prediction panel is hidden and refetched only for live content.
                            if (predictionSetting.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }

                            // Radio channels open the radio player and close this activity. Video
                            // playback is not started for them.
                            if (channels.get(currentIndex).isRadio.equals("1")) {

                                // The analytics call has its own catch so a lookup failure still
                                // lets the radio player open.
                                try {
                                    ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                    db.open();
                                    PlaylistItem channel = db.getPlaylistItem(lastChannelName);
                                    db.close();
                                    AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, channel.id, "Radio: " + channel.name, currency, prefs.getString("msisdn", ""));
                                } catch (Exception e) {
                                    Log.v("Firebase Exception", "" + e.getMessage());
                                }
                                AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                                finish();
                            } else {
                                startPlayback(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();
                                // Records the channel switch with behavior code "4" for the newly
                                // selected channel.
                                new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("nextChannel", "" + e.getMessage());
                    }
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        if (castUrl.equals("")) {
                            bookmarked = false;
                            channels.get(currentIndex).nbTries = 0;
                            bottomBar.setVisibility(LinearLayout.GONE);

                            // Wraps from the first channel to the last.
                            if (currentIndex > 0) {
                                currentIndex--;
                            } else if (currentIndex == 0) {
                                currentIndex = channels.size() - 1;
                            }

                            if (channelLoaded) {
                                hideLoadingViews();
                            }
                            if (chatPending) {
                                hideChannels();
                            }

                            releasePlayer();
                            joinRoom();
                            saveLastChannel();
                            if (reconnectTimer != null) {
                                reconnectTimer.cancel();
                                reconnectTimer = null;
                            }
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startViewerTimer();
                            fillTitleAndRate();
                            updateRadioVisibility();
                            if (predictionSetting.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }
                            // Same radio hand-off as in the next button.
                            if (channels.get(currentIndex).isRadio.equals("1")) {
                                try {
                                    ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                    db.open();
                                    PlaylistItem channel = db.getPlaylistItem(lastChannelName);
                                    db.close();
                                    AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, channel.id, "Radio: " + channel.name, currency, prefs.getString("msisdn", ""));
                                } catch (Exception e) {
                                    Log.v("Firebase Exception", "" + e.getMessage());
                                }
                                AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                                finish();
                            } else {
                                startPlayback(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();
                                new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("previousChannel", "" + e.getMessage());
                    }
                }
            });
            if (castUrl.equals("")) {
                for (int i = 0; i < channels.size(); i++) {
                    int nbTries = channels.get(i).nbTries;
                }
                // Redraws the channel list so it reflects the updated nbTries.
                channelAdapter.notifyDataSetChanged();
            }

            controlsLocked = false;
        } catch (Exception e) {
            Log.v("Exception displayerror", "" + e.getMessage());
        }
    }

    /**
     * Focuses the field first so the forced soft keyboard targets it.
     */
    private static void showKeyboard(Context context, final EditText ettext) {
        ettext.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public boolean isNetworkAvailable(Context context) {

        boolean connected = false;

        // Returns true only for a connected active network whose type updateNetworkIcon accepts.
        // As a side effect, it updates the network icon.
        NetworkInfo activeNetwork = SubscriptionManager.getNetworkInfo(context);
        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            connected = updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
        }

        return connected;


    }


    // Shows the icon of the current connection type; returns whether the type counts as connected.
    public boolean updateNetworkIcon(int netType, int netSubType) {
        boolean connected = false;
        if (netType == ConnectivityManager.TYPE_WIFI) {
            networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi));
            connected = true;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {

            // Each listed mobile subtype counts as connected. Subtypes without an icon of their
            // own leave the previous icon in place, and unlisted subtypes count as not connected.
            switch (netSubType) {

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lte));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h_plus));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    connected = true;
                    break;
                default:
                    connected = false;
                    break;
            }
        } else
            connected = false;

        return connected;
    }


    void hideChannels() {
        sideLayout.setVisibility(View.GONE);
        // Clearing chatPending keeps the next channel switch from hiding the side panel again.
        chatPending = false;
    }

    void hideChannelsAnimated() {

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        // The animation is started before the view is set to GONE so the slide-down still plays.
        channelsLayout.startAnimation(animation);
        channelsLayout.setVisibility(View.GONE);
        chatPending = false;
    }

    /**
     * Needs currentIndex within channels. Setting channelLoaded lets the next channel switch hide
     * the loading views.
     */
    void loadChannel() {
        progressBar.setVisibility(View.GONE);
        epgList.setVisibility(View.GONE);
        sideMenuTitle1.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);
        new RetrieveEpgTask(this, this).execute(channels.get(currentIndex).id);
        epgSideMenu.setVisibility(View.VISIBLE);
        channelLoaded = true;
    }

    public void applyQualityPref(TrackGroupArray groups){


        videoQuality = prefs.getString(AppConfig.BitrateKey,"");
        // An empty or "auto" preference leaves the adaptive selection untouched. Only "low" or
        // "high" pick a fixed track.
        if(!videoQuality.equals("")){

            if (!videoQuality.equals("auto")) {

                try {
                    // The override is applied only while both flags are false. Success or any
                    // exception sets isStreamFlagR, so the preference is applied once and never
                    // retried.
                    if(!VideoPlayerEXOWatchSeries.isStreamFlagS){
                        if (!VideoPlayerEXOWatchSeries.isStreamFlagR) {

                            int track_id = 0;

                            TrackGroupArray mTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                            // The starting minimum is above any real bitrate, so the first format
                            // always replaces it. If the preference is neither "low" nor "high",
                            // nothing matches and track 0 is used.
                            int min_bit = 1000000000;
                            int max_bit = 0;
                            // Only the first group of renderer 0 is scanned. With bitrates 400000,
                            // 850000 and 1500000, "low" picks index 0 and "high" picks index 2.
                            for (int i = 0; i < mTrackGroupArray.get(0).length; i++) {
                                int bit = mTrackGroupArray.get(0).getFormat(i).bitrate;
                                if (videoQuality.equals("low")) {
                                    if (bit < min_bit) {
                                        min_bit = bit;
                                        track_id = i;
                                    }
                                } else if (videoQuality.equals("high")) {
                                    if (bit > max_bit) {
                                        max_bit = bit;
                                        track_id = i;
                                    }
                                }
                            }

                            // Fixes renderer 0 to group 0 and the chosen track, turning off
                            // adaptive switching for it.
                            MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                                    0,
                                    track_id);

                            trackSelector.setSelectionOverride(0, mTrackGroupArray, override);
                            Log.v(" max_bitrate_track_id", track_id + " " + max_bit);
                            VideoPlayerEXOWatchSeries.isStreamFlagR =true;
                            VideoPlayerEXOWatchSeries.isStreamFlagS =false;

                        }
                    }

            }catch (Exception e){
                    VideoPlayerEXOWatchSeries.isStreamFlagR=true;
                    Log.v("Exception",""+e.getMessage());
                }
            }
        }

    }

    public void selectDefaultBitrate(){

        try {

            TrackGroupArray mTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
            int selected_track_id = 0;
            for (int i = 0; i < mTrackGroupArray.length; i++) {
                for (int j = 0; j < mTrackGroupArray.get(i).length; j++) {

                    int bit = mTrackGroupArray.get(i).getFormat(j).bitrate;

                    // The first format whose bitrate is exactly 850000 wins and the method returns
                    // at once.
                    if (bit == 850000) {
                        selected_track_id = j;
                        MappingTrackSelector.SelectionOverride override =
                                new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                                        0,
                                        selected_track_id);

                        trackSelector.setSelectionOverride(0, mTrackGroupArray, override);
                        return;
                    }
                }
            }

            // This line is reached only when no format matched, so no override is set and the
            // selection stays as it was.
            Log.v("bitttt","bitrate_track_id "+selected_track_id);
        }catch (Exception e){
            Log.v("Exception",""+e.getMessage());
        }
    }

    void startCountdown(long sec) {
        // The extra 1000 ms makes the first tick, which arrives at once with the full time left,
        // show sec itself. For example, sec = 90 gives 91000 ms and a first display of 1:31.
        // previewSecondsLeft tracks the whole seconds left.
        previewCountdownTimer = new CountDownTimer(1000 + (sec * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                long seconds = millisUntilFinished / 1000;

                previewSecondsLeft = seconds;
                long min = seconds / 60;
                if(min>0){
                    if(seconds>0) {
                        // Seconds are not zero-padded, so 65 seconds left shows as 1:5.
                        durationText.setText(min+":"+seconds%60);
                    }else if(seconds==0) {
                        durationText.setText(""+min);
                    }
                }else {
                    if(min<=0) {
                        durationText.setText(""+seconds);
                        Log.v("DurationSec",""+seconds);
                    }
                }

            }

            @Override
            public void onFinish() {

               // Errors here are only logged, so a failure leaves the countdown area as it was
               // without a dialog.
               try{
                releasePlayer();

                 if(reconnectTimer!=null){
                     reconnectTimer.cancel();
                     reconnectTimer = null;
                 }

                bottomBar.setVisibility(View.GONE);
                frameLayoutPreview.setVisibility(View.GONE);

                // The data reload and hiding still run when the activity is finishing, but the
                // subscription dialog does not.
                if(isFinishing)
                    return;


                // source picks the dialog. An empty value shows the second dialog, "from_bundle"
                // shows the first, and any other value shows none.
                if (source.equals("")) {
                 showSubscriptionDialog2();
                } else if (source.equals("from_bundle")) {
                    showSubscriptionDialog();
                }
               }catch (Exception e){

                   Log.v("Exception",""+e.getMessage());
               }
            }
        }.start();
    }

    @Override
    public void PlayerForwardPreviousInterface(String forward_prev) {

        try {
            // While castMode is 0 and a cast session has a remote media client, channel switching
            // is ignored because playback belongs to the cast device.
            if(castMode==0) {
            if(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()!=null) {

                if( CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient()!=null) {
                    return;
                }
            }
        }

            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When paused, the index is left alone and only the steps after this block run, replaying
        // the current channel.
        if (!isPaused){

            autoScroll=true;
            channelList.invalidateViews();

            if (channelLoaded) {
                hideLoadingViews();
            }

            if (chatPending) {
                hideChannels();
            }

            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            // The old player is torn down and the resume position cleared before a fresh player is
            // built, so the next channel starts from the beginning.
            releasePlayer();
            clearResumePosition();
            savePlaybackPosition();
            bookmarked = false;
            channels.get(currentIndex).nbTries=0;
            bottomBar.setVisibility(View.GONE);

            // Moving wraps around the list. With 5 channels, previous from 0 goes to 4 and next
            // from 4 goes to 0. Any other argument keeps the index.
            if (forward_prev.equals("previous")) {
                try {
            if (currentIndex > 0) {
                    currentIndex--;
                }else if(currentIndex==0)
                    currentIndex = channels.size() -1 ;
                }catch (Exception e){
                    Log.v("previous Ex",""+e.getMessage());
                }
            }else if(forward_prev.equals("next")){
                try {
            if(currentIndex+1 < channels.size()){
                currentIndex++;
            }else if(currentIndex+1 == channels.size()) {
                currentIndex = 0;
            }
            }catch (Exception e){
                    Log.v("next Ex",""+e.getMessage());
            }
            }
        }
        // The static flag is reset on every switch, paused or not.
        channelChanged = false;

        // The chat room is joined again after the switch so messages follow the newly playing
        // channel.
        startPlayback(channels.get(currentIndex).url, false);
        saveLastChannel();

        channelList.smoothScrollToPosition(currentIndex);
        joinRoom();
        fillTitleAndRate();
        updateRadioVisibility();
        if(!channels.get(currentIndex).isRadio.equals("1")) {  //live
            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            channelDatabase.getPlaylistItem(serviceId);
            channelDatabase.close();
            AppDialogs.logLiveChannel(this, channels.get(currentIndex).name, "Live", currency, prefs.getString("msisdn", ""));
            startPlayback(channels.get(currentIndex).url, false);

            new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);

        }else{
            // Type "1" hands off to the radio screen by lastChannelName and closes this activity.
            // A failure in the statistics logging is caught so the handoff still happens.
            try {
                ChannelDatabase channelDatabase = new ChannelDatabase(this);
                channelDatabase.open();
                PlaylistItem radioChannel = channelDatabase.getPlaylistItem(lastChannelName);
                channelDatabase.close();
                AppDialogs.logRadioChannel(this, radioChannel.id, "Radio: " + radioChannel.name, currency, prefs.getString("msisdn", ""));
            }catch (Exception e){
                Log.v("Firebase Exception",""+e.getMessage());
            }

            AppDialogs.openRadioChannel(this, lastChannelName,false);
            finish();
        }

        }catch (Exception e){
      Log.v("ForwardPrevious Ex",""+e.getMessage());
    }
    }

    public void updateRadioVisibility(){

        try {
            // Type "0" channels show the radio icon, and all others hide it.
            if(channels.get(currentIndex).isRadio.equals("0")){
                radioIcon.setVisibility(View.VISIBLE);
            }else
                radioIcon.setVisibility(View.GONE);
        }catch (Exception e){
            Log.v("radio Visibility Ex",""+e.getMessage());
        }
    }




    public void setChatConnection(final XMPPConnection connection)
    {
        xmppConnection = connection;
        // A null connection is still stored, but no listener is registered.
        if (connection != null) {
            // Add a packet listener to get group chat messages
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
            connection.addPacketListener(new PacketListener()
            {
                @Override
                public void processPacket(Packet packet)
                {
                    Message message = (Message) packet;
                    String sender = message.getFrom();
                    // Expects the sender in room/nick form and takes the part after the first
                    // slash as the sender's phone.
                    String[] segments = sender.split("/");
                    Log.v("SenderPhone", ""+segments[1]);
                    final String senderPhone = segments[1];

                    // Messages whose full sender equals msisdn are dropped, as are packets with no
                    // body.
                    if(!msisdn.equals(sender))
                    if (message.getBody() != null) {


                        final String fromName = StringUtils.parseBareAddress(message.getFrom());
                        final String bareBody=StringUtils.parseBareAddress(message.getBody());

                        Log.i("XMPPChatDemoActivity ", " Text Recieved " + message.getBody() + " from " + fromName + " NickName: "+connection.getUser()+"   SenderPhone: "+senderPhone );

                        // The listener runs off the main thread, so building the message and
                        // refreshing the adapter are posted to the main handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ChatMessage message = new ChatMessage();

                                    message.sender = senderPhone;
                                    message.text = bareBody;
                                    ChatDao databaseHelper = new ChatDao(VideoPlayerEXOWatchNow.this);
                                    databaseHelper.open();
                                    // Only a sender's first message gets a new colour. Later messages
                                    // from the same phone reuse that stored colour.
                                    ChatMessage chatMsg = databaseHelper.getFirstByUsername(senderPhone);
                                    databaseHelper.close();

                                    if (chatMsg == null) {
                                         message.color =  randomColorHex();

                                        ChatDao chatDao = new ChatDao(VideoPlayerEXOWatchNow.this);
                                        chatDao.open();
                                        chatDao.insert(message);
                                        chatDao.close();

                                    } else {

                                        message.color = chatMsg.color;
                                    }
                                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(avatarBaseUrl + message.sender, MainActivity.placeholderImageLoader.getMemoryCache());
                                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(avatarBaseUrl + message.sender, MainActivity.placeholderImageLoader.getDiskCache());

                                    // The avatar URL is avatarBaseUrl followed by the sender's
                                    // phone.
                                    message.imageUrl = avatarBaseUrl + message.sender;
                                    chatMessages.add(message);

                                    chatAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    Log.v("DbChat EX", "" + e.getMessage());
                                }
                            }
                        });
                    }

                }


            }, filter);
        }

    }
    /**
     * Builds the track options dialog with caption, quality and audio buttons. Each button shows
     * only when the current mapped tracks offer that kind of track. The saved language is applied
     * first so the dialog's text uses it. Any failure is logged and the dialog setup stops there.
     */
    public void showCcMenu() {

        try {

            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName,
                    Context.MODE_PRIVATE);
            String language = prefs.getString(AppConfig.LanguagesKey, "");
            setAppLocale(language);

            final Dialog dialog = new Dialog(VideoPlayerEXOWatchNow.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
// Display width in pixels
            final int width = this.getResources().getDisplayMetrics()
                    .widthPixels;
// Display height in pixels
            final int height = this.getResources().getDisplayMetrics().heightPixels;
            // The dialog is inset from the display size, for example 1080x1920 pixels gives a
            // 960x1780 dialog.
            int mywidth = width - 120;
            int myheight = height - 140;
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.gravity = Gravity.CENTER;
            wlp.height = myheight;
            wlp.width = mywidth;
            window.setAttributes(wlp);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cc_vod_menu_bar);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            captionsButton = (Button) dialog
                    .findViewById(R.id.buttoncc);
            captionsDisabledButton = (Button) dialog
                    .findViewById(R.id.buttonccdisable);
            final Button audioButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
            audioDisabledButton  = (Button) dialog
                    .findViewById(R.id.buttonaudiodisable);
            qualityButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
            qualityDisabledButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);
            if(player!=null) {

                // When track info is present, the quality checks below set these two buttons
                // again.
                if(player.getPlaybackState() == ExoPlayer.STATE_IDLE || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {

                    qualityButton.setVisibility(View.GONE);
                    qualityDisabledButton.setVisibility(View.VISIBLE);

                }
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    // These checks use fixed renderer indexes 2, 0 and 1, while the click handlers
                    // find the renderer by its track type.
                    if (trackInfo.getTrackGroups(2).length > 1) {
                        captionsButton.setVisibility(View.VISIBLE);
                        captionsDisabledButton.setVisibility(View.GONE);

                    } else  {

                        captionsButton.setVisibility(View.GONE);
                        captionsDisabledButton.setVisibility(View.VISIBLE);


                    }


                    if (trackInfo.getTrackGroups(0).length > 0) {
                        qualityButton.setVisibility(View.VISIBLE);
                        qualityDisabledButton.setVisibility(View.GONE);

                    } else  {
                        qualityButton.setVisibility(View.GONE);
                        qualityDisabledButton.setVisibility(View.VISIBLE);

                    }

                    if (trackInfo.getTrackGroups(1).length > 0) {
                        audioButton.setVisibility(View.VISIBLE);
                        audioDisabledButton.setVisibility(View.GONE);

                    } else  {

                        audioButton.setVisibility(View.GONE);
                        audioDisabledButton.setVisibility(View.VISIBLE);

                    }
                }else {

                    captionsButton.setVisibility(View.GONE);
                    captionsDisabledButton.setVisibility(View.VISIBLE);
                    qualityButton.setVisibility(View.GONE);
                    qualityDisabledButton.setVisibility(View.VISIBLE);
                    audioButton.setVisibility(View.GONE);
                    audioDisabledButton.setVisibility(View.VISIBLE);

                }

            }
            // Both caption buttons end up hidden whatever the track checks above decided.
            captionsButton.setVisibility(View.GONE);
            captionsDisabledButton.setVisibility(View.GONE);
            captionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The dialog closes before any checks, so it is gone even when there is no
                        // player or no track info.
                        dialog.dismiss();
                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                trackSelector.getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        // Every renderer of the matching type opens show, so several renderers of
                        // that type give several calls.
                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {

                                    case C.TRACK_TYPE_TEXT:
                                        captionsButton.setText(R.string.choose_captions);
                                        // The renderer index is stored on the button before show
                                        // reads it back through the clicked view, so show
                                        // receives the index of the text renderer found in this
                                        // loop.
                                        captionsButton.setTag(i);
                                        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            trackSelectionDialog.show(VideoPlayerEXOWatchNow.this, captionsButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("CCButtonEnabled",""+e.getMessage());
                    }
                }
            });


            qualityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                trackSelector.getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {
                                    case C.TRACK_TYPE_VIDEO:
                                        qualityButton.setText(R.string.quality);
                                        // Same hand-off as the caption button: the tag set here is
                                        // the renderer index that show reads from the view.
                                        qualityButton.setTag(i);
                                        Log.v("button Tag",""+qualityButton.getTag());
                                        mappedTrackInfo =
                                                trackSelector.getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            trackSelectionDialog.show(VideoPlayerEXOWatchNow.this, qualityButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;


                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("AdaptivebitrateEnabled",""+e.getMessage());
                    }
                }
            });

            audioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                trackSelector.getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {


                                    case C.TRACK_TYPE_AUDIO:
                                        audioButton.setText(R.string.audio);
                                        // Same hand-off: show gets the audio renderer's index
                                        // through the button tag.
                                        audioButton.setTag(i);
                                        mappedTrackInfo =
                                                trackSelector.getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            trackSelectionDialog.show(VideoPlayerEXOWatchNow.this, audioButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("CCButtonEnabled",""+e.getMessage());
                    }
                }
            });





        }
        catch (Exception e)
        {
            Log.v("CCMENU", "" + e.getMessage());
        }

    }
    /**
     * Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits. For
     * example r=0, g=10, b=255 gives "#000AFF".
     */
    public  String randomColorHex(){

        Random rand = new Random();

        return String.format("#%06X", (0xFFFFFF & Color.argb(0xff, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))));

    }


    void startViewerTimer(){




        // Counts one-second ticks of a 30 second countdown. The viewership event is sent once the
        // shared counter reaches 29, and the timer is then cancelled so nothing more is sent for
        // this run.
        bufferTimer =  new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

                bufferStartTime = bufferStartTime + 1;
                // The counter is a field and is not reset when the timer starts. A value left over
                // from an earlier run makes the event fire sooner. If the lookup or logging below
                // throws, the counter stays at 29 or more, so every remaining tick tries again.
                if(bufferStartTime >=29) {
                    try {
                        // Falls back to the current channel's service id only while none is set.
                        // The fallback value then stays in the field for later runs.
                        if(serviceId.equals("")){

                            serviceId = channels.get(currentIndex).id;
                        }

                        ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        db.open();
                        PlaylistItem item = db.getPlaylistItem(serviceId);
                        db.close();
                        AppDialogs.logViewerShipEvent(VideoPlayerEXOWatchNow.this,item.name,"Live",currency,prefs.getString("msisdn",""));
                        if (bufferTimer != null) {

                        // The reset happens only inside this branch, after a successful log.
                        bufferStartTime =0;
                            bufferTimer.cancel();
                            bufferTimer = null;

                        }
                    }catch (Exception e){


                        Log.v("Exception",""+e.getMessage());


                    }
                }


                Log.v("onTick","");

            }

            public void onFinish() {


            }

        }.start();
    }





    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public  void promptForReviewIfDue(){

        // The stored date and today's date must use the same dd/MM/yyyy pattern that is passed to
        // daysBetween.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String lastTime  = prefs.getString(AppConfig.InAppRateDateKey,"");
        int monthDiff = (int)daysBetween(new SimpleDateFormat("dd/MM/yyyy"),lastTime,currentDate);
        Log.v("dateDifference: ",""+monthDiff);
        if(!lastTime.equals("")) {



            if(currentDate != lastTime && monthDiff >14) {

                requestReview();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.InAppRateDateKey,currentDate);
                editor.apply();

                Log.v("lastTimePrompt: ",""+prefs.getString(AppConfig.InAppRateDateKey,""));


            }

        }else {

            requestReview();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConfig.InAppRateDateKey,currentDate);
            editor.apply();
            Log.v("lastTimePraaaompt: ",""+prefs.getString(AppConfig.InAppRateDateKey,""));


        }







    }

    /**
     * Loads channels from ChannelDatabase, picks the starting channel and builds one adapter used
     * by both lists. It then wires the click handlers and starts the auto-hide timer for the
     * controls. If anything here throws, the catch block tears down every timer and the connect
     * thread, then finishes the activity.
     */
    void initPlaylist() {
        try {
            userPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            if (userPrefs.contains("lastchannelname")) {
                lastChannelName = userPrefs.getString("lastchannelname", "");
                Log.v("lastchannelname", lastChannelName + " " + currentIndex);
            }

            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            channels = channelDatabase.getAllPlaylistItems();


            channelNames.clear();

            // A match on serviceId wins over the stored last channel, and both compare against
            // channel ids. Because the loop keeps overwriting, the last matching entry wins when
            // ids repeat.
            int matchedPos = -1, lastChannelPos = -1;
            for (int i = 0; i < channels.size(); i++) {
                channelNames.add(channels.get(i).name);

                Log.v("InitPlaylist", i + " -- " + channels.get(i).name);

                if (serviceId.equals(channels.get(i).id)) {
                    matchedPos = i;
                } else if (lastChannelName.equals(channels.get(i).id)) {
                    lastChannelPos = i;
                }
            }

            if (matchedPos != -1) {
                currentIndex = matchedPos;
            } else if (lastChannelPos != -1) {
                currentIndex = lastChannelPos;
            } else {
                // With an empty channel list, index 0 does not exist, so the get below throws. The
                // catch block then closes the screen.
                currentIndex = 0;
            }

            // Statistics are sent only for non-radio channels. A null radioFlag skips them.
            if (channels.get(currentIndex).isRadio != null && !channels.get(currentIndex).isRadio.equals("1")) {
                BehaviorStatisticsTask logTask = new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                logTask.execute("4", channels.get(currentIndex).id);
            }


            channelDatabase.close();

            // Every call inflates a new row and ignores convertView. Rows whose warningCount is 1
            // or more use the warning layout.
            channelAdapter = new ArrayAdapter<PlaylistItem>(this, R.layout.playlistitem, channels) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView;

                    if (channels.get(position).warningCount < 1)
                        itemView = getLayoutInflater().inflate(R.layout.playlistitem, null);
                    else
                        itemView = getLayoutInflater().inflate(R.layout.playlistitem_warning, null);


                    TextView textView = (TextView) itemView.findViewById(R.id.playlistitem);
                    textView.setText(channels.get(position).name);

                    // When autoscroll is on, the playing row is highlighted yellow and also stored
                    // as the selected index. When it is off, the stored selected index gets the
                    // lighter highlight instead.
                    if (autoScroll) {
                        if (position == currentIndex) {
                            selectedIndex = position;
                            textView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.yellow));
                            channelList.invalidateViews();
                            portraitChannelList.invalidateViews();
                            return itemView;
                        }
                    }

                    if (!autoScroll
                            && position == selectedIndex) {
                        textView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.primary_light));
                    }
                    channelList.invalidateViews();
                    portraitChannelList.invalidateViews();
                    return itemView;
                }

            };

            updateRadioVisibility();

            // Both lists share one adapter, so they show the same rows and highlight.
            channelList.setAdapter(channelAdapter);
            portraitChannelList.setAdapter(channelAdapter);

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    bufferTextLandscape.setText("");
                    bufferTextLandscape.setVisibility(View.GONE);
                    bufferText.setText("");
                    bufferText.setVisibility(View.GONE);
                    VideoPlayerEXOWatchNow.isRewinding = false;
                    autoScroll = true;
                    VideoPlayerEXOWatchSeries.isStreamFlagR = false;
                    VideoPlayerEXOWatchSeries.isStreamFlagS = false;
                    // Passing an empty cue list clears subtitles still shown from the previous
                    // channel.
                    playerView.getSubtitleView().onCues(new ArrayList<>());

                    try {
                        // While casting, only the remote session is switched to the chosen channel
                        if (castMode == 0
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                            // A repeat click on the playing channel keeps its loaded EPG entries.
                            // A click while paused clears them so they are reloaded.
                            if (currentIndex != position) {
                                epgList1.clear();
                                currentIndex = position;
                            } else if (currentIndex == position && isPaused) {
                                epgList1.clear();
                                currentIndex = position;
                            }

                            VideoPlayerEXOWatchNow.this.saveLastChannel();
                            VideoPlayerEXOWatchNow.this.hideChannels();
                            VideoPlayerEXOWatchNow.this.refreshCastSession();
                            // While casting, the local buffering reset, chat reset and statistics
                            // below are all skipped.
                            return;

                        }
                    } catch (Exception exCalls) {
                        // If the cast lookup throws, castMode becomes -1. After that, later clicks
                        // never take the cast branch, because it requires castMode == 0.
                        castMode = -1;
                    }


                    // Stopped before the switch so the old channel's buffer timer cannot fire on
                    // the new one.
                    if (bufferTimer != null) {
                        bufferStartTime = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    VideoPlayerEXOWatchNow.this.startViewerTimer();

                    // currentIndex still points at the channel being left, so its warningCount is
                    // the one cleared. Moving the index update above this block would clear the
                    // new channel's count instead.
                    if (currentIndex != position) {
                        bookmarked = false;
                        channels.get(currentIndex).warningCount = 0;

                        bottomBar.setVisibility(View.GONE);

                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                            reconnectTimer = null;
                        }

                        attemptCounter = 0;
                        chatTickCount = 0;
                        chatWaitMillis = 0;
                        messageInput.setHint(null);
                        messageInput.setHint(getResources().getString(R.string.send_message));
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        if (castingTimer != null) {
                            castingTimer.cancel();
                            castingTimer = null;
                        }
                        if (chatWindowTimer != null) {
                            chatWindowTimer.cancel();
                            chatWindowTimer = null;
                        }

                        clearResumePosition();
                    } else if (currentIndex == position && isPaused) {
                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                            reconnectTimer = null;
                            bottomBar.setVisibility(View.GONE);
                        }
                    }

                    // The index moves only after the per-channel reset, so every call from here on
                    // acts on the new channel.
                    epgList1.clear();
                    currentIndex = position;

                    releasePlayer();

                    saveLastChannel();

                    hideChannels();
                    fillTitleAndRate();
                    updateRadioVisibility();

                    if (channelTag.equals("1")) {
                        predictionLayout.setVisibility(View.GONE);
                        new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                    }

                    // Radio channels are passed to the radio player and this activity finishes. A
                    // logging failure is only logged, so the hand-off still happens.
                    if (channels.get(currentIndex).isRadio.equals("1")) {
                        try {
                            ChannelDatabase channelDb = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            channelDb.open();
                            PlaylistItem ci = channelDb.getPlaylistItem(lastChannelName);
                            channelDb.close();
                            AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this,
                                    ci.id, "Radio: " + ci.name, currency,
                                    prefs.getString("msisdn", ""));

                        } catch (Exception e) {
                            Log.v("Firebase Exception", "" + e.getMessage());
                        }
                        AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                        finish();
                    } else {
                        // Video channels play their url, join the chat room and send the same
                        // statistic as the initial load.
                        startPlayback(channels.get(currentIndex).url, false);
                        joinRoom();
                        new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                .execute("4", channels.get(currentIndex).id);
                    }
                }
            });

            // Unlike the channelList handler, all switching work here runs only when a different
            // channel is picked. Clicking the current channel, even while paused, changes nothing
            // except the prediction request at the end. The VideoPlayerEXOWatchSeries flags are
            // also left untouched.
            portraitChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    bufferTextLandscape.setText("");
                    bufferTextLandscape.setVisibility(View.GONE);
                    bufferText.setText("");
                    bufferText.setVisibility(View.GONE);
                    autoScroll = true;
                    VideoPlayerEXOWatchNow.isRewinding = false;
                    playerView.getSubtitleView().onCues(new ArrayList<>());

                    try {
                        // While casting, only the remote session is switched to the chosen channel
                        if (castMode == 0
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                            // Same cast rule as the channelList handler: EPG entries are kept on a
                            // repeat click unless playback is paused.
                            if (currentIndex != position) {
                                epgList1.clear();
                                currentIndex = position;
                            } else if (currentIndex == position && isPaused) {
                                epgList1.clear();
                                currentIndex = position;
                            }

                            VideoPlayerEXOWatchNow.this.saveLastChannel();
                            VideoPlayerEXOWatchNow.this.hideChannelsAnimated();
                            VideoPlayerEXOWatchNow.this.refreshCastSession();
                            return;

                        }
                    } catch (Exception exCalls) {
                        castMode = -1;
                    }


                    if (currentIndex != position) {
                        bookmarked = false;
                        channels.get(currentIndex).warningCount = 0;
                        bottomBar.setVisibility(View.GONE);

                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                            reconnectTimer = null;
                        }

                        attemptCounter = 0;
                        chatTickCount = 0;
                        chatWaitMillis = 0;
                        messageInput.setHint(null);
                        messageInput.setHint(getResources().getString(R.string.send_message));
                        // In this handler the chat controls follow inputEnabled. The channelList
                        // handler always enables them.
                        if (!inputEnabled) {
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                            messageInput.setEnabled(true);
                        }
                        if (castingTimer != null) {
                            castingTimer.cancel();
                            castingTimer = null;
                        }
                        if (chatWindowTimer != null) {
                            chatWindowTimer.cancel();
                            chatWindowTimer = null;
                        }

                        // The buffer timer is cancelled only when the channel changes, unlike the
                        // channelList handler, which always cancels it.
                        if (bufferTimer != null) {
                            bufferStartTime = 0;
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }

                        VideoPlayerEXOWatchNow.this.startViewerTimer();

                        // Logs the id of the channel being left, since the index has not moved
                        // yet.
                        Log.v("ChannelIndexxxxx", "" + channels.get(currentIndex).id);
                        epgList1.clear();
                        currentIndex = position;
                        // Here clearResumePosition runs after currentIndex moves to the new channel. In
                        // the channelList handler it runs before the move.
                        releasePlayer();
                        clearResumePosition();


                        saveLastChannel();
                        hideChannelsAnimated();
                        fillTitleAndRate();
                        updateRadioVisibility();


                        if (channels.get(currentIndex).isRadio.equals("1")) {
                            try {
                                ChannelDatabase channelDb = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                channelDb.open();
                                PlaylistItem ci = channelDb.getPlaylistItem(lastChannelName);
                                channelDb.close();
                                AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this,
                                        ci.id, "Radio: " + ci.name, currency,
                                        prefs.getString("msisdn", ""));

                            } catch (Exception e) {
                                Log.v("Firebase Exception", "" + e.getMessage());
                            }
                            AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                            finish();
                        } else {
                            startPlayback(channels.get(currentIndex).url, false);
                            joinRoom();
                            new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                    .execute("4", channels.get(currentIndex).id);
                        }

                    }

                    // Runs on every click when channelTag is "1", including repeat clicks and
                    // after finish() was called for a radio channel.
                    if (channelTag.equals("1")) {
                        predictionLayout.setVisibility(View.GONE);
                        new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                    }

                }
            });
            channelList.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));
            portraitChannelList.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));
            fillTitleAndRate();
            // Hides the controls 4 seconds after setup (4000 ms total, 1000 ms ticks, which are
            // ignored) and sets autoplayFlag. Exceptions are only logged so the timer callback
            // cannot crash the activity.
            hideControlsTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        controls = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);

                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayFlag = true;
                        playerView.hideController();
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }.start();

        } catch (Exception ex) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (mConnectThread != null) {
                mConnectThread.interrupt();
                mConnectThread = null;
                // The loading dialog is dismissed only when a connect thread existed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (previewCountdownTimer != null) {
                // isFinishing is set only when a preview timer was running.
                isFinishing = true;
                previewCountdownTimer.cancel();
                previewCountdownTimer = null;
            }
            if (countDownTimer2 != null) {
                countDownTimer2.cancel();
                countDownTimer2 = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
            if (bufferTimer != null) {
                bufferStartTime = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            this.releasePlayer();
            finish();
            Log.v("InitPlaylist Ex", "" + ex.getMessage());
        }
    }

    public void joinRoom() {
        try {
            // Nothing happens until a room exists. The old room is left before the new one is
            // joined, and messages are cleared so the list shows only the new room.
            if (chatRoom != null) {
                if (chatRoom.isJoined()) {
                    chatRoom.leave();
                }

                chatMessages.clear();
                // The room name is the current channel's id with xmppServiceName appended.
                chatRoom = new MultiUserChat(xmppConnection, channels.get(currentIndex).id + xmppServiceName);
                chatRoom.join(msisdn);
                chatAdapter.notifyDataSetChanged();
                overlayLayout3.setVisibility(View.GONE);
            }


        } catch (Exception ex) {

            // Join or leave failures are only logged. The overlay then stays as it was.
            Log.v("LeaveJoinRoom Ex", "" + ex.getMessage());
        }

    }

    void showChannelList() {
        sideLayout.setVisibility(View.VISIBLE);
        channelList.setSelection(currentIndex);
        channelList.smoothScrollToPosition(currentIndex);
        portraitChannelList.setFastScrollEnabled(true);

        // A list overlay is now open.
        chatPending = true;
    }

    void showRoomList() {

        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), apli.tv.yabadoo.R.anim.channels_portrait_slide_up);
        channelsLayout.startAnimation(aniSlide);

        channelsLayout.setVisibility(View.VISIBLE);
        // The chat list selection reuses the channel index.
        portraitChannelList.setSelection(currentIndex);
        portraitChannelList.smoothScrollToPosition(currentIndex);

        chatPending = true;
    }

    public void showSubscriptionDialog() {
        // Without a network, the wifi dialog is shown instead of the subscription dialog.
        if (AppDialogs.isNetworkAvailable(this)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            LayoutInflater inflator = this.getLayoutInflater();

            View dialogView = inflator.inflate(apli.tv.yabadoo.R.layout.tab_layout_new_subscription, null);

            alertDialog.setView(dialogView);

            alertDialog2 = alertDialog.create();
            // The price list can only be closed by picking a price, unlike the confirmation
            // dialog, which closes on an outside touch.
            alertDialog2.setCanceledOnTouchOutside(false);
            alertDialog2.show();

            //get services
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            ArrayList<ServiceItem> services = serviceDao.getServicesByBundleId(bundleId);

            // The number of services in the bundle is shown as the channel count in the title.
            int interval = services.size();

            Button subscriptionButton = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.subscription);
            Button packageButton = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.package_btn);
            packageButton.setVisibility(View.GONE);
            View subscriptionView = dialogView.findViewById(apli.tv.yabadoo.R.id.subscription_view);
            View packageView = dialogView.findViewById(apli.tv.yabadoo.R.id.package_view);

            LinearLayout temporaryLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.package_btn_linearlayout);
            View subscriptionLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.subscription_linearlayout);
            View packageLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.packages_linearlayout);
            TextView subscriptionLabel = dialogView.findViewById(apli.tv.yabadoo.R.id.get_text);
            subscriptionLabel.setText(getResources().getString(apli.tv.yabadoo.R.string.you_get));
            packageLayout.setVisibility(View.GONE);
            temporaryLayout.setVisibility(View.GONE);
            subscriptionLayout.setVisibility(View.VISIBLE);
            subscriptionButton.setTextColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.white));
            packageButton.setTextColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.grey));
            subscriptionView.setVisibility(View.VISIBLE);
            packageView.setVisibility(View.GONE);
            packageView.setBackgroundColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.background_primary));

            TextView dialogTitle = dialogView.findViewById(apli.tv.yabadoo.R.id.dialogtitle);
            dialogTitle.setText(getResources().getString(apli.tv.yabadoo.R.string.subscribe_to_access)+" "+ interval + " " + getResources().getString(apli.tv.yabadoo.R.string.channels));

            serviceDao.close();

            TextView buyInBundle = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.buyinbundle);

            buyInBundle.setVisibility(View.GONE);

            ListView pricesList;
            pricesList = (ListView) dialogView.findViewById(apli.tv.yabadoo.R.id.priceslist);
            HorizontalScrollView scrollView= dialogView.findViewById(apli.tv.yabadoo.R.id.horizontalscrollview);
            scrollView.setVisibility(View.VISIBLE);
            ViewGroup gallery=dialogView.findViewById(apli.tv.yabadoo.R.id.gallery);
            gallery.removeAllViewsInLayout();

            // A failure on one service stops the remaining cards. The price list below is still
            // built.
            try {

                for (int i = 0; i < services.size(); i++) {
                    LayoutInflater inflater1 = getLayoutInflater();
                    View view = inflater1.inflate(apli.tv.yabadoo.R.layout.shopservicesbundleitemnew, null);

                    ((TextView) (view.findViewById(apli.tv.yabadoo.R.id.bundleid))).setText(services.get(i).serviceId);
                    ((TextView) (view.findViewById(apli.tv.yabadoo.R.id.bundlename))).setText(services.get(i).name);
                    String servicename = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView bundleImage = (ImageView) (view.findViewById(apli.tv.yabadoo.R.id.bundlebutton));
                    MainActivity.imageLoader.displayImage(services.get(i).logo, bundleImage, MainActivity.imageOptions);

                    gallery.addView(view);
                }

            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            //get PRICES;
            BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
            bundlePriceDao.open();
            ArrayList<BundlePrice> bundlePrices = bundlePriceDao.getPrices(bundleId);
            // packages is refilled in place, and click positions index into it, so it must stay in
            // the adapter's order.
            packages.clear();
            packages.addAll(bundlePrices);
            bundlePriceDao.close();

            groupAdapter = new DurationPriceAdapter(this, packages, false);
            pricesList.setAdapter(groupAdapter);
            pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    try {
                        // The bundle is read only for its name in the confirmation text.
                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDao.open();
                        BundleItem bundle = bundleDao.getBundleById(bundleId);
                        bundleDao.close();

                        // This dismisses the selection dialog while alertDialog2 still refers to
                        // it. From the reassignment below onwards, the field refers to the
                        // confirmation dialog, and that is what cancel and confirm dismiss.
                        alertDialog2.dismiss();

                        // selectedPrice holds the chosen price. Confirm writes isRenew back onto
                        // this object before sending it.
                        selectedPrice = packages.get(position);

                        // With this setting at "1", the user confirms, picks a payment mode and
                        // picks renewal first. Any other value purchases at once, with no
                        // payment_mode and with isRenew as stored on the price.
                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                            SharedPreferences settings = getSharedPreferences(
                                    AppConfig.PreferencesName, Context.MODE_PRIVATE);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);

                            LayoutInflater inflater = getLayoutInflater();

                            View dialogView = inflater.inflate(apli.tv.yabadoo.R.layout.purchase_confirmation, null);

                            alertDialog.setView(dialogView);

                            alertDialog2 = alertDialog.create();
                            alertDialog2.setCanceledOnTouchOutside(true);
                            alertDialog2.show();

                            TextView iconTypeDescription = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.icon_type_description);
                            TextView nameTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.name);

                            String service_name = getResources().getString(apli.tv.yabadoo.R.string.ServiceName);
                            iconTypeDescription.setText(service_name + " " + bundle.name + ".");
                            nameTextView.setText(apli.tv.yabadoo.R.string.Question1);

                            TextView balanceTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titlee);
                            TextView userBalance = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titleee);
                            TextView oneTimeText = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titleeee);

                            TextView durationTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.duration);
                            TextView accessOnceTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.access_once);
                            accessOnceTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.access_once));

                            TextView balanceImage = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.balance);

                            final TextView warningTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.warning);

                            //CHARGING OPTION
                            final RelativeLayout chargingOptionRelativeLayout = (RelativeLayout) dialogView.findViewById(apli.tv.yabadoo.R.id.charging_option_relativelayout);
                            chargingOptionRelativeLayout.setVisibility(View.GONE);
                            final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) dialogView.findViewById(apli.tv.yabadoo.R.id.airtime_checkbox);
                            final AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) dialogView.findViewById(apli.tv.yabadoo.R.id.mobilemoney_checkbox);
                            String mobilemoney_available = settings.getString(AppConfig.MobileMoneyKey, "");
                            airtime_checkbox.setChecked(true);
                            mobilemoney_checkbox.setChecked(false);
                            // Airtime is the default. paymentMode keeps this default even when the
                            // mobile money option stays hidden.
                            paymentMode = "0";
                            airtime_checkbox.setEnabled(false);
                            mobilemoney_checkbox.setEnabled(true);

                            // Only a stored "1" shows the charging choice. The "" default keeps
                            // mobile money hidden.
                            if(mobilemoney_available .equals("1"))
                            {
                                chargingOptionRelativeLayout.setVisibility(View.VISIBLE);
                                mobilemoney_checkbox.setText(getResources().getString(apli.tv.yabadoo.R.string.frommobilemony,mobileMoneyName));

                            }
                            else {
                                chargingOptionRelativeLayout.setVisibility(View.GONE);
                            }

                            airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtime_checkbox.setEnabled(false);
                                    mobilemoney_checkbox.setEnabled(true);

                                    // The currently checked box is kept disabled, so a choice
                                    // changes only by tapping the other box. Each box's setChecked
                                    // call re-enters the other listener. paymentMode is set before
                                    // that, so the re-entered branch can tell what caused the
                                    // uncheck.
                                    if(isChecked) {
                                        paymentMode = "0";
                                        mobilemoney_checkbox.setChecked(false);
                                        airtime_checkbox.setChecked(true);
                                    } else {

                                        // paymentMode still "0" means the user tried to uncheck
                                        // airtime directly, so it is re-checked. Otherwise mobile
                                        // money has just taken over, and the enabled states are
                                        // swapped back to match it.
                                        if(paymentMode.equals("0")) {

                                            airtime_checkbox.setChecked(true);
                                        }else {
                                            airtime_checkbox.setEnabled(true);
                                            mobilemoney_checkbox.setEnabled(false);

                                        }
                                    }
                                }
                            });

                            mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtime_checkbox.setEnabled(true);
                                    mobilemoney_checkbox.setEnabled(false);

                                    if(isChecked) {
                                        paymentMode = "1";
                                        airtime_checkbox.setChecked(false);
                                        mobilemoney_checkbox.setChecked(true);
                                    } else {

                                        // paymentMode still "1" means a direct uncheck, which is
                                        // reverted. Otherwise airtime has just taken over. Without
                                        // this branch, the airtime listener's enable calls would
                                        // leave the enabled states on the wrong boxes.
                                        if(paymentMode.equals("1")) {

                                            mobilemoney_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(false);
                                            mobilemoney_checkbox.setEnabled(true);
                                        }
                                    }
                                }
                            });

                            //AUTORENEWAL OPTION
                            final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(apli.tv.yabadoo.R.id.autorenew_linearlayout);
                            final TextView autorenew_label = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.autorenew_label);
                            final SwitchCompat autorenewSwitch = (SwitchCompat) dialogView.findViewById(apli.tv.yabadoo.R.id.switch1);

                            autorenew_linearlayout.setVisibility(View.VISIBLE);

                            // A price that forbids renewal hides the switch and forces it off,
                            // whatever isRenew holds.
                            if(selectedPrice.oneTime.equals("1"))
                            {
                                autorenewSwitch.setVisibility(View.GONE);
                                autorenewSwitch.setChecked(false);
                                autorenew_label.setText(getResources().getString(apli.tv.yabadoo.R.string.not_renewed));
                            }
                            else
                            {
                                if(selectedPrice.isRenew.equals("0"))
                                {
                                    autorenew_label.setText(getResources().getString(apli.tv.yabadoo.R.string.not_renewed));
                                    autorenew_linearlayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(false);
                                }
                                else
                                {
                                    autorenew_linearlayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(true);

                                }
                            }

                            // A flag of "1" hides the balance element. Any other value shows it.
                            if(AppConfig.HideBalanceFlag.equals("1")) {
                                balanceImage.setVisibility(View.GONE);
                            }
                            else
                            {
                                balanceImage.setVisibility(View.VISIBLE);
                            }

                            Button cancel = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.cancel);
                            final Button confirmed = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // duration is given in hours; split it into whole days and remaining hours
                            final float durationDays = (Float.parseFloat(selectedPrice.duration)) / 24;

                            new BigDecimal (durationDays);

                            // Whole days come from truncation. A duration of "36" gives durationDays
                            // 1.5, so this prints "1".
                            String integerValuePart = String.format("%.0f", Float.valueOf((int) durationDays));

                            // The leftover fraction of a day is turned back into hours. For "36",
                            // (1.5 - 1) * 24 = 12, so the text reads 1 day 12 hours.
                            float fractionPart = (durationDays - (int) durationDays) * 24;

                            String fractionValuePart = String.format("%.0f", Float.valueOf(fractionPart));

                            balanceTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.userbalance) + " ");
                            userBalance.setText(selectedPrice.balance + " " + currency);
                            oneTimeText.setText(" " + getResources().getString(apli.tv.yabadoo.R.string.one_time_access));
                            oneTimeText.setVisibility(View.GONE);

                            String dayError = "";

                            // A blank validity note adds nothing after the duration text.
                            if (selectedPrice.validityNote.trim().isEmpty()) {
                                dayError = "";
                            }
                            else {
                                dayError = selectedPrice.validityNote;
                            }

                            // "0" hides the validity line. "6" gives 0.25, which shows "6" hours
                            // only. "48" gives 2.0 with a zero fraction, which shows "2" days
                            // only.
                            if(durationDays == 0f) {

                                durationTextView.setVisibility(View.GONE);

                            } else if(durationDays < 1f) {

                                durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + fractionValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.hours) + " " + dayError);

                            } else if (durationDays >= 1f) {

                                if (fractionPart <= 0f) {

                                    durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + integerValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.days) + " " + dayError);
                                } else {

                                    durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + integerValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.days) + " " + fractionValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.hours) + " " + dayError);
                                }
                            }

                            accessOnceTextView.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {

                                    alertDialog2.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View arg0) {

                                    // The mode is read again from the checkbox at confirm time, so
                                    // the value sent follows what is shown.
                                    if(mobilemoney_checkbox.isChecked()) {

                                        paymentMode = "1";
                                    } else {

                                        paymentMode = "0";
                                    }


                                    // When renewal is disabled the switch is hidden and unchecked,
                                    // so is_renew is always sent as "0".
                                    if(autorenewSwitch.isChecked()){
                                        selectedPrice.isRenew = "1";
                                    } else {
                                        selectedPrice.isRenew = "0";
                                    }

                                    alertDialog2.dismiss();

                                    final MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                    // Each String[] is a name/value pair. payment_mode is "0" for
                                    // airtime or "1" for mobile money.
                                    task.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", selectedPrice.balance}, new String[]{"duration", selectedPrice.duration}, new String[]{"disconnect_time", selectedPrice.disconnectTime}, new String[]{"is_renew", selectedPrice.isRenew}, new String[]{"payment_mode", paymentMode});

                                }
                            });

                        } else {
                            final MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            // This path sends no payment_mode pair, and isRenew goes as loaded
                            // from the price table.
                            task.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", selectedPrice.balance}, new String[]{"duration", selectedPrice.duration}, new String[]{"disconnect_time", selectedPrice.disconnectTime}, new String[]{"is_renew", selectedPrice.isRenew});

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
     * Shows the limit-reached dialog with the services and prices of bundleId. Without a network,
     * only the connection dialog is shown and no database is read.
     */
    public void showLimitDialog() {
        if (AppDialogs.isNetworkAvailable(this)) {
            // Closes any earlier dialog so two dialogs do not stack.
            if (dialog != null && (dialog.isShowing())) {
                dialog.dismiss();
            }


            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);


            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.tab_layout_new_subscription, null);


            alertDialogBuilder.setView(dialoglayout);
            alertDialog2 = alertDialogBuilder.create();
            // Touches outside do not close this dialog; it stays until a price is chosen or it is
            // dismissed another way.
            alertDialog2.setCanceledOnTouchOutside(false);
            alertDialog2.show();

            ServiceDao serviceDatabase = new ServiceDao(VideoPlayerEXOWatchNow.this);
            serviceDatabase.open();
            ArrayList<ServiceItem> services = serviceDatabase.getServicesByBundleId(bundleId);

            Button bundleitem, packageBTN;
            final View leftview, rightview;
            LinearLayout packagesLayout, bundleBtnLayout, bundleLayout;

            bundleitem = (Button) dialoglayout.findViewById(R.id.subscription);
            packageBTN = (Button) dialoglayout.findViewById(R.id.package_btn);
            packageBTN.setVisibility(View.GONE);
            leftview = dialoglayout.findViewById(R.id.subscription_view);
            rightview = dialoglayout.findViewById(R.id.package_view);
            bundleBtnLayout = (LinearLayout) dialoglayout.findViewById(R.id.package_btn_linearlayout);
            bundleLayout = (LinearLayout) dialoglayout.findViewById(R.id.subscription_linearlayout);
            packagesLayout = (LinearLayout) dialoglayout.findViewById(R.id.packages_linearlayout);


            TextView getText = (TextView) dialoglayout.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));
            packagesLayout.setVisibility(View.GONE);
            bundleBtnLayout.setVisibility(View.GONE);
            bundleLayout.setVisibility(View.VISIBLE);
            bundleitem.setText(getResources().getString(R.string.watchnow_limit_reached));
            bundleitem.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.white));
            packageBTN.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.grey));
            leftview.setVisibility(View.VISIBLE);
            rightview.setVisibility(View.GONE);
            rightview.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.background_primary));


            TextView dialogTitle;

            dialogTitle = (TextView) dialoglayout.findViewById(R.id.dialogtitle);
            dialogTitle.setText(getResources().getString(R.string.watchnow_limit_reached));
            // The service list is already in memory, so the database can be closed before the rows
            // are built.
            serviceDatabase.close();
            final TextView buyinbundle = (TextView) dialoglayout.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            final ListView pricesList = (ListView) dialoglayout.findViewById(R.id.priceslist);
            HorizontalScrollView hsv = (HorizontalScrollView) dialoglayout.findViewById(R.id.horizontalscrollview);
            hsv.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) dialoglayout.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            // An exception on one service stops the remaining rows, but rows already added stay.
            // The price list below is still filled.
            try {
                for (int i = 0; i < services.size(); i++) {
                    View rowview = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView id = (TextView) rowview.findViewById(R.id.bundleid);
                    id.setText(services.get(i).serviceId);
                    TextView name = (TextView) rowview.findViewById(R.id.bundlename);
                    name.setText(services.get(i).name);

                    // Appending "" turns a null name into the text "null", so the log call always
                    // gets a string.
                    Log.v("services.get(i).name", services.get(i).name + "");

                    ImageView bundleImage = (ImageView) rowview.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).logo, bundleImage, MainActivity.imageOptions);


                    gallery.addView(rowview);
                }
            } catch (Exception e) {
                Log.v("ppppppp Exception", "" + e.getMessage());
            }


            BundlePriceDao priceDatabase = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
            priceDatabase.open();
            ArrayList<BundlePrice> items = priceDatabase.getPlanModel1ByBundle(bundleId);
            // Clears before refilling so that reopening the dialog does not append a second copy
            // of the prices.
            packages.clear();
            packages.addAll(items);
            priceDatabase.close();
            // The adapter and the click handler both use packages, so a clicked position indexes
            // the same row the user sees. Changing packages while the dialog is open would break
            // that match.
            groupAdapter = new DurationPriceAdapter(this, packages, false);
            pricesList.setAdapter(groupAdapter);

            pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The limit dialog closes as soon as a price is tapped, whether or not a
                        // purchase follows.
                        alertDialog2.dismiss();
                        // The selection is kept in a field because the confirm listener reads it
                        // later. A new tap overwrites it.
                        selectedPrice = packages.get(position);


                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDao.open();
                        // b is dereferenced for its name below. A null result ends this handler in
                        // the outer catch after the confirmation dialog is already showing.
                        BundleItem b = bundleDao.getBundleById(bundleId);
                        bundleDao.close();

                        // Ask for confirmation before purchasing when enabled
                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                            getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);


                            LayoutInflater inflater = getLayoutInflater();
                            View dialoglayout = inflater.inflate(R.layout.purchase_confirmation, null);
                            final RelativeLayout autorenewlinearlayout;
                            final Button recharge;
                            final SwitchCompat switch1;
                            final TextView autorenewlabel;

                            alertDialogBuilder.setView(dialoglayout);
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            // Unlike the limit dialog, this one closes on an outside touch, and
                            // closing it makes no purchase.
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();

                            TextView iconDescription, name;
                            iconDescription = (TextView) dialoglayout.findViewById(R.id.icon_type_description);

                            name = (TextView) dialoglayout.findViewById(R.id.name);

                            iconDescription.setText(getResources().getString(R.string.ServiceName) + " " + b.name + ".");
                            name.setText(R.string.watchnow_limit_reached);

                            TextView balanceTextView = (TextView) dialoglayout.findViewById(R.id.titlee), userBalance = (TextView) dialoglayout.findViewById(R.id.titleee), oneTimeText = (TextView) dialoglayout.findViewById(R.id.titleeee);
                            TextView durationTxt = (TextView) dialoglayout.findViewById(R.id.duration);
                            TextView accessOnce = (TextView) dialoglayout.findViewById(R.id.access_once);

                            accessOnce.setText(getResources().getString(R.string.access_once));


                            TextView balanceText = (TextView) dialoglayout.findViewById(R.id.balance);
                            TextView warningTxt = (TextView) dialoglayout.findViewById(R.id.warning);
                            RelativeLayout defaultCharger = (RelativeLayout) dialoglayout.findViewById(R.id.charging_option_relativelayout);
                            defaultCharger.setVisibility(View.GONE);

                            autorenewlinearlayout = (RelativeLayout) dialoglayout.findViewById(R.id.autorenew_linearlayout);

                            autorenewlabel = (TextView) dialoglayout.findViewById(R.id.autorenew_label);


                            switch1 = (SwitchCompat) dialoglayout.findViewById(R.id.switch1);
                            autorenewlinearlayout.setVisibility(View.VISIBLE);
                            // The is_renew value sent on confirm comes from selectedPrice.isRenew,
                            // not from this switch.
                            switch1.setChecked(false);


                            // When hideBalanceFlag is exactly "1", the balance text is hidden; any
                            // other value shows it.
                            if (AppConfig.HideBalanceFlag.equals("1")) {

                                balanceText.setVisibility(View.GONE);

                            } else {


                                balanceText.setVisibility(View.VISIBLE);

                            }


                            final Button cancelBTN = (Button) dialoglayout.findViewById(R.id.cancel), confirmBTN = (Button) dialoglayout.findViewById(R.id.confirmed);

                            recharge = (Button) dialoglayout.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);


                            try {

                                // Reads disconnectTime as seconds. For example, 5400 gives
                                // hoursValue 1.5 and minutesVal "90". A non-numeric or null value
                                // throws here, before the cancel and confirm listeners are
                                // attached, and the outer catch only logs it.
                                float duration = Float.parseFloat(selectedPrice.disconnectTime);
                                float hoursValue = (duration / 3600);

                                String minutesVal = String.valueOf(Math.round(duration / 60));

                                // Rounds hours to one decimal place. For example, 4000 seconds
                                // gives 1.111 hours, then 11, then 1.1, so hourVal is "1.1".
                                int tenthsOfHours = Math.round(10 * hoursValue);
                                double tenthsAsDouble = tenthsOfHours;
                                double roundedHours = tenthsAsDouble / (double) 10;

                                String hourVal = String.valueOf(roundedHours);


                                Log.v("Service disconnect_time", "" + hourVal);

                                // Reads duration as hours and splits it into whole days plus
                                // leftover hours. For example, "36" gives day 1.5, daysText "1",
                                // restHours 12 and restHoursText "12".
                                float durationFloat = Float.parseFloat(selectedPrice.duration);
                                float day = durationFloat / 24;
                                BigDecimal precise = new BigDecimal(day);
                                int daysInt = (int) day;
                                String daysText = String.valueOf(daysInt);

                                float restHours = (day - daysInt);
                                restHours = restHours * 24;
                                // Rounds the leftover hours to a whole number using the default
                                // locale.
                                String restHoursText = String.format("%.0f", restHours);


                                balanceTextView.setText(getResources().getString(R.string.userbalance) + " ");
                                // currency is appended as currently held; it starts empty.
                                userBalance.setText(selectedPrice.balance + " " + currency);
                                oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                oneTimeText.setVisibility(View.GONE);


                                // This is a string comparison, so only the exact text "0" chooses
                                // the day-based wording. A value such as "0.0" falls through to
                                // the minutes/hours wording.
                                if (selectedPrice.disconnectTime.equals("0")) {


                                    if (day == 0)
                                        durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                                    else if (day < 1)
                                        durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysText + " " + getResources().getString(R.string.hours));
                                    else if (day >= 1) {
                                        // The hours part is added only when the duration is not a
                                        // whole number of days.
                                        if (restHours > 0)
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysText + " " + getResources().getString(R.string.days) + " " + restHoursText + " " + getResources().getString(R.string.hours));
                                        else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysText + " " + getResources().getString(R.string.days));


                                    }


                                } else {
                                    // Both duration branches produce the same text. Under one
                                    // hour, whole minutes are shown (1800 shows "30" minutes).
                                    // Otherwise hours are shown with one decimal (7200 shows
                                    // "2.0").
                                    if (selectedPrice.duration.equals("0")) {
                                        if (hoursValue < 1) {
                                            if (hoursValue == 0)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                            else if (hoursValue < 1)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                        } else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + hourVal + " " + getResources().getString(R.string.hours));
                                    } else {
                                        if (hoursValue < 1) {
                                            if (hoursValue == 0)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                            else if (hoursValue < 1)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));

                                        } else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + hourVal + " " + getResources().getString(R.string.hours));

                                    }
                                }

                                accessOnce.setVisibility(View.GONE);


                                cancelBTN.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();
                                    }
                                });

                                // Dismisses before starting the task so the dialog cannot be
                                // confirmed twice from the same window.
                                confirmBTN.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();
                                        // Each request parameter is passed as a two-element
                                        // key/value array. This activity is passed as both
                                        // arguments and implements ResponseListener and
                                        // PairResultHandler.
                                        new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", selectedPrice.balance}, new String[]{"duration", selectedPrice.duration}, new String[]{"disconnect_time", selectedPrice.disconnectTime}, new String[]{"is_renew", selectedPrice.isRenew});
                                    }
                                });


                            } catch (Exception e) {
                                Log.v("onItemclick", "" + e.getMessage());
                            }


                        } else {
                            // When confirmation is off, tapping a price starts the purchase at
                            // once, with the same parameters the confirm button would send.
                            new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", selectedPrice.balance}, new String[]{"duration", selectedPrice.duration}, new String[]{"disconnect_time", selectedPrice.disconnectTime}, new String[]{"is_renew", selectedPrice.isRenew});
                        }
                    } catch (Exception e) {
                        Log.v("onItemclick", "" + e.getMessage());
                    }
                }
            });
        } else {
            // No network: only the connection dialog appears and alertDialog2 is left unchanged.
            AppDialogs.showWifiConnectionDialog(this);
        }
    }

    /**
     * Builds the subscription dialog for serviceId. Its price list comes from PriceDatabase, and
     * bundles, when present, appear as a tappable gallery. Tapping a price either opens a payment
     * confirmation or starts the purchase at once, depending on AppConfig.ZeroSettingTwo.
     */
    void showSubscriptionDialog2() {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        alertDialogBuilderUserInput.setView(view);
        alertDialog = alertDialogBuilderUserInput.create();
        // The price list can be left only by choosing an item or a bundle. The confirmation dialog
        // below can be dismissed by an outside touch.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        ArrayList<ServicePrice> prices = new ArrayList<>();
        ArrayList<models.BundleItem> popularMovies = new ArrayList<>();
        PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchNow.this);
        priceDatabase.open();

        prices = priceDatabase.getPricesByService(serviceId);

        // planItems is cleared and refilled rather than replaced. The adapter is bound to this
        // list, and onItemClick indexes it by position, so both must see the same rows in the same
        // order.
        planItems.clear();
        planItems.addAll(prices);

        // The rows have already been copied into planItems, so the database can close before the
        // adapter uses them.
        priceDatabase.close();

        Button subscriptionbtn = (Button) view.findViewById(R.id.subscription);
        Button pckgBtn = (Button) view.findViewById(R.id.package_btn);
        // Only the subscription tab is offered here; the package tab and its layouts stay hidden.
        pckgBtn.setVisibility(View.GONE);

        View subscriptionView = view.findViewById(R.id.subscription_view);
        View packageview = view.findViewById(R.id.package_view);

        LinearLayout packagebtnlayout = (LinearLayout) view.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subscriptionbtnlayout = (LinearLayout) view.findViewById(R.id.subscription_linearlayout);
        LinearLayout packageslayout = (LinearLayout) view.findViewById(R.id.packages_linearlayout);

        TextView getTxt = (TextView) view.findViewById(R.id.get_text);
        getTxt.setText(getResources().getString(R.string.you_get));
        packageslayout.setVisibility(View.GONE);
        packagebtnlayout.setVisibility(View.GONE);
        subscriptionbtnlayout.setVisibility(View.VISIBLE);

        subscriptionbtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        pckgBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
        subscriptionView.setVisibility(View.VISIBLE);
        packageview.setVisibility(View.GONE);

        packageview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        ServiceDao sDao = new ServiceDao(this);
        sDao.open();
        ServiceItem service = sDao.getServiceById(serviceId);
        sDao.close();
        String purchaseText = getResources().getString(R.string.subscribe_to_access);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialogtitle);
        dialogTitle.setText(purchaseText + " " + service.name);
        TextView descriptions = (TextView) view.findViewById(R.id.buyinbundle);
        final ListView listView = (ListView) view.findViewById(R.id.priceslist);

        priceAdapter = new DurationPricesAdapter(this, planItems, false);
        listView.setAdapter(priceAdapter);

        if (bundles.size() > 0) {

            // With bundles but no prices, the text switches to pointing the user at the bundle
            // row. Otherwise the layout's own text stays.
            if (planItems.size() <= 0) {
                descriptions.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
            }
            descriptions.setVisibility(View.VISIBLE);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) view.findViewById(R.id.gallery);
            // Clears earlier bundle tiles so a repeated call does not duplicate them.
            gallery.removeAllViewsInLayout();

            for (int i = 0; i < bundles.size(); i++) {

                View convertView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                // Each tile keeps its own final TextView. The click handler reads the bundle id
                // from it, not from the loop index, which cannot be captured.
                final TextView bundleid = (TextView) convertView.findViewById(R.id.bundleid);
                bundleid.setText(bundles.get(i).bundleId);
                TextView name = (TextView) convertView.findViewById(R.id.bundlename);
                name.setText(bundles.get(i).name);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundles.get(i).logo, imageView, MainActivity.imageOptions);
                gallery.addView(convertView);

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        try {

                            if (alertDialog != null) {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }

                            final Bundle bundle = new Bundle();
                            bundle.putString("bundleid", bundleid.getText().toString());
                            bundle.putString("opensubscriptiondialog", "1");
                            bundle.putString("service_id", serviceId);

                            Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);
                            // Hands the chosen bundle, the service and a flag asking the next
                            // screen to open its subscription dialog. finish() then closes the
                            // player, so Back does not return to it.
                            startActivity(intent);

                            finish();

                        } catch (Exception e) {
                            Log.e("Exception", "" + e.getMessage());
                        }
                    }
                });
            }

        } else {

            descriptions.setVisibility(View.GONE);

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {

                    // alertDialog still points to the price list here. It is dismissed before the
                    // field is reassigned to the confirmation dialog, so later dismiss calls close
                    // only the confirmation.
                    if (alertDialog != null) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }

                    // planItem is the element from planItems, not a copy. Changes to isRenew on
                    // confirm are kept on that list item.
                    planItem = planItems.get(position);

                    // "1" means the user must see payment options. Any other value skips
                    // confirmation and buys with the plan's stored renewal setting and no
                    // payment_mode.
                    if (AppConfig.ZeroSettingTwo.equals("1")) { // if users must see payment options

                        SharedPreferences settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        dialogBuilder.setView(dialogLayout);
                        alertDialog = dialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();

                        TextView icon_type_description = (TextView) dialogLayout.findViewById(R.id.icon_type_description);
                        TextView name = (TextView) dialogLayout.findViewById(R.id.name);

                        icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + service.name + ".");
                        name.setText(R.string.Question1);

                        /* Show price details*/
                        TextView balance_text = (TextView) dialogLayout.findViewById(R.id.titlee);
                        TextView userBalance = (TextView) dialogLayout.findViewById(R.id.titleee);
                        TextView oneTimeText = (TextView) dialogLayout.findViewById(R.id.titleeee);
                        TextView duration = (TextView) dialogLayout.findViewById(R.id.duration);
                        TextView accessonce = (TextView) dialogLayout.findViewById(R.id.access_once);
                        accessonce.setText(getResources().getString(R.string.access_once));

                        TextView balanceword = (TextView) dialogLayout.findViewById(R.id.balance);

                        TextView warningText = (TextView) dialogLayout.findViewById(R.id.warning);

                        final RelativeLayout chargingOptionLayout = (RelativeLayout) dialogLayout.findViewById(R.id.charging_option_relativelayout);
                        chargingOptionLayout.setVisibility(View.GONE);

                        final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) dialogLayout.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) dialogLayout.findViewById(R.id.mobilemoney_checkbox);

                        //Get user preferences
                        String mobileMoneyAvailable = settings.getString(AppConfig.MobileMoneyKey, "");

                        // Defaults are set before any listener is attached, so no callback runs.
                        // Airtime ("0") starts selected and disabled, so it cannot be unticked
                        // directly.
                        airtimeCheckBox.setChecked(true);
                        mobileMoneyCheckbox.setChecked(false);
                        paymentMode = "0";
                        airtimeCheckBox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);

                        // The mobile money option is offered only when the stored preference is
                        // "1". Otherwise the option row is hidden and airtime stays the mode.
                        if (mobileMoneyAvailable.equals("1")) {
                            //Show two checkboxes
                            chargingOptionLayout.setVisibility(View.VISIBLE);
                            mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony, mobileMoneyName));
                        } else { //Show one checkbox

                            chargingOptionLayout.setVisibility(View.GONE);
                        }

                        // The two checkboxes act as a pair that always has exactly one ticked. The
                        // ticked box is disabled, so the user can only switch by ticking the other
                        // one. An untick that does not match paymentMode is undone.
                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                                if (isChecked) {
                                    paymentMode = "0";
                                    mobileMoneyCheckbox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);
                                } else {
                                    if (paymentMode.equals("0")) {
                                        airtimeCheckBox.setChecked(true);
                                    } else {
                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                    }
                                }
                            }
                        });

                        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);

                                if (isChecked) {
                                    // paymentMode must change before airtime is unticked. That
                                    // untick fires the airtime listener, which then sees "1" and
                                    // leaves airtime unticked and enabled instead of re-ticking
                                    // it.
                                    paymentMode = "1";
                                    airtimeCheckBox.setChecked(false);
                                    mobileMoneyCheckbox.setChecked(true);
                                } else {

                                    if (paymentMode.equals("1")) {
                                        mobileMoneyCheckbox.setChecked(true);
                                    } else {

                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                    }
                                }
                            }
                        });

                        final RelativeLayout autorenew_relativelayout = (RelativeLayout) dialogLayout.findViewById(R.id.autorenew_linearlayout);
                        final TextView autorenew_textView = (TextView) dialogLayout.findViewById(R.id.autorenew_label);
                        final SwitchCompat switch1 = (SwitchCompat) dialogLayout.findViewById(R.id.switch1);
                        autorenew_relativelayout.setVisibility(View.VISIBLE);

                        // A non-renewable plan hides the switch and forces it off, so confirmation
                        // always sends is_renew "0".
                        if (planItem.oneTime.equals("1")) {

                            switch1.setVisibility(View.GONE);
                            switch1.setChecked(false);
                            autorenew_textView.setText(getResources().getString(R.string.not_renewed));

                        } else {

                            // For renewable plans the switch starts from the plan's own isRenew
                            // value, and the user may change it.
                            if (planItem.isRenew.equals("0")) {

                                autorenew_textView.setText(getResources().getString(R.string.not_renewed));
                                autorenew_relativelayout.setVisibility(View.VISIBLE);
                                switch1.setChecked(false);

                            } else {

                                autorenew_relativelayout.setVisibility(View.VISIBLE);
                                switch1.setChecked(true);
                            }
                        }

                        if (AppConfig.HideBalanceFlag.equals("1")) {
                            balanceword.setVisibility(View.GONE);
                        } else {
                            balanceword.setVisibility(View.VISIBLE);
                        }

                        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);

                        Button confirmed = (Button) dialogLayout.findViewById(R.id.confirmed);

                        final Button recharge = (Button) dialogLayout.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);

                        // plan duration is given in hours
                        float durationFloat = Float.parseFloat(planItem.duration) / 24;
                        BigDecimal bd = new BigDecimal(durationFloat);
                        String days = String.format("%.0f", Math.floor(durationFloat));
                        float afterDecimalPointf = durationFloat - (int) durationFloat;
                        // The leftover hours come from the fractional day times 24, then rounded
                        // by "%.0f". For example, a fraction of 0.25 gives 6.
                        float hours = afterDecimalPointf * 24;

                        String h = String.format("%.0f", hours);

                        balance_text.setText(getResources().getString(R.string.userbalance) + " ");
                        userBalance.setText(planItem.balance + " " + currency);

                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                        oneTimeText.setVisibility(View.GONE);

                        // A zero duration hides the validity line completely.
                        if (durationFloat != 0) {
                            if (durationFloat < 1) {
                                duration.setText(getResources().getString(R.string.validity)
                                        + " " + h + " " + getResources().getString(R.string.hours));
                            } else if (durationFloat >= 1) {
                                if (hours > 0) {
                                    duration.setText(getResources().getString(R.string.validity)
                                            + " " + days + " " + getResources().getString(R.string.days)
                                            + " " + h + " " + getResources().getString(R.string.hours));

                                } else {

                                    duration.setText(getResources().getString(R.string.validity)
                                            + " " + days + " " + getResources().getString(R.string.days));
                                }
                            }
                        } else {
                            duration.setVisibility(View.GONE);
                        }

                        accessonce.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (alertDialog != null) {
                                    if (alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                }
                            }
                        });

                        confirmed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The mode sent is taken from the checkbox state at confirmation
                                // time, not from the last value left by the listeners.
                                if (mobileMoneyCheckbox.isChecked()) {
                                    paymentMode = "1";
                                } else {
                                    paymentMode = "0";
                                }

                                try {

                                    // The switch value is written back onto the plan item, so it
                                    // is sent as is_renew and stays on the item if the user opens
                                    // it again.
                                    if (switch1.isChecked()) {

                                        planItem.isRenew = "1";
                                    } else {

                                        planItem.isRenew = "0";
                                    }

                                    if (alertDialog != null) {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }

                                    // Arguments are key/value pairs. "balance" carries the plan
                                    // price. This path alone adds payment_mode.
                                    new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(
                                            new String[]{"service_id", serviceId},
                                            new String[]{"duration", planItem.duration},
                                            new String[]{"balance", planItem.balance},
                                            new String[]{"disconnect_time", planItem.disconnectTime},
                                            new String[]{"is_renew", planItem.isRenew}
                                            , new String[]{"payment_mode", paymentMode});

                                } catch (Exception e) {

                                    Log.e("Exception", "" + e.getMessage());
                                }
                            }
                        });

                    } else {  // use default payment mode

                        // This call sends the same fields without payment_mode and uses isRenew as
                        // stored on the plan.
                        new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", planItem.duration},
                                new String[]{"balance", planItem.balance},
                                new String[]{"disconnect_time", planItem.disconnectTime},
                                new String[]{"is_renew", planItem.isRenew});

                    }

                } catch (Exception e) {
                    Log.e("Exception", "" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void clickEvent(View v) {
        // Any exception is only logged, so a failure midway leaves the views partly updated. One
        // example is an out-of-range currentIndex.
        try {
            controlsRoot.removeAllViews();
            if(castUrl.equals("")){
                if(channels.get(currentIndex).url.contains("DVR")) {
                    // A held timer is cancelled and the flag cleared first, so the check below
                    // always ends with the flag set to true. In local mode the controller is then
                    // shown. Only when no timer is held does a tap flip the flag.
                    if(hideControlsTimer != null) {
                        autoplayEnabled = false;
                        playerView.hideController();
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }
                    if(!autoplayEnabled){
                        autoplayEnabled = true;
                        playerView.showController();
                        bottomControls.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }else{
                        autoplayEnabled = false;
                        playerView.hideController();
                    }
                }
            }
            else if (!castUrl.equals("")){
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                // In cast mode both branches keep the controller hidden; only autoplayEnabled
                // changes.
                if(castUrl.contains("DVR")) {
                    if(hideControlsTimer != null) {
                        autoplayEnabled = false;
                        playerView.hideController();
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }
                    if(!autoplayEnabled){
                        autoplayEnabled = true;
                        playerView.hideController();
                        bottomControls.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }else{
                        autoplayEnabled = false;
                        playerView.hideController();
                    }
                }
            }
            else{
                autoplayEnabled = true;
                playerView.hideController();
            }
            // Orientation values other than landscape and portrait skip both blocks. Only the DVR
            // handling above runs for them.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if(castUrl.equals("")){
                    if(!controlsShown) {
                        // Only one timer is kept alive. Otherwise an older onFinish could hide
                        // this newly shown overlay early.
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                        controlsShown = true;
                        isNetworkAvailable(this);
                        controlsLayout2.setVisibility(View.VISIBLE);
                        // The bottom controls are shown only once the player is ready and the
                        // bottom bar is gone. Otherwise their visibility is left as it was.
                        if (player.getPlaybackState() == ExoPlayer.STATE_READY && bottomBar.getVisibility() == View.GONE) {
                            bottomControls.setVisibility(View.VISIBLE);
                        }
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                        // DVR streams use the player's own controller. This overrides the bottom
                        // controls made visible just above and hides both bottom bars.
                        if(channels.get(currentIndex).url.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideLoadingViews();
                        hideChannels();
                        // The timer runs for 4000 ms with 1000 ms ticks. Ticks do nothing;
                        // onFinish hides the overlay about 4 s after the tap.
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish()
                            {
                                try {

                                    // onFinish leaves hideControlsTimer pointing at the finished
                                    // timer. Later null checks therefore see it as non-null, and
                                    // cancel() on it has no effect.
                                    controlsShown = false;
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    overlayLayout2.setVisibility(View.GONE);
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                }catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }
                            }
                        }.start();
                    }else{
                        // A second tap while the overlay is up hides it at once and drops the
                        // pending timer, so onFinish never runs for it.
                        controlsShown = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                    // This runs after the toggle, so it can hide controls that were just shown.
                    // Priority is channelLoaded, then chatPending, then isPaused.
                    if (channelLoaded) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                    } else if (chatPending) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                         hideChannels();
                    }else if(isPaused) {
                        // While paused, the controller stays up only when the DVR branch above
                        // left autoplayEnabled false.
                        if(!autoplayEnabled){
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }else {
                            playerView.hideController();
                        }

                    }
                }else if (!castUrl.equals("")){
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    sideLayout.setVisibility(View.GONE);
                    epgSideMenu.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    if(!controlsShown) {
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                        controlsShown = true;
                        isNetworkAvailable(this);
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);

                        if(castUrl.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        // Same 4 s auto-hide as in local landscape.
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish()
                            {
                                try {

                                    controlsShown = false;
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    overlayLayout2.setVisibility(View.GONE);
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                }catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }
                            }
                        }.start();
                    }else{
                        controlsShown = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                    if (channelLoaded) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                    } else if (chatPending) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);


                        hideChannels();
                    } else if (isPaused) {
                        if(!autoplayEnabled){
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }else {
                            playerView.hideController();
                        }

                    }
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait, the keyboard opened for messageInput is closed before the overlay
                // toggles.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                if(castUrl.equals("")) {
                    // The side arrows are used only in landscape, so they are always hidden here.
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    // In portrait the channel list is closed with the animated variant.
                    if (chatPending) {
                        hideChannelsAnimated();
                    }
                    if (!controlsShown) {
                        isNetworkAvailable(this);
                        controlsShown = true;
                        controlsLayout2.setVisibility(View.VISIBLE);
                        if (player.getPlaybackState() == ExoPlayer.STATE_READY && bottomBar.getVisibility() == View.GONE) {
                            bottomControls.setVisibility(View.VISIBLE);
                        }

                        // Portrait uses the orange border icon; landscape uses the white one.
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_orange_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        if (channels.get(currentIndex).url.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                } catch (Exception e) {
                                    Log.v("Exception", "" + e.getMessage());
                                }
                            }
                        }.start();
                    } else {
                        controlsShown = false;
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if (hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }

                }else if(!castUrl.equals("")){
                    // Cast portrait shows sideMenuTitle1 and hides every local-playback panel,
                    // including the arrows and bottom layout.
                    bottomLayout.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    sideMenuTitle1.setVisibility(View.VISIBLE);
                    controlsLayout2.setVisibility(View.GONE);
                    sideLayout.setVisibility(View.GONE);
                    epgSideMenu.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    if (chatPending) {
                        hideChannelsAnimated();
                    }
                    if (!controlsShown) {
                        isNetworkAvailable(this);
                        controlsShown = true;
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_orange_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        if (castUrl.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    // Unlike the other timers, this one also hides the channel
                                    // list and EPG side menu when it finishes.
                                    channelList.setVisibility(View.GONE);
                                    epgSideMenu.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    playerView.hideController();
                                } catch (Exception e) {
                                    Log.v("Exception", "" + e.getMessage());
                                }
                            }
                        }.start();
                    } else {
                        controlsShown = false;
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        channelList.setVisibility(View.GONE);
                        epgSideMenu.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        playerView.hideController();
                        if (hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                }

            }
        } catch (Exception e){
            // e.getMessage() may be null; the string concatenation then logs the text "null".
            Log.v("ClickEvent", ""+e.getMessage());
        }
    }

    /**
     * Builds the "watch now limit reached" dialog. It lists this service's prices from the local
     * price database, adds a row for each bundle, and leads to a purchase or to the bundle screen.
     */
    void showLimitReachedDialog() {

        // The field is about to be replaced. Dismissing here means an earlier dialog is not left
        // on screen after its reference is lost.
        if (limitReachedDialog != null && limitReachedDialog.isShowing()) {
            limitReachedDialog.dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
        final View layout = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(layout);
        limitReachedDialog = builder.create();
        // Touches outside do not close this dialog. The back key can still cancel it, because
        // cancelable is left at its default.
        limitReachedDialog.setCanceledOnTouchOutside(false);
        limitReachedDialog.show();

        final ArrayList<ServicePrice> listData = new ArrayList<ServicePrice>();
        final ArrayList<BundleItem> bundleData = new ArrayList<BundleItem>();

        final PriceDatabase priceData = new PriceDatabase(VideoPlayerEXOWatchNow.this);
        priceData.open();
        // planItems is refilled in place because the adapter built below and the item click both
        // index into it. Clearing it first stops prices from an earlier showing from piling up.
        final ArrayList<ServicePrice> listData2 = priceData.getServicePricesPlan1(serviceId);
        planItems.clear();
        planItems.addAll(listData2);
        priceData.close();


        final Button subscription = (Button) layout.findViewById(R.id.subscription);
        final Button packageButton = (Button) layout.findViewById(R.id.package_btn);
        packageButton.setVisibility(View.GONE);
        final View subscription_view = layout.findViewById(R.id.subscription_view);
        final View package_view = layout.findViewById(R.id.package_view);
        final LinearLayout packagetabView = (LinearLayout) layout.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout subscriptiontabView = (LinearLayout) layout.findViewById(R.id.subscription_linearlayout);


        final LinearLayout package_linearlayout = (LinearLayout) layout.findViewById(R.id.packages_linearlayout);

        TextView get_text = (TextView) layout.findViewById(R.id.get_text);

        get_text.setText(getResources().getString(R.string.you_get));

        package_linearlayout.setVisibility(View.GONE);
        packagetabView.setVisibility(View.GONE);
        subscriptiontabView.setVisibility(View.VISIBLE);

        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.white));
        packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.grey));

        subscription_view.setVisibility(View.VISIBLE);
        package_view.setVisibility(View.GONE);

        package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.background_primary));

        final ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchNow.this);
        serviceDao.open();
        // The service is read once, while the dialog is built. The confirmation text uses this
        // same object later.
        ServiceItem service = serviceDao.getServiceById(serviceId);
        serviceDao.close();


        TextView dialogtitle = (TextView) layout.findViewById(R.id.dialogtitle);
        dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));

        final TextView bundles_txt = (TextView) layout.findViewById(R.id.buyinbundle);

        final ListView dialogList = (ListView) layout.findViewById(R.id.priceslist);
        priceAdapter = new DurationPricesAdapter(VideoPlayerEXOWatchNow.this, planItems, false);
        dialogList.setAdapter(priceAdapter);

        if (bundles.size() > 0) {

            bundles_txt.setVisibility(View.GONE);

            HorizontalScrollView horizotalScroll = (HorizontalScrollView) layout.findViewById(R.id.horizontalscrollview);
            horizotalScroll.setVisibility(View.GONE);
            final LinearLayout gallery = (LinearLayout) layout.findViewById(R.id.gallery);
            // Rows from an earlier showing are removed before the current bundles are added.
            gallery.removeAllViewsInLayout();

            for (int i = 0; i < bundles.size(); i++) {
                View newView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleId = (TextView) newView.findViewById(R.id.bundleid);
                bundleId.setText(bundles.get(i).bundleId);
                TextView bundleName = (TextView) newView.findViewById(R.id.bundlename);
                bundleName.setText(bundles.get(i).name);
                ImageView bundleButton = (ImageView) newView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundleButton,
                        MainActivity.imageOptions);

                gallery.addView(newView);
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rowView) {

                        try {

                            // The dialog is dismissed before the activity finishes, so its window
                            // does not outlive the activity.
                            limitReachedDialog.dismiss();

                            Bundle bundle = new Bundle();
                            // The bundle id is read back from the row's own TextView. The "1" asks
                            // the next screen to open its subscription dialog.
                            bundle.putString("bundleid", bundleId.getText().toString());
                            bundle.putString("opensubscriptiondialog", "1");
                            bundle.putString("service_id", serviceId);
                            Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing the player means going back from the bundle screen does
                            // not return to this playback.
                            VideoPlayerEXOWatchNow.this.finish();

                        } catch (Exception ex) {
                            Log.v("rowView", "" + ex.getMessage());
                        }
                    }
                });
            }
        } else {
            bundles_txt.setVisibility(View.GONE);

        }


        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                limitReachedDialog.dismiss();
                // planItem is a field, not a local. The confirm button reads it later, so it
                // always sends the plan picked most recently. The position indexes planItems,
                // which is the list the adapter shows.
                planItem = planItems.get(i);


                // When this flag is "1", a confirmation dialog comes first. Otherwise, tapping a
                // price starts the purchase at once.
                if (AppConfig.ZeroSettingTwo.equals("1")) {

                    getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                    final View layout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    builder.setView(layout);

                    final AlertDialog alertDialog = builder.create();
                    // Unlike the limit dialog, the confirmation closes on an outside touch, and no
                    // purchase is made.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    TextView iconTypeDesc = (TextView) layout.findViewById(R.id.icon_type_description);
                    TextView content_name = (TextView) layout.findViewById(R.id.name);
                    iconTypeDesc.setText(getResources().getString(R.string.ServiceName) + " " + service.name + ".");
                    content_name.setText(R.string.watchnow_limit_reached);

                    TextView title_text_balance = (TextView) layout.findViewById(R.id.titlee);
                    TextView userBalance = (TextView) layout.findViewById(R.id.titleee);
                    TextView oneTimeText = (TextView) layout.findViewById(R.id.titleeee);
                    TextView txt_duration = (TextView) layout.findViewById(R.id.duration);
                    TextView txt_once = (TextView) layout.findViewById(R.id.access_once);
                    txt_once.setText(getResources().getString(R.string.access_once));
                    TextView txt_balance = (TextView) layout.findViewById(R.id.balance);
                    TextView warning = (TextView) layout.findViewById(R.id.warning);

                    RelativeLayout charging_relativelayout = (RelativeLayout) layout
                            .findViewById(R.id.charging_option_relativelayout);
                    charging_relativelayout.setVisibility(View.GONE);

                    RelativeLayout autorenew_relativelayout = (RelativeLayout) layout.findViewById(R.id.autorenew_linearlayout);
                    TextView autorenew_txt = (TextView) layout.findViewById(R.id.autorenew_label);
                    SwitchCompat autorenew_switch = (SwitchCompat) layout.findViewById(R.id.switch1);

                    autorenew_relativelayout.setVisibility(View.VISIBLE);
                    // The switch starts off and its state is never read. is_renew always comes
                    // from the plan.
                    autorenew_switch.setChecked(false);

                    // A flag value of "1" hides the balance line. Any other value shows it.
                    if (AppConfig.HideBalanceFlag.equals("1")) {
                        txt_balance.setVisibility(View.GONE);
                    } else {
                        txt_balance.setVisibility(View.VISIBLE);
                    }


                    Button cancel = (Button) layout.findViewById(R.id.cancel);
                    Button confirm = (Button) layout.findViewById(R.id.confirmed);
                    Button recharge = (Button) layout.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    float dur_hrs = 0.0f;

                    // disconnectTime must be a plain number of seconds, because this parse is not
                    // guarded and runs inside the click handler. For example, "5400" gives dur_hrs
                    // 1.5, disconnect_minutes "90" and disconnect_hours "1.5".
                    float disconnect_time_seconds = Float.parseFloat(planItem.disconnectTime);
                    dur_hrs = (disconnect_time_seconds / 3600.0f);
                    String disconnect_minutes = String.valueOf(Math.round(disconnect_time_seconds / 60.0f));
                    // Rounds to one decimal place by scaling up, rounding and scaling back. For
                    // example, 1.25 hours becomes 12.5, rounds to 13 and shows as "1.3".
                    String disconnect_hours = String.valueOf(Math.round(dur_hrs * 10) / 10.0);

                    Log.v("Service disconnect_time", "" + disconnect_hours);

                    // duration is given in hours; split it into whole days and remaining hours
                    float dur_days = (Float.parseFloat(planItem.duration) / 24.0f);
                    BigDecimal activationDays = new BigDecimal(dur_days);

                    // The cast truncates toward zero, so the leftover becomes hours. For example,
                    // duration "36" gives dur_days 1.5, duration_Days 1 and dur_rest_hrs 12, shown
                    // as "1 days 12 hours".
                    int duration_Days = (int) dur_days;
                    String duration_Days_txt = String.valueOf(duration_Days);

                    float dur_rest_hrs = (dur_days - duration_Days) * 24;
                    // This formats in the default locale and rounds to a whole number of hours.
                    // For example, duration "24.25" leaves a rest of 0.25, which prints as "0"
                    // hours after the day count.
                    String duration_hrs_txt = String.format("%.0f", dur_rest_hrs);

                    title_text_balance.setText(getResources().getString(R.string.userbalance) + " ");
                    userBalance.setText(planItem.balance + " " + currency);
                    oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                    oneTimeText.setVisibility(View.GONE);


                    // This is an exact string comparison. Values like "0.0" do not match, so they
                    // take the disconnect-time branch and show minutes or hours from the parsed
                    // seconds.
                    if (planItem.disconnectTime.equals("0")) {

                        // A zero duration together with a zero disconnect time is shown as
                        // permanent access.
                        if (dur_days == 0) {
                            txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                    + getResources().getString(R.string.permanent_access));
                        } else if (dur_days < 1) {
                            txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                    + duration_hrs_txt + " " + getResources().getString(R.string.hours));
                        } else if (dur_days >= 1) {
                            if (dur_rest_hrs > 0) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + duration_Days_txt + " " + getResources().getString(R.string.days) + " "
                                        + duration_hrs_txt + " " + getResources().getString(R.string.hours));
                            } else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + duration_Days_txt + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else {
                        // When a disconnect time is set, the text depends only on it. Both
                        // branches below choose between minutes (under 1 hour) and hours with one
                        // decimal place.
                        if (planItem.duration.equals("0")) {
                            if (dur_hrs < 1) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_minutes + " " + getResources().getString(R.string.minutes));
                            } else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_hours + " " + getResources().getString(R.string.hours));
                            }
                        } else {
                            if (dur_hrs < 1) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_minutes + " " + getResources().getString(R.string.minutes));
                            }else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_hours + " " + getResources().getString(R.string.hours));
                            }
                        }
                    }


                    txt_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            // Each array is a name/value pair. The direct path below sends the
                            // same five pairs, so the two calls must be changed together.
                            new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId)
                                    .execute(new String[]{"service_id", serviceId},
                                            new String[]{"duration", planItem.duration},
                                            new String[]{"balance", planItem.balance},
                                            new String[]{"disconnect_time", planItem.disconnectTime},
                                            new String[]{"is_renew", planItem.isRenew});

                        }
                    });
                } else {

                    new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId)
                            .execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", planItem.duration},
                                    new String[]{"balance", planItem.balance},
                                    new String[]{"disconnect_time", planItem.disconnectTime},
                                    new String[]{"is_renew", planItem.isRenew});

                }
            }
        });
    }


    /**
     * Only acts in landscape. It hides the on-screen controls and arrows, then does nothing more
     * while chatPending is set.
     */
    public void onLandscapeOrientation() {
        try {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // The keyboard is kept hidden while in landscape.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                controlsLayout2.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
                overlayLayout2.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);


                if (!chatPending) {
                    if (channelLoaded) {
                        // Once a channel is loaded, only the loading views are cleared and the
                        // channel list is not shown.
                        hideLoadingViews();
                    } else {
                        // autoplayEnabled acts as a one-shot guard here. The controller is hidden
                        // only the first time landscape is entered with no channel loaded.
                        if (autoplayEnabled == false) {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }

                        showChannelList();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only logged. The steps after the failing one are skipped.
            Log.v("OpenLandscape Ex",""+ ex.getMessage());
        }
    }

    /**
     * Fills and shows the poll panel from the first two entries of answers, so it needs at least
     * two. Any failure while filling it is only logged, leaving the panel half updated, but the
     * bar click handlers below are still attached.
     */
    void showAnswers()
    {
        // Every call re-enables both bars and buttons and resets the bars to zero before the new
        // values are applied.
        this.answerOneBar.setEnabled(true);
        this.answerTwoBar.setEnabled(true);
        this.answerOneButton.setEnabled(true);
        this.answerTwoButton.setEnabled(true);
        this.answerOneBar.setProgress(0);
        this.answerTwoBar.setProgress(0);

        try
        {
            // The panel shows once answered is set, or while castUrl is empty. When castUrl is set
            // and no answer was given yet, both the panel and answerButton are hidden.
            if(this.answered == true)
            {
                this.answerPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                if(this.castUrl.equals(""))
                {
                    this.answerPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.answerPanel.setVisibility(View.GONE);
                    answerButton.setVisibility(View.GONE);
                }
            }
            predictionLayout.bringToFront();

            predictionSubtitle.setText(predictionQuestion);
            // Mode "1" shows the results. A total_answers of "40" gives the text "title 40%" and
            // animates the bar from 0 to 40 over 2 seconds. A value that does not parse as an
            // integer throws and ends up in the catch below.
            if ((displayMode.equals("1") || displayMode == "1") == true) {
                this.answerOneButton.setText(answers.get(0).getString("answer_title") + " " + String.valueOf(answers.get(0).getString("total_answers") + "%"));
                this.answerTwoButton.setText(answers.get(1).getString("answer_title") + " " + String.valueOf(answers.get(1).getString("total_answers") + "%"));
                ObjectAnimator anim = ObjectAnimator.ofInt(this.answerOneBar, "progress", 0, Integer.parseInt(answers.get(0).getString("total_answers")));
                anim.setDuration(2000);
                anim.start();
                ObjectAnimator anim2 = ObjectAnimator.ofInt(this.answerTwoBar, "progress", 0, Integer.parseInt(answers.get(1).getString("total_answers")));
                anim2.setDuration(2000);
                anim2.start();
            }
            else{
                // In any other mode only the titles are shown and the bars stay at zero.
                this.answerOneButton.setText(String.valueOf(answers.get(0).getString("answer_title")));
                this.answerTwoButton.setText(String.valueOf(answers.get(1).getString("answer_title")));
                ObjectAnimator anim = ObjectAnimator.ofInt(this.answerOneBar, "progress", 0, 0);
                anim.setDuration(2000);
                anim.start();
                ObjectAnimator anim2 = ObjectAnimator.ofInt(this.answerTwoBar, "progress", 0, 0);
                anim2.setDuration(2000);
                anim2.start();
            }


            // Dismissing hides the panel and clears both bars. The handler is set again on every
            // call.
            this.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerPanel.setVisibility(View.GONE);
                    answerOneBar.setProgress(0);
                    answerTwoBar.setProgress(0);
                }
            });
        }
        catch(Exception ex)
        {
            Log.v("Exception", "" + ex.getMessage());
        }




        // Set outside the try so that a bar can still be clicked after a rendering error. The task
        // receives pollToken, predictionQuestion, the answer id and the answer title, in that order.
        answerOneBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(answerOneBar.isEnabled() == true) {
                    answerImage.setVisibility(View.VISIBLE);
                    answerImage.bringToFront();

                    try {
                        AsyncTask<String, Void, Void> task = new AddPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(pollToken, predictionQuestion, String.valueOf(answers.get(0).getString("answer_id")), String.valueOf(answers.get(0).getString("answer_title")));
                    }
                    catch(Exception ex)
                    {
                        Log.v("progressbar1 Ex", "" + ex.getMessage());
                    }
                }
                }
        });

        // Same as the first bar, but it submits the second answer.
        answerTwoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(answerTwoBar.isEnabled() == true) {
                    answerImage.setVisibility(View.VISIBLE);
                    answerImage.bringToFront();
                    try {

                        AsyncTask<String, Void, Void> task = new AddPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(pollToken, predictionQuestion, String.valueOf(answers.get(1).getString("answer_id")), String.valueOf(answers.get(1).getString("answer_title")));

                    }
                    catch (Exception ex)
                    {
                        Log.v("progressbar2 EX","" + ex.getMessage());
                    }
                }
            }
        });
    }
    /**
     * The caller gets result code 200 with this activity's intent only when answered is set.
     * Otherwise no result is set here.
     */
    @Override
    public void finish()
    {
        if(answered == true)
            {
            this.setResult(200, this.getIntent());
        }
        super.finish();
    }

@Override
public void onResponse(String requestTag, int responseCode, final String responseBody) {
            // For a service purchase, 200 starts playback. 202, 410 and 405 report a pending,
            // failed or already pending payment, 403 reports no balance, and 409 reloads the
            // channel. Each code has its own try, so an error only logs.
            if (requestTag.equals(ServicePurchaseTask.operationName)) {
                if (responseCode == 200) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (!responseObject.isNull("status")) {
                                // With castMode 0 and a cast session that has a remote media
                                // client, the purchased stream goes to the cast device and the
                                // local player is not created. The purchase event is not logged on
                                // this path.
                                if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    loadCastMedia();
                                } else {

                                    // An exception from the service lookup or the logging call
                                    // ends this branch in the catch below before releasePlayer
                                    // runs. Local playback therefore comes only after the purchase
                                    // event is logged.
                                    ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                    serviceDAO.open();
                                    ServiceItem serviceItem = serviceDAO.getServiceById(serviceId);
                                    serviceDAO.close();
                                    AppDialogs.logPurchaseEvent(VideoPlayerEXOWatchNow.this, serviceId, serviceItem.name, currency, "", prefs.getString("msisdn", ""), planItem.balance);
                                    updateRadioVisibility();
                                    releasePlayer();
                                    // currentIndex must be a valid index into channels. Otherwise
                                    // get throws and joinRoom is skipped.
                                    startPlayback(channels.get(currentIndex).url, false);
                                    joinRoom();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Concatenating with "" turns a null exception message into the text
                        // "null", so Log.v never gets a null message here.
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 401) {
                    try {
                        AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 400 || responseCode == 500) {
                    try {
                        AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 408) {
                    try {
                        AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 202) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            // payment_mode "1" selects the mobile-money wording, which fills in
                            // mobileMoneyName and supportNumber; any other value uses the airtime
                            // wording. A body without payment_mode throws, and no message is
                            // shown.
                            if (responseObject.getString("payment_mode").equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                            }
                            else {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 410) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (responseObject.getString("payment_mode").equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                            }
                            else {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 405) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (responseObject.getString("payment_mode").equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                            }
                            else {
                                AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 403) {
                    try {
                        // Operator and country are reread from preferences each time, so the
                        // no-balance text follows the values stored now. The fields keep these
                        // values afterwards.
                        latestOperatorName = prefs.getString(AppConfig.OperatorNameKey,"");
                        latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, latestCountryName, latestOperatorName));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 409) {
                    try {
                        reloadChannel();
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
                else {
                    try {
                        AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }
            else if (requestTag.equals(MakeBundlePurchaseTask.requestName)) {

                        if (responseCode == 200) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (!responseObject.isNull("status")) {
                                        // An empty castUrl means only playback needs to start.
                                        // Otherwise the bundle is unlocked locally and the channel
                                        // list is rebuilt from the response.
                                        if (castUrl.equals("")) {
                                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                                loadCastMedia();
                                                // Returning here also skips the bundle purchase
                                                // logging at the end of this branch.
                                                return;
                                            }
                                            releasePlayer();
                                            startPlayback(channels.get(currentIndex).url, true);
                                            joinRoom();
                                        }
                                        else {
                                            // The bundle and its services are marked unlocked in
                                            // the local database before their videos are read, so
                                            // the lookups below see the unlocked state.
                                            BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                                            bundleDao.open();
                                            bundleDao.unlock(bundleId);
                                            bundleDao.close();
                                            ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                            serviceDao.open();
                                            VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOWatchNow.this);
                                            videoDatabase.open();
                                            VideoItem videoItem = new VideoItem();
                                            serviceDao.unlockBundleServices(bundleId);
                                            // Errors while unlocking videos are logged and
                                            // swallowed. The purchase flow continues, and both
                                            // databases are still closed below.
                                            try {
                                                ArrayList<ServiceItem> serviceItems = serviceDao.getServicesByBundleId(bundleId);
                                                for (int i = 0; i < serviceItems.size(); i++) {
                                                    ServiceItem serviceItem = serviceItems.get(i);
                                                    if (serviceItem.type.equals("vod")) {
                                                        serviceItem.serviceId = serviceItems.get(i).serviceId;
                                                        ArrayList<VideoItem> videoItems = serviceDao.getVideosByServiceId(serviceItem.serviceId);
                                                        for (int j = 0; j < videoItems.size(); j++) {
                                                            videoItem = videoItems.get(j);
                                                            videoItem.status = "unlocked";
                                                            videoDatabase.updateStatusAndHotNew(videoItem);
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception exception) {
                                                Log.v("Exc", exception.getMessage() + "");
                                            }
                                            videoDatabase.close();
                                            serviceDao.close();

                                            // The channel array is read before clearChannels runs,
                                            // so a response without a "msg" array throws here and
                                            // leaves the stored channel list untouched.
                                            JSONArray jsonArray = responseObject.getJSONArray("msg");
                                            ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                            channelDatabase.open();
                                            // The stored channel list is replaced as a whole by
                                            // the bundle's channels. The single-service branch
                                            // below keeps existing rows instead.
                                            channelDatabase.deleteAll();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject item = jsonArray.getJSONObject(i);
                                                PlaylistItem channel = new PlaylistItem();
                                                channel.id = item.getString("service_id");
                                                channel.name = item.getString("service_name");
                                                channel.url = item.getString("url");
                                                channel.logo = item.getString("logo");
                                                // radio_url and is_radio are optional; when absent,
                                                // the item keeps its default values.
                                                if (!item.isNull("radio_url")) {
                                                    channel.radioUrl = item.getString("radio_url");
                                                }
                                                if (!item.isNull("is_radio")) {
                                                    channel.isRadio = item.getString("is_radio");
                                                }
                                                // Every bundle channel gets sortOrder 0.
                                                channel.sortOrder = 0;
                                                channelDatabase.insertPlaylistItem(channel);
                                            }
                                            channelDatabase.close();
                                            SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).edit();
                                            // Balance is written only when CountryIndex is not
                                            // "1". In that case the response must carry "balance",
                                            // or getString throws and the catch below skips apply,
                                            // the playlist reload and playback.
                                            if (!AppConfig.CountryIndex.equals("1")) {
                                                editor.putString("balance", responseObject.getString("balance"));
                                            }
                                            // expires is optional; when absent, the stored expiry
                                            // date is kept.
                                            if (!responseObject.isNull("expires")) {
                                                editor.putString("expirydate", responseObject.getString("expires"));
                                            }
                                            // apply updates the in-memory preferences at once and
                                            // writes to disk later.
                                            editor.apply();
                                            // castUrl is cleared before initPlaylist and the
                                            // layout code below, which read it.
                                            castUrl = "";
                                            initPlaylist();
                                            // Portrait shows the channel list and chat panel and
                                            // clears old chat messages. Landscape shows the error
                                            // layout and disables chat input.
                                            int orientation = getResources().getConfiguration().orientation;
                                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                errorLayout.setVisibility(View.GONE);
                                                bottomList.setVisibility(View.VISIBLE);
                                                bottomLayout.setVisibility(View.GONE);
                                                if (castUrl.equals("")) {
                                                    bottomLayout.setVisibility(View.VISIBLE);
                                                }
                                                leftArrow.setVisibility(View.GONE);
                                                rightArrow.setVisibility(View.GONE);
                                                chatMessages.clear();
                                                chatAdapter.notifyDataSetChanged();
                                            } else {
                                                errorLayout.setVisibility(View.VISIBLE);
                                                bottomList.setVisibility(View.GONE);
                                                bottomLayout.setVisibility(View.GONE);
                                                if (castUrl.equals("")) {
                                                    bottomLayout.setVisibility(View.GONE);
                                                    sendButton.setEnabled(false);
                                                    messageInput.setEnabled(false);
                                                    chatEnabled = false;
                                                }
                                            }
                                            joinRoom();
                                            fillTitleAndRate();

                                            // When casting, the cast session is refreshed with the
                                            // new playlist and chat is cleared. Returning skips
                                            // the local player and the purchase logging.
                                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                                refreshCastSession();
                                                chatMessages.clear();
                                                chatAdapter.notifyDataSetChanged();
                                                answered = true;
                                                return;
                                            }
                                            castingLayout.setVisibility(View.GONE);
                                            // A player is created only if none exists. In every
                                            // case playback restarts on the channel at
                                            // currentIndex.
                                            if (player == null) {
                                                releasePlayer();
                                                if (AppConfig.DisabledValue.equals("1")) {
                                                    if (!requestMediaPermission()) {
                                                        startPlayback(channels.get(currentIndex).url, false);
                                                    } else {
                                                        startPlayback(channels.get(currentIndex).url, false);
                                                    }
                                                } else {
                                                    startPlayback(channels.get(currentIndex).url, false);
                                                }
                                            } else {
                                                startPlayback(channels.get(currentIndex).url, false);
                                            }
                                            // Track selection is restored only after the new
                                            // source has been started.
                                            restoreTrackSelection();
                                            overlayLayout3.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            epgList.setVisibility(View.VISIBLE);
                                            answered = true;
                                            // For a live channel, the prediction panel is hidden
                                            // and the current poll is fetched again. Its response
                                            // is handled in the UserPredictionTask branch.
                                            if (predictionSetting.equals("1")) {
                                                predictionLayout.setVisibility(View.GONE);
                                                UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                                userPredictionTask.execute(channels.get(currentIndex).id);
                                            }
                                        }

                                        // The bundle purchase is logged with selectedPrice.amount on
                                        // both paths of this branch, unless a cast return happened
                                        // above.
                                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                                        bundleDao.open();
                                        BundleItem bundleItem = bundleDao.getBundleById(bundleId);
                                        bundleDao.close();
                                        AppDialogs.logPurchaseEvent(VideoPlayerEXOWatchNow.this, bundleId, bundleItem.name, currency, "", prefs.getString("msisdn", ""), selectedPrice.balance);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 401) {
                            try {
                                AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 400 || responseCode == 500) {
                            try {
                                AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 408) {
                            try {
                                AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 202) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                                    }
                                    else {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 410) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                                    }
                                    else {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 405) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                                    }
                                    else {
                                        AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 403) {
                            try {
                                latestOperatorName = prefs.getString(AppConfig.OperatorNameKey,"");
                                latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                                AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, latestCountryName, latestOperatorName));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 409) {
                            try {
                                reloadChannel();
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }
                        }
                        else {
                            try {
                                AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }
                        }
                    }
                    else if (requestTag.equals(RetrieveEpgTask.requestName)) {
                     try {
                         // The stored language is applied before any strings are read, so the EPG
                         // texts and dialogs use it.
                         setAppLocale(getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString(AppConfig.LanguagesKey, ""));
                         if (responseCode == 200) {
                             if (!responseBody.equals("")) {
                                 JSONObject responseObject = new JSONObject(responseBody);
                                 if (!responseObject.isNull("status")) {
                                     String epgStatus = responseObject.getString("status");
                                     // A status of "Failed" shows the server's msg as text. Any
                                     // other status means msg is the programme array.
                                     if (!epgStatus.equals("Failed")) {
                                         JSONArray jsonArray = responseObject.getJSONArray("msg");
                                         // Entries are replaced, not appended, so each response
                                         // shows only its own programme list.
                                         epgEntries.clear();
                                         for (int i = 0; i < jsonArray.length(); i++) {
                                             JSONObject item = jsonArray.getJSONObject(i);
                                             ChannelEntry epgItem = new ChannelEntry();
                                             // title, start, stop and link are all required. A
                                             // missing key throws, ends the loop with a partly
                                             // filled list, and skips the view updates below.
                                             epgItem.title = item.getString("title");
                                             epgItem.start = item.getString("start");
                                             epgItem.stop = item.getString("stop");
                                             epgItem.link = item.getString("link");
                                             epgEntries.add(epgItem);
                                             Log.v("EPG", "" + epgItem.link.toString());
                                         }
                                         availableText.setText(getResources().getString(R.string.available_rec));
                                         epgList.smoothScrollToPosition(0);
                                         epgAdapter.notifyDataSetChanged();
                                         progressBar.setVisibility(View.GONE);
                                         epgList.setVisibility(View.VISIBLE);
                                         epgList.requestFocus();
                                         availableText.setVisibility(View.VISIBLE);
                                         sideMenuTitle1.setVisibility(View.GONE);
                                     } else {
                                         AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), responseObject.getString("msg"));
                                     }
                                 }

                             }
                         } else if (!responseBody.equals("")) {
                             // the body has to be valid JSON before any error is shown
                             new JSONObject(responseBody);
                             // This is reached only with a non-empty body. An error code with an
                             // empty body leaves the screen unchanged.
                             if (responseCode == 400) {
                                 // 400 marks the EPG as inactive: the alert text replaces the
                                 // list, the spinner and the availability label.
                                 sideMenuTitle1.setVisibility(View.VISIBLE);
                                 sideMenuTitle1.setText(getResources().getString(R.string.inactive_epg_alert));
                                 progressBar.setVisibility(View.GONE);
                                 epgList.setVisibility(View.GONE);
                                 availableText.setVisibility(View.GONE);
                             } else if (responseCode == 401) {
                                 AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                             } else if (responseCode == 500) {
                                 AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                             } else {
                                 AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                             }
                         }
                     } catch (Exception e ) {
                         Log.v("Exception", "" + e.getMessage());
                     }
                 }
        // This starts a new if chain rather than continuing the else-if chain above, so a response
        // that went through an earlier branch without returning is still compared against the tags
        // below.
        if (requestTag.equals(MakeServicePurchaseTask.requestName)) {
            // A single try covers the whole branch, so an exception anywhere in it, including in
            // the error-code handling, ends the branch with a log entry.
            try {


                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (!responseObject.isNull("status")) {
                            String purchaseStatus = responseObject.getString("status");
                            // Any status other than "Failed" means msg holds the stream URL for
                            // this service.
                            if (!purchaseStatus.equals("Failed")) {
                                ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                serviceDAO.open();
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.serviceId = serviceId;
                                serviceItem.link = responseObject.getString("msg");
                                if (!responseObject.isNull("radio_url")) {
                                    serviceItem.radioUrl = responseObject.getString("radio_url");
                                }
                                // The URL is saved first and the service is read back, so the
                                // channel row takes its name, logo and radio fields from the
                                // stored record.
                                serviceDAO.updateServiceLinkRadioUnlocked(serviceItem);
                                ServiceItem serviceItem1 = serviceDAO.getServiceById(serviceId);
                                serviceDAO.close();
                                ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                channelDatabase.open();
                                PlaylistItem channelItem = new PlaylistItem();
                                channelItem.id = serviceId;
                                channelItem.name = serviceItem1.name;
                                channelItem.url = serviceItem1.link;
                                channelItem.logo = serviceItem1.logo;
                                channelItem.radioUrl = serviceItem1.radioUrl;
                                channelItem.isRadio = serviceItem1.isRadio;
                                // The channel is added to the stored list, and existing channels
                                // are kept.
                                channelDatabase.insertPlaylistItem(channelItem);
                                channelDatabase.close();
                                castUrl = "";
                                initPlaylist();
                                int orientation = getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    errorLayout.setVisibility(View.GONE);
                                    bottomList.setVisibility(View.VISIBLE);
                                    bottomLayout.setVisibility(View.GONE);
                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    chatMessages.clear();
                                    chatAdapter.notifyDataSetChanged();
                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    bottomList.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);
                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        chatEnabled = false;
                                    }
                                }
                                joinRoom();
                                fillTitleAndRate();
                            } else {
                                AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, "Failed", responseObject.getString("msg"));
                            }

                            // With an active cast session, the cast device is refreshed and the
                            // method returns, skipping the local player and the purchase logging.
                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                refreshCastSession();
                                chatMessages.clear();
                                chatAdapter.notifyDataSetChanged();
                                answered = true;
                                return;
                            }
                            castingLayout.setVisibility(View.GONE);
                            if (player == null) {
                                releasePlayer();
                                if (AppConfig.DisabledValue.equals("1")) {
                                    if (!requestMediaPermission()) {
                                        startPlayback(channels.get(currentIndex).url, false);
                                    } else {
                                        startPlayback(channels.get(currentIndex).url, false);
                                    }
                                } else {
                                    startPlayback(channels.get(currentIndex).url, false);
                                }
                            } else {
                                startPlayback(channels.get(currentIndex).url, false);
                            }
                            restoreTrackSelection();
                            overlayLayout3.setVisibility(View.GONE);
                            channelList.setVisibility(View.VISIBLE);
                            epgList.setVisibility(View.VISIBLE);
                            answered = true;
                            if (predictionSetting.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                userPredictionTask.execute(channels.get(currentIndex).id);
                            }

                            // The purchase is logged last, with planItem.amount, and only on the
                            // local-playback path.
                            ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                            serviceDAO.open();
                            ServiceItem purchasedService = serviceDAO.getServiceById(serviceId);
                            serviceDAO.close();
                            AppDialogs.logPurchaseEvent(VideoPlayerEXOWatchNow.this, serviceId, purchasedService.name, currency, "", prefs.getString("msisdn", ""), planItem.balance);
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 408) {
                    AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                } else if (responseCode == 202) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber), "", true);
                        }
                        else {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 410) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", true);
                        }
                        else {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 405) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", true);
                        }
                        else {
                            AppDialogs.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 403) {
                    latestOperatorName = prefs.getString(AppConfig.OperatorNameKey,"");
                    latestCountryName = prefs.getString(AppConfig.CountryNameKey, "");
                    AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, latestCountryName, latestOperatorName));
                } else if (responseCode == 409) {
                    // 409 is treated as already owned. The returned URL is stored and the channel
                    // added as on success, but nothing starts playing. The owned-content dialog
                    // shows even when the body is empty.
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                        serviceDAO.open();
                        ServiceItem serviceItem3 = new ServiceItem();
                        serviceItem3.serviceId = serviceId;
                        serviceItem3.link = responseObject.getString("msg");
                        if (!responseObject.isNull("radio_url")) {
                            serviceItem3.radioUrl = responseObject.getString("radio_url");
                        }
                        serviceDAO.updateServiceLinkRadioUnlocked(serviceItem3);
                        ServiceItem serviceItem4 = serviceDAO.getServiceById(serviceId);
                        serviceDAO.close();
                        ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        channelDatabase.open();
                        PlaylistItem channelItem = new PlaylistItem();
                        channelItem.id = serviceId;
                        channelItem.name = serviceItem4.name;
                        channelItem.url = serviceItem4.link;
                        channelItem.logo = serviceItem4.logo;
                        channelItem.radioUrl = serviceItem4.radioUrl;
                        channelItem.isRadio = serviceItem4.isRadio;
                        channelDatabase.insertPlaylistItem(channelItem);
                        channelDatabase.close();
                    }
                    AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                }
                else {
                    AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        } else if (requestTag.equals(GetNickNameTask.requestName)) {
            try {
                if (responseCode == 200) {
                    // A 200 response must carry a JSON body; otherwise the catch below only logs.
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("status")) {
                        String nickName = "";
                        String followersCount = "";
                        String description = "";
                        // nickname, followers and description are each optional. A view is made
                        // visible and filled only when its field is present, so an absent field
                        // leaves its view as it was.
                        if (!responseObject.isNull("nickname")) {
                            nickName = responseObject.getString("nickname");
                            chatTitleText.setVisibility(View.VISIBLE);
                            chatTitleText.setText(nickName);
                        }
                        if (!responseObject.isNull("followers")) {
                            followersCount = responseObject.getString("followers");
                            followersText.setVisibility(View.VISIBLE);
                            // The count is followed by a space and the localized followers label,
                            // e.g. "12" becomes "12 " plus that label.
                            followersText.setText(followersCount + " " + getResources().getString(R.string.followers));
                        }
                        if (!responseObject.isNull("description")) {
                            description = responseObject.getString("description");
                            chatStatusText.setVisibility(View.VISIBLE);
                            chatStatusText.setText(description);
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode != 105) {
                    AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }

        } else if (requestTag.equals(UserPredictionTask.PREDICTION_NAME)) {
            if (responseCode == 200) {
                try {
                    // Both timestamps are taken when the prediction response arrives, before
                    // parsing, so they are reset even if parsing then fails.
                    currentDate = Calendar.getInstance().getTime();
                    startTimeMs = Calendar.getInstance().getTimeInMillis();
                    // The previous answers and bar progress are cleared before parsing, so a
                    // failed or empty response never shows stale values.
                    answers.clear();
                    answerOneBar.setProgress(0);
                    answerTwoBar.setProgress(0);
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("prediction")) {
                        JSONObject prediction = responseObject.getJSONObject("prediction");
                        displayMode = prediction.getString("is_predicit");
                        predictionQuestion = prediction.getString("prediction_question");
                        pollToken = prediction.getString("prediction_id");
                        JSONArray answersArr = prediction.getJSONArray("answers");
                        for (int x = 0; x < answersArr.length(); x++) {
                            try {
                                JSONObject answer = answersArr.getJSONObject(x);
                                String id = "";
                                String title = "";
                                String total = "";
                                if (!answer.isNull("answer_id")) {
                                    id = answer.getString("answer_id");
                                }
                                if (!answer.isNull("answer_id")) {
                                    title = answer.getString("answer_title");
                                }
                                if (!answer.isNull("total_answers")) {
                                    total = answer.getString("total_answers");
                                }
                                answers.add(answer);
                            } catch (Exception e) {
                                // a malformed answer is skipped
                            }
                        }
                        predictionLayout.setVisibility(View.VISIBLE);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.bringToFront();
                        predictionLayout.bringToFront();
                        answerButton.setText(predictionQuestion);
                        predictionSubtitle.setText(predictionQuestion);
                        // answerPanelShown is a one-shot flag set after a successful answer
                        // submission. It reopens the answer panel on this refresh and is cleared,
                        // so later refreshes start with the panel closed.
                        if (answerPanelShown) {
                            answerPanelShown = false;
                            answerPanel.setVisibility(View.VISIBLE);
                        }
                        else {
                            answerPanel.setVisibility(View.GONE);
                        }
                        // answersPending is also used once: the bars are zeroed before
                        // showAnswers, and the flag is cleared afterwards.
                        if (answersPending) {
                            answerOneBar.setProgress(0);
                            answerTwoBar.setProgress(0);
                            showAnswers();
                            answersPending = false;
                        }

                        // Both display modes read answers 0 and 1. A prediction with fewer than
                        // two usable answers throws, and the catch below hides the prediction
                        // layout.
                        if (displayMode.equals("1")) {
                            answerImage.setVisibility(View.GONE);
                            answerOneButton.setEnabled(false);
                            answerTwoButton.setEnabled(false);
                            answerOneBar.setEnabled(false);
                            answerTwoBar.setEnabled(false);
                            // Results mode shows each answer's title, a space, its total and a
                            // percent sign. For example, title "Yes" with total "40" gives "Yes
                            // 40%", and its bar animates from 0 to 40 over 2000 ms.
                            answerOneButton.setText(answers.get(0).getString("answer_title") + " " + String.valueOf(answers.get(0).getString("total_answers")+"%"));
                            answerTwoButton.setText(answers.get(1).getString("answer_title") + " " + String.valueOf(answers.get(1).getString("total_answers")+"%"));

                            // total_answers must parse as an int. A value such as "40.5" throws,
                            // and the outer catch hides the prediction layout.
                            ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0,  Integer.parseInt(answers.get(0).getString("total_answers")));
                            animation.setDuration(2000); //in milliseconds
                            animation.start();

                            ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, Integer.parseInt(answers.get(1).getString("total_answers")));
                            animation2.setDuration(2000); //in milliseconds
                            animation2.start();

                        }
                        else {
                            // Answer mode runs the answer button's click handler as if it were
                            // tapped, then enables both answers and shows their titles without
                            // totals.
                            answerButton.performClick();
                            answerOneButton.setEnabled(true);
                            answerTwoButton.setEnabled(true);
                            answerOneBar.setEnabled(true);
                            answerTwoBar.setEnabled(true);
                            answerOneButton.setText(String.valueOf(answers.get(0).getString("answer_title")));
                            answerTwoButton.setText(String.valueOf(answers.get(1).getString("answer_title")));
                            // Animating from 0 to 0 sets both bars back to empty while answers are
                            // still open.
                            ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0, 0);
                            animation.setDuration(2000); //in milliseconds
                            animation.start();

                            ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, 0);
                            animation2.setDuration(2000); //in milliseconds
                            animation2.start();
                        }

                    }
                    else {
                        // A response without a "prediction" object hides the poll.
                        predictionLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // an unreadable prediction hides the prediction layout
                    try {
                        predictionLayout.setVisibility(View.GONE);
                    } catch (Exception e1) {
                        Log.v("Exception", e1.getMessage());
                    }
                }
            } else {
                try {
                    if (responseCode == 401) {
                        AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (responseCode == 400 || responseCode == 500) {
                        AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if (responseCode != 404 && responseCode != 105) {
                            AppDialogs.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                     }
                }
                catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (requestTag.equals(AddPredictionTask.ADD_PREDICTION_TAG)) {
         try {
             // Codes other than 200, 401, 400 and 500 show nothing in this branch, 105 included.
             if (responseCode == 200) {
                 // The flag is set before the refetch, so the prediction handler reopens the
                 // answer panel once with the totals the server now returns.
                 answerPanelShown = true;
                 UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                   userPredictionTask.execute(channels.get(currentIndex).id);
             }
             else if (responseCode == 401) {
                 AppDialogs.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
             }
             else if (responseCode == 105) {

             }
             else if (responseCode == 400 || responseCode == 500) {
                 AppDialogs.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
             }
         }
         catch (Exception e) {
             Log.v("Exception", e.getMessage());
         }
        }
        else if (requestTag.equals(BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)) {

        }
        else if (requestTag.equals(FollowUnfollowChannelTask.taskName)) {
         try {
             if (responseCode == 200) {
                 JSONObject responseObject = new JSONObject(responseBody);
                 if (!responseObject.isNull("status")) {
                     // On 200 with a status, the icon follows followState: "1" shows the
                     // unfollow icon, anything else the follow icon.
                     if (followState.equals("1")) {
                         followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                     }
                     else {
                         followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                     }
                 }
             }
             else {
                 // On any other code, followState is flipped between "1" and "0" and the icon is
                 // set to match the new value.
                 if (followState.equals("1")) {
                     followState = "0";
                     followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                 }
                 else {
                     followState = "1";
                     followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                 }
             }
         }
         catch (Exception e) {
             Log.v("Exception", e.getMessage());
         }
        }
        else if (requestTag.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (responseCode == 200) {
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("status")) {
                        // msg carries the follow state. When it is absent, followState keeps its
                        // previous value.
                        if (!responseObject.isNull("msg")) {
                            followState = responseObject.getString("msg");
                        }
                        if (followState.equals("1")) {
                            followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                        }
                        else {
                            followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                        }
                    }
                }
                else {
                    // On a non-200 code the follow icon is shown, and followState is left
                    // unchanged.
                    followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                }
            }
            catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> requestReviewFlow(manager, task));
    }

    public void restoreTrackSelection(){
        try {
            if (TrackSelectionDialog.trackSelector != null) {
                // The fixed renderer slots are 2 for captions, 1 for audio and 0 for quality. An
                // override is re-applied only when the stored renderer index matches its slot, so
                // a kind that was never chosen keeps the player's default.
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
        }catch (Exception ex){
            Log.v("RestorePlayerSelect Ex",""+ex.getMessage());
        }
    }

    public void saveLastChannel(){
        try {
            if (castUrl.equals("")) {
                userPrefs = getSharedPreferences(
                        AppConfig.PreferencesName, MODE_PRIVATE);
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putString("lastchannelname", channels.get(currentIndex).id);
                editor.apply();
                String roomName = userPrefs.getString("lastchannelname", "");
                lastChannelName = userPrefs.getString("lastchannelname", "");
                Log.v("lastchannelname11", "MGroupName: " + roomName + " lastchannelname: " + lastChannelName + " channelindex:" + currentIndex);
                // The key joins the channel id, or serviceId when castUrl is set, with
                // xmppServiceName, the room's conference domain.
                channelKey=roomName+xmppServiceName;
            }else
            {
                channelKey=serviceId+xmppServiceName;
            }
            Log.v("gggggg",""+channelKey);
        }catch (Exception ex)
        {
            Log.v("SavingChannelIndex EX",""+ex.getMessage());
        }
    }

    public void reloadChannel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(limitReachedDialog != null && limitReachedDialog.isShowing()){
            limitReachedDialog.dismiss();
        }

        bottomBar.setVisibility(View.GONE);
        // When castMode is 0 and a cast session has a remote media client, the channel is loaded
        // on the cast device and the method returns. The local player is then neither restarted
        // nor joined to the room.
        if (castMode == 0) {
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null)
                if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                    loadCastMedia();

                    return;
                }
        }
        // The old player is released before startPlayback builds the next one, so only one player
        // instance exists at a time.
        releasePlayer();

        startPlayback(channels.get(currentIndex).url, false);

        joinRoom();
    }

    @Override
    public void onResult(String username, String imageUrl) {
        this.username = username;
        this.userImage = imageUrl;
        Log.v("username", "username: " + username + "   Image: " + imageUrl);
        // The profile is the user's own when the name equals the stored msisdn, and then the
        // details come from prefs. Other users get blank fields, and a nickname lookup is started.
        if (username.equals(userPrefs.getString("msisdn", ""))) {
            showFollowDialog(imageUrl,username,
                    prefs.getString(AppConfig.CustomerNameKey, ""),
                    prefs.getString(AppConfig.CustomerDescriptionKey, ""),
                    prefs.getString(AppConfig.FollowersCountKey, ""));
        } else {
            showFollowDialog(imageUrl,username,
                    "",
                    "",
                    "");
            GetNickNameTask task=new GetNickNameTask(this,this);
            task.execute(this.username);
        }

    }

    void changeChannelByDigit(int iDigit) {

        try {
            if (castUrl.equals("")) {
                if ((Integer.valueOf(channelNumber.getText().toString() + iDigit)).intValue() < 1000) {
                    channelNumber.setText(channelNumber.getText() + "" + (iDigit + 1));
                    channelNumber.setVisibility(View.GONE);
                    // Channel numbers are 1-based and list indexes 0-based, so the entry "12"
                    // selects channels.get(11).
                    int iChannel = Integer.valueOf(channelNumber.getText().toString()) - 1;

                    // A number past the end of the list changes nothing, but the entry is still
                    // cleared below.
                    if (channels.size() > iChannel) {
                        currentIndex = iChannel;
                        channelList.setSelection(iChannel);
                        releasePlayer();
                        clearResumePosition();
                        startPlayback(channels.get(currentIndex).url, false);
                        EPGcurrentProgram = 0;
                        epgList.setSelection(0);

                    }

                    channelNumber.setText("");
                    channelNumber.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.v("ChangeChannel Exception",""+ex.getMessage());
        }
    }


    void startBufferCountdown() {

        // Any running countdown is cancelled first, so at most one countdown can trigger a reload.
        if (countDownTimer != null) {
            futureBufferDuration = 0;
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(AppConfig.DefaultTimeoutMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Stores whole seconds left, rounded down: 7500 ms gives 7.
                futureBufferDuration = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", futureBufferDuration + "");
            }

            @Override
            public void onFinish() {
                try {
                    // A reload happens only if one was requested while the countdown ran. The flag
                    // is cleared before playing, so each countdown reloads at most once.
                    if (pendingReload == true) {
                        pendingReload = false;
                        releasePlayer();
                        startPlayback(channels.get(currentIndex).url, false);

                        if (countDownTimer != null) {
                            futureBufferDuration = 0;
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }
        }.start();


    }

    @Override
    public void left2right(View view) {
        if (castUrl.equals("")) {
            try {
                Log.v("left2right", "left2right");

                // The swipe acts only in landscape. The soft keyboard is forced hidden before the
                // panels are hidden.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    overlayLayout2.setVisibility(View.GONE);

                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    if (chatPending == false) {
                        if (channelLoaded == true) {
                            hideLoadingViews();
                        } else {

                            // autoplayEnabled flips only once, so the controller is forced visible
                            // only on the first swipe that opens the channel list.
                            if (autoplayEnabled == false) {
                                autoplayEnabled = true;
                                playerView.showController();
                                bottomControls.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }

                            showChannelList();


                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("left2right Ex", "" + ex.getMessage());
            }
        }

    }

    @Override
    public void onBackPressed() {
        try {

            // The rate dialog is offered only when playing from the channel list, and a failure
            // there must not stop the back handling below.
            if (castUrl.equals("")) {
                try {
                    promptForReviewIfDue();
                } catch (Exception ex) {
                    Log.v("showRateDialog",""+ex.getMessage());
                }
            }
            if (errorToast != null) {
                errorToast.cancel();
                errorToast = null;
            }

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }


            // isFinishing is set only when a preview timer was pending, so code that checks it sees
            // the flag only on that path.
            if (previewCountdownTimer != null) {
                isFinishing = true;
                previewCountdownTimer.cancel();
                previewCountdownTimer = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }

            if (reconnectTimer != null) {
                reconnectTimer.cancel();

                reconnectTimer = null;
            }

            // Back closes layers one at a time. An open channel or chat panel closes first, then
            // visible loading views. The player is released and the activity finishes only when
            // neither is showing.
            if (chatPending == true) {
                hideChannels();
                hideChannelsAnimated();

            } else {

                if (channelLoaded == true) {

                    hideLoadingViews();

                } else {

                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }

                    // The player is released before finish(), so playback does not go on while the
                    // activity is being torn down.
                    releasePlayer();

                    finish();
                }
            }
        } catch (Exception ex) {
            Log.v("onBackPressed Catch", "" + ex.getMessage());
        }

    }


    @Override
    public void onCastStateChanged(int state) {
        Log.v("onCastStateChanged+", "onCastStateChanged");
        switch (state) {
            case CastState.CONNECTED:
                Log.v("CastState+", "CONNECTED");
                break;
            case CastState.CONNECTING:
                Log.v("CastState+", "CONNECTING");
                // falls through to the not-connected handling
            case CastState.NOT_CONNECTED:
                Log.v("CastState+", "NOT_CONNECTED");
                // With an active session and no player, local playback starts again: the current
                // channel in list mode, or castUrl with the list views hidden. Without an active
                // session the player is released.
                if (AppSession.getInstance().isActive() == true) {
                    castingLayout.setVisibility(View.GONE);
                    if (player == null) {
                        if (castUrl.equals("")) {
                            startPlayback(channels.get(currentIndex).url, false);
                        } else {
                            startPlayback(castUrl, false);
                            errorLayout.setVisibility(View.GONE);
                            controlsLayout2.setVisibility(View.GONE);
                            channelList.setVisibility(View.GONE);
                            epgSideMenu.setVisibility(View.GONE);
                            bottomControls.setVisibility(View.GONE);
                        }
                    }
                } else {
                    castingLayout.setVisibility(View.GONE);
                    releasePlayer();
                }
                break;
            case CastState.NO_DEVICES_AVAILABLE:
                Log.v("CastState+", "NO_DEVICES_AVAILABLE");
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The configuration change can reset resources to the system language, so the saved
        // language is applied again first.
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        // Buffer labels are cleared in both orientations, so a stale value from the old layout is
        // never shown in the new one.
        bufferTextLandscape.setText("");
        bufferTextLandscape.setVisibility(View.GONE);
        bufferText.setText("");
        bufferText.setVisibility(View.GONE);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The full-screen dialog is dismissed because landscape already fills the screen
                // with the window flag below.
                if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                    fullscreenDialog.dismiss();
                }

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

               if (castUrl.equals("")) {


                    if (chatPending == true) {
                        hideChannelsAnimated();
                    }


                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    // The channel arrows show for 4 seconds after rotating to landscape and then
                    // hide. The 1-second ticks do nothing.
                    hideControlsTimer = new CountDownTimer(4000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            try {

                                leftArrow.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    }.start();

                    // In landscape the player area fills the parent in both width and height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    controlsLayout.setLayoutParams(params);

                    overlayView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    bottomList.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    // The keyboard is hidden so it does not cover the full-screen video after
                    // rotation.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    overlayLayout2.setVisibility(View.GONE);
                } else {

                    // This check repeats the else of the test above, so the cast-URL layout is
                    // always applied here.
                    if (!castUrl.equals("")) {

                        if (chatPending == true) {
                            hideChannelsAnimated();
                        }


                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        hideControlsTimer = new CountDownTimer(4000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {

                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    Log.v("Exception", "" + ex.getMessage());
                                }
                            }
                        }.start();

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        controlsLayout.setLayoutParams(params);

                        overlayView.setVisibility(View.GONE);

                        bottomList.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        overlayLayout2.setVisibility(View.GONE);

                        errorLayout.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        epgSideMenu.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);


                    }
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The track dialog is laid out for landscape, so it is closed when the screen
                // turns to portrait.
                if (TrackSelectionDialog.dialog != null && TrackSelectionDialog.dialog.isShowing()) {
                    TrackSelectionDialog.dialog.dismiss();
                }

                if (castUrl.equals("")) {

                    // The error banner reflects whether chat input was disabled before the
                    // rotation.
                    if (inputEnabled == false) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS brings the status bar
                    // back and keeps the layout inside the screen bounds.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                    overlayLayout2.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    hideLoadingViews();
                    hideChannels();

                    overlayView.setVisibility(View.VISIBLE);

                    Display display = getWindowManager().getDefaultDisplay();

                    Point size = new Point();
                    display.getSize(size);
                   // The player height is a 16:9 strip of the screen width. Multiplying before
                   // dividing keeps integer precision: a width of 1080 gives 1080 * 9 / 16 = 607.
                   playerHeight = size.x * 9 / 16;


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            playerHeight);
                    controlsLayout.setLayoutParams(params);


                    // Chat input is enabled only when the network is up and input was already
                    // enabled. Going offline always disables it and sets inputEnabled to false, so
                    // later rotations keep it off.
                    if (AppDialogs.isNetworkAvailable(this) == true) {
                        bottomList.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (castUrl.equals("")) {
                            if (inputEnabled == true) {
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                inputEnabled = true;
                            } else {
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                inputEnabled = false;
                            }
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        bottomList.setVisibility(View.GONE);
                        // When offline, the bottom bar stays visible while the message list is
                        // hidden.
                        bottomLayout.setVisibility(View.VISIBLE);

                        if (castUrl.equals("")) {
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                            inputEnabled = false;
                        }
                    }
                } else {
                    if (!castUrl.equals("")) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);

                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getWindow().setAttributes(attrs);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                        hideChannels();

                        overlayView.setVisibility(View.VISIBLE);
                        Display display = getWindowManager().getDefaultDisplay();

                        Point size = new Point();
                        display.getSize(size);
                       playerHeight = size.x * 16 / 9;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                playerHeight);
                        controlsLayout.setLayoutParams(params);

                        errorLayout.setVisibility(View.GONE);
                        bottomList.setVisibility(View.VISIBLE);
                        overlayLayout3.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        sideLayout.setVisibility(View.GONE);
                        epgSideMenu.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                    }
                }

            }

    }

    /*
    Stop player when new intent is called
     */
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent. Playback is stopped and the
        // resume position cleared first, so the new content starts from the beginning, not at the
        // old position.
        super.onNewIntent(intent);
        releasePlayer();
        isPrepared = true;
        clearResumePosition();
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The resume position is dropped on every pause, so returning to the screen restarts
            // the stream instead of seeking.
            previewSecondsLeft = 0;
            // Timers are set to null after cancel because later code treats null as not running.
            if (previewCountdownTimer != null) {
                frameLayoutPreview.setVisibility(View.GONE);
                previewCountdownTimer.cancel();
                previewCountdownTimer = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                bufferSeconds = 0;

            }

            if (bufferTimer != null) {
                bufferStartTime = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }

            if (TrackSelectionDialog.dialog != null && TrackSelectionDialog.dialog.isShowing()) {
                TrackSelectionDialog.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");
            // These receivers are registered in onResume. Every step below shares this try block,
            // so an exception from one unregister call skips the rest, including releasePlayer.
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(networkReceiver);

            unregisterReceiver(notificationReceiver);
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            bottomBar.setVisibility(View.GONE);

            releasePlayer();
        } catch (Exception ex) {
            Log.v("OnPause Ex", " " + ex.getMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VideoPlayerEXOWatchSeries.isStreamFlagS = true;
        VideoPlayerEXOWatchSeries.isStreamFlagR = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // With predictions on ("1"), the task runs with the service id when the saved state carries
            // "serviceid", otherwise with the current channel's id.
            if (predictionSetting.equals("1")) {
                if (savedState != null && savedState.containsKey("serviceid")) {
                    new UserPredictionTask(VideoPlayerEXOWatchNow.this, this).execute(serviceId);
                } else {
                    new UserPredictionTask(VideoPlayerEXOWatchNow.this, this).execute(channels.get(currentIndex).id);
                }
            }
            if (limitReachedDialog != null && limitReachedDialog.isShowing()) {
                limitReachedDialog.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Registration here pairs with the unregister calls in onPause, so each receiver is
            // registered once per visible period.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, ifilter);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("Action");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(notificationReceiver, filter2);

        } catch (Exception ex) {
            Log.v("Ex onResume", "" + ex.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // On API levels above 23 playback is also stopped here, after the call onPause already
            // makes, so releasePlayer runs twice on these levels.
            if (Util.SDK_INT > Build.VERSION_CODES.M) {
                releasePlayer();
            }
        } catch (Exception e) {
            // The value stored under AppConfig.IsTestKey must be "0" for this to run; the
            // secure-window flag is lifted while a cast session starts and restored in
            // onSessionEnding, so both places must keep the same condition.
            Log.v("onStop", "" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            try {
                // Listeners are removed only when castMode is 0. A failure sets castMode to -1,
                // which disables later cast checks.
                if (castMode == 0) {
                    CastContext.getSharedInstance(this).removeCastStateListener(this);
                    CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
                }
            } catch (Exception e) {
                castMode = -1;
            }
            Log.v("onDestroy", "onDestroy");
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }

            // The connect thread is interrupted and dropped so it is not reused after destroy.
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }

            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;

            }


            if (castTimer != null) {
                attemptCounter = 0;
                castTimer.cancel();
                castTimer = null;

            }

            if (chatTimer != null) {
                chatWaitMillis = 0;
                chatTimer.cancel();
                chatTimer = null;
            }

            releasePlayer();

        } catch (Exception ex) {

            Log.e("UnRegisterReceiver Ex", "> " + ex.getMessage());
        }
    }

    public void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists from API 17; older levels write the locale field directly. The code is
        // lowercased first, e.g. "EN" becomes "en"; a null code throws here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Quality preferences are applied on every track change, even before mapped track info is
        // available.
        applyQualityPref(trackGroups);
        // Mapped track info is null until tracks have been mapped, so the unsupported-track checks
        // are skipped then.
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
    public void onVisibilityChange(int visibility) {
        // 0 is View.VISIBLE. A controller that becomes visible is hidden again at once unless a
        // cast URL is set or the current channel URL contains "DVR", so only those cases keep
        // on-screen controls.
        if (visibility == 0) {
            if (castUrl.equals("") && !channels.get(currentIndex).url.contains("DVR")) {
                playerView.hideController();
            }

        } else {
            if (!castUrl.equals("")) {
                playerView.hideController();
            }
        }
        // The cast layout always mirrors the controller's visibility value.
        controlsRoot.setVisibility(visibility);
    }

    @Override
    public void onPositionDiscontinuity() {
        channelChanged = false;
        // For live streams any discontinuity triggers a full reload instead of continuing from the
        // new position.
        if (isLive) {
            savePlaybackPosition();
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

        if (castUrl.equals("")) {
            // A new video size on local playback resets the stored position of the current channel
            // and refreshes the list.
            channels.get(currentIndex).position = 0;
            epgAdapter.notifyDataSetChanged();
        } else if (!castUrl.equals("")) {
            secondaryRetries = 0;
        }

        // 3000 ms with 1000 ms ticks gives about three ticks. Each tick re-applies the HD or
        // non-HD badge, chosen at 720 lines or more, and onFinish hides both.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                } else {
                    sdBadge.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }
            }

            public void onFinish() {
                try {
                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.v("Exception", "" + ex.getMessage());
                }
            }
        }.start();
    }

    /*
       Permission request result: plays the stream when granted, otherwise closes
    @param requestCode the request code
    @param permissions the permissions
    @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first grant result is checked; an empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                releasePlayer();
                if (castUrl.equals("")) {
                    startPlayback(channels.get(currentIndex).url, false);
                } else {
                    startPlayback(castUrl, false);
                    errorLayout.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    epgSideMenu.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                }

            } else {
                // The toast uses the application context, so it still shows after the activity
                // finishes.
                finish();
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.storage_access_denied),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.v("onRequestResult Ex", "" + ex.getMessage());
            finish();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {
            // A local playback error is ignored while a cast session with a remote media client is
            // active, because the remote device is playing. If the cast lookup throws, castMode
            // becomes -1, and every later cast check gated on castMode == 0 is skipped.
            if (castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                return;
            }
        } catch (Exception e1) {
            castMode = -1;
        }

        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder could be chosen at all, so the cause decides
                // the message. A named decoder means one was found but failed to instantiate.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(R.string.error_no_secure_decoder);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder);
                    }
                } else {
                    errorString =
                            getString(R.string.error_instantiating_decoder);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // isLive is forced to true on any error, so after an error every position discontinuity
        // reloads the player.
        isLive = true;
        // Both branches fall through to startReconnectCountdown: a retryable error only drops the
        // resume position, while any other error reloads the player first.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();

        } else {
            savePlaybackPosition();

        }
        startReconnectCountdown();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The activity indicator is hidden on every state change and shown again only while
        // buffering.
        executingImage.setVisibility(View.GONE);

        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("STATE_IDLE", "STATE_IDLE");
            pendingReload = false;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }

        // The same source is replayed from the start when it ends: playback is stopped and the
        // resume position cleared before startPlayback, so the new run does not seek to the old
        // position.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            pendingReload = false;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

            releasePlayer();
            clearResumePosition();

            if (castUrl.equals("")) {
                startPlayback(channels.get(currentIndex).url, false);
            } else {
                startPlayback(castUrl, false);
                errorLayout.setVisibility(View.GONE);
                controlsLayout2.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                epgSideMenu.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
            }
        }
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            // While castUrl is set, buffering cancels the preview timer. Otherwise it only pauses
            // the buffer timer, which READY starts again.
            startBufferCountdown();

            if (!castUrl.equals("")) {
                if (previewCountdownTimer != null) {
                    previewCountdownTimer.cancel();
                    previewCountdownTimer = null;
                }
            } else {
                if (bufferTimer != null) {
                    bufferTimer.cancel();
                }

                Log.v("buffer", "" + bufferStartTime);
            }
            executingImage.setVisibility(View.VISIBLE);

        }
        if (playbackState == ExoPlayer.STATE_READY) {
            // pendingReload is true only while the player is READY; IDLE and ENDED clear it.
            pendingReload = true;
            // This static flag is set on every READY and cleared on every position discontinuity,
            // so other screens reading it see the last of these two events.
            channelChanged = true;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (!castUrl.equals("")) {
                startCountdown(previewSecondsLeft);
            } else {
                // Reaching READY resets the stored position of the current channel, so a later
                // restart of this channel begins from zero.
                channels.get(currentIndex).position = 0;

                // CountDownTimer.start restarts from the full duration, so a timer cancelled
                // during buffering begins a fresh countdown each time playback becomes ready.
                if (bufferTimer != null) {
                    bufferTimer.start();
                }

                Log.v("buffer ready", "" + bufferStartTime);
            }

            executingImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType,
                              Format trackFormat, int trackSelectionReason, Object trackSelectionData,
                              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

        Log.v("Error1 onLoadStarted", "onLoadStarted");
        // currentFormat keeps the last non-null format; updateBitrateIndicator is still called when the
        // format is null.
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateBitrateIndicator(trackFormat);

    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType,
                                int trackType, Format trackFormat, int trackSelectionReason,
                                Object trackSelectionData, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                                long bytesLoaded) {

        Log.v("Error1 onLoadCompleted", "onLoadStarted");

        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        updateBitrateIndicator(trackFormat);
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType,
                            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
                            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                            long loadDurationMs, long bytesLoaded, IOException e,
                            boolean wasCanceled) {
        Log.v("Error onLoadError", "onLoadError");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        updateBitrateIndicator(trackFormat);
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat,
                                          int trackSelectionReason, Object trackSelectionData,
                                          long mediaTimeMs) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        updateBitrateIndicator(trackFormat);
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            refreshCastSession();
        }
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.v("onSessionEnding+", "onSessionEnding");
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean b) {
        Log.e("Tuts+", "onSessionResumed");
        refreshCastSession();
    }

    public void refreshCastSession() {
        try {
            castingLayout.setVisibility(View.VISIBLE);
            castingStatus = "1";
            String contentId;
            // With no current cast session this throws, and the catch below turns the whole
            // refresh into a logged no-op.
            RemoteMediaClient mRemoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            // The channel list is replaced by a fresh database load on every cast refresh, and
            // currentIndex then indexes into this new list.
            channels = channelDatabase.getAllPlaylistItems();
            channelDatabase.close();
            int mediaStatus = mRemoteMediaClient.getPlayerState();

            if (castUrl.equals("")) {
                contentId = channels.get(currentIndex).url;
                joinRoom();
            } else {
                contentId = castUrl;
                errorLayout.setVisibility(View.GONE);
                controlsLayout2.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                epgSideMenu.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
            }

            executingImage.setVisibility(View.GONE);

            if (mRemoteMediaClient.getMediaInfo() != null && mRemoteMediaClient.getMediaInfo().getMetadata() != null) {
                // Remote media is reloaded only when the receiver plays a different content id or
                // sits idle on the same one. A running remote stream of the same content is left
                // untouched.
                if (contentId.equals(mRemoteMediaClient.getMediaInfo().getContentId())) {

                    if (mediaStatus == MediaStatus.PLAYER_STATE_IDLE) {
                        loadCastMedia();
                    }

                } else if (!contentId.equals(mRemoteMediaClient.getMediaInfo().getContentId())) {
                    loadCastMedia();
                }
            } else {
                loadCastMedia();
            }
        } catch (Exception ex) {
            Log.v("castingchange ex", "" + ex.getMessage());
        }
    }

    public void loadCastMedia() {

        String media, subtitle, imageUrl;
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // The service lookup always runs, but its result is only read when castUrl is non-empty.
        ServiceItem serviceItem = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        if (castUrl.isEmpty()) {
            imageUrl = channels.get(currentIndex).logo;
            subtitle = channels.get(currentIndex).name;
            media = channels.get(currentIndex).url;

        } else {
            imageUrl = serviceItem.logo;
            subtitle = serviceItem.name;
            media = castUrl;

        }

        // Spaces in the image URL are percent-encoded before parsing, e.g. "a b.jpg" becomes
        // "a%20b.jpg".
        imageUrl = imageUrl.replaceAll(" ", "%20");

        // Local playback is stopped before the remote load, so the stream does not play on both
        // the phone and the cast device.
        releasePlayer();
        RemoteMediaClient mRemoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        MediaMetadata remoteMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        remoteMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, subtitle);
        remoteMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, "");
        remoteMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        remoteMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        MediaInfo mediaInfo = new MediaInfo.Builder(media).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("application/x-mpegURL").setMetadata(remoteMetadata).build();
        mRemoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).build());
    }
    @Override
    public void top2bottom(final View viewclicked) {
    }

    @Override
    public void bottom2top(final View viewclicked) {
    }

    @Override
    public void right2left(final View viewclicked) {

        // Swipes do nothing while castUrl holds a value.
        if (castUrl.equals("")) {
            try {
                Log.v("right2left", "right2left");
                // Orientation 2 is landscape. In portrait this swipe has no effect.
                if (this.getResources().getConfiguration().orientation == 2) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    overlayLayout2.setVisibility(View.GONE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    // Runs 4 s with 1 s ticks. Only onFinish matters: it hides both arrows again
                    // 4000 ms after the swipe. Each swipe starts a new timer.
                    hideControlsTimer = new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // This is called after the full time has finished.
                        public void onFinish() {
                            try {
                                leftArrow.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    }.start();
                    // Acts only while no channel is loaded. If chat is pending, the swipe closes
                    // the channel panel; otherwise it loads a channel.
                    if (!channelLoaded) {
                        if (chatPending) {
                            hideChannels();
                        } else {
                            // autoplayEnabled stays true once set, so the controller is forced
                            // open and the bottom bars hidden only on the first such swipe.
                            if (!autoplayEnabled) {
                                autoplayEnabled = true;
                                playerView.showController();
                                bottomControls.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }
                            loadChannel();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("right2left Ex", "" + ex.getMessage());
            }
        }
    }

    /**
     * Resetting channelLoaded lets the next landscape right-to-left swipe load a channel again.
     */
    void hideLoadingViews() {
        progressBar.setVisibility(View.GONE);
        epgList.setVisibility(View.GONE);
        sideMenuTitle1.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);
        epgSideMenu.setVisibility(View.GONE);
        channelLoaded = false;
    }

    // Connects to the chat server and joins the channel's room on a background thread.
    public void connectToServer() {
        // The dialog is built on the calling thread before the worker starts, and the worker is
        // the one that dismisses it.
        loadingDialog = AppDialogs.createExecutingDialog(this);
        connectThread = new Thread(new Runnable() {
            public void run() {
                // Turns on Smack's debug output for this connection.
                System.setProperty("smack.debugEnabled", "true");
                Connection.DEBUG_ENABLED = true;

                // Registers PLAIN with Smack's SASL mechanisms at preference index 0, ahead of the
                // rest.
                SASLAuthentication.supportSASLMechanism("PLAIN", 0);
                // The host comes from chatHostIp and the port from chatPort. Integer.parseInt
                // throws NumberFormatException for a chatPort that is not a plain integer,
                // including the empty default. That throw happens outside every try block below,
                // so none of the error views are shown for it.
                connectionConfig = new ConnectionConfiguration(chatHostIp, Integer
                        .parseInt(chatPort));
                Log.v("BuildVersionIOS", "" + Build.VERSION.SDK_INT);
                connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setDebuggerEnabled(false);
                xmppConnection = new XMPPConnection(connectionConfig);
                try {
                    if (xmppConnection == null) {
                        xmppConnection.connect();
                    } else {
                        xmppConnection.disconnect();
                        // A failed connect is only logged here. The login call below then decides
                        // whether the error views appear.
                        try {
                            if (xmppConnection != null)
                                xmppConnection.connect();
                        } catch (Exception ex) {

                            Log.e("mXmppConnection Ex", "" + ex.getMessage());
                        }
                    }
                    try {
                        Log.v("connect", "connect");
                        // msisdn is the user name and deviceId is passed as the login resource.
                        xmppConnection.login(msisdn, msisdnCopy, deviceId);

                        Log.v("mXmppConnection", "UserName: " + msisdn);
                    } catch (IllegalStateException ex) {
                        Log.e("MessagingService", "Already Logged in as " + xmppConnection.getUser());

                    } catch (Exception ex) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                overlayLayout3.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                portraitChannelList.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                // Chat input is switched off only when castUrl is empty. Otherwise
                                // the input controls keep their current state.
                                if (castUrl.equals("")) {
                                    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
                                    // bottomLayout is shown in portrait only.
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    inputEnabled = false;
                                }
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        // Leaving here skips the dialog dismissal at the end of run(), which is
                        // why it is dismissed above.
                        return;
                    }
                    try {
                        // Presence is sent before joining the room. The room is named by
                        // channelKey and joined with msisdn as the nickname.
                        Presence presence = new Presence(Presence.Type.available);
                        xmppConnection.sendPacket(presence);
                        setChatConnection(xmppConnection);
                        chatRoom = new MultiUserChat(xmppConnection,
                                channelKey);
                        chatRoom.join(msisdn);
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);

                        inputEnabled = true;
                        // View changes are posted to the main thread, the only thread allowed to
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                portraitChannelList.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                                if (castUrl.equals("")) {
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(true);
                                    messageInput.setEnabled(true);
                                    inputEnabled = true;
                                }
                            }
                        });

                    } catch (IllegalStateException ex) {
                        Log.e("presence", "" + ex.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                overlayLayout3.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                portraitChannelList.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                if (castUrl.equals("")) {
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    inputEnabled = false;
                                }
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("presence e", "" + ex.getMessage());
                    }
                } catch (XMPPException ex) {
                    Log.e("XMPPException ex", "" + ex.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overlayLayout3.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            portraitChannelList.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            if (castUrl.equals("")) {
                                bottomLayout.setVisibility(View.GONE);
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                inputEnabled = false;
                            }
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                }
                // Reached on every path except the early return after a failed login. The
                // isShowing check makes a repeated dismiss a no-op.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        if (connectThread.getState().equals(Thread.State.NEW))
            // do not start the thread when it is already started
            connectThread.start();
        // The dialog is shown after start(), so it is up while the worker connects and logs in.
        loadingDialog.show();
    }

    void fillTitleAndRate() {
        try {
            // An empty list, a null list or an out-of-range currentIndex lands in the catch, which
            // hides the menu instead of showing a title.
            titleText.setText(channels.get(currentIndex).name);
        } catch (Exception ex) {
            menuLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + ex.getMessage());
        }
    }

    private void showToast(String displayedMessage) {
        Toast.makeText(getApplicationContext(), displayedMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The activity handles the key first. The player view gets it only when the activity did
        // not consume it.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");

    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v("Error surfaceCreated", "surfaceCreated");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    @Override
    public void onSessionEnded(Session arg0, int arg1) {
        Log.e("onSessionEnded+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session arg0, int arg1) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session arg0, String arg1) {
        Log.e("onSessionResuming+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session arg0, int arg1) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionSuspended(Session arg0, int arg1) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The task's outcome is ignored and only a log line is written.
     */
    private static void logRatingDone(Task task) {
        Log.v("Rateddd", "VideoPlayerEXOWatchNow 2");
    }
}
