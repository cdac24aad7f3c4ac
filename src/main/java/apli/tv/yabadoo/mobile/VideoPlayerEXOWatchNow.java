package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.VideoListAdapter;
import apli.tv.yabadoo.servercalls.PairResultHandler;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.play.core.review.ReviewInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import e.BundleItem;
import e.BundlePrice;
import e.ChannelEntry;
import e.ChatMessage;
import e.PlaylistItem;
import e.ServicePrice;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

public class VideoPlayerEXOWatchNow extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener, ResponseListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface, PairResultHandler {

    /**
     * These static fields are shared by every instance of this activity and outlive any single
     * one.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions displayOptions;
    /**
     * One static bandwidth meter, so its estimates carry across player instances and activity
     * restarts.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    public static String sharedUrl;
    public static boolean sharedFlag;

    SubscriptionManager settingsHelper;
    LinearLayout bottomControls;
    ImageButton forwardButton;
    Dialog loadingDialog;
    LinearLayout loadingLayout;
    private ConnectionConfiguration connectionConfig;
    ImageButton backButton;
    TextView predictionTitle;
    LinearLayout sideLayout;
    MultiUserChat chatRoom;
    ImageButton previousButton;
    TextView predictionSubtitle;
    LinearLayout overlayLayout2;
    XMPPConnection xmppConnection;
    TextView followersText;
    Thread connectThread;
    ImageButton followButton;
    SharedPreferences prefs;
    TextView titleText;
    ListView channelList;
    FrameLayout errorFrame;
    ListView epgList;
    Bundle savedState;
    RelativeLayout controlsLayout;
    ListView channelListView;
    ProgressBar progressBar;
    long bufferStartTime;
    RelativeLayout predictionLayout;
    EpgListAdapter channelAdapter;
    Dialog fullscreenDialog;
    long startTimeMs;
    LinearLayout answerPanel;
    RelativeLayout overlayLayout;
    long resumePosition;
    Button castButton;
    int streamType;
    CountDownTimer retryTimer;
    TextView answerOneButton;
    ArrayAdapter<PlaylistItem> channelAdapter2;
    View overlayView;
    TextView answerTwoButton;
    ArrayAdapter<PlaylistItem> rateAdapter;
    ImageView avatarView;
    TextView answerOneButton2;
    TextView infoText;
    LinearLayout castLayout;
    AlertDialog alertDialog;
    TextView answerTwoButton2;
    TextView channelNumber;
    PricesDurationAdapter channelAdapter3;
    AlertDialog alertDialog2;
    ImageView answerImage;
    VideoListAdapter priceAdapter;
    CountDownTimer hideControlsTimer;
    TextView statusText2;
    AnimationDrawable loadingAnimation;
    ProgressBar answerOneBar;
    ImageView executingImage;
    PriceDurationAdapter episodeAdapter;
    long lastTimeMs;
    ProgressBar answerTwoBar;
    DurationPriceAdapter groupAdapter;
    ServicePrice planItem;
    private int retryCount;
    BundlePrice commentData;
    CountDownTimer autoHideTimer;
    AlertDialog castDialog;
    LinearLayout controlsLayout2;
    AlertDialog dialog;
    CountDownTimer countDownTimer;
    ImageView leftHandle;
    AlertDialog alertDialog3;
    String paymentMode;
    ImageView rightHandle;
    SimpleExoPlayerView playerView;
    String mobileMoneyNumber;
    ImageView hdBadge;
    private boolean pendingReload;
    Button actionButton;
    SimpleExoPlayer player;
    Button actionButton2;
    private DefaultTrackSelector trackSelector;
    Button actionButton3;
    private Handler mainHandler;
    Button hideButton;
    private boolean isPaused;
    Button pauseButton;
    private int playlistIndex;
    String amountText;
    private ReviewInfo reviewInfo;
    Button cancelButton;
    private long lastPlayerPosition;
    SharedPreferences userPrefs;
    private DataSource.Factory mediaDataSourceFactory;
    LinearLayout channelsLayout;
    CountDownTimer castTimer;
    private CastManager castManager;
    Toast toast;
    ImageView batteryIcon;
    MediaRouteButton mediaRouteButton;
    CountDownTimer bufferTimer;
    RelativeLayout overlayLayout3;
    ImageView leftArrow;
    ArrayList<PlaylistItem> channels;
    ListView bottomList;
    ImageView rightArrow;
    TextView availableText;
    ChatAdapter chatAdapter;
    LinearLayout castLayout2;
    TextView durationText;
    int castMode;
    TextView errorText;
    private TextView bufferText;
    ImageButton sendButton;
    OrientationEventListener orientationListener;
    LinearLayout loadingLayout2;
    private TextView bufferTextLandscape;
    ImageButton reloadButton;
    ImageButton nextChannelButton;
    double aspectRatio;
    private TextView statusText;
    Button chatButton;
    ImageButton previousChannelButton;
    private Uri streamUri;
    EditText messageInput;
    ImageButton backButton2;
    LinearLayout errorLayout;
    ProgressWheel progressWheel;
    public Format currentFormat;
    ImageView radioIcon;
    LinearLayout bottomLayout;
    LinearLayout bottomBar;
    ImageView favoriteIcon;
    TextView chatTitleText;
    CountDownTimer chatTimer;
    SwipeDetector swipeDetector;
    Toast errorToast;
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<>();
    String lastChannelName = "";
    int programIndex = 0;
    /**
     * At most two retries are allowed by this default.
     */
    private int retryLimit = 2;
    Boolean isFullscreen = Boolean.FALSE;
    boolean isSeeking = false;
    boolean controlsShown = false;
    boolean chatPending = false;
    ArrayList<ChannelEntry> epgEntries = new ArrayList<>();
    int previousIndex = 0;
    boolean channelLoaded = false;
    private Boolean autoScroll = Boolean.TRUE;
    String channelTag = "";
    boolean liveFlag = false;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String chatMessage = "";
    String msisdn = "";
    String msisdnCopy = "";
    String password = "";
    /**
     * Created with no looper argument, so it posts to the thread that constructs the activity.
     */
    private Handler handler = new Handler();
    String source = "";
    String balanceText = "";
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();
    ArrayList<BundlePrice> packages = new ArrayList<>();
    boolean answered = false;
    long elapsedMs = 0L;
    /**
     * One-second tick, in milliseconds.
     */
    long tickIntervalMs = 1000L;
    String castUrl = "";
    String chatLabel = "";
    int attemptCounter = 0;
    boolean autoplayEnabled = false;
    boolean controlsHidden = false;
    boolean isBuffering = false;
    long countdownMillis = 0L;
    String serviceId = "";
    String bundleId = "";
    String deviceId = "";
    String currentVolume = "";
    String captionsLabel = "";
    boolean retryPending = false;
    int chatCount = 0;
    long lastSeekTime = 0L;
    long bufferEndTime = 0L;
    String lastUrl = "";
    ArrayList<BundleItem> bundles = new ArrayList<>();
    int totalSeconds = 0;
    boolean showControls = true;
    double playbackSpeed = 0.0;
    int chatLoadCount = 0;
    String timeText = "";
    String playlistId = "";
    String predictionId = "";
    String answerOneText = "";
    String answerTwoText = "";
    private long lastClickTime = 0L;
    String pollId = "";
    String pollQuestion = "";
    String pollAnswer = "";
    ArrayList<JSONObject> answers = new ArrayList<>();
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
                            castLayout2.setVisibility(View.GONE);
                            if (castUrl.equals("")) {
                                // A missing player is rebuilt through reloadData before the stream
                                // is started. An existing player goes straight to displayStatus.
                                if (player == null) {
                                    reloadData(VideoPlayerEXOWatchNow.this);
                                    if (AppConfig.DisabledValue.equals("1")) {
                                        if (!isCastActive(VideoPlayerEXOWatchNow.this)) {
                                            // Needs channels to be non-null and currentIndex to be
                                            // within its bounds. Otherwise the catch below
                                            // swallows the error and nothing plays.
                                            displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                        } else {
                                            displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                        }
                                    } else {
                                        displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                    }
                                } else {
                                    displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                }
                                // Runs after the stream has been started, so the track choice
                                // applies to the stream just loaded.
                                restoreTrackSelection();
                            } else if (!castUrl.equals("")) {
                                if (player == null) {
                                    reloadData(VideoPlayerEXOWatchNow.this);
                                    // With no player and resumePosition still 0, a countdown
                                    // starts from 0 and the method returns early.
                                    // restoreTrackSelection is skipped on this path.
                                    if (resumePosition == 0) {
                                        executingImage.setVisibility(View.GONE);
                                        startCountdown(0);
                                        return;
                                    } else {
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!isCastActive(VideoPlayerEXOWatchNow.this)) {
                                                displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                                            } else {
                                                displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                                            }
                                        } else {
                                            displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                                        }
                                    }
                                } else {
                                    displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                                }
                                restoreTrackSelection();
                            }
                        }
                    } else if (castUrl.equals("")) {
                        reloadData(VideoPlayerEXOWatchNow.this);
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
                        // Only in castUrl mode is the retry timer cancelled and dropped.
                        // Cancelling stops its pending ticks and finish callback while offline.
                        if (retryTimer != null) {
                            retryTimer.cancel();
                            retryTimer = null;
                        }
                        reloadData(VideoPlayerEXOWatchNow.this);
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
                        loadingLayout.setVisibility(View.GONE);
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
}
