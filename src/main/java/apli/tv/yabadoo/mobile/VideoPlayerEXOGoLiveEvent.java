package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.OrientationEventListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ViewersAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ReportAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.LiveEventViewersTask;
import apli.tv.yabadoo.servercalls.LiveViewerCountTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ReportLiveSessionTask;
import apli.tv.yabadoo.servercalls.SessionReportOptionsTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import apli.tv.yabadoo.CameraFiles.MyCircleImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import models.ChannelEntry;
import models.ChatClient;
import models.ChatMessage;
import models.EventItem;
import models.NotificationRecord;
import models.ServicePrice;
import models.BundlePrice;
import models.ViewerInfo;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Random;
import java.util.Locale;
import java.security.SecureRandom;
import java.io.IOException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import helpers.ActivityHelper;

/**
 * Full-screen player for a live event list. It holds chat over XMPP, viewers, report, follow,
 * share, and next and previous switching between entries of channels. The activity itself
 * implements the player, renderer and server-call listener interfaces and is passed as the
 * callback to each of them.
 *
 * Full-screen player for a live event: ExoPlayer playback, an XMPP group chat per event, and a
 * playlist of events loaded from EventDao. Most UI handlers catch and log their own exceptions, so
 * a failure inside one leaves the screen in whatever state it had reached.
 *
 * Player screen for a live event. Server replies for every request it sends come back through
 * onResponse, told apart by request tag. Each branch catches its own exceptions and only logs
 * them.
 *
 * Player screen for a live event that also opens an XMPP group chat for the event; the chat runs
 * on its own thread and only touches views through runOnUiThread.
 *
 * Player screen for a live event. It implements many ExoPlayer listener interfaces, but most of
 * those callbacks are empty or only write a log line. Its own logic here is the report sheet and
 * key dispatch.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener, ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
    /**
     * Image options built in onCreate and stored statically, so every instance shares whatever the
     * latest onCreate built; showChatProfileDialog passes them when it loads a chat user's avatar.
     */
    public static DisplayImageOptions displayOptions;
    LinearLayout tutorialLayout, bottomLayout2, bottomLayout3, bottomLayout4;
    RelativeLayout controlsLayout, controlsLayout2, viewerCountLayout;
    ImageButton reportButton, chatButton, previousChannelButton, playPauseButton, nextChannelButton, followIcon;
    TextView viewerCountText, priceView;
    ImageView countIcon;
    View overlayView;
    Button extraButton, captionsDisabledButton, captionsEnabledButton;
    /**
     * Set to true by onCreate and onNewIntent, then overwritten by releasePlayer with the player's
     * playWhenReady value at the moment of release.
     */
    private boolean initialized;
    // Timers and tasks
    Timer pollTimer;
    /**
     * Bound to the main looper, so runnables posted from Timer threads run where views may be
     * touched. It carries the delayed chat reconnect from connectivityReceiver and the heartbeat
     * work; onDestroy removes everything still queued on it.
     */
    final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * hideTimer is the retry countdown shown by startStream; while it is non-null startStream
     * returns early, so only one countdown runs at a time. countdownTimer is the four-second timer
     * that hides the controller and bars again, rebuilt by taps, switches, rotation and playback
     * start.
     */
    CountDownTimer hideTimer, countdownTimer;
    // Strings and config
    String xmppPort, operatorName, liveEventId, eventLabel, notificationId, notificationStatus = "", chatUserName, chatPassword, followFlag = "0", liveEventTutorialFlag;
    /**
     * isActionBusy blocks a second viewers or report request until onResponse clears it. isJoined
     * is cleared when the report button is pressed and set when an option is tapped; the options
     * reply opens the sheet only while it is still false. connected mirrors whether the chat room
     * was joined.
     */
    boolean connected, isLiveEnded, isJoined, isActionBusy;
    /**
     * Holds the launching intent's extras, not a saved instance state.
     */
    Bundle savedState;

    // Counters and indexes
    int currentIndex = 0, heartbeatInterval;
    private int retryCountdown;
    private int maxRetries = 2;
    /**
     * Result of SubscriptionManager.checkLogin, taken once in onCreate.
     */
    Boolean isLoggedIn;
    private Boolean hasLoaded;
    ServicePrice adapter2;

    public static com.nostra13.universalimageloader.core.ImageLoader imageOptions;

    /**
     * Shared by every instance of this activity. It is passed to the data source factories only
     * when useBandwidthMeter is true, and null is passed otherwise.
     * This is static, so one meter is shared by every instance. The same meter feeds adaptive
     * track selection, the data source factory and the warning check, so all three see one
     * bandwidth estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Static, so one cookie store serves every instance; the static block sets its policy and
     * onCreate installs it as the process-wide default CookieHandler unless it already is.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Static flag: onPlayerStateChanged sets it when playback reaches READY, and each switch,
     * retry, error countdown and position discontinuity clears it.
     */
    public static boolean isChannelChanging;

    SubscriptionManager chatHelper;
    /**
     * Set by onPlayerError and cleared after each non-live prepare in startPlayback; while it is
     * set, onPositionDiscontinuity saves the resume position.
     */
    private boolean isErrorShown;
    /**
     * Null whenever no player exists. startPlayback builds one only while this is null, so any
     * path that wants a fresh stream must call releasePlayer first, directly or through
     * resetStream, resetPlayback or setupPlayer.
     */
    public SimpleExoPlayer player;
    /**
     * The last non-null format reported by the media source callbacks.
     */
    public Format currentFormat;
    /**
     * Built together with each player in startPlayback and set to null in releasePlayer, so
     * readers such as onTracksChanged, the track menu and the quality helpers need a live player.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Passed to every media source, so its load and format events arrive on the thread that
     * created this handler, the main thread.
     */
    private Handler mainHandler;
    EpgListAdapter adapter;
    private boolean isActivityResumed;
    Toast infoToast;
    /**
     * C.INDEX_UNSET in resumeWindow and C.TIME_UNSET in resumePosition mean there is no position
     * to resume from.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Built in initPlaylist over channels; the switch and retry handlers call notifyDataSetChanged
     * on it so the highlighted row follows currentIndex.
     */
    ArrayAdapter<EventItem> channelAdapter;
    /**
     * Read by buildMediaSource. onCreate fills it from ApplicationClass, and startPlayback
     * replaces it with a DefaultDataSourceFactory carrying the user agent just before it builds
     * the source.
     */
    private DataSource.Factory dataSourceFactory;
    ArrayAdapter<EventItem> channelListAdapter;
    LinearLayout buttonLayout;
    Dialog progressDialog;
    private TrackSelectionDialog trackSelectionDialog;
    TextView channelNumberText;
    /**
     * Fourteen frames at 200 ms each, so one loop of the loading animation lasts 2800 ms.
     */
    AnimationDrawable loadingAnimation;
    TextView nicknameText;
    ImageView bufferingIndicator;
    ImageView overlayImage;
    TextView descriptionText;
    OrientationEventListener orientationListener;
    ImageButton followButton;
    /**
     * Row position written and read through setSelectedPosition and getSelectedPosition by
     * channelAdapter's getView.
     */
    private int pendingIndex;
    ImageButton dialogFollowButton;
    /**
     * Buffering watchdog created by startCountdown; onPlayerStateChanged cancels it on IDLE, ENDED
     * and READY, and onPause and onDestroy cancel it too.
     */
    CountDownTimer retryTimer;
    Button joinButton;
    ImageButton previousButton;
    Button qualityDisabledButton;
    ImageButton nextButton;
    ProgressWheel progressWheel;
    ImageButton shareEventButton;
    Button secondaryButton;
    LinearLayout errorLayout;
    ImageButton backButton;
    Button audioButton;
    /**
     * The ten-second send cooldown started when the chat send rate is exceeded; switching event
     * with the buttons cancels it and re-enables the input.
     */
    CountDownTimer autoHideTimer;
    ImageButton retryButton;
    Button qualityEnabledButton;
    ImageButton reloadButton;
    Button closeButton;
    FrameLayout videoFrame;
    SharedPreferences prefs;
    LinearLayout controlPanel;
    RelativeLayout chatPreviewLayout;
    ImageButton menuButton;
    RelativeLayout overlayLayout;
    Toast toast;
    ImageButton fullscreenButton;
    ImageView avatarView;
    RelativeLayout playerContainer;
    ImageButton shareButton;
    TextView infoText;
    ListView chatList;
    ChatAdapter chatAdapter;
    CountDownTimer secondHideTimer;
    ImageButton sendButton;
    ImageButton clearButton;
    /**
     * Milliseconds left in the send cooldown, used to build the "please wait" hint.
     */
    long cooldownRemaining;
    Button submitButton;
    ServicePrice servicePrice;
    EditText messageInput;
    BundlePrice bundlePrice;
    LinearLayout bottomLayout;
    String countryName;
    LinearLayout secondBottomLayout;
    String deviceId;
    TextView chatTitleText;
    /**
     * optionsSheet shows report reasons, viewersSheet the viewer list, and menuSheet the free-text
     * report editor opened from the last reason; opening either of the first two closes the other.
     */
    BottomSheetDialog optionsSheet;
    BottomSheetDialog viewersSheet;
    BottomSheetDialog menuSheet;
    private ConnectionConfiguration connectionConfig;
    String mediaId;
    /**
     * Filled by initPlaylist from EventDao.getAll(); every read goes through currentIndex.
     */
    ArrayList<EventItem> channels;
    /**
     * Room for the current event. rejoinChatRoom does nothing until connectToChat has created it,
     * and afterwards rebuilds it for each new currentIndex.
     */
    MultiUserChat chatRoom;
    TextView tipText;
    /**
     * Replaced by every connectToChat call, which disconnects the previous connection first.
     */
    XMPPConnection xmppConnection;
    /**
     * The thread started by connectToChat; onBackPressed, onDestroy, the no-network branch of
     * connectivityReceiver and initPlaylist's failure path interrupt it and drop the reference.
     */
    Thread connectThread;
    /**
     * Ten-second window timer started after each accepted chat message; see the send handler for
     * how it ends the window.
     */
    CountDownTimer messageRateTimer;
    LinearLayout thirdBottomLayout;
    private TextView debugText;
    SharedPreferences loginPrefs;
    private TextView bufferView;
    FrameLayout chatFrame;
    private TextView secondChannelNumberText;
    Bundle extras;
    private Uri mediaUri;
    CountDownTimer subscriptionTimer;
    ImageButton closeChatButton;
    Dialog dialog;
    TextView bufferText;
    ImageView hdBadge;
    RelativeLayout loadingLayout;
    TextView bufferTextLandscape;
    AlertDialog errorDialog;
    ImageView sdBadge;
    float touchX;
    LinearLayout bufferLayout;
    SwipeDetector swipeDetector;
    View rootView;
    double bitrate;
    SimpleExoPlayerView playerView;
    /**
     * The heartbeat task last scheduled on viewerTimer; rebuilt whenever the heartbeat restarts.
     */
    TimerTask viewerCountTask;

    /**
     * Filled by initPlaylist with each event's name in list order.
     */
    ArrayList<String> pendingMessages = new ArrayList<>();
    /**
     * Fallback key initPlaylist tries when no event id equals liveEventId.
     */
    String currentSessionId = "";
    int eventIndex = 0;
    // 2 selects an HLS source, any other value a progressive one
    private int sourceType = 2;
    Boolean isLocked = Boolean.FALSE;
    boolean fromFeaturedNotification = false;
    boolean isRetrying = false;
    boolean autoAdvance = false;
    ArrayList<ChannelEntry> channelItems = new ArrayList<>();
    int pendingCount = 0;
    boolean isReady = false;
    private Boolean firstLaunch = Boolean.TRUE;
    /**
     * Set to true only when playback reaches READY and cleared on IDLE and ENDED; startCountdown's
     * watchdog rebuilds the player only while it is still true.
     */
    boolean isBuffering = false;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * Prefix for chat avatars; an avatar address is this value followed by the sender's nickname.
     */
    String imageBaseUrl = "";
    /**
     * Suffix added to an event id to form the chat room address.
     */
    String xmppServiceName = "";
    String streamStatus = "";
    String xmppHost = "";
    /**
     * Created on the thread that builds the activity, the main thread; attachXmppListener posts
     * incoming messages through it via getHandler.
     */
    private Handler uiHandler = new Handler();
    String currencyName = "";
    boolean controlsVisible = false;
    long elapsedMillis = 0L;
    /**
     * Tick interval of the retry countdown in startStream.
     */
    long refreshInterval = 1000L;
    /**
     * The controller state the code last chose; the player-view touch listener shows the
     * controller when it is false and hides it when it is true.
     */
    boolean controllerShown = false;
    /**
     * Copied from startPlayback's isLive argument; PlayerForwardPreviousInterface changes event
     * only while it is false.
     */
    boolean controlsLocked = false;
    boolean busy = false;
    String mobileMoneyName = "";
    String supportNumber = "";
    String eventId = "";
    String eventCode = "";
    String productId = "";
    boolean isActive = false;
    /**
     * Messages sent in the current rate window. The send handler accepts while it is at most 2 and
     * increments after each send, so three messages go through (at 0, 1 and 2) and the fourth
     * attempt starts the cooldown; messageRateTimer or the cooldown's end set it back to 0.
     */
    int elapsedSeconds = 0;
    /**
     * In startStream this holds the length in milliseconds of the retry countdown.
     */
    long lastPlayTime = 0L;
    long totalBufferEvents = 0L;
    String bufferHealth = "";
    /**
     * Zeroed wherever pollTimer is cancelled.
     */
    int viewerCount = 0;
    boolean isFirstPlay = true;
    double speed = 0.0;
    int networkProgress = 0;
    String roomSubject = "";
    String nickName = "";
    /**
     * Playback position saved by logCurrentPosition when startStream begins; the retry paths and
     * the buffering watchdog seek to it when it is above zero.
     */
    Long lastSeen = Long.valueOf("0");
    String profileImage = "";
    /**
     * The room address last joined by connectToChat.
     */
    String currentTitle = "";
    String eventPrice = "";
    /**
     * Main-looper handler that starts each LiveViewerCountTask posted from pollTimer's thread.
     */
    final Handler viewerCountHandler = new Handler(Looper.getMainLooper());
    /**
     * Heartbeat timer. A Timer is created here but only gets a task when a switch or refresh
     * schedules one; touching the player view and finish both cancel it and set it to null.
     */
    Timer viewerTimer = new Timer();
    /**
     * 60000 ms, so both the viewer poll and the heartbeat repeat once a minute.
     */
    int pollIntervalMs = 60000;
    /**
     * The event id recorded when the viewers or report button is pressed; the viewers reply opens
     * its sheet only if this still equals liveEventId.
     */
    String currentViewerId = "0";
    String liveTitle = "";
    String liveDescription = "";
    String liveThumbnail = "";
    /**
     * Report reasons from the last SessionReportOptionsTask reply, cleared before each refill.
     */
    ArrayList<ChatClient> options = new ArrayList<>();
    /**
     * Viewers from the last LiveEventViewersTask reply, cleared before each refill.
     */
    ArrayList<ViewerInfo> viewerList = new ArrayList<>();
    ChatClient chatClient = new ChatClient();
    ViewerInfo viewerInfo = new ViewerInfo();
    /**
     * Shared two-second debounce clock: the share button reads it through the accessors and the
     * report list reads it directly, so a tap on one can hold back the other.
     */
    private long lastClickTime = 0L;
    boolean isConnected = false;
    String bundleId = "";
    /**
     * Set by eventReceiver when a broadcast names the current event's session; the next IDLE state
     * then releases the player and shows the ended dialog.
     */
    Boolean isNotified = Boolean.FALSE;
    String goLiveSession = "";
    /**
     * Set when the share screen or a bottom sheet opens. While it is true, onPause keeps the
     * player, the chat and connectivityReceiver, onStop keeps the player, and onResume restarts
     * playback if needed instead of registering the receiver again; touching the player, back,
     * resume and destroy reset it.
     */
    boolean exitRequested = false;
    boolean fromBottomSheet = false;
    Timer statusTimer = new Timer();
    int statusIntervalMs = 5000;
    String lastMessage = "";

    /**
     * Registered in onResume only while exitRequested is false and unregistered in onPause under
     * the same condition, so the two stay paired. CONNECTIVITY_ACTION is a sticky broadcast, so
     * registering delivers the current state at once; this receiver is what starts playback when
     * the screen opens or comes back.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {


                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // chatMessages is cleared on every broadcast, before the portrait-only steps
                    // below clear it again and refresh the list.
                    chatMessages.clear();

                    errorLayout.setVisibility(View.GONE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        overlayImage.setVisibility(View.GONE);
                        chatMessages.clear();
                        chatAdapter.notifyDataSetChanged();
                    }
                    // Queues a chat reconnect 30000 ms (30 s) after every broadcast, whether or
                    // not the network is up. Earlier queued attempts are not cancelled, so several
                    // broadcasts in a row give several reconnects, each closing the connection
                    // before it; onDestroy drops those still queued. A failure is only logged.
                    mainHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v("fromBootomSheet","connectt: "+exitRequested);
                                connectToChat();
                            } catch (Exception e) {
                                Log.v("connectt Ex", "" + e.getMessage());

                            }

                        }
                    }, 30000);

                    // Network available
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {

                        // With no player, setupPlayer's releasePlayer does nothing and applyState
                        // builds the player. All three branches make the same applyState call, so
                        // the DisabledValue check only matters because hasPendingState may raise a
                        // permission request as a side effect.
                        if (player == null) {
                            //  Connect Player
                            setupPlayer(VideoPlayerEXOGoLiveEvent.this);
                            if (AppConfig.DisabledValue.equals("1")) {
                                if (!hasPendingState(VideoPlayerEXOGoLiveEvent.this))
                                    applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                                else
                                    applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                            } else
                                applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                        } else {
                            // startPlayback returns at once when a player exists, so on a repeated
                            // broadcast the playing stream is kept as it is.
                            applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                        }
                        // Reapplies the caption, audio and quality choices saved in
                        // TrackSelectionDialog's static fields.
                        restorePlayerSelection();
                        Log.v("Object go_live_idddd", "" + channels.get(currentIndex).goLiveSession);

                    } else {

                        // Offline: the player is released and the connect thread stopped. The
                        // reconnect queued above still fires 30 seconds later.
                        setupPlayer(VideoPlayerEXOGoLiveEvent.this);
                        bufferingIndicator.setVisibility(View.GONE);
                        if (connectThread != null) {
                            connectThread.interrupt();
                            connectThread = null;
                        }
                        chatMessages.clear();
                        // slideChannelsDown only clears autoAdvance, the flag that marks the event
                        // list as open.
                        if (autoAdvance)
                            slideChannelsDown();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        AppDialogs.showNotConnectedDialog(VideoPlayerEXOGoLiveEvent.this);

                    }
                }
            } catch (Exception e) {
                Log.v("Wifi Broadcast", "" + e.getMessage());

            }

        }
    };

    /**
     * Registered for "Event_Action_Notification" in every onResume and unregistered in every
     * onPause. It only sets isNotified; onPlayerStateChanged acts on the flag when the player next
     * goes IDLE.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            goLiveSession = intent.getExtras().getString("go_live_session");
            Log.v("go_live_session  cc   ", goLiveSession + "   event   " + channels.get(currentIndex).goLiveSession);
            // Broadcasts for the sessions of other events are ignored.
            if (channels.get(currentIndex).goLiveSession.equals(goLiveSession)) {
                setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
                Log.v("Error hhh", "" + "notif");
                isNotified = Boolean.TRUE;
                Log.v("toto", "" + "1");


            }
        }
    };
    RelativeLayout rootLayout;
    private TrackSelectionDialog eventData;
    TextView countView;
    LinearLayout debugRootView;
    float volume;
    double progress;
    TimerTask timerTask;
    long futureBufferSeconds;
    ServicePrice bufferingFlag;
    Button audioEnabledButton, audioDisabledButton;
    String currentEventId;

    Button mainButton;
    long futureBufferDuration;
    EventItem eventItem;
    LinearLayout linearLayout2;
    SimpleExoPlayerView simpleExoPlayerView;
    private int maxRetryCount = 2;
    String eventTitle;
    String streamUrl;
    String propertyId, channelId;

    String userId;
    String qualityPreference;
    private Handler handler;
    String eventName;

    private ConnectionConfiguration unusedPlaceholder;

    String requestID;

    boolean buffering;
    boolean isPlaying;
    float startX;
    int selectedPosition;

    /**
     * Order matters here: preferences are read before the names derived from them, the views
     * fillTitleAndRate touches are bound before initPlaylist calls it, and a notification launch
     * for an event that no longer exists leaves before any view is bound. Nothing is played here;
     * playback starts from connectivityReceiver once onResume registers it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_go_live_event);

        prefs = this.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        try {
            String tablet_android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // deviceId is later passed as the XMPP resource in connectToChat; a random UUID is
            // used instead if reading the Android id throws.
            deviceId = "Android/" + tablet_android_id;
        } catch (Exception ex) {
            deviceId = "Android/" + UUID.randomUUID().toString();
        }
        // Declare an Intent object to interact with the background service
        Intent intent = new Intent(this, MyService.class);

        // Stop the MyService by setting the action to "PlaybackStatus_STOPPED" and call stopService()
        intent.setAction("PlaybackStatus_STOPPED");
        stopService(intent);
        // Starts with no resume position, so the first prepare uses the stream's default position.
        clearResumePosition();

        // The bandwidth meter is the one shared with track selection; startPlayback replaces this
        // factory before any source is built.
        dataSourceFactory = createDataSourceFactory(true);
        initialized = true;
        mainHandler = new Handler();
        // Set up cookie manager
        if (CookieHandler.getDefault() != cookieManager) CookieHandler.setDefault(cookieManager);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Retrieve arguments passed from caller
        savedState = getIntent().getExtras();
        if (savedState != null && savedState.containsKey("id")) {
            // Without this extra liveEventId stays null until fillTitleAndRate sets it.
            liveEventId = savedState.getString("id");
        }

        if (savedState != null && savedState.containsKey("event_notificationbackground")) {
            // eventLabel stays null when this extra is absent, and onDestroy reaches its relaunch
            // step only when the extra was present.
            eventLabel = savedState.getString("event_notificationbackground", "");
        }

        // If triggered by notification, validate and handle it
        if (savedState != null && savedState.containsKey("event_notificationbackground")) {
            // notify_id names the notification record whose read flag decides whether
            // ContentInfoTask is sent.
            notificationId = savedState.getString("notify_id", "");

            NotificationDao notificationDAO = new NotificationDao(this);
            notificationDAO.open();
            NotificationRecord notification = notificationDAO.getNotificationById(notificationId);

            EventDao eventDAO = new EventDao(this);
            eventDAO.open();
            EventItem liveEvent = new EventItem();
            // An event missing from EventDao is treated as ended: the branch below hands over to
            // LiveEventEndedActivity with the same extras and returns before the rest of onCreate
            // runs.
            liveEvent = eventDAO.getById(liveEventId);

            // If the event is no longer registered, show an "event ended" screen
            if (liveEvent == null) {
                clearEventState();
                eventLabel = "";

                // Launch LiveEventEndedActivity and pass event ID
                Intent endedIntent = new Intent(this, LiveEventEndedActivity.class);
                Bundle b = new Bundle();
                b.putString("id", liveEventId);
                b.putString("event_notificationbackground", savedState.getString("event_notificationbackground", ""));
                b.putString("notify_id", notificationId);
                endedIntent.putExtras(b);
                startActivity(endedIntent); // Launch next activity
                finish(); // Close current activity

                return;
            }

            eventDAO.close(); // Cleanup or close DAO

            // Take the status from the notification record, if any
            if (notification != null) {
                notificationStatus = notification.isRead;
            }

            notificationDAO.close(); // Cleanup or close DAO

            // Only an unread record ("0") triggers ContentInfoTask; its reply marks the record
            // read, zeroes the stored notification count and calls ActivityHelper.restartApp.
            if (notificationStatus.equals("0")) {
                if (notificationId != null || notificationId.equals("")) {
                    new ContentInfoTask(this, this)
                            .execute(notificationId);
                }
            }

            // Cancel all system notifications
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the one that
            // opened the screen.
            nm.cancelAll();
        }

        // Set up chat helper and check login status
        chatHelper = new SubscriptionManager(getApplicationContext());
        isLoggedIn = chatHelper.checkLogin(this);

// Configure display options for image loading
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ppppp)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.ppppp)
                .showImageOnFail(R.drawable.ppppp)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        displayOptions = options;

// Read stored values from SharedPreferences
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        imageBaseUrl = prefs.getString(AppConfig.ProfileImageKey, "");
        xmppServiceName = prefs.getString(AppConfig.XmppServiceNameKey, "");
        xmppHost = prefs.getString(AppConfig.ChatHostIpKey, "");
        xmppPort = prefs.getString(AppConfig.ChatPortKey, "");
        // Applies the saved language to the resources before any localized string below is read.
        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));  // Set language preference

        // These three are derived from countryName and operatorName, so the preference reads above must
        // come first.
        currencyName = AppDialogs.getCurrencyName(this, countryName, operatorName);

        mobileMoneyName = AppDialogs.getMobileMoneyName(this, countryName, operatorName);
        supportNumber = AppDialogs.getSupportNumber(this, countryName, operatorName);

// Initialize UI elements for the tutorial layout
        tutorialLayout = findViewById(R.id.tutorial_logo_linearlayout);  // Tutorial wrapper
        avatarView = findViewById(R.id.tutorial_logo);  // Logo inside tutorial

// Hide the tutorial layout initially
        tutorialLayout.setVisibility(View.GONE);

// Dismiss the tutorial on click
        tutorialLayout.setOnClickListener(v -> {
            // An empty flag means the tutorial has not been dismissed; any dismissal path (this
            // click, a swipe or a tap) writes "1", so it shows only until then.
            liveEventTutorialFlag = prefs.getString(AppConfig.LiveEventTutorialKey, "");
            if (liveEventTutorialFlag.equals("")) {
                tutorialLayout.setVisibility(View.GONE);  // Hide again if clicked
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");  // Save flag to prevent re-showing
                editor.apply();
            }
        });

// Load tutorial animation
        try {
            // Glide shows the tutorial drawable in avatarView; a failure is logged and the overlay
            // still appears.
            Glide.with(this)
                    .load(R.drawable.tutorial)
                    .into(avatarView);
        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());  // Log any errors while loading the animation
        }

// Show the tutorial if it hasn’t been dismissed before
        liveEventTutorialFlag = prefs.getString(AppConfig.LiveEventTutorialKey, "");
        if (liveEventTutorialFlag.equals("")) {
            tutorialLayout.bringToFront();  // Push to front layer
            tutorialLayout.setVisibility(View.VISIBLE);  // Show tutorial
        }

// Main layout controls
        buttonLayout = findViewById(R.id.controls_root);
        channelNumberText = findViewById(R.id.channelnumber);
        sdBadge = findViewById(R.id.imageViewSD);
        hdBadge = findViewById(R.id.imageViewHD);

// Video and player containers
        videoFrame = findViewById(R.id.videoSurfaceContainer);

        playerView = findViewById(R.id.player_view);
        // Hands this activity to the player view as its PlayerForwardPreviousInterface receiver,
        // so the view's next and previous actions land in PlayerForwardPreviousInterface below.
        playerView.ForwardNext = this;
        debugText = findViewById(R.id.debug_text_view);
        bufferText = findViewById(R.id.buffer_text);
        bufferTextLandscape = findViewById(R.id.buffer_text_landscape);

        controlsLayout2 = findViewById(R.id.r);
// Chat container
        chatFrame = findViewById(R.id.chatframe_layout);

// Right side controls layout
        controlsLayout = findViewById(R.id.right_layout);
        controlsLayout.bringToFront(); // Bring it on top of other views

// Viewer count layout
        viewerCountLayout = findViewById(R.id.viewer_count_relativelayout);
        followIcon = findViewById(R.id.follow_icon);
        followIcon.setVisibility(View.GONE); // Hide follow icon initially

// Follow, chat, and action buttons
        followButton = findViewById(R.id.follow);
        chatButton = findViewById(R.id.chat_icon);
        chatButton.setVisibility(View.GONE); // Hide chat button initially

        reportButton = findViewById(R.id.report);
        shareEventButton = findViewById(R.id.share_button);
        countIcon = findViewById(R.id.viewer_count);

        viewerCountLayout.setVisibility(View.VISIBLE); // Show viewer count layout

// Viewer count display
        viewerCountText = findViewById(R.id.number_of_viewers_textview);
        viewerCountText.setText("0"); // Initialize count to 0

// Chat visibility
        chatFrame.setVisibility(View.GONE); // Hide chat initially

// Bring chat toggle button to front and set share click action
        chatButton.bringToFront();
        // The share click sets exitRequested, so the following onPause keeps the player and chat
        // alive while the share screen covers this one.
        shareEventButton.setOnClickListener(v -> {
            try {
                // Ignore clicks within 2 seconds of the previous one
                if (SystemClock.elapsedRealtime() - getLastClickTime(this) < 2000L) {
                    return;
                }
                setLastClickTime(this, SystemClock.elapsedRealtime());

                exitRequested = true;
                chatFrame.setVisibility(View.GONE); // Hide chat frame

                // Extract necessary data for sharing the live event
                String eventIdString = liveEventId;
                String channelTitle = channels.get(currentIndex).name;
                String shareMessage = getResources().getString(R.string.share_deep_link_message);
                String titleText = getResources().getString(R.string.share_live_event_watching_title);
                String sSourceType = "Event";

                // Share live event
                AppDialogs.shareContent(this, sSourceType, eventIdString, "", "", channelTitle, shareMessage + " " + channels.get(currentIndex).name + " " + titleText);

            } catch (Exception e) {
                Log.e("shareEvent Ex", "" + e.getMessage());
            }
        });

// Viewer list view click handler
        viewerCountLayout.setOnClickListener(v -> {
            try {
                // Prevent multiple interactions
                if (!isActionBusy) {
                    currentViewerId = channels.get(currentIndex).id;

                    isActionBusy = true;

                    // Dismiss previous viewers sheet if open
                    if (viewersSheet != null && viewersSheet.isShowing()) {
                        viewersSheet.dismiss();
                    }

                    // Show loading indicator
                    bufferingIndicator.setVisibility(View.VISIBLE);
                    bufferingIndicator.bringToFront();

                    // Start task to fetch viewers
                    new LiveEventViewersTask(this, this).execute(channels.get(currentIndex).id);
                }

            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Ex Viewrs", "" + ex.getMessage());
            }
        });

// Report button click handler
        reportButton.setOnClickListener(v -> {
            try {
                // Prevent click if an action is already in progress
                if (!isActionBusy) {
                    currentViewerId = channels.get(currentIndex).id;

                    isActionBusy = true;
                    bufferingIndicator.setVisibility(View.VISIBLE); // Show loading
                    isJoined = false;

                    if (optionsSheet != null && optionsSheet.isShowing()) {
                        optionsSheet.dismiss(); // Dismiss any open options sheet
                    }

                    // If chat is currently open, close it
                    if (chatFrame.getVisibility() == View.VISIBLE) {
                        chatFrame.setVisibility(View.GONE);
                    }

                    // Request the report options
                    new SessionReportOptionsTask(this, this).execute();
                }

            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Report Ex", "" + ex.getMessage());
            }
        });

// Toggle chat visibility
        chatButton.setOnClickListener(v -> {
            // Offline taps show the no-internet dialog and leave the chat as it is.
            if (AppDialogs.isNetworkAvailable(this)) {
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE); // Hide chat if visible

                    // Hide soft keyboard if chat closed
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                } else {
                    chatFrame.setVisibility(View.VISIBLE); // Show chat
                    chatFrame.bringToFront();

                    // The controller is hidden so it does not cover the chat.
                    playerView.hideController(); // Hide video controls
                }

            } else {
                AppDialogs.showNoInternetDialog(this);
            }
        });

        bottomLayout4 = findViewById(R.id.title_rate_linearlayout);
        chatTitleText = findViewById(R.id.title);
        priceView = findViewById(R.id.rate);
        bottomLayout2 = findViewById(R.id.reconnect_relativelayout);
        bottomLayout3 = findViewById(R.id.msg_box);
        sendButton = findViewById(R.id.send);
        backButton = findViewById(R.id.open_channels);
        overlayImage = findViewById(R.id.open_channels_landscape);
        bufferingIndicator = findViewById(R.id.executing);

        try {
            // Each frame is cast to BitmapDrawable; a drawable of another type throws into the
            // catch, and the indicator below is made visible anyway, without the animation.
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
            loadingAnimation.setOneShot(false); // Loop the animation
            bufferingIndicator.setBackground(loadingAnimation);
            loadingAnimation.start();
        }catch (Exception e){
            Log.e("Error: Anim", e.getMessage());}
        bufferingIndicator.setVisibility(View.VISIBLE);
        // Routes touches to this activity's SwipeListener methods: bottom2top clicks the
        // next-event button, top2bottom the previous one, and clickEvent handles plain taps.
        swipeDetector = new SwipeDetector(this);

        errorLayout = findViewById(R.id.display_error_linearlayout);
        previousButton = findViewById(R.id.previous_button);
        previousButton.setVisibility(View.GONE);
        nextButton = findViewById(R.id.next_button);
        nextButton.setVisibility(View.GONE);
        retryButton = findViewById(R.id.retry_button);

        retryButton = findViewById(R.id.retry_button);
        progressWheel = findViewById(R.id.countDownTimerProgress);
        errorLayout.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.previous_next_linearlayout);
        previousChannelButton = findViewById(R.id.previous_channel_button);
        playPauseButton = findViewById(R.id.pause_play);
        nextChannelButton = findViewById(R.id.next_channel_button);

        bottomLayout.setVisibility(View.GONE);

        adapter = new EpgListAdapter(this, channelItems);

        // Both calls only clear autoAdvance, so the event list starts closed.
        disableReporting();
        slideChannelsDown();
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("setOnClickListener", "onClick");
            }
        });
        // onVisibilityChange mirrors each controller visibility change onto buttonLayout.
        playerView.setControllerVisibilityListener(this);
        // A timeout of -1 keeps the controller up until code hides it, so the four-second
        // countdownTimers do the auto-hide.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();
        // Runs for every touch event, not only taps, and consumes it. Each one passes the event to
        // the swipe detector, clears exitRequested, stops the heartbeat, closes the error and
        // sheet views, then shows or hides the controller based on controllerShown, which this
        // listener does not change.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                swipeDetector.onTouch(view, event);
                exitRequested = false;
                playerView.hideController();
                playerView.bringToFront();

                if (viewerTimer != null) {
                    heartbeatInterval = 0;
                    viewerTimer.cancel();

                    viewerTimer = null;
                }
                bottomLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);


                if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE);
                }

                if (viewersSheet != null && viewersSheet.isShowing()) {
                    viewersSheet.dismiss();
                }


                if (!controllerShown) {
                    Log.v("simpleExoPlayerView1", controllerShown + "   event  " + event.toString());
                    playerView.showController();
                } else {
                    Log.v("simpleExoPlayerView2", controllerShown + "   event  " + event.toString());
                    playerView.hideController();
                }

                return true;
            }
        });
        // The flag is flipped before the request so the reply can draw the new state; onResponse
        // flips it back if the server does not answer 200. The same toggle exists on followButton
        // and on the profile dialog's button.
        followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followFlag.equals("0")) {
                    followFlag = "1";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);
                } else {
                    followFlag = "0";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);

                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followFlag.equals("0")) {
                    followFlag = "1";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);
                } else {
                    followFlag = "0";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);
                }

            }
        });
        // The views fillTitleAndRate touches (follow and report buttons, chat frame, title bar)
        // are bound above, and initPlaylist calls it; a failure inside initPlaylist finishes the
        // activity.
        initPlaylist();
        loginPrefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // All three fields come from the same "msisdn" key. chatUserName is used as the sender of
        // locally created chat messages.
        chatUserName = loginPrefs.getString("msisdn", "");
        chatPassword = loginPrefs.getString("msisdn", "");
        nickName = loginPrefs.getString("msisdn", "");
        // Returns false, so the view's own click handling still runs and the click listener below
        // calls handleLandscape a second time for the same tap.
        overlayImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {


                    swipeDetector.onTouch(view, event);
                    handleLandscape();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());

                }
                return false;

            }

        });
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    handleLandscape();
                } catch (Exception ex) {
                    Log.v("setOnClickListener Ex", "" + ex.getMessage());
                }
            }
        });

        joinButton = findViewById(R.id.reconnect);
        infoText = findViewById(R.id.textView);
        messageInput = findViewById(R.id.message);
        chatList = findViewById(R.id.chat_listview);
        // Each setRawInputType call sets the whole input type, so the value left in place is
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS alone.
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The keyboard's send action triggers the send button with its click sound turned off.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.setSoundEffectsEnabled(false);
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // A view holds one OnKeyListener, so the listener set at the end of onCreate replaces this
        // one.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
        try {
            // Rejects leading and repeated spaces
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    String s = source.toString();
                    String str = dest.toString();


                    if (s.equals(" ")) {
                        if (str.length() == 0)
                            return "";
                        else if (str.length() < 1)
                            return null;
                        else {
                            if (dstart > 0 && dest.charAt(dstart - 1) == ' ') {
                                return "";
                            } else if (messageInput.length() > dstart && dest.charAt(dstart) == ' ') {
                                return "";
                            } else if (dstart == 0) {
                                return "";
                            } else
                                return null;

                        }
                    }
                    return null;
                }
            };
            // Messages are capped at 160 characters.
            InputFilter lFilter = new InputFilter.LengthFilter(160);

            messageInput.setFilters(new InputFilter[]{filter, lFilter});
        } catch (Exception ex) {
            Log.v("multiplespacing Ex", "" + ex.getMessage());
        }
        chatPreviewLayout = (RelativeLayout) findViewById(R.id.chat_preview_view);
        overlayView = findViewById(R.id.view_black);

        // chatMessages is shared with attachXmppListener, which appends to it on the main thread
        // and refreshes this adapter.
        chatAdapter = new ChatAdapter(this, chatMessages, this);
        chatList.setAdapter(chatAdapter);

        // Returns false, so the list still scrolls while the keyboard is hidden.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                chatFrame.bringToFront();
                if (autoAdvance) {
                    slideChannelsDown();
                }
                return false;
            }

        });
        // Works only once a connection object exists; it drops the connection and starts a fresh
        // connectToChat, which joins the room named from liveEventId.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {
                        if (xmppConnection != null) {
                            messageInput.setEnabled(true);
                            sendButton.setEnabled(true);


                            xmppConnection.disconnect();
                            connectToChat();
                        }
                    }
                } catch (Exception ex) {
                    Log.v("reconnect", "" + ex.getMessage());
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {
                        // A new ConnectionListener is added on each click, so listeners accumulate
                        // on the connection for as long as that connection lives.
                        xmppConnection.addConnectionListener(new ConnectionListener() {

                            @Override
                            public void reconnectingIn(int seconds) {
                            }

                            @Override
                            public void reconnectionSuccessful() {

                                // Runs after Smack reconnects; it re-enables the send button but
                                // not the text field.
                                connected = true;
                                sendButton.setEnabled(true);
                            }

                            @Override
                            public void reconnectionFailed(Exception e) {
                            }

                            // On a normal or error close the list is emptied, the input disabled,
                            // connected cleared and the keyboard hidden.
                            @Override
                            public void connectionClosed() {
                                try {
                                    chatMessages.clear();
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    connected = false;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                                } catch (Exception ex) {
                                    Log.v("connectionClosed", "" + ex.getMessage());
                                }
                            }

                            @Override
                            public void connectionClosedOnError(Exception e) {
                                try {
                                    chatMessages.clear();
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    connected = false;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                                } catch (Exception ex) {
                                    Log.v("connectionClosedOnError", ex.getMessage() + ex.getMessage());
                                }
                            }
                        });
                        // Three sends are accepted per window (elapsedSeconds 0, 1 and 2 pass),
                        // and the fourth attempt, with the count at 3, falls to the cooldown
                        // branch.
                        if (elapsedSeconds <= 2) {
                            // The room address is the current event id followed by xmppServiceName, so
                            // switching event changes the room the next message goes to.
                            String toWhere = channels.get(currentIndex).id + xmppServiceName;
                            Log.v("tooooo", "" + toWhere);
                            final String message = messageInput.getText().toString();
                            if (!message.equals("")) {
                                Message msg = new Message(toWhere, Message.Type.groupchat);
                                msg.setBody(message);

                                try {
                                    // The check is on the connection, so a null chatRoom makes
                                    // sendMessage throw; an XMPPException is printed here, while
                                    // other exceptions reach the outer catch, which disables the
                                    // chat input.
                                    if (xmppConnection != null) {
                                        elapsedSeconds++;

                                        chatRoom.sendMessage(msg);
                                        String chatColor = generateRandomColor();

                                        ChatMessage newMessage = new ChatMessage();
                                        newMessage.sender = chatUserName;
                                        newMessage.text = message;

                                        newMessage.color = chatColor;

                                        // elapsedSeconds was just incremented, so the list
                                        // refreshes for the first two messages of a window only.
                                        if (elapsedSeconds <= 2) {
                                            chatAdapter.notifyDataSetChanged();

                                            Log.v("notifydata", "sss");
                                        }

                                        messageInput.setText("");
                                        // Each accepted send starts a new 10-second timer and
                                        // overwrites this field. elapsedMillis counts ticks here,
                                        // not milliseconds. At the ninth tick the timer ends the
                                        // window through onFinish, which cancels it and zeroes
                                        // the tick count.
                                        messageRateTimer = new CountDownTimer(10000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                elapsedMillis++;
                                                if (elapsedMillis >= 9) {

                                                    try {
                                                        onFinish();


                                                        if (messageRateTimer != null) {
                                                            elapsedMillis = 0;
                                                            messageRateTimer.cancel();

                                                            messageRateTimer = null;
                                                        }
                                                    } catch (Exception ex) {
                                                        Log.v("Exception", "" + ex.getMessage());
                                                    }
                                                }
                                                Log.v("onTick", "");
                                            }

                                            @Override
                                            public void onFinish() {
                                                try {
                                                    // A count above 3 only stops the timer; otherwise
                                                    // the count goes back to 0, so three more messages
                                                    // can be sent.
                                                    if (elapsedSeconds > 3) {
                                                        if (messageRateTimer != null) {
                                                            elapsedMillis = 0;
                                                            messageRateTimer.cancel();

                                                            messageRateTimer = null;
                                                        }
                                                    } else {
                                                        elapsedSeconds = 0;
                                                        if (messageRateTimer != null) {
                                                            elapsedMillis = 0;
                                                            messageRateTimer.cancel();

                                                            messageRateTimer = null;
                                                        }

                                                    }
                                                } catch (Exception ex) {
                                                    Log.v("Exception", "" + ex.getMessage());
                                                }
                                            }
                                        };
                                        messageRateTimer.start();
                                    } else {
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        connected = false;

                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            // Too many messages: lock the input for 10 seconds
                            sendButton.setEnabled(false);
                            messageInput.setText("");
                            messageInput.setEnabled(false);

                            // Hint example: at 9400 ms left the hint reads the wait text, then 9,
                            // then the sending text, since the division by 1000 drops the
                            // fraction. onFinish restores the hint, the input and a zero count.
                            autoHideTimer = new CountDownTimer(10000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    cooldownRemaining = millisUntilFinished;
                                    messageInput.setHint(getResources().getString(R.string.please_wait) + " " + cooldownRemaining / 1000 + " " + getResources().getString(R.string.sending_msg));
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        cooldownRemaining = 0;
                                        messageInput.setHint(null);
                                        messageInput.setHint(getResources().getString(R.string.send_message));
                                        sendButton.setEnabled(true);
                                        messageInput.setEnabled(true);
                                        elapsedSeconds = 0;
                                    } catch (Exception ex) {
                                        Log.v("Exception", "" + ex.getMessage());


                                    }
                                }
                            };
                            autoHideTimer.start();

                        }

                    } else {
                        AppDialogs.showNoInternetDialog(VideoPlayerEXOGoLiveEvent.this);

                    }
                } catch (Exception ex) {
                    sendButton.setEnabled(false);
                    messageInput.setEnabled(false);
                    connected = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
            }
        });
        // Resuming calls applyState, but the player still exists, so startPlayback returns without
        // rebuilding and playWhenReady does the resuming; the chat room, follow state and viewer
        // poll are refreshed and any pending retry countdown is dropped.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    if (player != null) {
                        if (!player.getPlayWhenReady()) {
                            playPauseButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.pause));
                            player.setPlayWhenReady(true);
                            applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                            channelAdapter.notifyDataSetChanged();

                            rejoinChatRoom();
                            new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);

                            relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                            player.setPlayWhenReady(true);

                        } else if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            bufferingIndicator.setVisibility(View.GONE);
                            playPauseButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.play));
                        }

                    }
                } catch (Exception ex) {
                    Log.v("Pause_Play", "" + ex.getMessage());
                }
            }
        });
        // Switching runs in a fixed order: move currentIndex (wrapping: with three events, 2 goes
        // to 0), reset chat throttling, release the player, rejoin the room for the new index,
        // restart polling and the follow check, refresh the title, then build the new player with
        // applyState. Releasing first matters, since applyState does nothing while a player
        // exists.
        nextChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (channels.size() > 1) {
                        isChannelChanging=false;
                        isLiveEnded = false;
                        // The retry count of the event being left is reset, so returning to it
                        // later starts its retries from the first countdown.
                        channels.get(currentIndex).nbTries = 0;
                        errorLayout.setVisibility(View.GONE);

                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            bottomLayout.setVisibility(View.GONE);
                        }
                        if (currentIndex + 1 < channels.size()) {
                            currentIndex = currentIndex + 1;
                        } else {
                            currentIndex = 0;
                        }
                        if (autoAdvance) {
                            disableReporting();
                        }
                        elapsedSeconds = 0;
                        elapsedMillis = 0;
                        cooldownRemaining = 0;
                        messageInput.setHint(null);
                        messageInput.setHint(getResources().getString(R.string.send_message));
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();

                            autoHideTimer = null;
                        }

                        if (messageRateTimer != null) {
                            messageRateTimer.cancel();

                            messageRateTimer = null;
                        }
                        resetPlayback(VideoPlayerEXOGoLiveEvent.this);

                        rejoinChatRoom();
                        chatFrame.setVisibility(View.GONE);

                        if (pollTimer != null) {
                            viewerCount = 0;
                            pollTimer.cancel();

                            pollTimer = null;
                            viewerCountText.setText("");
                        }
                        viewerCountText.setText("0");
                        relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                        new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);
                        fillTitleAndRate();
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            countdownTimer = new CountDownTimer(4000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        controlsVisible = false;
                                        bottomLayout.setVisibility(View.GONE);
                                        controllerShown = true;
                                        playerView.hideController();

                                    } catch (Exception ex) {
                                        Log.v("Exception", "" + ex.getMessage());

                                    }
                                }
                            };
                            countdownTimer.start();

                        }
                        applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                        channelAdapter.notifyDataSetChanged();

                        // Sends statistics code "6" with the new event's id; onResponse ignores
                        // its reply.
                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);
                    }
                } catch (Exception ex) {
                    Log.v("nextChannelButton", "" + ex.getMessage());
                }
            }
        });
        // Same steps as the next button, wrapping from 0 to the last event, but this handler also
        // restarts the heartbeat timer.
        previousChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (channels.size() > 1) {
                        isChannelChanging=false;
                        isLiveEnded = false;
                        channels.get(currentIndex).nbTries = 0;
                        errorLayout.setVisibility(View.GONE);
                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            bottomLayout.setVisibility(View.GONE);
                        }
                        Log.v("channelindex", "" + currentIndex);
                        if (currentIndex > 0) {
                            currentIndex = currentIndex - 1;
                        } else if (currentIndex == 0) {
                            // With three events, index 0 becomes 2.
                            currentIndex = channels.size() - 1;
                        }
                        if (autoAdvance) {
                            disableReporting();
                        }
                        elapsedSeconds = 0;
                        elapsedMillis = 0;
                        cooldownRemaining = 0;
                        messageInput.setHint(null);
                        messageInput.setHint(getResources().getString(R.string.send_message));
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();

                            autoHideTimer = null;
                        }


                        if (messageRateTimer != null) {
                            messageRateTimer.cancel();

                            messageRateTimer = null;
                        }

                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            countdownTimer = new CountDownTimer(4000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        controlsVisible = false;
                                        bottomLayout.setVisibility(View.GONE);
                                        controllerShown = true;
                                        playerView.hideController();

                                    } catch (Exception ex) {
                                        Log.v("Exception", "" + ex.getMessage());

                                    }
                                }
                            };
                            countdownTimer.start();

                        }
                        resetPlayback(VideoPlayerEXOGoLiveEvent.this);
                        rejoinChatRoom();
                        chatFrame.setVisibility(View.GONE);


                        if (pollTimer != null) {
                            viewerCount = 0;
                            pollTimer.cancel();

                            pollTimer = null;
                        }
                        viewerCountText.setText("0");
                        try {
                            if (viewerTimer != null) {
                                heartbeatInterval = 0;
                                viewerTimer.cancel();

                                viewerTimer = null;
                            }

                            // The TimerTask runs on viewerTimer's own thread, so its work is
                            // posted to mainHandler2; each run restarts viewer polling, re-checks
                            // follow state and sends statistics for the event currentIndex points
                            // at when it runs.
                            viewerCountTask = new TimerTask() {
                                @Override
                                public void run() {
                                    mainHandler2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                                new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);
                                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);
                                            } catch (Exception ex) {
                                            }

                                        }
                                    });
                                }
                            };
                            // The cancel above left no timer and a zero interval: the heartbeat
                            // restarts on a new timer, once a minute.
                            viewerTimer = new Timer();
                            heartbeatInterval = pollIntervalMs;
                            // A delay of 0 fires the first heartbeat at once.
                            viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);
                        } catch (Exception ex) {
                            Log.v("GetLiveViewerCount Ex", "" + ex.getMessage());
                        }
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            countdownTimer = new CountDownTimer(4000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    controlsVisible = false;
                                    bottomLayout.setVisibility(View.GONE);
                                    controllerShown = true;
                                    playerView.hideController();

                                }
                            };
                            countdownTimer.start();

                        }
                        fillTitleAndRate();
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }

                        applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                        channelAdapter.notifyDataSetChanged();

                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);
                    }
                } catch (Exception ex) {
                    Log.v("previousChannelButton", "" + ex.getMessage());
                }
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Matches the window flags to the orientation at creation time: landscape goes fullscreen
        // and closes the profile dialog, portrait clears fullscreen and shows the chat input.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (autoAdvance) {
                slideChannelsDown();

            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            overlayView.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            countdownTimer = new CountDownTimer(4000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        overlayImage.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        Log.v("Exception", "" + ex.getMessage());

                    }
                }

            };
            countdownTimer.start();

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            messageInput.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.GONE);
        // The button stays hidden; its click only hides the keyboard.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);


                } catch (Exception ex) {
                    Log.v("OpenChannels", "" + ex.getMessage());
                }
            }
        });
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the chat field hides the title and rate bar through getTitleView.
                    getTitleView(VideoPlayerEXOGoLiveEvent.this).setVisibility(View.GONE);
                    if (autoAdvance) {
                        slideChannelsDown();

                    }
                } catch (Exception ex) {
                    Log.v("message", "" + ex.getMessage());
                }
            }
        });
        bottomLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (autoAdvance) {
                    slideChannelsDown();

                }

                return false;

            }

        });
        // beforeTextChanged receives start, count and after as i, i2 and i3. When one change would
        // add more than seven characters (after minus count), for example pasting ten characters
        // over nothing gives 10 - 0 = 10, the field is set back to the text before the change with
        // the cursor at its end; typing one character gives 1 and passes.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                if (i3 - i2 > 7) {
                    Log.v("beforeTextChanged332", i2 + " " + i3 + " " + (i3 - i2));

                    messageInput.setText(charSequence);
                    messageInput.setSelection(charSequence.toString().length());

                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Log.v("onTextChanged", "onTextChanged");

                Log.v("beforeTextChangediiii", "beforeTextChanged i: " + i + "  i2: " + i2 + "  i3: " + i3 + "  charSequence: " + charSequence);
                // Any text that starts with a space empties the field.
                if (charSequence.toString().startsWith(" ")) {
                    messageInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


                Log.v("afterTextChanged", "afterTextChanged");


            }
        });
        // Replaces the key listener set earlier; besides swallowing Enter, it hides the title bar
        // on every key event.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                getTitleView(VideoPlayerEXOGoLiveEvent.this).setVisibility(View.GONE);
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
    }

    static {
        // ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        isChannelChanging = false;
    }

    /**
     * The result is true only on API 23 or later when none of the four read permissions is
     * granted, so a single granted one makes it false.
     */
    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * A live window that is not seekable stores C.TIME_UNSET; otherwise a negative position is
     * clamped to 0.
     */
    private void saveResumePosition() {
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
        }
    }

    /**
     * Reached from fillTitleAndRate and, through relayMessage, from every switch and heartbeat.
     */
    private void startViewerCountPolling(String url) {

        try {
            TimerTask viewerCountTask2 = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on pollTimer's thread; the request is posted to
                    // viewerCountHandler so it starts from the main thread, and its reply arrives
                    // in onResponse under LiveViewerCountTask.operationName.
                    viewerCountHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                new LiveViewerCountTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(url);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };
            // The first request runs at once (delay 0), then repeats every pollIntervalMs. Each
            // call replaces the poll of an earlier call, which may be for another event.
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            pollTimer = new Timer();
            pollTimer.schedule(viewerCountTask2, 0, pollIntervalMs);
        } catch (Exception e) {
            Log.v("GetLiveViewerCount Ex", "" + e.getMessage());
        }
    }


    // Internal methods.
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * sourceType is only set by its initializer, to 2, so events are built as HLS sources; case 3
     * and the default build the same progressive source. Each source reports load events to this
     * activity on mainHandler, which is how updateBitrateWarning and currentFormat get their
     * input.
     */
    private MediaSource buildMediaSource(String uri) {


        switch (sourceType) {

            case 2: {
                // mediaUri keeps the last parsed address.
                mediaUri = Uri.parse(uri);
                Log.v("HlsMediaSource link", "" + mediaUri);
                return new HlsMediaSource(mediaUri, dataSourceFactory,
                        mainHandler, this);

            }
            case 3: {
                mediaUri = Uri.parse(uri);
                return new ExtractorMediaSource(mediaUri, dataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler, this);
            }
            default: {
                mediaUri = Uri.parse(uri);
                return new ExtractorMediaSource(mediaUri, dataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler, this);
            }


        }


    }


    // Overwrites the clipboard with empty content.
    private void clearClipboard() {
        try {
            // On API 31 and later the clip is an empty URI rather than empty text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                Uri uri = Uri.parse("");
                // Creates a new URI ClipData. The system can coerce this to text, intent, and HTML
                ClipData clip = ClipData.newUri(getContentResolver(), "URI", uri);

                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
            } else {
                ClipData clip = ClipData.newPlainText("text label", "");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            Log.v("ClipBoard Ex", "" + e.getMessage());

        }
    }

    /**
     * The listener reads the new clip text and discards it.
     */
    private void listenClipboardChanges() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);


            clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    clipboard.getText().toString();
                }
            });
        } catch (Exception e) {
            Log.v("ClipBoard Ex", "" + e.getMessage());

        }
    }


    private void clearResumePosition() {
        try {
            // INDEX_UNSET is -1, the value startPlayback's resume check compares against.
            resumeWindow = C.INDEX_UNSET;
            resumePosition = C.TIME_UNSET;
        } catch (Exception e) {
            Log.v("clearResumePosition EX", "" + e.getMessage());

        }
    }

    /**
     * Entered from onPlayerError. It saves the position, shows the error screen with a countdown,
     * and when the countdown ends releases the player and plays the same event again; the retry,
     * next and previous buttons on that screen are rewired on each call.
     */
    private void startStream() {
        try {
            Log.v("wwwwwww","111");
            if (AppDialogs.isNetworkAvailable(this)) {
                // busy stops a second call from rebuilding the countdown and listeners while this
                // one is running. It goes back to false at the end of this block, or when a pending
                // countdown makes it return early.
                if (!busy) {

                    isChannelChanging = false;

                    busy = true;
                    // The position is kept before the countdown screen appears, so the retries
                    // below can resume from it.
                    logCurrentPosition();
                    playerView.hideController();
                    errorLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);


                    if (hideTimer != null) {
                        busy = false;
                        return;
                    }


                    // Each retry waits a longer random delay before reconnecting
                    lastPlayTime = 0;
                    refreshInterval = 1000;
                    // Countdown lengths by nbTries before the increment: 0 gives 3000 to 12999 ms,
                    // 1 gives 4000 to 14999 ms, 2 gives 5000 to 17999 ms, since nextInt(n) returns
                    // 0 to n - 1. From 3 on lastPlayTime stays 0. A READY state and a new video
                    // size set nbTries back to 0.
                    if (channels.get(currentIndex).nbTries == 0) {
                        Log.v("CountDown","nbtries 1: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;
                        SecureRandom random = new SecureRandom();
                        lastPlayTime = 3000 + random.nextInt(10000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        retryButton.setEnabled(false);
                    }else if (channels.get(currentIndex).nbTries  == 1) {
                        Log.v("CountDown","nbtries 2: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;

                        SecureRandom random = new SecureRandom();
                        lastPlayTime = 4000 + random.nextInt(11000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        retryButton.setEnabled(false);

                    }
                    else if (channels.get(currentIndex).nbTries  == 2) {
                        Log.v("CountDown","nbtries 3: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;

                        SecureRandom random = new SecureRandom();
                        lastPlayTime =  5000 + random.nextInt(13000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        retryButton.setEnabled(false);

                    }
                    else {
                        if(channels.get(currentIndex).nbTries > 2){
                            channels.get(currentIndex).nbTries++;
                            errorLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);

                        }
                    }

                    Log.v("CountDown","millisInFuture: "+lastPlayTime+", countDownInterval: "+refreshInterval);

                    hideTimer = new CountDownTimer(lastPlayTime, refreshInterval) {
                        public void onTick(long millisUntilFinished) {

                            playerView.hideController();

                            Log.v("CountDown","onTick: "+100 * millisUntilFinished / lastPlayTime);
                            Log.v("CountDown","onTick: "+millisUntilFinished / lastPlayTime);
                            // Progress maps the time left onto 360 degrees: 6000 ms left of 12000
                            // ms gives 180, and the text shows 6 Seconds.
                            progressWheel.setText((millisUntilFinished/1000) + " Seconds");
                            progressWheel.setProgress(Integer.valueOf("" + 360 * millisUntilFinished / lastPlayTime));
                        }

                        public void onFinish() {
                            try {
                                Log.v("CountDown","onFinish");
                                // UI actions after countdown finish
                                errorLayout.setVisibility(View.GONE);


                                progressWheel.setText("Reconnecting...");
                                progressWheel.setProgress(0);
                                hideTimer.cancel();
                                hideTimer = null;

                                // Releasing first lets the applyState below build a new player.
                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);



                                // With more than three tries on this event the screen keeps the
                                // error layout up and enables the retry button instead of
                                // replaying.
                                if (channels.get(currentIndex).nbTries > 3) {

                                    errorLayout.setVisibility(View.VISIBLE);
                                    progressWheel.setText("Reconnecting...");
                                    progressWheel.setVisibility(View.VISIBLE);

                                    if (hideTimer != null) {
                                        progressWheel.setProgress(0);
                                        hideTimer.cancel();
                                        hideTimer = null;

                                    }

                                    retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_2_5));
                                    retryButton.setEnabled(true);

                                    bufferingIndicator.setVisibility(View.GONE);


                                }
                                else {
                                    retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                                    retryButton.setEnabled(false);

                                    Log.v("toto","4");
                                    VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link,false);

                                    // applyState has just built the player, so the seek moves the
                                    // new stream to the position saved when this error started.
                                    if(lastSeen>0){
                                        player.seekTo(lastSeen);
                                    }



                                }
                            }catch (Exception ex){
                                Log.v("Exception",ex.getMessage()+"");

                            }



                        }
                    }.start();

                    // Manual retry: release, rebuild, seek to the saved position, then ask
                    // selectDefaultBitrate to pin the 850000 bps track. It sets isLiveEnded and
                    // leaves the event's nbTries as it is.
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;
                                errorLayout.setVisibility(View.GONE);

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);
                                retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                                retryButton.setEnabled(false);
                                isLiveEnded=true;
                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link,false);

                                if(lastSeen>0){
                                    player.seekTo(lastSeen);
                                }

                                selectDefaultBitrate();
                                channelAdapter.notifyDataSetChanged();
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }



                            }catch (Exception e){

                                Log.v("retryChannel",e.getMessage()+"");

                            }


                        }
                    });
                    // Skips to the next event from the error screen, with the same wrap-around,
                    // chat rejoin, poll reset and heartbeat restart as the other switch paths;
                    // nbTries of the event left behind is reset first.
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;

                                isLiveEnded=false;
                                channels.get(currentIndex).nbTries = 0;

                                errorLayout.setVisibility(View.GONE);
                                if (currentIndex + 1 < channels.size()) {
                                    currentIndex++;

                                } else {
                                    currentIndex = 0;
                                }
                                if(isActive){}




                                if(autoAdvance){
                                    disableReporting();
                                }

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);

                                rejoinChatRoom();
                                chatFrame.setVisibility(View.GONE);

                                if (pollTimer != null) {
                                    viewerCount = 0;
                                    pollTimer.cancel();
                                    pollTimer = null;

                                }


                                viewerCountText.setText( 0 + "");

                                try {
                                    // Viewer count & heartbeat
                                    if(viewerTimer!=null){
                                        heartbeatInterval =0;
                                        viewerTimer.cancel();
                                        viewerTimer = null;
                                    }

                                    viewerCountTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mainHandler2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        VideoPlayerEXOGoLiveEvent.relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                                        new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);

                                                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);


                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                        }
                                    };

                                    // The cancel above left no timer and a zero interval: the
                                    // heartbeat restarts on a new timer, once a minute.
                                    viewerTimer = new Timer();
                                    heartbeatInterval = pollIntervalMs;
                                    viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);


                                } catch (Exception ex) {
                                    Log.v("GetLiveViewerCount Ex", ex.getMessage() + "");
                                }

                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }

                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link,false);
                                channelAdapter.notifyDataSetChanged();
                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);

                            }catch (Exception e){

                                Log.v("nextChannel",e.getMessage()+"");

                            }






                        }
                    });
                    // Same as the next button on this screen, moving backwards and wrapping from 0
                    // to the last event.
                    previousButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;

                                isLiveEnded=false;
                                channels.get(currentIndex).nbTries = 0;

                                errorLayout.setVisibility(View.GONE);


                                if (currentIndex > 0) {
                                    currentIndex--;

                                } else if (currentIndex == 0) {
                                    currentIndex = channels.size() - 1;

                                }

                                if(isActive){}
                                if(autoAdvance){
                                    disableReporting();
                                }

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);
                                rejoinChatRoom();

                                chatFrame.setVisibility(View.GONE);
                                if (pollTimer != null) {
                                    viewerCount = 0;
                                    pollTimer.cancel();
                                    pollTimer = null;

                                }


                                try {
                                    // Viewer count & heartbeat
                                    if(viewerTimer!=null){
                                        heartbeatInterval =0;
                                        viewerTimer.cancel();
                                        viewerTimer = null;
                                    }

                                    viewerCountTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mainHandler2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        VideoPlayerEXOGoLiveEvent.relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                                        new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);

                                                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);

                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                        }
                                    };

                                    // The cancel above left no timer and a zero interval: the
                                    // heartbeat restarts on a new timer, once a minute.
                                    viewerTimer = new Timer();
                                    heartbeatInterval = pollIntervalMs;
                                    viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);


                                } catch (Exception ex) {
                                    Log.v("GetLiveViewerCount Ex", ex.getMessage() + "");
                                }
                                viewerCountText.setText(  0 + "");


                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }


                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link,false);
                                channelAdapter.notifyDataSetChanged();



                            }catch (Exception e){

                                Log.v("previousChannel",e.getMessage()+"");

                            }


                        }

                    });


                    for (int i = 0; i < channels.size(); i++) {
                        int tries = channels.get(i).nbTries;
                    }

                    channelAdapter.notifyDataSetChanged();

                    busy = false;
                }
            }else {
                // Offline: only a dialog is shown and no countdown is scheduled.
                AppDialogs.showNoConnectionDialog(VideoPlayerEXOGoLiveEvent.this);
            }
        }catch (Exception ex){
            Log.v("Exception displayerror",ex.getMessage()+"");
        }




    }

    /**
     * SHOW_FORCED with toggleSoftInput opens the keyboard and keeps it up until it is hidden
     * explicitly.
     */
    private static void showKeyboard(Context context, EditText editText) {

        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }


    /**
     * Warns when the measured bandwidth is under the format's bitrate plus 20 percent. Example: a
     * describeBitrate result of "2.00 Mbps" gives 2.0 + 0.4 = 2.4 Mbps, that is 2,400,000 bps; an
     * estimate of 1,500,000 shows the warning, one of 3,000,000 hides both labels.
     */
    private void updateBitrateWarning(Format format) {

        try {
            if (format != null) {
                if (TrackSelectionDialog.describeBitrate(format) != null) {

                    // Removing " Mbps" must leave a number parseDouble can read; text of any other
                    // shape throws into the catch, which hides both labels.
                    String bitrate = TrackSelectionDialog.describeBitrate(format).replace(" Mbps", "");
                    Log.v("Format", bitrate + "");

                    double percentage = Double.parseDouble(bitrate) * 20 / 100;
                    double requiredBandwidth = Double.parseDouble(bitrate) + percentage;

                    // Convert the required bitrate to bps for comparing
                    double bpsbitrateFormat = requiredBandwidth * 1000000;
                    bufferTextLandscape.bringToFront();
                    bufferText.bringToFront();

                    // The label for the current orientation is shown before the comparison; the
                    // branches below then either fill it with the warning or hide both.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        bufferTextLandscape.setVisibility(View.VISIBLE);
                    } else {
                        bufferText.setVisibility(View.VISIBLE);
                    }
                    // A negative estimate, which the meter returns before it has any sample, fails
                    // the >= 0 test and hides the warning.
                    progress = bandwidthMeter.getBitrateEstimate();

                    Log.v("Meterrr", "bandwith_measure: " + progress + "   bitrateFormat:" + bpsbitrateFormat);
                    if (progress >= 0.0 && progress < bpsbitrateFormat) {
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
            }
        } catch (Exception e) {
            bufferTextLandscape.setText("");
            bufferTextLandscape.setVisibility(View.GONE);
            bufferText.setText("");
            bufferText.setVisibility(View.GONE);
        }
    }


    /**
     * Walks the whole cause chain, so a BehindLiveWindowException wrapped in other exceptions
     * still counts; renderer and unexpected errors always return false.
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
     * sentby is the avatar address, username the sender's nickname. The follow check for another
     * user is answered by the same onResponse branch as the event's check, so its result also sets
     * followFlag and the main follow icons. The dialog's follow button acts on the current event's
     * id, not on username.
     */
    private void showChatProfileDialog(String sentby, String username, String displayName, String bio, String numberOfFollowers) {
        if (!username.equals(loginPrefs.getString("msisdn", ""))) {
            CheckFollowStatusTask followStatusTask = new CheckFollowStatusTask(this, this);
            followStatusTask.execute(username);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photopopup_load_chat);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        MyCircleImageView mImageView = (MyCircleImageView) dialog.findViewById(R.id.imageview);
        // Uses MainActivity's static image loader with this screen's displayOptions.
        MainActivity.imageLoader.displayImage(sentby, mImageView, displayOptions);
        dialogFollowButton = dialog.findViewById(R.id.follow);
        TextView userNumberText = dialog.findViewById(R.id.usernumber);
        nicknameText = dialog.findViewById(R.id.name);
        countView = dialog.findViewById(R.id.numberOfFollowers);
        if (!displayName.equals("")) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(displayName);
        } else {
            nicknameText.setVisibility(View.GONE);
        }
        if (!numberOfFollowers.equals("")) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(numberOfFollowers + " " + getResources().getString(R.string.followers));
        } else {
            countView.setVisibility(View.GONE);
        }
        descriptionText = dialog.findViewById(R.id.desc);
        if (!bio.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(bio);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        // Test accounts also see the raw username.
        String isTest = loginPrefs.getString(AppConfig.IsTestKey, "");
        if (isTest.equals("1")) {
            userNumberText.setVisibility(View.VISIBLE);
            userNumberText.setText(username);
        }
        // The follow button is hidden on one's own profile.
        if (username.equals(loginPrefs.getString("msisdn", ""))) {
            dialogFollowButton.setVisibility(View.GONE);
        } else {
            dialogFollowButton.setVisibility(View.VISIBLE);
        }
        dialogFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (followFlag.equals("0")) {
                    followFlag = "1";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);

                } else {
                    followFlag = "0";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id, followFlag);

                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
    }

    /**
     * Returns true once permissions have been requested, and startPlayback then returns before
     * preparing; onRequestPermissionsResult rebuilds the player when the first result is a grant.
     * Below API 33 it asks for external storage with code 0, from API 33 for the three media
     * permissions plus notifications with code 150.
     */
    @TargetApi(23)
    private boolean requestStoragePermission() {
        if (needsStoragePermission(mediaUri)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS}, 150);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds and starts a player for url only when none exists, so callers release first to switch
     * streams. Every call in this file passes isLive false, so controlsLocked ends false and the
     * non-live branch runs.
     */
    private void startPlayback(String url, boolean isLive) {
        if (player == null) {
            Log.v("Executing", "1");
            String intentUrl = url;
            Log.v("urllllll", "" + intentUrl);

            // applyPreferredQuality pins a track only while both isStreamFlagS and isStreamFlagR
            // are false; clearing R here lets it run on this player's first track change.
            VideoPlayerEXOWatchSeries.isStreamFlagR = false;
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.pause));


            // Initialize state
            controlsLocked = isLive;


            // Show Buffering Proccess
            bufferingIndicator.setVisibility(View.VISIBLE);
            maxRetries = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.AppName);
            // Create default track selector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);



            // Create a load control
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // Make data for track selection popup
            eventData = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);

            // This activity receives player state, audio, video and metadata events from the new
            // player.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl, null);
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);


            // Create data source factory
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            // Get the source
            MediaSource mediaSource = buildMediaSource(intentUrl);
            playerView.setPlayer(player);


            // Play the source
            player.setPlayWhenReady(true);

            // Ask for storage permission
            if (AppConfig.DisabledValue.equals("1")) {
                // A pending permission request leaves the player built and set to play but not
                // prepared; the permission result handler releases and replaces it.
                if (requestStoragePermission()) {
                    return;
                }
            }


            // clearResumePosition sets resumeWindow to C.INDEX_UNSET (-1), so haveResumePosition
            // is false and prepare resets to the default position; callers that need the old spot
            // seek to lastSeen after this returns. saveResumePosition then records the fresh
            // position.
            if (!isLive) {
                clearResumePosition();
                // Check if we can resume the stream
                boolean haveResumePosition = (resumeWindow != -1);
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);

                }
                // Prepare stream
                player.prepare(mediaSource, !haveResumePosition, false);
                isErrorShown = false;
                // Update resume position
                saveResumePosition();
            } else if (isLive) {
                player.prepare(mediaSource, false, false);
                controllerShown = true;
                playerView.showController();
                bottomLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE);
                }
                if (viewersSheet != null && viewersSheet.isShowing()) {
                    viewersSheet.dismiss();
                }
            }
            // Addresses containing "DVR" show the controller for four seconds and then hide it;
            // others keep it hidden from the start.
            if (!url.contains("DVR")) {
                controllerShown = true;
                playerView.hideController();
            } else {
                controllerShown = false;
                playerView.showController();
                if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE);
                }
                if (viewersSheet != null && viewersSheet.isShowing()) {
                    viewersSheet.dismiss();
                }
                bottomLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // Hide the controller again after a few seconds
                countdownTimer = new CountDownTimer(4000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            controllerShown = true;
                            playerView.hideController();
                        } catch (Exception e) {
                            Log.v("Exception", "" + e.getMessage());
                        }
                    }
                }.start();
            }
        }

    }


    /**
     * Saves the position before release so a later rebuild can read it, and drops the track
     * selector and dialog data that belong to this player.
     */
    private void releasePlayer() {
        if (player != null) {
            initialized = player.getPlayWhenReady();
            saveResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventData = null;
        }
    }


    /**
     * Requires a live player; lastSeen keeps this value until the next call.
     */
    void logCurrentPosition() {
        lastSeen = player.getCurrentPosition();
        Log.v("CCSavePosition", "" + lastSeen.toString());
    }

    /**
     * Called from the connect thread after login; each connection gets one listener, since
     * connectToChat builds a new connection every time.
     */
    public void attachXmppListener(final XMPPConnection conn) {
        this.xmppConnection = conn;

        // Listener
        if (conn != null) {
            // The connect thread calls this; the list is cleared on the main thread, the only
            // one that may touch the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatMessages.clear();
                    chatAdapter.notifyDataSetChanged();
                }
            });
            // Only group-chat messages reach the listener.
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
            conn.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    final Message message = (Message) packet;
                    String fromAddress = message.getFrom();
                    // Group-chat senders arrive as room@service/nickname, so element 1 is the
                    // nickname.
                    String senderArray[] = fromAddress.split("/");
                    Log.v("SenderPhone", "" + senderArray[1]);

                    final String senderPhone = senderArray[1].toString();

                    // A message whose full sender address equals chatUserName is dropped, so
                    // chatUserName must be non-null once messages arrive. Messages without a body
                    // are dropped too.
                    if (!chatUserName.equals(fromAddress)) {
                        if (message.getBody() != null) {
                            String fromName = StringUtils.parseBareAddress(message.getFrom());
                            final String text = StringUtils.parseBareAddress(message.getBody());
                            Log.i("XMPPChatDemoActivity ", " Text Recieved " + message.getBody() + " from " + fromName + " NickName: " + conn.getUser() + "   SenderPhone: " + senderPhone);

                            // Adding Messsages to listview
                            VideoPlayerEXOGoLiveEvent.getHandler(VideoPlayerEXOGoLiveEvent.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ChatMessage newMsg = new ChatMessage();
                                        newMsg.sender = senderPhone;
                                        newMsg.text = text;

                                        // Find this message has been sent by same person previously then give consistent color
                                        ChatDao chatDao = new ChatDao(VideoPlayerEXOGoLiveEvent.this);
                                        chatDao.open();
                                        ChatMessage msg = chatDao.getFirstByUsername(senderPhone);
                                        chatDao.close();
                                        // A sender's first message stores a random color in
                                        // ChatDao; later messages reuse it, so a nickname keeps
                                        // the color stored on its first message.
                                        if (msg == null) {
                                            newMsg.color = generateRandomColor();

                                            // Add this color for username and save for consistent coloring
                                            ChatDao chatDao2 = new ChatDao(VideoPlayerEXOGoLiveEvent.this);
                                            chatDao2.open();
                                            chatDao2.insert(newMsg);
                                            chatDao2.close();
                                        } else {
                                            // Use saved color
                                            newMsg.color = msg.color;
                                        }

                                        // The cached avatar is removed from memory and disk before
                                        // each message, so the list loads the picture again every
                                        // time.
                                        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(imageBaseUrl + newMsg.sender, MainActivity.placeholderImageLoader.getMemoryCache());

                                        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(imageBaseUrl + newMsg.sender, MainActivity.placeholderImageLoader.getDiskCache());
                                        newMsg.imageUrl = imageBaseUrl + newMsg.sender;
                                        chatMessages.add(newMsg);
                                        chatAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.v("DbChat EX", "" + e.getMessage());
                                    }
                                }

                            });
                        }
                    }

                }
            }, filter);
        }
    }


    /**
     * Masking with 0xFFFFFF drops the alpha byte, so red 255, green 0, blue 16 becomes "#FF0010".
     */
    public String generateRandomColor() {
        Random rnd = new Random();
        String colorCode = String.format("#%06X", 0xFFFFFF & Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        return colorCode;
    }

    // ── PlayerForwardPreviousInterface ────────────────────────────────────────────

    @Override
    public void PlayerForwardPreviousInterface(final String action) {
        try {
            // Keeps the keyboard hidden while the event changes.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Only advance channel when controls are not locked
            if (!controlsLocked) {
                // The player is released before currentIndex moves, so startPlayback below builds
                // a new one; the second startPlayback near the end finds it built and returns.
                // saveResumePosition right after clearResumePosition does nothing, as the player
                // is already gone.
                hasLoaded = true;
                if (autoAdvance) {
                    disableReporting();
                }
                overlayImage.setVisibility(View.GONE);
                releasePlayer();
                clearResumePosition();
                saveResumePosition();
                isLiveEnded = false;
                // The event's progress field is reset as well.
                channels.get(currentIndex).progress = 0;
                errorLayout.setVisibility(View.GONE);

                if (action.equals("previous")) {
                    try {
                        if (currentIndex > 0) {
                            currentIndex = currentIndex - 1;
                        } else if (currentIndex == 0) {
                            currentIndex = channels.size() - 1;
                        }
                    } catch (Exception e) {
                        Log.v("previous Ex", "" + e.getMessage());
                    }
                } else if (action.equals("next")) {
                    try {
                        if ((currentIndex + 1) < channels.size()) {
                            currentIndex = currentIndex + 1;
                        } else if ((currentIndex + 1) == channels.size()) {
                            currentIndex = 0;
                        }
                    } catch (Exception e) {
                        Log.v("next Ex", "" + e.getMessage());
                    }
                }
            }

            // Switch to the newly selected channel
            isChannelChanging = false;
            // Builds the new event's player right away; the chat and timers are reset after it.
            startPlayback(channels.get(currentIndex).link, false);
            chatFrame.setVisibility(View.GONE);

            // Reset viewer-count poller
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }
            viewerCountText.setText("0");

            // Restart the periodic viewer-count and statistics task
            try {
                if (viewerTimer != null) {
                    heartbeatInterval = 0;
                    viewerTimer.cancel();
                    viewerTimer = null;
                }
                viewerCountTask = new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                    new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);
                                    new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                };
                // The cancel above left no timer and a zero interval: the heartbeat restarts on a
                // new timer, once a minute.
                viewerTimer = new Timer();
                heartbeatInterval = pollIntervalMs;
                viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);
            } catch (Exception e) {
                Log.v("GetLiveViewerCount Ex", "" + e.getMessage());
            }

            // Reset auto-hide timer
            elapsedSeconds = 0;
            if (autoHideTimer != null) {
                elapsedSeconds = 0;
                autoHideTimer.cancel();
                autoHideTimer = null;
            }

            // Reset message-rate timer
            if (messageRateTimer != null) {
                elapsedMillis = 0L;
                messageRateTimer.cancel();
                messageRateTimer = null;
            }

            rejoinChatRoom();
            fillTitleAndRate();
            startPlayback(channels.get(currentIndex).link, false);

            new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);

        } catch (Exception e) {
            Log.v("ForwardPrevious Ex", "" + e.getMessage());
        }
    }

    /**
     * The dialog is 120 px narrower and 140 px shorter than the screen. Here renderer indexes are
     * read as 0 video, 1 audio, 2 text, while the button handlers below search by renderer type
     * instead.
     */
    public void showTrackSelectionMenu(){
        try{
            SharedPreferences languagePrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            final String lang = languagePrefs.getString(AppConfig.LanguagesKey,"");
            setLocale(lang);
            final Dialog dialog = new Dialog(VideoPlayerEXOGoLiveEvent.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int width = getResources().getDisplayMetrics().widthPixels - 120;
            int height = getResources().getDisplayMetrics().heightPixels - 140;
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.gravity = Gravity.CENTER;
            wlp.height = height;
            wlp.width = width;
            window.setAttributes(wlp);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cc_vod_menu_bar);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            captionsEnabledButton = (Button) dialog.findViewById(R.id.buttoncc);
            captionsDisabledButton = (Button) dialog.findViewById(R.id.buttonccdisable);
            audioEnabledButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
            audioDisabledButton = (Button) dialog.findViewById(R.id.buttonaudiodisable);
            qualityEnabledButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
            qualityDisabledButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);

            if(player!=null) {
                if (player.getPlaybackState() == ExoPlayer.STATE_IDLE ||player.getPlaybackState()==ExoPlayer.STATE_BUFFERING ){
                    qualityEnabledButton.setVisibility(View.GONE);
                    qualityDisabledButton.setVisibility(View.VISIBLE);
                }
                // Null until the current player has mapped its tracks, in which case every row
                // shows its disabled button.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Renderers are checked by index: 2 captions, 0 video, 1 audio
                    if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                        captionsEnabledButton.setVisibility(View.VISIBLE);
                        captionsDisabledButton.setVisibility(View.GONE);
                    } else {
                        captionsEnabledButton.setVisibility(View.GONE);
                        captionsDisabledButton.setVisibility(View.VISIBLE);
                    }
                    if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                        qualityEnabledButton.setVisibility(View.VISIBLE);
                        qualityDisabledButton.setVisibility(View.GONE);
                    } else {
                        qualityEnabledButton.setVisibility(View.GONE);
                        qualityDisabledButton.setVisibility(View.VISIBLE);
                    }
                    if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                        audioEnabledButton.setVisibility(View.VISIBLE);
                        audioDisabledButton.setVisibility(View.GONE);
                    } else {
                        audioEnabledButton.setVisibility(View.GONE);
                        audioDisabledButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    captionsEnabledButton.setVisibility(View.GONE);
                    captionsDisabledButton.setVisibility(View.VISIBLE);
                    qualityEnabledButton.setVisibility(View.GONE);
                    qualityDisabledButton.setVisibility(View.VISIBLE);
                    audioEnabledButton.setVisibility(View.GONE);
                    audioDisabledButton.setVisibility(View.VISIBLE);

                }
            }
            // Both caption buttons are hidden after the checks above, so the caption row is never
            // shown by this menu.
            captionsEnabledButton.setVisibility(View.GONE);
            captionsDisabledButton.setVisibility(View.GONE);
            captionsEnabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Each handler closes the menu first and stops when there is no player or
                        // no mapped track info.
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int trackType = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        // Renderers with no track groups are skipped. If two renderers of the
                        // wanted type both have tracks, show is called once for each.
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                                int label;
                                trackType=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        trackType = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        trackType =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        trackType = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                // Only text renderers pass; the button's tag then holds the
                                // renderer index, and since the clicked view is this button,
                                // view.getTag() reads that same index.
                                if(trackType!=3){
                                    continue;
                                }
                                captionsEnabledButton.setText(label);
                                captionsEnabledButton.setTag(rendererIndex);

                                mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show(VideoPlayerEXOGoLiveEvent.this, captionsEnabledButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                            }}
                    }catch(Exception e){Log.v("CCButtonEnabled",""+e.getMessage());}
                }
            });
            qualityEnabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int trackType = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                                int label;
                               trackType=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        trackType = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        trackType =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        trackType = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                // Only video renderers pass; the same tag trick hands their index
                                // to the track dialog.
                                if(trackType!=2){
                                    continue;
                                }
                                qualityEnabledButton.setText(label);
                                qualityEnabledButton.setTag(rendererIndex);
                                Log.v("button Tag",""+qualityEnabledButton.getTag());
                                mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show(VideoPlayerEXOGoLiveEvent.this, qualityEnabledButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                            }}
                    }catch(Exception e){Log.v("AdaptivebitrateEnabled",""+e.getMessage());}
                }
            });

            audioEnabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int trackType = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {

                                int label;
                                trackType=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        trackType = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        trackType =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        trackType = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                // Only audio renderers pass.
                                if(trackType!=1){
                                    continue;
                                }

                                audioEnabledButton.setText(label);
                                audioEnabledButton.setTag(rendererIndex);

                                mappedTrackInfo =getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show(VideoPlayerEXOGoLiveEvent.this, audioEnabledButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }
                            }}
                    }catch(Exception e){Log.v("CCButtonEnabled",""+e.getMessage());}
                }
            });
        }catch (Exception e){
            Log.v("CCMENU",""+e.getMessage());
        }
    }

    /**
     * Loads the event list and picks the starting event. Any exception here, including an empty
     * list or a null liveEventId, lands in the catch below, which tears everything down and finishes
     * the activity.
     */
    void initPlaylist() {

        try {
            loginPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            EventDao eventDao = new EventDao(VideoPlayerEXOGoLiveEvent.this);

            // Open the database
            eventDao.open();

            // Get all events from the database
            channels = eventDao.getAll();

            pendingMessages.clear();

            int selectedIndex = -1;
            int idIndex = -1;

            // Walks every event once, recording its name and the indexes that match the two keys.
            for (int i = 0; i < channels.size(); i++) {

                pendingMessages.add(channels.get(i).name);
                Log.v("InitPlaylist", i + " -- " + channels.get(i).name);

                // liveEventId must be non-null, since equals is called on it. An event matching
                // liveEventId is never tested against currentSessionId because of the else.
                if (liveEventId.equals(channels.get(i).id)) {

                    selectedIndex = i;
                }

                else if (currentSessionId.equals(channels.get(i).id)) {

                    idIndex = i;
                }

            }

            // The priority is liveEventId, then currentSessionId, then the first event. With two
            // matches for the same key, the last one wins because the loop keeps overwriting the
            // index.
            if (selectedIndex != -1) {

                currentIndex = selectedIndex;
            }

            else if (idIndex != -1) {

                currentIndex = idIndex;
            }

            else {

                currentIndex = 0;
            }

            // Both requests use the chosen event's id; the follow state arrives in onResponse and
            // redraws the follow icons.
            new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                    .execute("6", channels.get(currentIndex).id);

            eventDao.close();

            new CheckFollowStatusTask(this, this).execute(channels.get(currentIndex).id);

            // A fresh row is inflated on every call; events with warning 1 or more use the warning
            // layout. While firstLaunch is true the row at currentIndex is painted yellow and
            // stored as the selected position; otherwise the stored position is painted with the
            // light primary color.
            channelAdapter = new ArrayAdapter<EventItem>(this, R.layout.playlistitem, channels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view;

                    if (channels.get(position).warning < 1) {

                        LayoutInflater inflater = getLayoutInflater();
                        view = inflater.inflate(R.layout.playlistitem, null);

                    } else {

                        LayoutInflater inflater = getLayoutInflater();
                        view = inflater.inflate(R.layout.playlistitem_warning, null);
                    }

                    TextView listText = (TextView) view.findViewById(R.id.playlistitem);

                    listText.setText(channels.get(position).name);

                    if (getPendingFlag(VideoPlayerEXOGoLiveEvent.this)) {
                        if (position == currentIndex) {

                            setSelectedPosition(VideoPlayerEXOGoLiveEvent.this, position);

                            listText.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOGoLiveEvent.this, R.color.yellow));

                            return view;
                        }
                    }

                    if (!getPendingFlag(VideoPlayerEXOGoLiveEvent.this)) {

                        if (position == getSelectedPosition(VideoPlayerEXOGoLiveEvent.this)) {

                            listText.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOGoLiveEvent.this, R.color.primary_light));
                        }
                    }

                    return view;
                }
            };

            // Sets liveEventId from the chosen event and starts its viewer poll, before any chat
            // connection exists.
            fillTitleAndRate();

            // Hide the controls again after four seconds
            countdownTimer = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        controlsVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                        overlayImage.setVisibility(View.GONE);
                        controllerShown = true;
                        playerView.hideController();

                    } catch (Exception ex) {

                        Log.v("Exception", "" + ex.getMessage());
                    }
                }
            };
            countdownTimer.start();

        } catch (Exception ex) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;

                if ((progressDialog != null) && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
            }

            if (retryTimer != null) {

                retryTimer.cancel();
                retryTimer = null;
            }

            if (countdownTimer != null) {

                countdownTimer.cancel();
                countdownTimer = null;
            }

            if (hideTimer != null) {

                hideTimer.cancel();
                hideTimer = null;
            }

            releasePlayer();
            finish();

            Log.v("InitPlaylist Ex", "" + ex.getMessage());
        }
    }

    /**
     * The loaded animation is neither started nor kept; the effect is marking the event list open.
     */
    void slideUpChannels() {

        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.channels_portrait_slide_up);

        autoAdvance = true;
    }


    /**
     * Call after currentIndex has moved. Leaves the old room, clears the list and joins the room
     * of the current event; before connectToChat has created a room this does nothing, and a
     * failed join leaves chatRoom set to the new, unjoined room.
     */
    public void rejoinChatRoom() {

        if (chatRoom != null) {

            try {

                // Leaving first keeps the user out of two rooms at once.
                if (chatRoom.isJoined()) chatRoom.leave();

                chatMessages.clear();

                // The room name is the current event id followed by xmppServiceName, so currentIndex
                // must be updated before this call.
                chatRoom = new MultiUserChat(xmppConnection, channels.get(currentIndex).id + xmppServiceName);
                // In Smack the argument to join is the nickname, so chatUserName is used as the
                // nickname here.
                chatRoom.join(chatUserName);

                chatAdapter.notifyDataSetChanged();

                chatPreviewLayout.setVisibility(View.GONE);

            } catch (Exception ex) {

                Log.v("LeaveJoinRoom Ex", "" + ex.getMessage());
            }
        }
    }

    /**
     * Landscape only: hides the bars and, when the list is closed and isActive is false, hides the
     * controller and sets autoAdvance through enableReporting.
     */
    public void handleLandscape() {

        try {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                bottomLayout.setVisibility(View.GONE);

                bottomLayout4.setVisibility(View.GONE);
                overlayImage.setVisibility(View.GONE);

                if (!autoAdvance && !isActive) {

                    if (!controllerShown) {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    enableReporting();
                }
            }

        } catch (Exception ex) {

            Log.v("OpenLandscape Ex", "" + ex.getMessage());
        }
    }

    /**
     * Each override is reapplied only if its saved renderer index matches the expected one (2
     * captions, 1 audio, 0 quality), and only to the selector TrackSelectionDialog holds.
     */
    public void restorePlayerSelection() {

        try {

            if (TrackSelectionDialog.trackSelector != null) {

                if (TrackSelectionDialog.captionRenderer == 2) {

                    TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex, TrackSelectionDialog.captionTrackIndex);

                    //set captions renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);
                }

                if (TrackSelectionDialog.audioRenderer == 1) {

                    TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex, TrackSelectionDialog.audioTrackIndex);

                    //set audio renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);
                }

                if (TrackSelectionDialog.qualityRenderer == 0) {

                    TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex, TrackSelectionDialog.qualityTrackIndex);

                    //set quality renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);
                }
            }

        } catch (Exception ex) {

            Log.v("RestorePlayerSelect Ex", "" + ex.getMessage());
        }
    }

    /**
     * Restarts the current event from scratch: release, rebuild, reset polling, restart the
     * heartbeat and rejoin the room.
     */
    public void refreshLiveViewers() {

        errorLayout.setVisibility(View.GONE);

        releasePlayer();
        startPlayback(channels.get(currentIndex).link, false);

        if (pollTimer != null) {

            viewerCount = 0;
            pollTimer.cancel();
            pollTimer = null;
        }

        chatFrame.setVisibility(View.GONE);

        try {

            if (viewerTimer != null) {

                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;
            }

            viewerCountTask = new TimerTask() {
                @Override
                public void run() {

                    mainHandler2.post(new Runnable() {

                        public void run() {

                            try {

                                relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);

                                new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);

                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                        .execute("6", channels.get(currentIndex).id);

                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            };

            // The cancel above left no timer and a zero interval: the heartbeat restarts on a new
            // timer, once a minute.
            viewerTimer = new Timer();
            heartbeatInterval = pollIntervalMs;
            viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);

        } catch (Exception ex) { Log.v("GetLiveViewerCount Ex", "" + ex.getMessage());}

        rejoinChatRoom();
    }

    @SuppressLint("InflateParams")
    public void showPurchaseDialog(final Activity activity, String label, String text) {

        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        dialogBuilder.setView(dialogView);

        // Held in a field so onDestroy can dismiss it.
        errorDialog = dialogBuilder.create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();

        TextView iconTypeText = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView nameText = (TextView) dialogView.findViewById(R.id.name);

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);

        Button ok = (Button) dialogView.findViewById(R.id.confirmed);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                errorDialog.dismiss();
                activity.finish();

            }
        });

        iconTypeText.setText(label);
        nameText.setText(text);

    }

    /**
     * Swipe from bottom to top: dismisses the tutorial if it is still showing, then reuses the
     * next-event button's handler through performClick.
     */
    @Override
    public void bottom2top(View view) {

        try {

            Log.v("bottom2top","bottom2top");

            liveEventTutorialFlag = prefs.getString(AppConfig.LiveEventTutorialKey, "");

            if (liveEventTutorialFlag.equals("")) {

                tutorialLayout.setVisibility(View.GONE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            nextChannelButton.performClick();

        } catch (Exception ex){

            tutorialLayout.setVisibility(View.GONE);

            Log.v("left2right Ex", "" + ex.getMessage());
        }
    }

    /**
     * Any open options or viewers sheet is closed first, so only one sheet is on screen. A new
     * adapter over viewerList is built each time, so the list reflects viewerList at the moment it
     * opens.
     */
    public void showViewersSheet(final Activity activity) {

        // exitRequested is set below so that a pause while the sheet is up keeps the player and
        // chat.
        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

        playerView.hideController();

        if (optionsSheet != null && optionsSheet.isShowing()) {

            optionsSheet.dismiss();
        }

        if (viewersSheet != null && viewersSheet.isShowing()) {

            viewersSheet.dismiss();
        }

        exitRequested = true;

        viewersSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);

        final View bottomSheetDialogView = getLayoutInflater().inflate(R.layout.viewers_layout, null);

        viewersSheet.setContentView(bottomSheetDialogView);

        AppDialogs.expandBottomSheet(viewersSheet, activity);
        viewersSheet.show();

        // The adapter sees viewerList as it stands now; the next viewers reply clears and refills
        // the same list.
        ViewersAdapter adapter = new ViewersAdapter(this, viewerList);

        ListView mListView = (ListView) bottomSheetDialogView.findViewById(R.id.bottom_report_sheet_listview);

        mListView.setAdapter(adapter);

    }

    /**
     * A plain tap reported by the swipe detector. It empties controls_root of all its child views
     * on every tap, then toggles the controller for "DVR" addresses or hides it for others, and in
     * each orientation toggles controlsVisible, arming a four-second hide timer when it becomes
     * true.
     */
    @Override
    public void clickEvent(View view) {

        try {

            liveEventTutorialFlag = prefs.getString(AppConfig.LiveEventTutorialKey, "");

            if (liveEventTutorialFlag.equals("")) {

                tutorialLayout.setVisibility(View.GONE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            Log.v("clickEvent","clickEvent");

            buttonLayout.removeAllViews();

            if (channels.get(currentIndex).link.contains("DVR")) {

                if (countdownTimer != null) {

                    controllerShown = false;
                    playerView.hideController();

                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                if (!controllerShown) {

                    controllerShown = true;
                    playerView.showController();

                    bottomLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);

                    if (optionsSheet != null && optionsSheet.isShowing()) {

                        optionsSheet.dismiss();
                    }

                    if (chatFrame.getVisibility() == View.VISIBLE)
                        chatFrame.setVisibility(View.GONE);

                    if (viewersSheet != null && viewersSheet.isShowing()) {

                        viewersSheet.dismiss();
                    }

                } else {

                    controllerShown = false;
                    playerView.hideController();
                }
            }

            else {

                controllerShown = true;
                playerView.hideController();
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (!controlsVisible) {

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    controlsVisible = true;


                    // Needs a player; with none the call throws and the catch ends the tap
                    // handling.
                    if (player.getPlaybackState() == ExoPlayer.STATE_READY && errorLayout.getVisibility() == View.GONE) {

                        bottomLayout.setVisibility(View.GONE);
                    }

                    overlayImage.setVisibility(View.GONE);

                    if (channels.get(currentIndex).link.contains("DVR")) {

                        controllerShown = false;
                        playerView.showController();

                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);

                    }

                    else {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    disableReporting();

                    countdownTimer = new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);
                                overlayImage.setVisibility(View.GONE);
                                controllerShown = true;
                                playerView.hideController();

                            } catch (Exception ex) {

                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    };
                    countdownTimer.start();
                }

                else {

                    controlsVisible = false;
                    bottomLayout.setVisibility(View.GONE);
                    overlayImage.setVisibility(View.GONE);

                    controllerShown = true;
                    playerView.hideController();

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }

                // In landscape an active state or an open list keeps the bars hidden; otherwise
                // controlsLocked decides whether the controller shows.
                if(isActive) {

                    bottomLayout.setVisibility(View.GONE);
                }

                else if (autoAdvance) {

                    bottomLayout.setVisibility(View.GONE);
                    disableReporting();
                }

                else if (controlsLocked) {

                    if (!controllerShown) {

                        playerView.showController();
                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                    }

                    else {

                        playerView.hideController();
                    }
                }
            }

            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                // In portrait the keyboard is hidden and the event list closed before the controls
                // are toggled.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0); //force to hide the keyboard

                overlayImage.setVisibility(View.GONE);
                if (autoAdvance)

                    slideChannelsDown();

                if (!controlsVisible) {

                    controlsVisible = true;


                    if (player.getPlaybackState() == ExoPlayer.STATE_READY && errorLayout.getVisibility() == View.GONE) {

                        bottomLayout.setVisibility(View.GONE);
                    }

                    fillTitleAndRate();

                    if (channels.get(currentIndex).link.contains("DVR")) {

                        controllerShown = false;
                        playerView.showController();

                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);

                        if (optionsSheet != null && optionsSheet.isShowing()) {

                            optionsSheet.dismiss();
                        }

                        if (chatFrame.getVisibility() == View.VISIBLE)
                            chatFrame.setVisibility(View.GONE);

                        if (viewersSheet != null && viewersSheet.isShowing()) {

                            viewersSheet.dismiss();
                        }
                    }

                    else {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    countdownTimer = new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);

                                controllerShown = true;
                                playerView.hideController();
                            } catch (Exception ex) {

                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    };
                    countdownTimer.start();
                }

                else {

                    controlsVisible = false;
                    bottomLayout.setVisibility(View.GONE);

                    controllerShown = true;
                    playerView.hideController();

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }
            }

        } catch (Exception ex) {

            Log.v("ClickEvent", "" + ex.getMessage());
        }
    }

    // Watchdog for buffering: when it runs out while still buffering, the player is rebuilt at the last position
    void startCountdown() {
        if (retryTimer != null) {
            futureBufferDuration = 0;
            retryTimer.cancel();
            retryTimer = null;
        }
        // Ticks once a second; futureBufferDuration holds the whole seconds left.
        retryTimer = new CountDownTimer(AppConfig.DefaultTimeoutMs, 1000) {
            public void onFinish() {
                try {
                    if (isBuffering) {
                        isBuffering = false;
                        // lastSeen is written only by logCurrentPosition in startStream, so the
                        // seek target is the position saved at the last player error, if any.
                        releasePlayer();
                        initPlayer(VideoPlayerEXOGoLiveEvent.this);
                        // Plays the current channel's stream again.
                        applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).link, false);
                        // Seeks only to a position above zero, otherwise playback starts from the
                        // default position.
                        if (lastSeen > 0) {
                            player.seekTo(lastSeen);
                        }
                        if (retryTimer != null) {
                            futureBufferDuration = 0;
                            retryTimer.cancel();
                            retryTimer = null;
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Exception", "" + ex.getMessage());
                }

            }

            public void onTick(long millisUntilFinished) {
                futureBufferDuration = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", "" + futureBufferDuration);
            }
        }.start();
    }

    /**
     * Stops the heartbeat before leaving; when isReady is true the caller receives result code 200
     * with the launching intent.
     */
    @Override
    public void finish() {
        try {
            if (viewerTimer != null) {
                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;
            }
        } catch (Exception ex) {
            Log.v("Finish Ex", "" + ex.getMessage());
        }
        if (isReady) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    /**
     * In most branches status 401 opens the logout dialog, 400 and 500 the server-issue dialog,
     * and other non-200 codes the not-connected dialog; the viewer-count, follow and statistics
     * branches handle failures their own way.
     */
    @Override
    public void onResponse(String requestTag, int status, String response) {
        // Nickname reply for a profile dialog opened by onResult; fields present in the JSON fill
        // the dialog's nickname, follower count and description. Status 105 is ignored.
        if (requestTag.equals(GetNickNameTask.requestName)) {
            try {
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        if (!jsonobject.isNull("nickname")) {
                            String nickname_ = jsonobject.getString("nickname");
                            nicknameText.setVisibility(View.VISIBLE);
                            nicknameText.setText(nickname_);
                        }
                        if (!jsonobject.isNull("followers")) {
                            String followers_ = jsonobject.getString("followers");
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(followers_ + " " + VideoPlayerEXOGoLiveEvent.this.getResources().getString(R.string.followers));
                        }
                        if (!jsonobject.isNull("description")) {
                            String description_ = jsonobject.getString("description");
                            descriptionText.setVisibility(View.VISIBLE);
                            descriptionText.setText(description_);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(VideoPlayerEXOGoLiveEvent.this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    //Do Nothing
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(LiveViewerCountTask.operationName)) {
            // The count shown is the "msg" string as sent; an empty or missing msg shows "0", as
            // does any status other than 200.
            try {
                if (status == 200) {
                    viewerCountLayout.setVisibility(View.VISIBLE);
                    countIcon.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        String msg = "";
                        if (!jsonobject.isNull("msg")) {
                            msg = jsonobject.getString("msg");
                        }
                        if (msg.equals("")) {
                            viewerCountText.setText("0");
                        } else {
                            viewerCountText.setText(msg);
                        }
                    }
                } else {
                    viewerCountText.setText("0");
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            try {
                if (status == 200) {
                    if (!response.equals("")) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status")) {
                            NotificationDao notificationDao = new NotificationDao(this);
                            notificationDao.open();
                            notificationDao.markReadById(notificationId);
                            notificationDao.getAllNotifications();
                            notificationDao.close();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.NotificationCountKey, "0");
                            editor.apply();
                            ActivityHelper.restartApp(this);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception e) {
                Log.v("notificationActivity Ex", "" + e.getMessage());
            }
        } else if (requestTag.equals(BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)) {
            //Do Nothing
        } else if (requestTag.equals(FollowUnfollowChannelTask.taskName)) {
            try {
                if (status == 200) {
                    countIcon.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        // On success the icons follow followFlag: "1" shows the unfollow
                        // drawable and anything else shows follow. The dialog button is updated
                        // only while the dialog is showing.
                        if (followFlag.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                                }
                            }
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                                }
                            }
                        }
                    }
                } else {
                    // Any status other than 200 flips followFlag ("1" becomes "0", anything else
                    // becomes "1") and redraws the icons to match. A null followFlag throws
                    // here, and the catch only logs it.
                    if (followFlag.equals("1")) {
                        followFlag = "0";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            }
                        }
                    } else {
                        followFlag = "1";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (status == 200) {
                    countIcon.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        // If "msg" is missing, followFlag keeps its previous value but the icons
                        // are still redrawn from it.
                        if (!jsonobject.isNull("msg")) {
                            followFlag = jsonobject.getString("msg");
                        }
                        if (followFlag.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                                }
                            }
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                                }
                            }
                        }
                    }
                } else {
                    // A failed check shows the follow icons but leaves followFlag unchanged.
                    followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                    followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(SessionReportOptionsTask.requestTag)) {
            try {
                options.clear();
                bufferingIndicator.setVisibility(View.GONE);
                chatFrame.setVisibility(View.GONE);
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        JSONArray options_ = jsonobject.getJSONArray("options");
                        for (int i = 0; i < options_.length(); i++) {
                            JSONObject option = options_.getJSONObject(i);
                            ChatClient client = new ChatClient();
                            if (!option.isNull("reportid")) {
                                client.id = String.valueOf(i);
                            } else {
                                client.id = String.valueOf(i);
                            }
                            if (!option.isNull("name")) {
                                client.title = option.getString("name");
                            }
                            if (!option.isNull("subtitle")) {
                                client.subtitle = option.getString("subtitle");
                            }
                            if (!option.isNull("logo")) {
                                client.logo = option.getString("logo");
                            }
                            options.add(client);
                        }
                        if (!isJoined) {
                            showReportSheet(VideoPlayerEXOGoLiveEvent.this);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
                isActionBusy = false;
            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(ReportLiveSessionTask.requestName)) {
            try {
                if (status == 200) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.already_voted_title),
                            getResources().getString(R.string.voted_subtitle_success));
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (status == 406) {
                    if (optionsSheet != null) {
                        if (optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                        }
                    }
                    if (menuSheet != null) {
                        if (menuSheet.isShowing()) {
                            menuSheet.dismiss();
                        }
                    }
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.already_voted_title),
                            getResources().getString(R.string.already_voted_subtitle));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(LiveEventViewersTask.requestName)) {
            try {
                bufferingIndicator.setVisibility(View.GONE);
                // viewerList is cleared before parsing, so a failed reply leaves it empty.
                viewerList.clear();
                chatFrame.setVisibility(View.GONE);
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        // Viewer ids are positions as strings; each viewer's follow status comes
                        // from the nested is_follow object's msg.
                        JSONArray viewersArray = jsonobject.getJSONArray("msg");
                        for (int i = 0; i < viewersArray.length(); i++) {
                            JSONObject viewer = viewersArray.getJSONObject(i);
                            ViewerInfo subject = new ViewerInfo();
                            if (!viewer.isNull("viewerid")) {
                                subject.id = String.valueOf(i);
                            } else {
                                subject.id = String.valueOf(i);
                            }
                            if (!viewer.isNull("name")) {
                                subject.title = viewer.getString("name");
                            }
                            if (!viewer.isNull("username")) {
                                subject.username = viewer.getString("username");
                            }
                            if (!viewer.isNull("followers")) {
                                subject.followers = viewer.getString("followers");
                            }
                            if (!viewer.isNull("logo")) {
                                subject.logo = viewer.getString("logo");
                            }
                            if (!viewer.isNull("is_follow")) {
                                JSONObject follow_status = viewer.getJSONObject("is_follow");
                                Log.v("jsoninfo", "" + follow_status);
                                if (!follow_status.isNull("msg")) {
                                    subject.followStatus = follow_status.getString("msg");
                                }
                            }
                            viewerList.add(subject);
                        }
                        // The viewers sheet opens only when the list is not empty and liveEventId
                        // equals currentViewerId.
                        if (jsonobject.getJSONArray("msg").length() > 0) {
                            Log.v("Viewer Beforeee ServiceeeeeeeeeIDDDD",
                                    liveEventId + "      " + channels.get(currentIndex).id + "      " + currentViewerId);
                            if (liveEventId.equals(currentViewerId)) {
                                Log.v("Viewer Afterrr ServiceeeeeeeeeIDDDD",
                                        liveEventId + "      " + channels.get(currentIndex).id + "      " + currentViewerId);
                                showViewersSheet(VideoPlayerEXOGoLiveEvent.this);
                            }
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
                isActionBusy = false;
            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Exception", ex.getMessage());
            }
        }
    }

    /**
     * Changes the shared Resources configuration in place, so strings read afterwards use lang;
     * callers apply it again before building each dialog.
     */
    public void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // API 17 and later use setLocale, older ones the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Called with a chat user's name and avatar path. The signed-in user's own name opens the
     * dialog filled from stored profile preferences; anyone else gets an empty dialog that
     * GetNickNameTask's reply fills in.
     */
    @Override
    public void onResult(String name, String path) {
        roomSubject = name;
        profileImage = path;
        Log.v("username", "" + "username: " + name + "   Image: " + path);
        if (name.equals(loginPrefs.getString("msisdn", ""))) {
            showChatProfileDialog(path, name, prefs.getString(AppConfig.CustomerNameKey, ""),
                    prefs.getString(AppConfig.CustomerDescriptionKey, ""),
                    loginPrefs.getString(AppConfig.FollowersCountKey, ""));
        } else {
            showChatProfileDialog(path, name, "", "", "");
            //Get Nickname
            GetNickNameTask nickNameTask = new GetNickNameTask(VideoPlayerEXOGoLiveEvent.this,
                    VideoPlayerEXOGoLiveEvent.this);
            nickNameTask.execute(roomSubject);
        }
    }

    /**
     * Builds a new connection on connectThread on each call. Chat controls stay disabled
     * until the room has been joined.
     */
    public void connectToChat() {

        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPException xmppException = null;
                // Smack debugging is switched on process-wide before each connection.
                System.setProperty("smack.debugEnabled", "true");
                Connection.DEBUG_ENABLED = true;
                // Places SASL PLAIN first in Smack's mechanism preference.
                SASLAuthentication.supportSASLMechanism("PLAIN", 0);
                // xmppPort must hold a decimal port number; parseInt runs outside every try
                // block in this thread.
                connectionConfig = new ConnectionConfiguration(xmppHost, Integer.parseInt(xmppPort));
                final int sdk = Build.VERSION.SDK_INT;
                Log.v("BuildVersionIOS", sdk + "");
                // With SecurityMode.enabled, TLS is used when the server offers it.
                connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setDebuggerEnabled(false);
                // The connection of an earlier call is closed before it is replaced.
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                }
                xmppConnection = new XMPPConnection(connectionConfig);
                try {
                    // xmppConnection was just assigned, so the disconnect branch is taken; the
                    // connect in the next try does the work, and a failure there is only logged.
                    if (xmppConnection != null) {
                        xmppConnection.disconnect();
                    } else {
                        xmppConnection.connect();
                    }
                    try {
                        if (xmppConnection != null) {
                            xmppConnection.connect();
                        }
                    } catch (Exception ex) {
                        Log.e("mXmppConnection Ex", "" + ex.getMessage() + "");
                    }

                    try {
                        // Connect and login to the server
                        Log.v("connect", "connect");

                        // Smack's login(user, password, resource) receives chatUserName as user,
                        // chatPassword as password and deviceId as resource.
                        xmppConnection.login(chatUserName, chatPassword, deviceId);
                        Log.v("mXmppConnection", "UserName: " + chatUserName + "");
                    } catch (IllegalStateException illegalArgumentException) {
                        Log.e("MessagingService", "Already Logged in as " + xmppConnection.getUser());
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                connected = false;
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        // Any other login failure disables the chat input and ends the thread.
                        return;
                    }
                } catch (XMPPException ex) {
                    xmppException = ex;
                }
                // The listener is attached before the join, so group messages arriving right after
                // joining reach the list.
                if (xmppException == null) {
                    try {
                        Presence presence = new Presence(Presence.Type.available);
                        xmppConnection.sendPacket(presence);
                        attachXmppListener(xmppConnection);
                        // The room name is liveEventId + xmppServiceName. fillTitleAndRate must have set
                        // liveEventId from the current channel first, or the name starts with "null".
                        currentTitle = liveEventId + xmppServiceName;
                        chatRoom = new MultiUserChat(xmppConnection, currentTitle);
                        // chatUserName doubles as the nickname inside the room.
                        chatRoom.join(chatUserName);
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        connected = true;
                        // The chat button and frame appear only after a successful join.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatButton.setVisibility(View.VISIBLE);
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                connected = true;
                                chatFrame.setVisibility(View.VISIBLE);
                                playerView.hideController();
                                chatFrame.bringToFront();
                                Log.v("Connectedsssss", "Connected");
                            }
                        });

                    } catch (IllegalStateException e) {
                        Log.e("presence", "" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                connected = false;
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                    } catch (Exception e) {
                        Log.e("presence e", "" + e.getMessage());
                    }
                } else {
                    Log.e("XMPPException ex", "" + xmppException.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                            connected = false;
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });

                }
            }
        });
        // A new Thread is built on every call, so its state here is NEW and it is started.
        if (connectThread.getState().equals(Thread.State.NEW)) {
            connectThread.start();
        }


}

