package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.LiveEventViewersTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SessionReportOptionsTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import entities.ChannelEntry;
import entities.ChatClient;
import entities.ChatMessage;
import entities.EventItem;
import entities.NotificationRecord;
import entities.ServicePrice;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Full-screen player for a live event list. It holds chat over XMPP, viewers, report, follow,
 * share, and next and previous switching between entries of channels. The activity itself
 * implements the player, renderer and server-call listener interfaces and is passed as the
 * callback to each of them.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener, ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
    public static DisplayImageOptions displayOptions;
    /**
     * One cookie manager for the whole process, shared by every instance of this activity.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Static, so the value is shared by every instance. Next and previous reset it to false.
     */
    public static boolean isChannelChanging;
    // UI components
    SimpleExoPlayerView playerView;
    FrameLayout videoFrame, chatFrame;
    LinearLayout tutorialLayout, bottomLayout, bottomLayout2, bottomLayout3, bottomLayout4, errorLayout, buttonLayout;
    RelativeLayout chatPreviewLayout, controlsLayout, controlsLayout2, headerLayout;
    ImageButton backButton, followButton, sendButton, deleteButton, chatButton, pipButton, nextButton,
            previousButton, retryButton, likeButton, commentButton, favoriteButton, followIcon;
    TextView channelNumberText, viewerCountText, chatTitleText, priceView, infoText;
    private TextView debugText, bufferText, bufferTextLandscape;
    ImageView sdBadge, hdBadge, avatarView, overlayImage, bufferingIndicator, countIcon;
    View overlayView;
    ProgressWheel progressWheel;
    Dialog dialog;
    Button joinButton, extraButton, actionButton, actionButton2, cancelButton;
    EditText messageInput;
    ListView chatList;
    AnimationDrawable loadingAnimation;
    BottomSheetDialog menuSheet, viewersSheet, optionsSheet;
    SwipeDetector swipeDetector;
    // Player
    SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private Uri mediaUri;
    private boolean initialized;
    // Timers and tasks
    Timer viewerTimer, pollTimer;
    TimerTask viewerCountTask;
    final Handler mainHandler2;
    private Handler mainHandler;
    private Handler uiHandler;
    CountDownTimer hideTimer, autoHideTimer, messageRateTimer, countdownTimer, retryTimer;
    // Chat and XMPP
    XMPPConnection xmppConnection;
    MultiUserChat chatRoom;
    private ConnectionConfiguration connectionConfig;
    ChatClient chatClient;
    SubscriptionManager chatHelper;
    ChatAdapter chatAdapter;
    ArrayList<ChatMessage> chatMessages;
    // Strings and config
    String channelName, currentStreamId, authToken, analyticsEvent, eventId3, eventLabel, eventId2, notificationStatus, currentUrl, lastUrl, chatRoomName, deviceId, roomSuffix, liveKey, currentViewerId, eventDate, eventTime, followFlag, accountId, pendingLink;
    boolean connected, isLiveEnded, isJoined, controlsVisible, autoAdvance, controllerShown, isActionBusy, exitRequested;
    Bundle savedState;

    // Counters and indexes
    int currentIndex = 0, elapsedSeconds, viewerCount, pendingIndex, heartbeatInterval;
    private int retryCountdown;
    private int maxRetries = 2;
    /**
     * elapsedMillis counts ticks of the message timer, not milliseconds.
     */
    long elapsedMillis, cooldownRemaining;
    ArrayList<String> pendingMessages = new ArrayList<>();
    SharedPreferences loginPrefs, prefs;
    Boolean isLoggedIn;
    private Boolean hasLoaded;
    // Channels and adapters
    ArrayList<EventItem> channels;
    ArrayList<ChannelEntry> channelItems;
    ArrayAdapter<EventItem> channelAdapter, channelListAdapter;
    EpgListAdapter adapter;
    ServicePrice adapter2;

    /**
     * Setup order matters. Extras and the notification path come first and may finish the
     * activity. Then come preferences, view lookups and listeners, and last the
     * orientation-specific window flags.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_go_live_event);

        prefs = this.getSharedPreferences(AppConfig.PreferencesName, 0);
        // The id has the form "Android/<id>". If reading ANDROID_ID throws, a random UUID is used,
        // and that one differs on every launch.
        try {
            String tablet_android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = "Android/" + tablet_android_id;
        } catch (Exception ex) {
            deviceId = "Android/" + UUID.randomUUID().toString();
        }
        // Declare an Intent object to interact with the background service
        Intent intent = new Intent(this, MyService.class);

        // Stop the MyService by setting the action to "PlaybackStatus_STOPPED" and call stopService()
        intent.setAction("PlaybackStatus_STOPPED");
        stopService(intent);
        clearResumePosition();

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
            eventId3 = savedState.getString("id");
        }

        if (savedState != null && savedState.containsKey("event_notificationbackground")) {
            eventLabel = savedState.getString("event_notificationbackground", "");
        }

        // If triggered by notification, validate and handle it
        if (savedState != null && savedState.containsKey("event_notificationbackground")) {
            eventId2 = savedState.getString("notify_id", "");

            NotificationDao notificationDAO = new NotificationDao(this);
            notificationDAO.open();
            NotificationRecord notification = notificationDAO.getNotification(eventId2);

            EventDao eventDAO = new EventDao(this);
            eventDAO.open();
            EventItem liveEvent = new EventItem();
            // The empty EventItem is replaced at once. A null result from the DAO is the only
            // signal that the event is gone.
            liveEvent = eventDAO.getEvent(eventId3);

            // If the event is no longer registered, show an "event ended" screen
            if (liveEvent == null) {
                // When the notification's event is no longer stored, the ended screen is started
                // with the same extras and this activity finishes. The return comes before any
                // view lookup, so nothing below runs on this path.
                clearEventState();
                eventLabel = "";

                // Launch LiveEventEndedActivity and pass event ID
                Intent in4 = new Intent(this, LiveEventEndedActivity.class);
                Bundle b = new Bundle();
                b.putString("id", eventId3);
                b.putString("event_notificationbackground", savedState.getString("event_notificationbackground", ""));
                b.putString("notify_id", eventId2);
                in4.putExtras(b);
                startActivity(in4); // Launch next activity
                finish(); // Close current activity

                return;
            }

            eventDAO.close(); // Cleanup or close DAO

            // Take the status from the notification record, if any
            if (notification != null) {
                notificationStatus = notification.status;
            }

            notificationDAO.close(); // Cleanup or close DAO

            if (notificationStatus.equals("0")) {
                if (eventId2 != null || eventId2.equals("")) {
                    new ContentInfoTask(this, this)
                            .execute(eventId2);
                }
            }

            // Cancel all system notifications
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // cancelAll removes only the notifications posted by this app, not those of other
            // apps.
            nm.cancelAll();
        }

        // Set up chat helper and check login status
        chatHelper = new SubscriptionManager(getApplicationContext());
        isLoggedIn = chatHelper.checkLogin(this);

// Configure display options for image loading
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .Q(R.drawable.ppppp)
                .imageScaleType(ImageScaleType.EXACTLY)
                .M(R.drawable.ppppp)
                .O(R.drawable.ppppp)
                .L(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .z(true)
                .w(true)
                .u();

        // The field is static, so every instance shares these options and each onCreate overwrites
        // them.
        displayOptions = options;

// Read stored values from SharedPreferences
        authToken = prefs.getString(AppConfig.OperatorNameKey, "");
        accountId = prefs.getString(AppConfig.CountryNameKey, "");
        currentStreamId = prefs.getString(AppConfig.ProfileImageKey, "");
        roomSuffix = prefs.getString(AppConfig.XmppServiceNameKey, "");
        liveKey = prefs.getString(AppConfig.ChatHostIpKey, "");
        channelName = prefs.getString(AppConfig.ChatPortKey, "");
        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));  // Set language preference

        // These three are derived from accountId and authToken, so the preference reads above must
        // come first.
        analyticsEvent = AppDialogs.getAnalyticsEvent(this, accountId, authToken);

        eventDate = AppDialogs.getEventDate(this, accountId, authToken);
        eventTime = AppDialogs.getEventTime(this, accountId, authToken);

// Initialize UI elements for the tutorial layout
        tutorialLayout = findViewById(R.id.tutorial_logo_linearlayout);  // Tutorial wrapper
        avatarView = findViewById(R.id.tutorial_logo);  // Logo inside tutorial

// Hide the tutorial layout initially
        tutorialLayout.setVisibility(View.GONE);

// Dismiss the tutorial on click
        tutorialLayout.setOnClickListener(v -> {
            // The tutorial is hidden and the flag is saved only while the flag is still empty.
            // Once "1" is stored, further taps do nothing.
            pendingLink = prefs.getString(AppConfig.LiveEventTutorialKey, "");
            if (pendingLink.equals("")) {
                tutorialLayout.setVisibility(View.GONE);  // Hide again if clicked
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");  // Save flag to prevent re-showing
                editor.apply();
            }
        });

// Load tutorial animation
        try {
            Glide.with(this)
                    .load(R.drawable.tutorial)
                    .into(avatarView);
        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());  // Log any errors while loading the animation
        }

// Show the tutorial if it hasn’t been dismissed before
        pendingLink = prefs.getString(AppConfig.LiveEventTutorialKey, "");
        if (pendingLink.equals("")) {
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
        headerLayout = findViewById(R.id.viewer_count_relativelayout);
        followIcon = findViewById(R.id.follow_icon);
        followIcon.setVisibility(View.GONE); // Hide follow icon initially

// Follow, chat, and action buttons
        followButton = findViewById(R.id.follow);
        chatButton = findViewById(R.id.chat_icon);
        chatButton.setVisibility(View.GONE); // Hide chat button initially

        deleteButton = findViewById(R.id.report);
        pipButton = findViewById(R.id.share_button);
        countIcon = findViewById(R.id.viewer_count);

        headerLayout.setVisibility(View.VISIBLE); // Show viewer count layout

// Viewer count display
        viewerCountText = findViewById(R.id.number_of_viewers_textview);
        viewerCountText.setText("0"); // Initialize count to 0

// Chat visibility
        chatFrame.setVisibility(View.GONE); // Hide chat initially

// Bring chat toggle button to front and set share click action
        chatButton.bringToFront();
        pipButton.setOnClickListener(v -> {
            try {
                // Ignore clicks within 2 seconds of the previous one
                if (SystemClock.elapsedRealtime() - getLastClickTime(this) < 2000L) {
                    return;
                }
                setLastClickTime(this, SystemClock.elapsedRealtime());

                // Set when sharing starts and cleared by the next touch on the player view.
                exitRequested = true;
                chatFrame.setVisibility(View.GONE); // Hide chat frame

                // Extract necessary data for sharing the live event
                String eventIdString = eventId3;
                // An empty or unloaded channels list makes this throw. The catch below turns that
                // into a logged no-op with no share.
                String channelIDstring = channels.get(currentIndex).title;
                String elseText = getResources().getString(R.string.share_deep_link_message);
                String titleText = getResources().getString(R.string.share_live_event_watching_title);
                String sSourceType = "Event";

                // Share live event
                AppDialogs.shareContent(this, sSourceType, eventIdString, "", "", channelIDstring, elseText + " " + channels.get(currentIndex).title + " " + titleText);

            } catch (Exception e) {
                Log.e("shareEvent Ex", "" + e.getMessage());
            }
        });

// Viewer list view click handler
        headerLayout.setOnClickListener(v -> {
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
        deleteButton.setOnClickListener(v -> {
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
            if (AppDialogs.isNetworkAvailable(this)) {
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE); // Hide chat if visible

                    // Hide soft keyboard if chat closed
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                } else {
                    chatFrame.setVisibility(View.VISIBLE); // Show chat
                    chatFrame.bringToFront();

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
            // Each cast fails if the resource is not a bitmap. The catch then leaves the indicator
            // without an animation, but it is still made visible below.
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

            // 14 frames at 200 ms each make one loop of 2800 ms, repeated until stopped.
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
        // The spinner is visible from the start and stays up until something hides it, such as
        // pausing.
        bufferingIndicator.setVisibility(View.VISIBLE);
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
        likeButton = findViewById(R.id.previous_channel_button);
        commentButton = findViewById(R.id.pause_play);
        favoriteButton = findViewById(R.id.next_channel_button);

        bottomLayout.setVisibility(View.GONE);

        adapter = new EpgListAdapter(this, channelItems);

        disableReporting();
        slideChannelsDown();
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("setOnClickListener", "onClick");
            }
        });
        playerView.setControllerVisibilityListener(this);
        // A non-positive timeout keeps the controller visible until it is hidden explicitly, for
        // example by the 4-second timers in the next and previous handlers.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each touch feeds the swipe detector first. It then stops the viewer heartbeat
                // and closes the error bar, chat, report sheet and viewers sheet before toggling
                // the controller.
                swipeDetector.onTouch(view, event);
                exitRequested = false;
                playerView.hideController();
                playerView.bringToFront();

                if (viewerTimer != null) {
                    // A zero interval and a null timer together mean no heartbeat is running.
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
        followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followFlag "0" means not followed. A tap flips the flag before the request is
                // sent, and the new value is passed with it. Any value other than "0", including
                // "1", flips to "0". followButton below behaves the same way.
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
        initPlaylist();
        loginPrefs = (SharedPreferences) getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // All three fields come from the same "msisdn" key. currentUrl is used as the sender of
        // locally created chat messages.
        currentUrl = loginPrefs.getString("msisdn", "");
        lastUrl = loginPrefs.getString("msisdn", "");
        chatRoomName = loginPrefs.getString("msisdn", "");
        overlayImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {


                    swipeDetector.onTouch(view, event);
                    handleLandscape();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());

                }
                // Returning false lets the view continue to its own click handling. A tap
                // therefore reaches handleLandscape both from here and from the click listener
                // below.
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
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // performClick plays the click sound unless sound effects are off. Once turned
                    // off here, they stay off for real taps on the send button too.
                    sendButton.setSoundEffectsEnabled(false);
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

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
            // Filters run in array order, so the space filter sees the input before the
            // 160-character cap trims it.
            InputFilter lFilter = new InputFilter.LengthFilter(160);

            messageInput.setFilters(new InputFilter[]{filter, lFilter});
        } catch (Exception ex) {
            Log.v("multiplespacing Ex", "" + ex.getMessage());
        }
        chatPreviewLayout = (RelativeLayout) findViewById(R.id.chat_preview_view);
        overlayView = findViewById(R.id.view_black);

        chatAdapter = new ChatAdapter(this, chatMessages, this);
        chatList.setAdapter(chatAdapter);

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
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {
                        // Input is re-enabled before reconnecting. Nothing happens when no
                        // connection object exists yet.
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
                        xmppConnection.addConnectionListener(new ConnectionListener() {

                            @Override
                            public void reconnectingIn(int seconds) {
                            }

                            @Override
                            public void reconnectionSuccessful() {

                                connected = true;
                                sendButton.setEnabled(true);
                            }

                            @Override
                            public void reconnectionFailed(Exception e) {
                            }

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
                        // elapsedSeconds counts chat messages sent in the current window, not
                        // seconds. A tap is accepted while the count is at most 2 and each
                        // successful send adds 1, so sends at counts 0, 1 and 2 go through. The
                        // fourth tap finds 3 and goes to the lockout branch. The count returns to
                        // 0 through the timers below or when the event is switched.
                        if (elapsedSeconds <= 2) {
                            // The room address is the current event id followed by roomSuffix, so
                            // switching event changes the room the next message goes to.
                            String toWhere = channels.get(currentIndex).id + roomSuffix;
                            Log.v("tooooo", "" + toWhere);
                            final String message = messageInput.getText().toString();
                            // Empty text sends nothing and does not count toward the message
                            // limit.
                            if (!message.equals("")) {
                                Message msg = new Message(toWhere, Message.Type.groupchat);
                                msg.setBody(message);

                                try {
                                    if (xmppConnection != null) {
                                        elapsedSeconds++;

                                        chatRoom.sendMessage(msg);
                                        String timeStamp = currentTimeText();

                                        ChatMessage newMessage = new ChatMessage();
                                        newMessage.sender = currentUrl;
                                        newMessage.body = message;

                                        newMessage.time = timeStamp;

                                        if (elapsedSeconds <= 2) {
                                            chatAdapter.notifyDataSetChanged();

                                            Log.v("notifydata", "sss");
                                        }

                                        messageInput.setText("");
                                        // Each accepted send starts a new 10-second timer and
                                        // overwrites this field. elapsedMillis counts ticks here,
                                        // not milliseconds. At the ninth tick the timer cancels
                                        // itself and zeroes the tick count.
                                        messageRateTimer = new CountDownTimer(10000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                elapsedMillis++;
                                                if (elapsedMillis >= 9) {

                                                    try {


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
                                                    // A count above 3 is left as it is. Otherwise the
                                                    // window is reset so the user can send again.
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

                            // The lockout lasts 10 seconds with 1-second ticks. The hint shows the
                            // whole seconds left by integer division, so 7400 ms left shows 7.
                            // onFinish restores the normal hint, re-enables input and zeroes the
                            // message count, which ends the lockout.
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
                    // Any failure while sending disables the message field and the send button and
                    // marks the chat disconnected. Only the reconnect button or switching event
                    // enables them again.
                    sendButton.setEnabled(false);
                    messageInput.setEnabled(false);
                    connected = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // Resuming from pause re-applies the current stream URL and refreshes the chat
                    // room, follow status and relay. It also drops any pending hideTimer.
                    if (player != null) {
                        if (!player.getPlayWhenReady()) {
                            commentButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.pause));
                            player.setPlayWhenReady(true);
                            applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl, false);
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
                            // Pausing hides the spinner so it does not stay on screen while
                            // nothing is loading.
                            bufferingIndicator.setVisibility(View.GONE);
                            commentButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.play));
                        }

                    }
                } catch (Exception ex) {
                    Log.v("Pause_Play", "" + ex.getMessage());
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Next and previous act only when there is more than one event. With a single
                    // event the buttons do nothing.
                    if (channels.size() > 1) {
                        isChannelChanging=false;
                        isLiveEnded = false;
                        channels.get(currentIndex).retryCount = 0;
                        errorLayout.setVisibility(View.GONE);

                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            bottomLayout.setVisibility(View.GONE);
                        }
                        // Wraps around: with 3 events, index 2 moves to 0.
                        if (currentIndex + 1 < channels.size()) {
                            currentIndex = currentIndex + 1;
                        } else {
                            currentIndex = 0;
                        }
                        if (autoAdvance) {
                            disableReporting();
                        }
                        // The message count and lockout are per event, so a lockout on one event
                        // does not carry over to the next.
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
                        // currentIndex already points at the new event here. Playback, chat,
                        // follow status and statistics below all read the updated index.
                        resetPlayback(VideoPlayerEXOGoLiveEvent.this);

                        rejoinChatRoom();
                        // Chat is closed on every switch, so it never shows the previous event's
                        // room.
                        chatFrame.setVisibility(View.GONE);

                        if (pollTimer != null) {
                            // The viewer count poll stops and the display reads "0" until the new
                            // event's count arrives.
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
                        applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl, false);
                        channelAdapter.notifyDataSetChanged();

                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.WATCH_EVENT).execute("6", channels.get(currentIndex).id);
                    }
                } catch (Exception ex) {
                    Log.v("nextChannelButton", "" + ex.getMessage());
                }
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (channels.size() > 1) {
                        isChannelChanging=false;
                        isLiveEnded = false;
                        channels.get(currentIndex).retryCount = 0;
                        errorLayout.setVisibility(View.GONE);
                        if (countdownTimer != null) {
                            countdownTimer.cancel();

                            countdownTimer = null;
                            bottomLayout.setVisibility(View.GONE);
                        }
                        Log.v("channelindex", "" + currentIndex);
                        // Wraps the other way: with 3 events, index 0 moves to 2.
                        if (currentIndex > 0) {
                            currentIndex = currentIndex - 1;
                        } else if (currentIndex == 0) {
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

                            viewerCountTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the Timer's background thread. Posting
                                    // moves the relay and the task launches onto the handler's
                                    // thread.
                                    mainHandler2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                                new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);
                                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.WATCH_EVENT).execute("6", channels.get(currentIndex).id);
                                            } catch (Exception ex) {
                                            }

                                        }
                                    });
                                }
                            };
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

                        applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl, false);
                        channelAdapter.notifyDataSetChanged();

                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.WATCH_EVENT).execute("6", channels.get(currentIndex).id);
                    }
                } catch (Exception ex) {
                    Log.v("previousChannelButton", "" + ex.getMessage());
                }
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // In landscape the window goes fullscreen and any open dialog and overlay are dismissed.
        // Portrait clears the fullscreen flag and shows the message input and send button.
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
            // Assigning countdownTimer here lets the next and previous handlers find it non-null
            // and cancel it. After 4 seconds the landscape overlay image is hidden again.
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
            // The fullscreen bit is removed from the window attributes directly, leaving the other
            // flags untouched.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            messageInput.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
        // Hidden from the start. Its click only hides the soft keyboard.
        backButton.setVisibility(View.GONE);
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
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // i2 is the number of characters being replaced and i3 the number replacing them.
                // An edit that grows the text by more than 7 triggers this, for example 12
                // characters replacing 2 (a growth of 10). The field is set back to the text as it
                // was before the edit, with the cursor at the end.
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
                // This backs up the space filter for edits it never sees, such as deleting a
                // leading word. Deleting "hi" from "hi there" leaves " there", and the whole field
                // is cleared, not just the space.
                if (charSequence.toString().startsWith(" ")) {
                    messageInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


                Log.v("afterTextChanged", "afterTextChanged");


            }
        });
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
}
