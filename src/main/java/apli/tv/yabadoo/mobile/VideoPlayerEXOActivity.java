package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.home.adapters.PackageDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ServiceItemAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ServicesGridAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import e.ServiceItem;
import e.ServicePrice;
import e.PackageItem;
import e.PackageType;
import e.VideoItem;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, ResponseListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

    /**
     * Static, so the bitrate estimate survives across player rebuilds and activity instances.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    public static boolean isSwitching;
    ImageView playButton;
    private boolean prepared;
    ImageView ccSettingsButton;
    ArrayList<ServicePrice> cachedEntries;
    AnimationDrawable loadingAnimation;
    ImageView bufferingIndicator;
    TextView titleText;
    FrameLayout countdownLayout;
    ArrayList<VideoItem> playlist;
    RelativeLayout skipPreviewLayout;
    GridView episodeGrid;
    Bundle extras;
    long previewDurationMs;
    long resumePositionMs;
    long countdownElapsedMs;
    ServicesGridAdapter adapter;
    CountDownTimer countdownTimer;
    LinearLayout controlsLayout;
    AlertDialog errorDialog;
    ImageView hdBadge;
    ImageView logoImage;
    String premiumTitle;
    AlertDialog packageDialog;
    Button closeButton;
    PackageDurationAdapter packageDurationAdapter;
    Button actionButton;
    PackagesGridAdapter packagesAdapter;
    PackageGridAdapter packageAdapter;
    Button qualityOffButton;
    PackageItem currentPlaylist;
    Button captionsButton;
    Button audioButton;
    CountDownTimer idleTimer;
    Button audioOffButton;
    String savedToken;
    SharedPreferences prefs;
    String streamUrl;
    String appLanguage;
    Locale locale;
    String sessionId;
    ImageView batteryIcon;
    String videoTitle;
    SimpleExoPlayerView playerView;
    private boolean shouldAutoPlay;
    TextView rateText;
    private int startWindow;
    TextView countdownText;
    private long startPosition;
    LinearLayout bottomBar;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    double measuredBitrate;
    private Handler handler;
    public Format currentFormat;
    private boolean needRetrySource;
    int packageId;
    private DataSource.Factory dataSourceFactory;
    SwipeDetector swipeDetector;
    LinearLayout errorLayout;
    Toast connectionToast;
    PowerManager powerManager;
    private TrackSelectionDialog playerHelper;
    TextView debugText;
    Uri mediaUri;
    CountDownTimer hideTimer;
    MediaRouteButton castButton;
    String contentTitle;
    MediaInfo mediaInfo;
    ServiceItem contentItem;
    int playServicesStatus;
    ServiceItemAdapter serviceItemAdapter;
    SharedPreferences appPrefs;
    AlertDialog dialog;
    ArrayList<PackageItem> items = new ArrayList<>();
    /**
     * Selects the media source type in buildMediaSource, where 2 means HLS.
     */
    int maxRetries = 2;
    String contentUrl = "";
    String serviceId = "";
    String userId = "";
    String defaultTitle = "";
    String videoId = "";
    ArrayList<String[]> contentLinks = new ArrayList<>();
    boolean autoPlay = false;
    boolean finishOnEnd = false;
    String fromBundle = "";
    boolean isLive = false;
    int errorCount = 0;
    boolean isReady = false;
    /**
     * Zero means no saved position to seek to after a rebuild.
     */
    Long resumePosition = Long.valueOf("0");
    boolean isSubscribed = false;
    boolean controllerHidden = false;
    ArrayList<PackageItem> packages = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    boolean firstLaunch = true;
    String castId = "";
    String servicePackTitle = "";
    int selectedIndex = 0;
    boolean hasResult = false;
    boolean skipDisabled = false;
    VideoItem bookmark = new VideoItem();
    ArrayList<PackageType> packageTypes = new ArrayList<>();
    long idleElapsedMs = 0L;
    String previewDuration = "";
    boolean fullscreen = false;
    String videoQuality = "";
    double bandwidth = 0.0;
    int playlistUrlSize = 0;
    String streamUrl2 = "";
    String packageTitle = "";
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Levels are mapped in quarters: 1-25, 26-50, 51-75 and 76-100. A missing extra, which
            // reads as 0, or any value outside 1-100 leaves the icon unchanged.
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

    static {
        // Cookies are accepted only from the server that set them. isSwitching starts false once
        // per process, not per activity.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        isSwitching = false;
    }

    /**
     * The meter is attached only when asked, so only those transfers update the shared bandwidth
     * estimate.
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
     * maxRetries picks the source type rather than counting retries: 2 builds an HLS source, and
     * every other value builds an extractor-based progressive source. initPlayer always sets it to
     * 2 before calling here.
     */
    private MediaSource buildMediaSource() {
        switch (maxRetries) {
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
            boolean isNetworkConnectedAlready = AppDialogs.isNetworkAvailable(this);
            if (isNetworkConnectedAlready) {
                if (errorCount > 2) {
                    return;
                }
            } else {
                AppDialogs.showWifiConnectionDialog(this);
                return;
            }
            if (!isLive) {
                isLive = true;
                savePosition();
                // errorCount only grows on the rebuild branch, so it goes 0, 1, 2 and then stays
                // at 2. The player is rebuilt at most twice, and every later call lands here
                // instead. With no castId that means the error dialog; otherwise any running
                // countdown is cancelled and hidden.
                if (errorCount == 2) {
                    if (castId.equals("")) {
                        showErrorDialog(this);
                    } else {
                        if (!castId.equals("")) {
                            if (countdownTimer != null) {
                                countdownLayout.setVisibility(View.GONE);
                                countdownElapsedMs = 0l;
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                    }
                } else {
                    releasePlayer();
                    if (AppConfig.DisabledValue.equals("1")) {
                        // When a permission request goes out, the player is not rebuilt here, but
                        // the attempt still counts towards errorCount.
                        if (!requestMediaPermissions()) {
                            prepared = true;
                            initPlayer();
                            // A zero resumePosition means nothing was saved, so playback starts
                            // from the default position.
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
                if (idleTimer != null) {
                    idleElapsedMs = 0;
                    idleTimer.cancel();
                    idleTimer = null;
                }
            }

        } catch (Exception e) {
            Log.v("Exception", e.getMessage() + "");
        }
    }

    /**
     * Only source errors are checked. The whole cause chain is walked because the live-window
     * exception may be wrapped.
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
            if (currentFormat != null && TrackSelectionDialog.describeBitrate(currentFormat) != null) {
                String formatBitRate = TrackSelectionDialog.describeBitrate(currentFormat).replace(" Mbps", "");
                Log.v("Format", formatBitRate + "");
                // Worked example: "2.5 Mbps" gives 2.5 plus 20% (0.5) = 3.0, scaled to 3,000,000
                // bits per second, then compared with the meter's estimate.
                double per20Check = (Double.parseDouble(formatBitRate) * 20) / 100;
                double formatBitRateToHZ = Double.parseDouble(formatBitRate) + per20Check;
                formatBitRateToHZ *= 1000000;
                debugText.bringToFront();
                debugText.setVisibility(View.VISIBLE);
                measuredBitrate = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + measuredBitrate + "   bitrateFormat:" + formatBitRateToHZ);
                // A negative estimate (no measurement yet) clears the label instead of warning.
                if (measuredBitrate >= 0 && measuredBitrate < formatBitRateToHZ) {
                    debugText.setText("Low Connection");
                } else {
                    debugText.setText("");
                }
            }
        } catch (Exception ex) {
            debugText.setText("");
        }
    }

    /**
     * CaptioningManager exists from API 19, so callers must check the level first.
     */
    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {

        CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestMediaPermissions() {
        if (needsMediaPermission(mediaUri)) {
            if (Build.VERSION.SDK_INT < 33) {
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

    private void initPlayer() {
        if (player == null) {
            // The stream flags on VideoPlayerEXOWatchSeries are reset once per new player.
            VideoPlayerEXOWatchSeries.isStreamFlagQ = false;
            VideoPlayerEXOWatchSeries.isStreamFlagR = false;
            bufferingIndicator.setVisibility(View.VISIBLE);
            maxRetries = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.appName);
            // The same static meter feeds adaptive selection, the data sources and the
            // low-connection label. Its estimate is shared across every instance of this activity.
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            playerHelper = new TrackSelectionDialog(trackSelector, trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            MediaSource mediaSource = buildMediaSource();
            playerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);
            // Returning here leaves a created but unprepared player. Later initPlayer calls skip
            // it because player is no longer null, until releasePlayer runs.
            if (AppConfig.DisabledValue.equals("1") && requestMediaPermissions()) {
                return;
            }
            // startWindow of -1 means no saved position. With one, the seek happens before
            // prepare, and resetPosition is false so the seek is kept.
            boolean haveStartPosition = startWindow != -1;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            needRetrySource = false;
            controllerHidden = false;
            playerView.showController();
            updateOverlay(this);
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

    private void releasePlayer() {
        if (player != null) {
            // Keeps the play/pause intent so the next initPlayer resumes in the same state.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            // Nulling the player is what lets initPlayer build a new one. The selector and the
            // dialog that depend on it are dropped with it.
            player = null;
            trackSelector = null;
            playerHelper = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean needsMediaPermission(Uri uri) {
        // True only on API 23+ when none of the four permissions is granted. Holding any one of
        // them counts as enough.
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

}
