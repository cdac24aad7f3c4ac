package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.swipe.SwipeListener;

import com.google.android.exoplayer2.C;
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
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import entities.Episode;
import entities.PackageItem;
import entities.ServiceItem;
import entities.VideoItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity  implements SurfaceHolder.Callback, QuadStringResultListener,SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,  AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    /**
     * Shared by every instance: it drives adaptive track selection and the "Low Connection" label.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public static boolean isStreamFlagQ;
    public static boolean isStreamFlagR;
    public static boolean isStreamFlagS;
    DurationPriceAdapter durationPriceAdapter;
    DurationPricesAdapter durationPricesAdapter;
    ImageView bufferingIndicator;
    PricesDurationAdapter pricesDurationAdapter;
    SharedPreferences preferences;
    PurchasingPackageAdapter purchasingPackageAdapter;
    double playbackSpeed;
    FrameLayout overlayLayout;
    LinearLayout bottomLayout;
    long bufferStartMs;
    CountDownTimer hideControlsTimer;
    PriceDurationAdapter priceDurationAdapter;
    String contentType;
    PackageGridAdapter packageGridAdapter;
    private Locale locale;
    ImageView logoBackground;
    SimpleExoPlayerView playerView;
    private boolean isCasting2;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    int mode;
    private Handler handler;
    private TextView debugTextView;
    private boolean errorOccurred;
    private boolean controlsShown;
    private int windowIndex;
    private Uri videoUri;
    private long lastErrorTime;
    private DataSource.Factory dataSourceFactory;
    CountDownTimer channelTimer;
    private TrackSelectionDialog castController;
    String cachedSessionId;
    CountDownTimer hideTimer;
    int selectedPosition;
    ImageView fullscreenIcon;
    TextView titleTextView;
    /**
     * Chooses the media source type in createMediaSource; 2 means HLS.
     */
    private int connectionRetries = 2;
    /**
     * -1 means no episode is selected; it must be a valid index before any code reads
     * episodes.get(currentIndex).
     */
    int currentIndex = -1;
    ArrayList<Episode> episodes = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    long elapsedMs = 0L;
    boolean isCasting = false;
    Long resumePosition = Long.valueOf("0");
    int pendingTaskCount = 0;
    boolean controlsHidden2 = false;
    ServiceItem dataCache = new ServiceItem();
    boolean finishOnCastLaunch = false;
    String castUrl = "";
    String accountId = "";
    String videoName = "";
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> bookmarks = new ArrayList<>();
    long bufferStartTime = 0L;
    String parentServiceId = "";

    /**
     * Passing false gives a factory without the shared meter, so its transfers do not feed the
     * bitrate estimate.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Local bookmarks are written only when the item has a parentId; the offline record is touched
     * only for type "1" with a non-empty serviceName. The server save runs in every case.
     */
    public void saveBookmark(String videoID, String serviceName, String previousPrice, String previousDuration){

        ServiceDao datasource = new ServiceDao(this);
        datasource.open();
        if(!dataCache.parentId.equals("")) {
            datasource.setBookmark(videoID, previousPrice);

            if(!parentServiceId.equals("")) {
                datasource.setBookmark(parentServiceId, previousPrice);
            }
        }

        if(!serviceName.equals("")) {
            VideoDatabase myOfflineDatasource = new VideoDatabase(this);
            myOfflineDatasource.open();

            if(dataCache.type.equals("1")) {

                VideoItem existingVideo = new VideoItem();
                // Offline records are keyed as "<serviceName>_<videoID>".
                existingVideo = myOfflineDatasource.getVideoById(serviceName +"_"+ videoID);
                existingVideo.userReference = AppConfig.FixedIdentifier;
                existingVideo.timestamp = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                myOfflineDatasource.insertVideo(existingVideo);

                // Only videos with a local file get the offline bookmark.
                if (!existingVideo.localPath.equals("")) {
                    myOfflineDatasource.setBookmark(serviceName +"_" + videoID, previousPrice);
                }
            }

            myOfflineDatasource.close();
        }
        datasource.close();

        new SaveBookmarkTask(this, this, SaveBookmarkTask.saveBookmarkName).execute(new String[]{videoID, serviceName, previousDuration});
    }

    /**
     * Clears the resume point so the next initializePlayer prepares from the start instead of
     * seeking.
     */
    private void resetSeekState() {
        windowIndex = C.INDEX_UNSET;
        lastErrorTime = C.TIME_UNSET;
    }

    /**
     * CaptioningManager font scale and user style exist from API 19.
     */
    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Returns true when a request was issued, telling the caller to stop and wait for the result.
     * API 33 and later ask for the split media permissions plus notifications, under request code
     * 150; older levels ask for READ_EXTERNAL_STORAGE with code 0.
     */
    @TargetApi(23)
    private boolean requestStoragePermissionIfNeeded() {
        if (needsMediaPermission(videoUri)) {
            if (Build.VERSION.SDK_INT < 33) {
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
	 * an empty castUrl, currentIndex must point into episodes, since the name is read from there
	 * below.
	 */
	private void initializePlayer(String streamUrl) {
        if (player == null) {

          isStreamFlagQ=false;
          isStreamFlagR=false;

            bufferingIndicator.setVisibility(View.VISIBLE);



            // Set just before createMediaSource, so this path always builds an HLS source.
            connectionRetries = 2;

            String userAgent = Util.getUserAgent(this, AppConfig.appName);



            new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();
            castController = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector,loadControl);

            player.addListener(this);

            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);


            new DefaultBandwidthMeter();
            dataSourceFactory =  new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

             MediaSource videoSource = createMediaSource(streamUrl);


            playerView.setPlayer(player);


            // Restores the play state that releasePlayer saved, so a rebuilt player resumes or
            // stays paused as the old one was.
            player.setPlayWhenReady(isCasting2);


            // If a permission request goes out, the player exists but is never prepared; callers
            // must not assume playback started.
            if(AppConfig.disabledValue.equals("1")) {
                if(requestStoragePermissionIfNeeded()){
                    return;
                }
            }

            // The seek is issued before prepare, and prepare is told not to reset the position
            // when a resume point exists, so the seek survives.
            boolean haveResumePosition = windowIndex != C.INDEX_UNSET;
            if (haveResumePosition) {

                player.seekTo(windowIndex, lastErrorTime);

            }

            player.prepare(videoSource, !haveResumePosition, false);
            errorOccurred=false;
            controlsHidden2=false;
            playerView.showController();

            checkNetworkConnection(this);

            if(castUrl.equals("")) {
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
                    controlsHidden2 = true;
                    bottomLayout.setVisibility(View.GONE);
                    playerView.hideController();
                    fullscreenIcon.setVisibility(View.GONE);
                }

            }.start();


            preferences = getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Remembers the episode name for local playback, or the videoId when playing from
            // castUrl.
            if(castUrl.equals("")) {
                editor.putString("lastchannelnameSeries", episodes.get(currentIndex).name);
            }else if(!castUrl.equals("")){
                editor.putString("lastchannelnameSeries", videoId);
            }
            editor.apply();

        }
    }

    private void updateBandwidthLabel(Format format) {
        try {


            if (format != null && TrackSelectionDialog.describeBitrate(format) != null) {

                String BandwidthCurrentBitrate = TrackSelectionDialog.describeBitrate(format).replace(" Mbps", "");
                Log.v("Format", "" + BandwidthCurrentBitrate);
                // Threshold is the current format's bitrate plus 20%, in bits per second. For "2.5
                // Mbps": 2.5 * 20 / 100 = 0.5, plus 2.5 = 3.0, times 1,000,000 = 3,000,000.
                double PourcentMobileBandwidth = (Double.parseDouble(BandwidthCurrentBitrate) * 20) / 100;
                PourcentMobileBandwidth = PourcentMobileBandwidth + Double.parseDouble(BandwidthCurrentBitrate);
                double lowBandwidthValue = ((PourcentMobileBandwidth) * 1000000);


                debugTextView.bringToFront();
                debugTextView.setVisibility(View.VISIBLE);
                // DefaultBandwidthMeter reports a negative value when it has no estimate yet,
                // which the >= 0 check keeps from showing the warning.
                playbackSpeed = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + playbackSpeed + "   bitrateFormat:" + lowBandwidthValue);


                if (playbackSpeed >= 0 && playbackSpeed < (lowBandwidthValue)) {
                    debugTextView.setText("Low Connection");
                }else {
                    debugTextView.setText("");
                }
            }
        } catch (Exception ex) {

            debugTextView.setText("");
        }

    }

    /**
     * Retry policy: at counts 0 and 1 the player is rebuilt from the saved position; at 2 an error
     * dialog is shown (local playback) or the overlay timer is stopped (castUrl playback).
     */
    private void handlePlaybackError() {
        try {
            if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchSeries.this)) {
                AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
            } else {

                if (pendingTaskCount > 2) {
                    return;
                } else {

                    // isCasting acts as a guard so a second error arriving during a rebuild does
                    // not start another one.
                    if (isCasting == false) {

                        isCasting = true;

                        // Must run before releasePlayer, which nulls player.
                        saveCurrentPosition();

                        Log.v("displayErrorMessage", "1");

                            Log.v("displayErrorMessage", "nbtries : " + pendingTaskCount);

                        if (pendingTaskCount == 2) {
                            Log.v("displayErrorMessage", "nbtries == 2");

                            if (castUrl.equals("")) {

                              showErrorDialog(this);

                            } else if(!castUrl.equals("")) {

                                if (hideControlsTimer != null) {
                                    overlayLayout.setVisibility(View.GONE);

                                    bufferStartMs = 0;
                                    hideControlsTimer.cancel();
                                    hideControlsTimer=null;

                                }

                            }



                        }else{
                            Log.v("displayErrorMessage", "nbtries < 2");
                            releasePlayer();
                            // When a permission request is issued, the rebuild waits for the
                            // permission result instead of starting now.
                            boolean permissionRequested = false;
                            if(AppConfig.disabledValue.equals("1")) {
                                permissionRequested = requestStoragePermissionIfNeeded();
                            }

                            if (!permissionRequested) {
                                controlsShown=true;
                                if (castUrl.equals("")) {
                                    initializePlayer(episodes.get(currentIndex).url);
                                    // Seeks after initializePlayer because the new player would
                                    // otherwise start at its default position.
                                    if (resumePosition > 0) {
                                        player.seekTo(resumePosition);
                                    }


                                } else  if (!castUrl.equals("")) {
                                    initializePlayer(castUrl);

                                }
                            }

                            // Counted even when the rebuild was deferred for a permission request.
                            pendingTaskCount++;
                            Log.v("displayErrorMessage", "3");
                        }

                        isCasting = false;

                        // Cancelling and nulling the timer, and zeroing bufferStartTime, keeps a
                        // stale buffering timer from firing after the player was rebuilt.
                        if (channelTimer != null) {

                            bufferStartTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.v("Exception", ex.getMessage());

        }
    }




    /**
     * connectionRetries picks the source type: 2 builds HLS, any other value builds a progressive
     * ExtractorMediaSource. Also records videoUri, which the permission check reads.
     */
    private MediaSource createMediaSource(String streamUrl) {

        switch (connectionRetries) {

            case 2: //HLS
                videoUri=Uri.parse(streamUrl);
                Log.v("HlsMediaSource",""+videoUri);
                return new HlsMediaSource(videoUri, dataSourceFactory, handler, this);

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
     * Only source errors can carry BehindLiveWindowException; the whole cause chain is walked
     * because it may be wrapped.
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
     * Keeps the play-when-ready flag in isCasting2 before release so initializePlayer can restore
     * it. Safe to call when no player exists.
     */
    private void releasePlayer() {
        if (player != null) {

            elapsedMs=0;
            isCasting2=player.getPlayWhenReady();

            player.release();
            player = null;
            trackSelector = null;
            castController=null;
        }
    }

    /**
     * Stores "<episode name>_<position ms>" under the serviceId key, replacing any earlier entry.
     * Needs a live player and a valid currentIndex.
     */
    void savePlayerPosition() {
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

    void saveCurrentPosition(){
        resumePosition=player.getCurrentPosition();
        Log.v("CCSavePosition",""+resumePosition.toString());
    }

    /**
     * Every iteration reads element 0, so the values sent come from the first purchased package.
     * With an empty list the fields stay empty strings and mode keeps its previous value. A mode
     * that is not an integer throws NumberFormatException.
     */
    public void refreshWatchVod() {
        VodPackageDao myOfflineDatasource = new VodPackageDao(this);
        myOfflineDatasource.open();
        bookmarks.clear();
        bookmarks = myOfflineDatasource.getPurchasedPackagesWithQuantity(dataCache.type);
        myOfflineDatasource.close();

        String userId = "", mPrice = "", mDuration = "";
        for (int j = 0; j < bookmarks.size(); j++) {

            bookmarks.get(0).selected = false;
            String modeNumber = bookmarks.get(0).mode;
            userId = bookmarks.get(0).userId;
            mPrice = bookmarks.get(0).price;
            mDuration = bookmarks.get(0).duration;

            bookmarks.get(0).selected = true;
            mode = Integer.parseInt(modeNumber);

        }
        // Kept so later calls can reuse the package owner id sent to the server.
        accountId=userId;

        new WatchVodTask(this, this).execute(new String[][]{{"pkg_usr_id_fk", userId}, {"pkg_price", mPrice},
                {"pkg_duration", mDuration}, {"video_id", videoId}, {"service_id", serviceId}});
    }

}
