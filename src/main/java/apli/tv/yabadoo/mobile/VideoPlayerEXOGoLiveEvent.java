package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.servercalls.LiveViewerCountTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.BundlePrice;
import models.ChannelEntry;
import models.ChatClient;
import models.ChatMessage;
import models.EventItem;
import models.ServicePrice;
import models.ViewerInfo;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity
        implements
        SurfaceHolder.Callback,
        SwipeListener,
        ResponseListener,
        ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        PlayerForwardPreviousInterface,
        PairResultHandler {

    public static com.nostra13.universalimageloader.core.d_2 imageOptions;
    public static com.nostra13.universalimageloader.core.c_2 displayOptions;

    /**
     * Shared by every instance of this activity. It is passed to the data source factories only
     * when useBandwidthMeter is true, and null is passed otherwise.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Static, so the flag is shared by all instances and keeps its value across activity restarts
     * within the process.
     */
    public static boolean isChannelChanging;

    static {
        // Runs once when the class loads. The cookie handler accepts only cookies whose domain
        // matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        isChannelChanging = false;
    }

    SubscriptionManager chatHelper;
    private boolean isErrorShown;
    public SimpleExoPlayer player;
    public Format currentFormat;
    private DefaultTrackSelector trackSelector;
    private Handler mainHandler;
    EpgListAdapter adapter;
    private boolean isActivityResumed;
    Toast infoToast;
    /**
     * resumeWindow and resumePosition are written by saveResumePosition and reset to C.INDEX_UNSET
     * / C.TIME_UNSET by clearResumePosition.
     */
    private int resumeWindow;
    private long resumePosition;
    ArrayAdapter<EventItem> channelAdapter;
    private DataSource.Factory dataSourceFactory;
    ArrayAdapter<EventItem> channelListAdapter;
    LinearLayout buttonLayout;
    Dialog progressDialog;
    private TrackSelectionDialog trackSelectionDialog;
    TextView channelNumberText;
    AnimationDrawable loadingAnimation;
    TextView nicknameText;
    ImageView bufferingIndicator;
    ImageView overlayImage;
    TextView descriptionText;
    OrientationEventListener orientationListener;
    ImageButton followButton;
    private int pendingIndex;
    ImageButton dialogFollowButton;
    CountDownTimer retryTimer;
    Button joinButton;
    ImageButton previousButton;
    Button actionButton;
    ImageButton nextButton;
    ProgressWheel progressWheel;
    ImageButton pipButton;
    Button secondaryButton;
    LinearLayout errorLayout;
    ImageButton backButton;
    Button audioButton;
    CountDownTimer autoHideTimer;
    ImageButton retryButton;
    Button liveButton;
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
    long cooldownRemaining;
    Button submitButton;
    ServicePrice servicePrice;
    EditText messageInput;
    BundlePrice bundlePrice;
    LinearLayout bottomLayout;
    String accountId;
    LinearLayout secondBottomLayout;
    String deviceId;
    TextView chatTitleText;
    BottomSheetDialog optionsSheet;
    BottomSheetDialog viewersSheet;
    BottomSheetDialog menuSheet;
    private ConnectionConfiguration connectionConfig;
    String mediaId;
    ArrayList<EventItem> channels;
    MultiUserChat chatRoom;
    TextView tipText;
    XMPPConnection xmppConnection;
    Thread connectThread;
    CountDownTimer messageRateTimer;
    LinearLayout thirdBottomLayout;
    private TextView debugText;
    SharedPreferences loginPrefs;
    ImageView overlayView;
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
    TimerTask viewerCountTask;

    /**
     * Index into channels, used by both receivers. It must stay within channels' bounds whenever a
     * broadcast can arrive.
     */
    int currentindex = 0;
    ArrayList<String> pendingMessages = new ArrayList<>();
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
    boolean isBuffering = false;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String currentStreamId = "";
    String roomSuffix = "";
    String streamStatus = "";
    String liveKey = "";
    private Handler uiHandler = new Handler();
    String analyticsEvent = "";
    boolean controlsVisible = false;
    long elapsedMillis = 0L;
    long refreshInterval = 1000L;
    boolean controllerShown = false;
    boolean controlsLocked = false;
    boolean busy = false;
    String eventDate = "";
    String eventTime = "";
    String eventId = "";
    String eventCode = "";
    String productId = "";
    boolean isActive = false;
    int elapsedSeconds = 0;
    long lastPlayTime = 0L;
    long totalBufferEvents = 0L;
    String bufferHealth = "";
    int viewerCount = 0;
    boolean isFirstPlay = true;
    double speed = 0.0;
    int networkProgress = 0;
    String roomSubject = "";
    String chatRoomName = "";
    Long lastSeen = Long.valueOf("0");
    String profileImage = "";
    String currentTitle = "";
    String eventPrice = "";
    /**
     * Bound to the main looper so work posted from viewerTimer's background thread runs on the UI
     * thread.
     */
    final Handler viewerCountHandler = new Handler(Looper.getMainLooper());
    Timer viewerTimer = new Timer();
    /**
     * 60000 ms, so one viewer-count request per minute.
     */
    int pollIntervalMs = 60000;
    String currentViewerId = "0";
    String liveTitle = "";
    String liveDescription = "";
    String liveThumbnail = "";
    ArrayList<ChatClient> chatClients = new ArrayList<>();
    ArrayList<ViewerInfo> viewerInfos = new ArrayList<>();
    ChatClient chatClient = new ChatClient();
    ViewerInfo viewerInfo = new ViewerInfo();
    private long lastClickTime = 0L;
    boolean isConnected = false;
    String bundleId = "";
    Boolean isNotified = Boolean.FALSE;
    String goLiveSession = "";
    boolean exitRequested = false;
    boolean fromBottomSheet = false;
    Timer statusTimer = new Timer();
    int statusIntervalMs = 5000;
    String lastMessage = "";

    /**
     * Runs on every connectivity change. It first resets the chat and error UI. When a network is
     * connected or connecting, it loads the current channel's stream, building the player first if
     * there is none. Otherwise it resets the player, stops the chat connect thread and shows the
     * not-connected dialog.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {


                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    chatMessages.clear();

                    errorLayout.setVisibility(View.GONE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        overlayImage.setVisibility(View.GONE);
                        chatMessages.clear();
                        // The chat list adapter is refreshed only in portrait, even though
                        // chatMessages is also cleared in landscape.
                        chatAdapter.notifyDataSetChanged();
                    }
                    // Queues a chat reconnect 30000 ms (30 s) after every broadcast, whether or
                    // not the network is up. Earlier queued attempts are not cancelled, so several
                    // broadcasts in a row give several reconnects. A failure is only logged.
                    new Handler().postDelayed(new Runnable() {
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

                        // A new player is built only when none exists. Otherwise the current
                        // channel's stream is just reapplied to the existing one.
                        if (player == null) {
                            //  Connect Player
                            setupPlayer(VideoPlayerEXOGoLiveEvent.this);
                            if (AppConfig.DisabledValue.equals("1")) {
                                if (!hasPendingState(VideoPlayerEXOGoLiveEvent.this))
                                    applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentindex).streamUrl, false);
                                else
                                    applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentindex).streamUrl, false);
                            } else
                                applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentindex).streamUrl, false);
                        } else {
                            applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentindex).streamUrl, false);
                        }
                        // Runs after the new source is applied, so the restored selection refers
                        // to the new stream.
                        restorePlayerSelection();
                        Log.v("Object go_live_idddd", "" + channels.get(currentindex).sessionId);

                    } else {

                        setupPlayer(VideoPlayerEXOGoLiveEvent.this);
                        bufferingIndicator.setVisibility(View.GONE);
                        // The reference is dropped after the interrupt, so a later connect starts
                        // a new thread rather than reusing this one.
                        if (connectThread != null) {
                            connectThread.interrupt();
                            connectThread = null;
                        }
                        chatMessages.clear();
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
     * Reads the "go_live_session" extra and compares it with the current channel's session. Only a
     * match reapplies the stored language and sets isNotified. A broadcast without extras, or a
     * channel whose sessionId is null, throws here, because nothing catches it.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            goLiveSession = intent.getExtras().getString("go_live_session");
            Log.v("go_live_session  cc   ", goLiveSession + "   event   " + channels.get(currentindex).sessionId);
            if (channels.get(currentindex).sessionId.equals(goLiveSession)) {
                setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
                Log.v("Error hhh", "" + "notif");
                isNotified = Boolean.TRUE;
                Log.v("toto", "" + "1");


            }
        }
    };

    /**
     * True only on API 23+ when none of the four read permissions is granted. If any one of them
     * is granted, the result is false.
     */
    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }


    private void saveResumePosition() {
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            // A non-seekable window, such as a live stream, stores C.TIME_UNSET instead of a
            // position. Math.max clamps a negative position to 0. When player is null nothing is
            // written and the previous values stay.
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
        }
    }

    private void startViewerCountPolling(String url) {

        try {
            // The TimerTask runs on the Timer's own thread, so it only posts to
            // viewerCountHandler. LiveViewerCountTask is then created and started on the main
            // thread.
            TimerTask viewerCountTask2 = new TimerTask() {
                @Override
                public void run() {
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
            // call adds another periodic task to the same Timer. If that Timer was already
            // cancelled, schedule throws IllegalStateException, and the catch below only logs it.
            viewerTimer.schedule(viewerCountTask2, 0, pollIntervalMs);
        } catch (Exception e) {
            Log.v("GetLiveViewerCount Ex", "" + e.getMessage());
        }
    }


    // Internal methods.
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // The shared meter is passed only when requested, and null otherwise.
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Needs dataSourceFactory and mainHandler to be assigned before it is called. As a side effect
     * it always stores the parsed URI in mediaUri. This activity receives the source's load
     * events.
     */
    private MediaSource buildMediaSource(String uri) {


        switch (sourceType) {

            case 2: {
                mediaUri = Uri.parse(uri);
                Log.v("HlsMediaSource link", "" + mediaUri);
                return new HlsMediaSource(mediaUri, dataSourceFactory,
                        mainHandler, this);

            }
            // Case 3 builds the same progressive source as the default branch.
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
            // Android 12 (S) and later are given a URI clip, and earlier versions a plain-text
            // clip. Any failure is only logged.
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
     * Each call registers one more listener with the system clipboard service.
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


    /**
     * Uses the same C.TIME_UNSET marker that saveResumePosition writes for a non-seekable window.
     */
    private void clearResumePosition() {
        try {
            resumeWindow = C.INDEX_UNSET;
            resumePosition = C.TIME_UNSET;
        } catch (Exception e) {
            Log.v("clearResumePosition EX", "" + e.getMessage());

        }
    }

}