/**
 * Makes the current event's id the liveEventId that connectToChat and the viewers check use, then
 * refreshes the per-event UI. Comparing the signed-in number with the event id hides follow and
 * report for one's own event.
 */
void fillTitleAndRate() {
    try {
        isActionBusy = false;
        liveEventId = channels.get(currentIndex).id;


        String myNumber = loginPrefs.getString("msisdn", "");
        String posterNumber = liveEventId;
        if (!myNumber.equals(posterNumber)) {
            followButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.INVISIBLE);
            reportButton.setVisibility(View.GONE);
        }

        // Live events ("1") are polled once a minute; others get a single count request.
        if (channels.get(currentIndex).isLive.equals("1")) {
            startViewerCountPolling(channels.get(currentIndex).id);
        } else {
            new apli.tv.yabadoo.servercalls.LiveViewerCountTask(this, this).execute(channels.get(currentIndex).id);

        }
        {

            // Logs a viewership event with the event name, the type "Event", the currency name and
            // the signed-in number.
            apli.tv.yabadoo.classes.AppDialogs.logViewerShipEvent(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).name, "Event", currencyName, prefs.getString("msisdn", ""));
        }
        // With the chat open the title bar stays hidden; otherwise it shows only for a non-empty
        // event name.
        if (chatFrame.getVisibility() == View.VISIBLE) {
            Log.v("c", "11111");

            bottomLayout4.setVisibility(View.GONE);
            chatTitleText.setText(channels.get(currentIndex).name);
        } else {
            Log.v("chatframe_layout", "1");
            if (channels.get(currentIndex).name.equals("")) {
                Log.v("chatframe_layout", "111");

                bottomLayout4.setVisibility(View.GONE);

            } else {
                Log.v("chatframe_layout", "11");
                bottomLayout4.setVisibility(View.VISIBLE);
            }
            chatTitleText.setText(channels.get(currentIndex).name);
            Log.v("chatframe_layout", "1111 " + chatTitleText.getText().toString());
        }

        bottomLayout4.bringToFront();
    } catch (Exception ex) {
        bottomLayout4.setVisibility(View.GONE);
        Log.v("fillTitleAndRate Ex", "" + ex.getMessage());

    }
}

