package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.ChannelLoadTask;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import models.ServiceItem;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener , ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    CountDownTimer channelTimer;
    MediaRouteButton castButton;
    CountDownTimer hideControlsTimer;
    String cachedSessionId;
    long bufferStartMs;
    String balanceAmount;
    private AsyncTask loadTask;
    ImageView imageViewSD;
    private TrackSelectionDialog castController;
    private DataSource.Factory dataSourceFactory;
    SimpleExoPlayerView playerView;
    private TextView debugTextView;
    TextView titleView;
    int castMode;
    SharedPreferences preferences;
    private DefaultTrackSelector trackSelector;
    boolean playbackFlag;
    ImageView hdBadge;
    LinearLayout bottomLayout, overlayLayout3;
    ListView episodeList;
    String currentUrl;
    String contentType;
    /**
     * The value -1 means no episode is selected yet.
     */
    int currentIndex = -1;
    ArrayList<String> channelNames = new ArrayList<String>();
    ArrayAdapter<String> adapter2;PackageGridAdapter episodeAdapter;
    boolean isLoading = false;
    int repeatMode = 0;
    LinearLayout upsideMenu;
    ImageView ccSettings;
    ArrayList<models.Episode> episodes = new ArrayList<>();
    PowerManager powerManager;
    String serviceId = "";
    String videoId = "";
    String seekServiceId = "";
    /**
     * A value of 0 means no stored position was found.
     */
    long elapsedMs = 0;
    private Boolean playWhenReady = true;

    TextView durationPreviewText;
    DurationPricesAdapter categoryAdapter;
    ImageView fullscreenIcon;
    boolean isCasting = false;
    ImageView batteryImage;
    boolean controlsHidden2 = false;
    ServiceItem dataCache= new ServiceItem();
    apli.tv.yabadoo.swipe.SwipeDetector swipeDetector;
    public static boolean isStreamFlagT;
    public static boolean isStreamFlagQ;
    public static boolean isStreamFlagR;
    public static boolean isStreamFlagS;
    public static boolean isStreamFlagU;
    FrameLayout overlayLayout;
    RelativeLayout overlayLayout2;
    private Handler handler;
    long previewStartTime;
    String pendingData;
     SharedPreferences prefs;
    private boolean isCasting2;
    String castUrl = "";
    String lastBundleId ="";
    TextView timeView, rateText;
    String bundleId = "";
    String fromBundle = "";
    AnimationDrawable loadingAnimation;
    ImageView bufferingIndicator;
    ImageView posterImage;
    boolean isPreviewPlaying = false;
    String videoName = "";
    LinearLayout bottomBar;
    ArrayList<models.PackageItem> ownedPackages = new ArrayList<>();
    long bufferStartTime = 0;
    String currency = "";
    ArrayList<models.BundleItem> bundleList2 = new ArrayList<>();
    String parentServiceId = "";
    String castStatus = "";
    String watchLastChannelIndex = "";private static final CookieManager cookieManager = new CookieManager();
    Button cancelButton, audioButton;
    Button actionButton;
    String channelDetailA = "";
    String channelDetailB = "";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_series);
        prefs = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
        // These flags are static, so they outlive this instance and must be reset on every create.
        // isStreamFlagU is not reset here, only on an episode click.
        isStreamFlagT = false;isStreamFlagQ = false;isStreamFlagS = false;isStreamFlagR = false;
        // MyService is stopped before this player sets up.
        Intent intent23 = new Intent(this, MyService.class);
        intent23.setAction("PlaybackStatus_STOPPED");
        stopService(intent23);
        // The window is secured against screenshots and recording only when IsTestKey is exactly
        // "0". Any other stored value, including a missing key, leaves it unsecured.
        if(prefs.getString(PreferenceKeys.IsTestKey,"").equals("0")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // A static field on another player activity is reset so that it does not report an earlier
        // cast state.
        VideoPlayerEXOWatchNow.castingStatus = "0";
        dataSourceFactory = createHttpDataSourceFactory(true);
        isCasting2 = true;
        handler = new Handler();
        // CookieHandler's default is process-wide. The identity check keeps a second create from
        // reinstalling the same static manager.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        balanceAmount = prefs.getString(PreferenceKeys.OperatorNameKey, "");
        cachedSessionId = prefs.getString(PreferenceKeys.CountryNameKey, "");
        castStatus = prefs.getString("lastchannelnameSeries", "");

        setLocale(prefs.getString(PreferenceKeys.LanguagesKey, ""));
        currency = ChannelUtils.getCurrencyName(this, cachedSessionId, balanceAmount);
        channelDetailA = ChannelUtils.getMobileMoneyName(this, cachedSessionId, balanceAmount);
        channelDetailB = ChannelUtils.getSupportNumber(this, cachedSessionId, balanceAmount);
        pendingData = prefs.getString(PreferenceKeys.VodPreviewName, "");
        currentUrl = prefs.getString(PreferenceKeys.VodPackagesName, "");
        // Every extra is optional. An absent key keeps the field's "" default.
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
                castUrl = extras.getString("preview_url");
            }
            if (extras.containsKey("preview_duration")) {
                lastBundleId = extras.getString("preview_duration");
            }

            if (extras.containsKey("bundleid")) {
                bundleId = extras.getString("bundleid");
            }

            if (extras.containsKey("from_bundle")) {
                fromBundle = extras.getString("from_bundle");
            }


        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // This holds the display width in pixels, whatever the field name suggests.
        repeatMode = size.x;
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // The DAO is opened only for this single lookup and closed straight after.
        dataCache = serviceDao.getServiceById(serviceId);
        serviceDao.close();
        bundleList2 = ChannelUtils.getBundlesByServiceId(this, serviceId);
        overlayLayout3 = findViewById(R.id.controls_root);
        imageViewSD = findViewById(R.id.imageViewSD);
        hdBadge = findViewById(R.id.imageViewHD);

        bottomLayout = findViewById(R.id.epgsidemenuleft);
        episodeList = (ListView) findViewById(R.id.sidemenulist1);
        playerView = findViewById(R.id.player_view);
        playerView.ForwardNext = this;
        debugTextView = findViewById(R.id.debug_text_view);
        upsideMenu = findViewById(R.id.upsidemenu);
        ccSettings = findViewById(R.id.cc_settings);
        bottomBar = findViewById(R.id.title_rate_linearlayout);
        timeView = findViewById(R.id.title);
        rateText = findViewById(R.id.rate);
        posterImage = findViewById(R.id.wifi);

        ccSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTrackMenu();
            }
        });

        bufferingIndicator = findViewById(R.id.executing);
        overlayLayout2 = findViewById(R.id.skip_preview_channel);
        overlayLayout = findViewById(R.id.preview_framelayout);
        overlayLayout.setVisibility(View.GONE);
        durationPreviewText = findViewById(R.id.duration_preview_channel_text);
        // Skipping the preview clears its state and cancels the hide timer first. That way nothing
        // from the preview fires after the skip.
        overlayLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bufferStartMs = 0;
                resetPreview();
                clearOverlay(VideoPlayerEXOWatchSeries.this);

                if (hideControlsTimer != null) {
                    hideControlsTimer.cancel();
                    hideControlsTimer = null;
                }
                bufferingIndicator.setVisibility(View.GONE);

                overlayLayout.setVisibility(View.GONE);
                // While the preview is still playing, the skip only tears down the overlay.
                // Otherwise it opens the chooser for bundle launches, or starts full playback.
                if (isPreviewPlaying) {
                    return;
                }
                if (fromBundle.equals("from_bundle")) {
                    showChannelChooser();
                } else {
                    startPlayback(VideoPlayerEXOWatchSeries.this, false, true);
                }
            }
        });
        // A non-empty preview_url puts the screen in preview mode. preview_duration must then
        // parse as a number. It is read as a float and truncated, so "30.7" becomes 30, and a
        // non-numeric value throws during onCreate.
        if (!castUrl.equals("")) {
            overlayLayout.setVisibility(View.VISIBLE);
            previewStartTime = (long) Float.parseFloat(lastBundleId);
            startCountdown(previewStartTime);
        } else if (castUrl.equals("")) {
            overlayLayout.setVisibility(View.GONE);
        }



        fullscreenIcon = findViewById(R.id.open_channels_landscape);
        // Returning false lets the click listener below still receive the tap after the swipe
        // detector has seen it.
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

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level at once, then
        // every change after.
        batteryImage = (ImageView) findViewById(R.id.battery);
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // Each cast assumes the resource is a bitmap. Any failure is logged, and the buffering
        // indicator is left without the animation.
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

            // The animation has 14 frames at 200 ms each, so one loop takes 2.8 s. It repeats
            // because setOneShot is false.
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

        // The animation keeps running, but the indicator stays hidden until buffering shows it.
        bufferingIndicator.setVisibility(View.GONE);

        swipeDetector = new apli.tv.yabadoo.swipe.SwipeDetector(this);
        preferences = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
        try {
            // The presence check uses the "<serviceId>_<videoId>" key, but the values are read
            // from the "serviceid" entry in the form "<id>_<ms>". For example, "12_45000" gives
            // seekServiceId "12" and elapsedMs 45000. A missing "_" part or a non-numeric number
            // is caught, and elapsedMs stays 0.
            if (preferences.contains(serviceId + "_" + videoId)) {
                seekServiceId = preferences.getString("serviceid", "").split("_")[0];
                elapsedMs = Long.valueOf(preferences.getString("serviceid", "").split("_")[1]);
                Log.v("seekToPosition1111", "" + elapsedMs);
            }
        } catch (Exception e) {
            Log.v("Exception", "" + e.getMessage());
        }
        playerView.setControllerVisibilityListener(this);
        // A timeout of -1 stops the controller from hiding on its own. The touch listener below
        // decides visibility from controlsHidden2.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();

        // Returning true consumes every touch on the player. Each event reaches the swipe detector
        // before the controller is toggled.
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


        // Cast is wired up only when Play Services reports SUCCESS. Any failure during setup sets
        // castMode to -1.
        castMode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (castMode == ConnectionResult.SUCCESS) {
            try {
                castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                castButton.setVisibility(View.VISIBLE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);

            } catch (Exception ex) {
                castMode = -1;
            }


        }
        hideMenu();

        // Row count comes from channelNames, but row text comes from episodes at the same
        // position. Both lists must stay the same length, or episodes.get throws
        // IndexOutOfBoundsException.
        adapter2 = new ArrayAdapter<String>(this, R.layout.playlistitem, channelNames) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {


                Log.v("channelindex", "channelindex: " + currentIndex);

                LayoutInflater inflater = getLayoutInflater();
                View item = inflater.inflate(R.layout.playlistitem, null);
                titleView = (TextView) item.findViewById(R.id.playlistitem);

                titleView.setText(episodes.get(position).b);

                // While playWhenReady is true, drawing the current row also stores it as the
                // selected track. Otherwise the previously stored track is highlighted in a
                // different colour.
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

        // Each click resets all five static stream flags and clears any shown subtitles. The
        // overlay and message update only when the position actually changes.
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isStreamFlagU = false;
                VideoPlayerEXOWatchSeries.this.playWhenReady = true;
                isStreamFlagR = false;
                isStreamFlagQ = false;
                isStreamFlagS = false;
                isStreamFlagT = false;
                playerView.getSubtitleView().onCues(new ArrayList<>());
                if (currentIndex != position) {
                    currentIndex = position;
                    Log.v("channelindex1", "" + currentIndex);
                    clearOverlay(VideoPlayerEXOWatchSeries.this);
                    VideoPlayerEXOWatchSeries.showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).c);

                }

                episodeList.setSelection(position);
                playerView.requestFocus();
                hideMenu();
                // The previous watch timer is cancelled before a new one starts, so only one runs.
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


        // Exactly one start path runs: the episode list is loaded for serviceId when there is no
        // preview URL, or the preview starts instead. This activity receives the load result as
        // the ServerCallListener.
        if (castUrl.equals("")) {
            loadTask = new ChannelLoadTask(this, this).execute(serviceId);
        } else if (!castUrl.equals("")) {
            startPreview(castUrl);
        }

    }
}
