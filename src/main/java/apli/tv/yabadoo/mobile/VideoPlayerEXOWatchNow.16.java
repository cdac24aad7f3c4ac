package apli.tv.yabadoo.mobile;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.UserPredictionTask;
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
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import models.ChannelEntry;
import models.ChannelInfo;
import models.ChatMessage;
import models.PlaylistItem;
import models.ServiceBundle;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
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
    public static boolean channelChanged;

    SubscriptionManager settingsHelper;
    LinearLayout bottomControls;
    ImageButton previousChannelButton;
    Dialog fullscreenDialog;
    LinearLayout loadingLayout;
    private ConnectionConfiguration connectionConfig;
    ImageButton forwardButton;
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
    ListView chatList;
    ProgressBar progressBar;
    RelativeLayout predictionLayout;
    EpgListAdapter channelAdapter;
    Dialog popupDialog;
    long lastSeekTime;
    LinearLayout answerPanel;
    RelativeLayout controlsLayout;
    long bufferStartTime;
    Button answerButton;
    int playerHeight;
    CountDownTimer retryTimer;
    TextView predictionTitle;
    ArrayAdapter<PlaylistItem> channelAdapter2;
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
    PriceDurationAdapter priceAdapter;
    ProgressBar answerTwoBar;
    private int resumeWindow;
    ChannelInfo channelInfo;
    CountDownTimer hideControlsTimer;
    LinearLayout upsidemenuLayout;
    CountDownTimer bufferTimer;
    ImageView captionSettingsIcon;
    String countryName;
    ImageView backIcon;
    SimpleExoPlayerView playerView;
    String operatorName;
    ImageView radioIcon;
    private boolean isPrepared;
    Button payButton;
    SimpleExoPlayer player;
    Button cancelButton;
    Button confirmButton;
    private Handler mainHandler;
    Button okButton;
    Button closeButton;
    SharedPreferences prefs;
    private DataSource.Factory mediaDataSourceFactory;
    LinearLayout castLayout;
    CountDownTimer chatCooldownTimer;
    ImageView batteryIcon;
    MediaRouteButton mediaRouteButton;
    CountDownTimer chatTimer;
    RelativeLayout chatPreviewView;
    ImageView leftArrow;
    ArrayList<PlaylistItem> channels;
    ListView bottomList;
    ImageView rightArrow;
    TextView channelNumber;
    ChatAdapter chatAdapter;
    LinearLayout castLayout2;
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
    ImageView closeIcon;
    TextView textView;
    CountDownTimer autoHideTimer;
    apli.tv.yabadoo.swipe.SwipeDetector gestureListener;
    /**
     * Index into channels. Next and previous keep it between 0 and size - 1.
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
    private Handler handler = new Handler();
    String serviceId = "";
    String bundleId = "";
    boolean autoplayEnabled = false;
    long tickInterval = 1000L;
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
    ArrayList<ServiceBundle> bundles = new ArrayList<>();
    boolean inputEnabled = true;
    String mobileMoneyNumber = "";
    String amountText = "";
    String displayMode = "";
    String lastUpdate = "";
    ArrayList<JSONObject> answers = new ArrayList<>();
    boolean isFullscreen = false;
    int answerCount = 0;
    long startTimeMs = 0L;
    String predictionFlag = "";

    /**
     * Reads intent extras, binds views and wires all listeners. Several listeners use views
     * assigned later in this method, which works because they only run after onCreate returns.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_now);
        prefs = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);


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
        if (prefs.getString(PreferenceKeys.IsTestKey, "").equals("0")){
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
        displayOptions = new DisplayImageOptions.Builder().Q(R.drawable.ppppp).imageScaleType(ImageScaleType.EXACTLY).M(R.drawable.ppppp).O(R.drawable.ppppp).L(true).bitmapConfig(Bitmap.Config.RGB_565).z(true).w(true).build();

        operatorName = prefs.getString(PreferenceKeys.OperatorNameKey, "");
        predictionFlag = prefs.getString(PreferenceKeys.PredictionKey, "");
        countryName = prefs.getString(PreferenceKeys.CountryNameKey, "");
        avatarBaseUrl = prefs.getString(PreferenceKeys.ProfileImageKey, "");
        xmppServiceName = prefs.getString(PreferenceKeys.XmppServiceNameKey, "");
        chatHostIp = prefs.getString(PreferenceKeys.ChatHostIpKey, "");
        chatPort = prefs.getString(PreferenceKeys.ChatPortKey, "");

        // SET APP LANGUAGE
        setAppLocale(prefs.getString(PreferenceKeys.LanguagesKey, ""));

        // GET CURRENCY
        currency = AppDialogs.getCurrencyName(this, countryName, operatorName);

        // MOBILE MONEY
        mobileMoneyNumber = AppDialogs.getMobileMoneyName(this, countryName, operatorName);
        amountText = AppDialogs.getSupportNumber(this, countryName, operatorName);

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

        castLayout = (LinearLayout)findViewById(R.id.controls_root);

        channelNumber = (TextView) findViewById(R.id.channelnumber);

        closeIcon = (ImageView)findViewById(R.id.imageViewSD);
        hdBadge = (ImageView)findViewById(R.id.imageViewHD);

        playerView = (SimpleExoPlayerView)findViewById(R.id.player_view);
        playerView.ForwardNext = this;


        debugText = (TextView)findViewById(R.id.debug_text_view);

        bufferText = (TextView)findViewById(R.id.buffer_text);
        bufferTextLandscape = (TextView)findViewById(R.id.buffer_text_landscape);

        controlsLayout = (RelativeLayout)findViewById(R.id.r);
        upsidemenuLayout = (LinearLayout)findViewById(R.id.upsidemenu);
        captionSettingsIcon = (ImageView) findViewById(R.id.cc_settings);
        menuLayout = (LinearLayout)findViewById(R.id.title_rate_linearlayout);
        titleText = (TextView) findViewById(R.id.title);
        errorText = (TextView) findViewById(R.id.rate);

        backIcon = (ImageView)findViewById(R.id.wifi);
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

                        predictionSubtitle.setText(lastUpdate);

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


                            AsyncTask<String, Void, Void> pr = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            pr.execute(new String[]{channels.get(currentIndex).id});
                        }

                        else {
                            Log.v("prediction3","323232323vvvvv");


                            predictionLayout.setVisibility(View.VISIBLE);
                            answerButton.setVisibility(View.VISIBLE);
                            answerButton.bringToFront();
                            predictionLayout.bringToFront();

                            predictionSubtitle.setText(lastUpdate);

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
                    resetPlayer(VideoPlayerEXOWatchNow.this);

                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                        autoHideTimer = null;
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
            lastSeekTime = (long) Float.parseFloat(previewDuration);
            startCountdown(lastSeekTime);

            // No prediction options during a preview
            predictionLayout.setVisibility(View.GONE);
        } else if (castUrl.equals("")){

            // Normal playback: no preview overlay, and the buffer timer starts.
            frameLayoutPreview.setVisibility(View.GONE);
            startBufferTimer();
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
                    AsyncTask<String, Void, Void> pr2 = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                    pr2.execute(new String[]{""+3,channels.get(currentIndex).id});


                try {
                    try {
                        // A failed lookup or log only skips the event, and the radio player still
                        // opens below.
                        ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        db.open();
                        PlaylistItem countryItem = db.getChannel(currentChannelId);
                        db.close();

                        AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, countryItem.id, "Radio: " + countryItem.name, currency,prefs.getString("msisdn",""));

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
                showCaptionSettings();
            }
        });



        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captions are cleared and hidden before the orientation request.
                getPrimaryText(VideoPlayerEXOWatchNow.this).setText("");
                getPrimaryText(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);

                getSecondaryText(VideoPlayerEXOWatchNow.this).setText("");
                getSecondaryText(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);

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
        castLayout2 = (LinearLayout)findViewById(R.id.casting_image);

        sideLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft);
        channelsLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft_portrait);
        channelList = (ListView) findViewById(R.id.sidemenulist1);
        chatList = (ListView) findViewById(R.id.sidemenulist_portrait);
        sideMenuTitle1 = (TextView) findViewById(R.id.side_menu_title1);
        availableText = (TextView) findViewById(R.id.side_menu_title);
        loadingLayout = (LinearLayout) findViewById(R.id.epgsidemenu);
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
        forwardButton = (ImageButton) findViewById(R.id.pause_play);
        nextChannelButton = (ImageButton) findViewById(R.id.next_channel_button);
        bottomControls.setVisibility(View.GONE);


        // epgEntries is the adapter's backing list, so change it in place and then notify the
        // adapter.
        channelAdapter = new EpgListAdapter(this, epgEntries);
        epgList.setAdapter(channelAdapter);

        setupChannels();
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
            loadChannelData();
        } else {
            ServiceDao mDatabase = new ServiceDao(this);
            mDatabase.open();
            mDatabase.updateService(serviceId);
            mDatabase.close();
        }


        userPrefs = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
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


        chatPreviewView = (RelativeLayout)findViewById(R.id.chat_preview_view);
        overlayView = (View)findViewById(R.id.view_black);
        chatAdapter=new ChatAdapter(this, chatMessages, this);
        bottomList.setAdapter(chatAdapter);

        // Preview mode hides chat, menus and channel controls, and shows the reconnect panel
        // instead.
        if (!(castUrl.equals(""))){

            bottomLayout.setVisibility(View.GONE);
            upsidemenuLayout.setVisibility(View.GONE);
            sideLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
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

                            final String user = channels.get(currentIndex).id+xmppServiceName;

                            Log.v("tooooo", ""+user);

                            String chatText = messageInput.getText().toString();
                            if (!(chatText.equals(""))) {

                                // Addressed to the current channel id followed by xmppServiceName,
                                // and sent as a group chat message.
                                Message message = new Message(user, Message.Type.groupchat);
                                message.setBody(chatText);
                                try {
                                    if (xmppConnection != null) {
                                        attemptCounter++;
                                        chatRoom.sendMessage(message);
                                        String fbToken = getCaptionStyle();
                                        ChatMessage chats = new ChatMessage();
                                        chats.sender = msisdn;
                                        chats.body = chatText;
                                        chats.time = fbToken;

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

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (player != null) {

                        // Resume refreshes the status, chat room and last channel before playback.
                        // Pause only stops playback and swaps the icon.
                        if (!player.getPlayWhenReady()) {

                            forwardButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));
                            player.setPlayWhenReady(true);
                            displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).number, false);
                            channelAdapter2.notifyDataSetChanged();
                            joinRoom();
                            saveLastChannel();
                            if (autoHideTimer != null) {
                                autoHideTimer.cancel();
                                autoHideTimer = null;
                            }

                            player.setPlayWhenReady(true);

                        } else if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            executingImage.setVisibility(View.GONE);
                            forwardButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.play));
                        }
                    }

                    // In both cases the buffer timer restarts with its tick count at zero.
                    if (bufferTimer != null) {
                        bufferTicks = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    startBufferTimer();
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
                    channels.get(currentIndex).retryCount = 0;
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


                    resetPlayer(VideoPlayerEXOWatchNow.this);
                    joinRoom();

                    saveLastChannel();

                    if (bufferTimer != null) {
                        bufferTicks = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    startBufferTimer();

                    // With predictions on ("1"), the panel stays hidden until the prediction for
                    // the new channel comes back.
                    if (predictionFlag.equals("1")){
                        predictionLayout.setVisibility(View.GONE);
                        // GET CHANNEL PREDICTION
                        AsyncTask<String, Void, Void> pr = new UserPredictionTask(VideoPlayerEXOWatchNow.this,VideoPlayerEXOWatchNow.this);
                        pr.execute(new String[]{channels.get(currentIndex).id});

                    }



                    fillTitleAndRate();

                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                        autoHideTimer = null;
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
                                    upsidemenuLayout.setVisibility(View.GONE);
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

                        AsyncTask<String, Void, Void> pr2 = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        pr2.execute(new String[]{""+3,channels.get(currentIndex).id});

                        try {
                            ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            db.open();

                            PlaylistItem countryItem = db.getChannel(currentChannelId);

                            db.close();

                            AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, countryItem.id, "Radio: " + countryItem.name, currency,prefs.getString("msisdn",""));

                        } catch (Exception e){
                            Log.v("Firebase Exception",""+e.getMessage());
                        }

                        AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, currentChannelId, false);
                        finish();

                    } else {
                        displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).number, false);
                        channelAdapter2.notifyDataSetChanged();


                        // Statistics for normal channel watch
                        AsyncTask<String, Void, Void> pr2 = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        pr2.execute(new String[]{""+4,channels.get(currentIndex).id});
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
                    channels.get(currentIndex).retryCount = 0;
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
                                    upsidemenuLayout.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();

                                } catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }

                            }

                        }.start();
                    }


                    resetPlayer(VideoPlayerEXOWatchNow.this);
                    joinRoom();

                    saveLastChannel();

                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                        autoHideTimer = null;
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
                                upsidemenuLayout.setVisibility(View.GONE);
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

                    startBufferTimer();

                    if (predictionFlag.equals("1")){
                        predictionLayout.setVisibility(View.GONE);
                        // GET CHANNEL PREDICTION
                        AsyncTask<String, Void, Void> pr = new UserPredictionTask(VideoPlayerEXOWatchNow.this,VideoPlayerEXOWatchNow.this);
                        pr.execute(new String[]{channels.get(currentIndex).id});

                    }

                    fillTitleAndRate();


                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                        autoHideTimer = null;
                    }

                    updateRadioVisibility();

                    if (channels.get(currentIndex).isRadio.equals("1")) {


                        AsyncTask<String, Void, Void> pr2 = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        pr2.execute(new String[]{""+3,channels.get(currentIndex).id});

                        try {
                            ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            db.open();

                            PlaylistItem countryItem = db.getChannel(currentChannelId);

                            db.close();

                            AppDialogs.logRadioEvent(VideoPlayerEXOWatchNow.this, countryItem.id, "Radio: " + countryItem.name, currency,prefs.getString("msisdn",""));

                        } catch (Exception e){
                            Log.v("Firebase Exception",""+e.getMessage());
                        }

                        AppDialogs.openRadioPlayer(VideoPlayerEXOWatchNow.this, currentChannelId, false);
                        finish();

                    } else {
                        displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).number, false);
                        channelAdapter2.notifyDataSetChanged();

                        // Statistics for normal channel watch
                        AsyncTask<String, Void, Void>  pr2 = new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this,BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                        pr2.execute(new String[]{""+4,channels.get(currentIndex).id});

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
                    chatList.invalidateViews();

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

}