/**
 * Back with the chat open only closes the chat. Otherwise the poll, thread, toast and timers are
 * stopped; with the event list open the list is closed and the screen stays, and when isActive is
 * false the player is released and the activity finishes. With isActive true nothing further
 * happens.
 */
@Override
public void onBackPressed() {
    try {
        exitRequested=false;
        if (chatFrame.getVisibility() == View.VISIBLE) {
            chatFrame.setVisibility(View.GONE);
        } else {
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if(autoAdvance) {
                disableReporting();
                slideChannelsDown();
            }
            else if (!isActive)
            {
                // Không "kích hoạt" → hủy hết timer/toast rồi thoát
                if (infoToast != null) {
                    infoToast.cancel();
                    infoToast = null;
                }
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                releasePlayer();
                finish();
            }


        }

    } catch (Exception ex) {
        Log.v("onBackPressed Catch", "" + ex.getMessage());
    }
}


/**
 * Runs for the configuration changes this activity handles itself, so fields and views survive
 * rotation; the bitrate labels are cleared and the next format event redraws the one for the new
 * orientation.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
    bufferTextLandscape.setText("");
    bufferTextLandscape.setVisibility(View.GONE);
    bufferText.setText("");
    bufferText.setVisibility(View.GONE);

    int orientation = newConfig.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Landscape goes fullscreen, closes the profile dialog, hides the overlays and the
        // keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(autoAdvance) {
            slideChannelsDown();
        }
        overlayImage.setVisibility(View.GONE);
        countdownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                try {
                    overlayImage.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }

        }.start();
        overlayView.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);


    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        // Portrait closes the track dialog, shows the reconnect bar when the chat is down, and
        // enables chat input only when the network is up and the chat is connected.
        if (TrackSelectionDialog.dialog != null) {
            if (TrackSelectionDialog.dialog.isShowing()) {
                TrackSelectionDialog.dialog.dismiss();
            }

        }
        if (!connected) {
            bottomLayout2.setVisibility(View.VISIBLE);
        } else {
            bottomLayout2.setVisibility(View.GONE);
        }


        overlayImage.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        bottomLayout.setVisibility(View.GONE);
        disableReporting();

        overlayView.setVisibility(View.VISIBLE);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if (apli.tv.yabadoo.classes.AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {
            if (connected) {
                sendButton.setEnabled(true);
                messageInput.setEnabled(true);
                connected = true;
            } else {
                sendButton.setEnabled(false);
                messageInput.setEnabled(false);
                connected = false;
            }
        } else {
            sendButton.setEnabled(false);
            messageInput.setEnabled(false);
            connected = false;
        }
    }
}


    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // currentFormat keeps the last non-null format, but updateBitrateWarning still receives the raw
        // value, which may be null.
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateBitrateWarning(trackFormat);

    }

    /**
     * Each completed chunk re-runs the bandwidth check with the latest estimate.
     */
    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error1 onLoadCompleted", "onLoadCompleted");
        try {
            if (trackFormat != null) {
                currentFormat = trackFormat;
            }
            updateBitrateWarning(trackFormat);
        } catch (Exception ex) {
            Log.v("onLoadCompleted ex", "" + ex.getMessage());
        }

    }

    /**
     * Same handling as load start and completion; the IOException itself is not acted on here.
     */
    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        Log.v("Error onLoadError", "onLoadErrorqqq");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateBitrateWarning(trackFormat);

    }

    /**
     * A load start also re-runs the bandwidth check.
     */
    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        Log.v("Error1 onLoadStarted", "onLoadStarted");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateBitrateWarning(trackFormat);


    }

    /**
     * Only the player and resume position are reset and the intent replaced; liveEventId and
     * channels keep their values from onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        initialized = true;
        clearResumePosition();
        setIntent(intent);

    }


    /**
     * super.onDestroy runs first, then the chat connection, thread, timers, dialogs and player are
     * stopped; removing mainHandler2's callbacks drops any queued chat reconnect or heartbeat
     * work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            exitRequested = false;
            Log.v("fromBootomSheet", "onDestroy " + exitRequested);
            Log.v("onDestroy", "onDestroy");
            mainHandler2.removeCallbacksAndMessages(null);
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }

            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

            if (autoHideTimer != null) {
                elapsedSeconds = 0;
                autoHideTimer.cancel();
                autoHideTimer = null;
            }
            if (messageRateTimer != null) {
                cooldownRemaining = 0L;
                messageRateTimer.cancel();
                messageRateTimer = null;

            }
            if (viewerTimer != null) {
                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;

            }
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            releasePlayer();

            // An empty eventLabel launches nothing. "1" reopens the splash screen, and any other
            // value returns to MainActivity with the continue-watching dialog suppressed.
            if (!eventLabel.equals("")) {
                if (eventLabel.equals("1")) {
                    startActivity(new Intent(this, SplashScreenActivity.class));
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");

                    startActivity(intent);

                }

            }

        } catch (Exception e) {
            Log.e("UnRegisterReceiver Ex", "> " + e.getMessage());
        }


    }

    /**
     * eventReceiver is unregistered on every pause, matching its registration in every onResume.
     * The rest of the teardown is skipped while exitRequested is true, so a share screen or bottom
     * sheet does not drop the chat, the player or connectivityReceiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
                futureBufferSeconds = 0L;
            }

            Dialog castDialog = TrackSelectionDialog.dialog;
            if (castDialog != null && TrackSelectionDialog.dialog.isShowing()) {
                TrackSelectionDialog.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");

            unregisterReceiver(eventReceiver);

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (infoToast != null) {
                infoToast.cancel();
                infoToast = null;
            }

            if (viewerTimer != null) {
                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;

            }
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            errorLayout.setVisibility(View.GONE);
            Log.v("fromBootomSheet", "before: " + exitRequested);
            if (!exitRequested) {
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                    chatButton.setVisibility(View.GONE);
                    chatFrame.setVisibility(View.GONE);
                }
                if (player != null) {
                    releasePlayer();
                }
                // releasePlayer does nothing once player is null, so this second call has no
                // effect.
                releasePlayer();
                unregisterReceiver(connectivityReceiver);

            }
            Log.v("fromBootomSheet", "beforssssse: " + exitRequested);

            Log.v("fromBootomSheet", "after: " + exitRequested);


        } catch (Exception ex) {
            Log.v("OnPause Ex", " " + ex.getMessage());
        }
    }

    /**
     * Decoder setup failures get a toast naming the case: decoder query failure, no secure
     * decoder, no decoder, or a decoder that failed to start.
     */
    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        Log.v("Error onPlayerError", "7878");
        Log.v("toto", "2");

        String errorString = null;
        if (exception.type == ExoPlaybackException.TYPE_RENDERER) {

            Exception cause = exception.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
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
        isErrorShown = true;

        // Playback restarts either way. isBehindLiveWindow only decides whether the stream resumes from
        // the start or from the saved position.
        if (isBehindLiveWindow(exception)) {
            clearResumePosition();
        } else {
            saveResumePosition();
        }

        startStream();

    }

    /**
     * IDLE with isNotified releases the player and shows the ended dialog, then returns. ENDED
     * releases and restarts only "DVR" addresses. BUFFERING restarts the watchdog. READY clears
     * the retry count for this event and marks isBuffering.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v("onPlayerError", "" + playbackState);
        bufferingIndicator.setVisibility(View.GONE);

        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("toto", "3");
            Log.v("Error STATE_IDLE", "STATE_IDLE");
            isBuffering = false;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }

            if (isNotified) {
                if (hideTimer != null) {
                    progressWheel.setProgress(0);
                    hideTimer.cancel();
                    hideTimer = null;
                }
                errorLayout.setVisibility(View.GONE);
                isNotified = false;
                releasePlayer();
                setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
                Log.v("Lannnnnnng", "" + prefs.getString(AppConfig.LanguagesKey, ""));
                showPurchaseDialog(this, getResources().getString(R.string.event_ended_title), getResources().getString(R.string.event_ended_subtitle));
                return;

            }
        }
        if (playbackState == ExoPlayer.STATE_ENDED) {
            Log.v("ENDEDDDDD Error", "ENDDDD 1");

            isBuffering = false;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }
            releasePlayer();
            clearResumePosition();


            if (channels.get(currentIndex).link.contains("DVR")) {
                Log.v("ENDEDDDDD", "ENDDDD 22222");
                // The restart begins from the default position, since clearResumePosition ran just
                // above.
                startPlayback(channels.get(currentIndex).link, false);
                bottomLayout2.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            Log.v("ENDEDDDDD", "ENDDDD 2");

        }
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            startCountdown();
            Log.v("ENDEDDDDD", "Buffering state 2");
            bufferingIndicator.setVisibility(View.VISIBLE);
            Log.v("Executing", "2");


        }
        // Just began playing after buffering, stop retry timer if running
        if (playbackState == ExoPlayer.STATE_READY) {
            isBuffering = true;
            isChannelChanging = true;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }
            // The next error on this event starts again from the shortest countdown.
            channels.get(currentIndex).nbTries = 0;

            bufferingIndicator.setVisibility(View.GONE);


        }


    }

    /**
     * Called by the player on seeks and period changes; after an error the new position is saved.
     */
    @Override
    public void onPositionDiscontinuity() {
        isChannelChanging = false;
        if (isErrorShown) {
            saveResumePosition();
        }
    }

    /**
     * Only the first result is looked at, whatever the request code; a grant rebuilds the player,
     * a refusal finishes with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                releasePlayer();
                startPlayback(channels.get(currentIndex).link, false);
            } else {
                finish();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.v("onRequestResult Ex", "" + ex.getMessage());
            finish();
        }
    }


    /**
     * Both flags become true, and startPlayback clears only isStreamFlagR, so after a restart
     * applyPreferredQuality stays off while isStreamFlagS remains true.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        VideoPlayerEXOWatchSeries.isStreamFlagS = true;
        VideoPlayerEXOWatchSeries.isStreamFlagR = true;
    }

    /**
     * exitRequested decides the path: false registers connectivityReceiver, whose sticky broadcast
     * starts playback; true clears the flag and builds a player only if none exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.v("fromBootomSheet", "onResume before : " + exitRequested);

            if (!exitRequested) {
                Log.v("fromBootomSheet", "onResume after: " + exitRequested);

                final IntentFilter connectivityFilter = new IntentFilter();
                connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver, connectivityFilter);

            } else {
                exitRequested = false;
                if (player == null) {
                    startPlayback(channels.get(currentIndex).link, false);
                }

                Log.v("fromBootomSheet", "onResume fnish : " + exitRequested);

            }


            final IntentFilter pauseFilter = new IntentFilter();
            pauseFilter.addAction("Event_Action_Notification");
            pauseFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(eventReceiver, pauseFilter);


        } catch (Exception ex) {
            Log.v("Ex onResume", "" + ex.getMessage());
        }


    }

    /**
     * Above API 23 the player is released on stop unless exitRequested is set; the second
     * releasePlayer has no effect.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (Util.SDK_INT > Build.VERSION_CODES.M && !exitRequested) {
                if (player != null) {
                    releasePlayer();
                }
                releasePlayer();
            }
        } catch (Exception ex) {
            Log.v("onStop", "" + ex.getMessage());
        }
    }


    /**
     * getTrackTypeRendererSupport takes a track type: 2 is C.TRACK_TYPE_VIDEO and 1 is
     * C.TRACK_TYPE_AUDIO. applyPreferredQuality runs first, on every track change.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        applyPreferredQuality(trackGroups);

        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(2) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }

            if (mappedTrackInfo.getTrackTypeRendererSupport(1) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }


    }

    /**
     * The controls area is resized to the video's aspect at full screen width: a 1280x720 video on
     * a 1080 px wide screen gives 720 * 1080 / 1280 = 607 px. A frame height of 720 or more shows
     * the HD badge, anything less SD, for three seconds.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        int heightScreen = getResources().getDisplayMetrics().heightPixels;
        int heightActual = (height * widthScreen) / width;


        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height + " widthScreen " + widthScreen + "  heightScreen " + heightScreen + "  heightAcutal  " + heightActual);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthScreen, heightActual);
        controlsLayout2.setLayoutParams(params);

        // A new video size also resets the retry count.
        channels.get(currentIndex).nbTries = 0;

        adapter.notifyDataSetChanged();
        // Shows the HD or SD badge for three seconds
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
                try {

                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.GONE);

                } catch (Exception exception) {
                    Log.v("Exception", "" + exception.getMessage());
                }
            }
        }.start();

    }

    /**
     * Non-DVR addresses hide the controller as soon as it appears; buttonLayout follows the
     * visibility either way.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!channels.get(currentIndex).link.contains("DVR")) {
                playerView.hideController();
            }
        }

        buttonLayout.setVisibility(visibility);

    }

    /**
     * The animation is loaded but not started; the effect is autoAdvance = false.
     */
    void slideChannelsDown() {
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        autoAdvance = false;
    }

    /**
     * Swipe down: dismisses the tutorial if still showing, then reuses the previous-event button's
     * handler.
     */
    @Override
    public void top2bottom(View result) {
        try {
            Log.v("top2bottom", "top2bottom");
            liveEventTutorialFlag = prefs.getString(AppConfig.LiveEventTutorialKey, "");
            if (liveEventTutorialFlag.equals("")) {
                tutorialLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            previousChannelButton.performClick();
        } catch (Exception ex) {
            tutorialLayout.setVisibility(View.GONE);
            Log.v("right2left Ex", "" + ex.getMessage());
        }


    }

    // Pins the lowest or highest bitrate track of the first group, as the saved quality preference asks.
    public void applyPreferredQuality(TrackGroupArray trackGroups) {

        qualityPreference = prefs.getString(AppConfig.BitrateKey, "");

        if (qualityPreference.equals("")) {
            return;
        }
        if (qualityPreference.equals("auto")) {
            return;
        }
        try {
            if (VideoPlayerEXOWatchSeries.isStreamFlagS == false && VideoPlayerEXOWatchSeries.isStreamFlagR == false) {

                int bitrate_track_id = 0;
                TrackGroupArray trackGroups2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                int min_bitrate = 1000000000;
                int max_bitrate = 0;

                for (int i = 0; i < trackGroups2.get(0).length; i++) {
                    int currentBitrate = trackGroups2.get(0).getFormat(i).bitrate;

                    if (qualityPreference.equals("low")) {
                        if (currentBitrate < min_bitrate) {
                            min_bitrate = currentBitrate;
                            bitrate_track_id = i;
                        }
                    } else if (qualityPreference.equals("high")) {
                        if (currentBitrate > max_bitrate) {
                            max_bitrate = currentBitrate;
                            bitrate_track_id = i;
                        }
                    }
                }
                // A FixedTrackSelection override stops adaptive switching on renderer 0 for this
                // player.
                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, bitrate_track_id);
                trackSelector.setSelectionOverride(0, trackGroups2, selectionOverride);

                Log.v(" max_bitrate_track_id", bitrate_track_id + " " + max_bitrate);
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                VideoPlayerEXOWatchSeries.isStreamFlagS = false;
            }
        } catch (Exception ex) {
            VideoPlayerEXOWatchSeries.isStreamFlagR = true;
            Log.v("Exception", "" + ex.getMessage());

        }
    }

    // Pins the first track found with a bitrate of 850000.
    public void selectDefaultBitrate() {

        try {


            int bitrate_track_id = 0;

            TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                    if (trackGroups.get(groupIndex).getFormat(trackIndex).bitrate == 850000) {
                        trackSelector.setSelectionOverride(0, trackGroups, new MappingTrackSelector.SelectionOverride
                                (new FixedTrackSelection.Factory(), 0, trackIndex));
                        return;
                    }
                }
            }

            Log.v("bitttt", "bitrate_track_id " + bitrate_track_id);


        } catch (Exception ex) {
            Log.v("Exception", "" + ex.getMessage());
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Opens the reason sheet built from options and sets exitRequested as the viewers sheet does.
     * A tap within two seconds of the last one returns before the sheet is dismissed; an offline
     * tap shows the Wi-Fi dialog and still closes the sheet.
     */
    public void showReportSheet(Activity activity) {
        String lang = prefs.getString(AppConfig.LanguagesKey, "");
        setLocale(lang);

        playerView.hideController();
        if (optionsSheet != null) {
            if (optionsSheet.isShowing()) {
                optionsSheet.dismiss();
            }
        }

        if (viewersSheet != null) {
            if (viewersSheet.isShowing()) {
                viewersSheet.dismiss();
            }
        }

        exitRequested = true;


        optionsSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        View dialog = getLayoutInflater().inflate(R.layout.report_layout, null);
        optionsSheet.setContentView(dialog);
        AppDialogs.expandBottomSheet(optionsSheet, activity);
        optionsSheet.show();
        ListView reportList = (ListView) dialog.findViewById(R.id.bottom_report_sheet_listview);
        Log.v("bottomSheetBehavior", "" + optionsSheet.getBehavior().getState());
        reportList.setAdapter(new ReportAdapter(this, options));

        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {

                        // Ignore repeated taps within two seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {

                            return;
                        }

                        // Setting isJoined keeps a later options reply from reopening the sheet.
                        isJoined = true;
                        lastClickTime = SystemClock.elapsedRealtime();

                    chatClient = options.get(position);
                    String selectedEventId = ((TextView) view.findViewById(R.id.eventid)).getText().toString();

                    // The last option lets the user type a custom report text
                    if (position == options.size() - 1) {
                        menuSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
                        View bottomSheetEditor = getLayoutInflater().inflate(R.layout.report_editbox_layout, null);
                        menuSheet.setContentView(bottomSheetEditor);

                        // The editor sheet forces the keyboard up and cannot be dragged away; Done
                        // sends the typed text for the current event.
                        menuSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        menuSheet.show();
                        menuSheet.getBehavior().setDraggable(false);
                        final EditText text = (EditText) bottomSheetEditor.findViewById(R.id.et_no);
                        Button done = (Button) bottomSheetEditor.findViewById(R.id.confirm);
                        text.requestFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInputFromWindow(text.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);


                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (menuSheet != null)
                                    if (menuSheet.isShowing())
                                        menuSheet.dismiss();
                                String edit_text = text.getText().toString();
                                ReportLiveSessionTask reportLiveSessionTask = new ReportLiveSessionTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this);
                                // The typed text is sent as it is, including an empty string.
                                reportLiveSessionTask.execute(new String[]{channels.get(currentIndex).id, edit_text});
                                Log.v("dddddd", "edit:" + edit_text + " position " + position);


                            }
                        });


                    } else {


                        ReportLiveSessionTask reportLiveSessionTask = new ReportLiveSessionTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this);
                        // Preset options send the label shown in the list.
                        reportLiveSessionTask.execute(new String[]{channels.get(currentIndex).id, options.get(position).title});

                        Log.v("Position Report", options.get(position).title + " SelectedEventId: " + selectedEventId);


                    }
                } else {
                        AppDialogs.showWifiConnectionDialog(VideoPlayerEXOGoLiveEvent.this);
                    }
                } catch (Exception e) {
                    Log.v("sheetReportListView Ex", "" + e.getMessage());
                }
                optionsSheet.dismiss();
            }
        });


    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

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
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.v("Error onVideoDisabled", "13578");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {

    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");

    }

    /**
     * The activity's own dispatch goes first; only keys it leaves unhandled reach the player
     * view's media key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The surface callbacks only log.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("Error surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * controlsVisible is the flag clickEvent reads to choose between showing and hiding the bars.
     */
    void onControlsShown() {
        controlsVisible = true;
    }

    void onControlsHidden() {
        controlsVisible = false;
    }


    @Override
    public void left2right(View v) {
    }

    @Override
    public void right2left(View v) {
    }

    /**
     * Clears the live-session state that eventReceiver keeps, when the notification's event has
     * ended.
     */
    void clearEventState() {
        goLiveSession = "";
        isNotified = Boolean.FALSE;
    }

    /**
     * This screen shows no channel list view of its own; autoAdvance alone marks the list as open.
     * disableReporting closes it, enableReporting (a landscape tap) opens it.
     */
    void disableReporting() {
        autoAdvance = false;
    }

    void enableReporting() {
        autoAdvance = true;
    }

    // Accessors through which the listener classes above reach this activity's members.
    static void applyState(VideoPlayerEXOGoLiveEvent activity, String url, boolean isLive) {
        activity.startPlayback(url, isLive);
    }

    /**
     * resetStream, resetPlayback and setupPlayer all only release the player, which is what lets
     * the next applyState build a new one.
     */
    static void resetStream(VideoPlayerEXOGoLiveEvent activity) {
        activity.releasePlayer();
    }

    static void resetPlayback(VideoPlayerEXOGoLiveEvent activity) {
        activity.releasePlayer();
    }

    static void setupPlayer(VideoPlayerEXOGoLiveEvent activity) {
        activity.releasePlayer();
    }

    /**
     * Only clears the resume position; the player itself is built by the applyState that follows.
     */
    static void initPlayer(VideoPlayerEXOGoLiveEvent activity) {
        activity.clearResumePosition();
    }

    /**
     * May request permissions as a side effect; true means a request was made.
     */
    static boolean hasPendingState(VideoPlayerEXOGoLiveEvent activity) {
        return activity.requestStoragePermission();
    }

    /**
     * Restarts viewer polling for id, replacing any earlier poll.
     */
    static void relayMessage(VideoPlayerEXOGoLiveEvent activity, String id) {
        activity.startViewerCountPolling(id);
    }

    /**
     * Main-thread handler used to add incoming chat messages.
     */
    static Handler getHandler(VideoPlayerEXOGoLiveEvent activity) {
        return activity.uiHandler;
    }

    static DefaultTrackSelector getTrackSelector(VideoPlayerEXOGoLiveEvent activity) {
        return activity.trackSelector;
    }

    static TrackSelectionDialog getEventData(VideoPlayerEXOGoLiveEvent activity) {
        return activity.eventData;
    }

    /**
     * Returns firstLaunch, which decides how channelAdapter highlights rows.
     */
    static boolean getPendingFlag(VideoPlayerEXOGoLiveEvent activity) {
        return activity.firstLaunch;
    }

    static int getSelectedPosition(VideoPlayerEXOGoLiveEvent activity) {
        return activity.pendingIndex;
    }

    static void setSelectedPosition(VideoPlayerEXOGoLiveEvent activity, int position) {
        activity.pendingIndex = position;
    }

    static long getLastClickTime(VideoPlayerEXOGoLiveEvent activity) {
        return activity.lastClickTime;
    }

    static void setLastClickTime(VideoPlayerEXOGoLiveEvent activity, long time) {
        activity.lastClickTime = time;
    }

    /**
     * The title and rate bar that typing in chat hides.
     */
    static View getTitleView(VideoPlayerEXOGoLiveEvent activity) {
        return activity.bottomLayout4;
    }
}
