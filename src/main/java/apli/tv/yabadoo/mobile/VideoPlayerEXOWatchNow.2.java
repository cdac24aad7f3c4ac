package apli.tv.yabadoo.mobile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeListener;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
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
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import models.BundleService;
import models.PlaylistItem;
import models.ServicePrice;
import models.StreamInfo;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * Plays the channel at currentIndex of channels with ExoPlayer. It also reacts to viewing-limit
 * broadcasts, shows a follow dialog and shows a low-bandwidth warning.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener

        , ExoPlayer.EventListener, PlaybackControlView.VisibilityListener
        , SimpleExoPlayer.VideoListener
        , AudioRendererEventListener
        , VideoRendererEventListener
        , MetadataRenderer.Output
        , AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {

    /**
     * This is static, so one bitrate estimate is shared by every instance and carries over between
     * screens.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    public static String castingStatus = "1";
    public static boolean channelChanged = false;
    public static DisplayImageOptions displayOptions;
    Thread connectThread;
    private ConnectionConfiguration connectionConfig;
    private TrackSelectionDialog castManager;
    SharedPreferences prefs;
    private DefaultTrackSelector trackSelector;
    SimpleExoPlayerView playerView;
    private boolean isPrepared;
    private int bufferingState;
    private long lastPlayerPosition;
    private boolean isLive;
    LinearLayout bottomControls;
    ImageButton forwardButton;
    boolean isPaused = false;
    Button pauseButton;

    SimpleExoPlayer player;
    String msisdnCopy = "";
    SharedPreferences userPrefs;
    boolean channelLoaded = false;
    TextView followersText, chatTitleText, chatStatusText;
    TextView messageText;
    Dialog fullscreenDialog;
    ImageButton followButton;
    ImageButton optionsButton, extraButton;
    String channelKey = "";
    String serviceId = "";
    String bundleId = "";
    String castUrl = "";
    boolean autoplayEnabled = false;
    RelativeLayout overlayLayout3;
    AlertDialog dialog;
    AlertDialog alertDialog2;
    AnimationDrawable loadingAnimation;
    Date currentDate = new Date();
    String currentVolume = "0";
    LinearLayout bottomBar;
    String balanceText = "";
    View overlayView;
    PricesDurationAdapter channelAdapter3;
    DurationPricesAdapter currentEpisodeAdapter;
    CountDownTimer hideControlsTimer, countDownTimer;
    ListView bottomList;
    EditText inputField;
    StreamInfo streamInfo;
    String lastUrl = "";
    private int retryLimit = 2;
    int streamType = 0;
    String hasCaptions = "";
    AlertDialog castDialog;
    long startTimeMs = 0;
    double aspectRatio;
    Toast toast, errorToast;
    AlertDialog alertDialog, alertDialog3;
    ImageView executingImage, radioIcon, batteryIcon;

    ArrayList<PlaylistItem> channels;
    int currentIndex = 0;

    private TextView bufferText, bufferTextLandscape;
    private DataSource.Factory mediaDataSourceFactory;

    private Uri streamUri;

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
            if (castDialog != null) {
                if (castDialog.isShowing()) castDialog.dismiss();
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
                        reloadData(VideoPlayerEXOWatchNow.this);
                        executingImage.setVisibility(View.GONE);
                    }
                    bottomBar.setVisibility(View.GONE);

                    if (notification_type.equals("0")) {
                        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                        AppDialogs.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (notification_type.equals("1")) {
                        PriceDatabase priceDb = new PriceDatabase(VideoPlayerEXOWatchNow.this);
                        priceDb.open();
                        ArrayList<ServicePrice> config = priceDb.getServicesOfBundle(serviceId);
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
                        reloadData(VideoPlayerEXOWatchNow.this);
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
     * Returns whole days between two strings parsed with dateFormat, truncated toward zero, so a
     * gap of 47 hours gives 1. Any parse failure, including a null string, returns 0, the same
     * value as a same-day pair.
     */
    public static long daysBetween(SimpleDateFormat dateFormat, String oldDate, String newDate) {
        try {
            Date newDate2 = dateFormat.parse(oldDate);
            Date oldDate2 = dateFormat.parse(newDate);

            // The local names are crossed: diff is the parsed newDate minus the parsed oldDate.
            // The result is positive when newDate is later and negative when it is earlier.
            long diff = oldDate2.getTime() - newDate2.getTime();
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
                String format = TrackSelectionDialog.describeBitrate(output).replace(" Mbps", "");

                Log.v("Format", "" + format);
                // Adds a 20% margin to the stream bitrate and converts Mbps to bits per second.
                // For example, "2.5 Mbps" gives a margin of 0.5, then (2.5 + 0.5) * 1000000 =
                // 3000000.
                double threshold = (Double.parseDouble(format) * 20) / 100;
                double bitrate_threshold = (Double.parseDouble(format) + threshold) * 1000000;
                bufferTextLandscape.bringToFront();
                bufferText.bringToFront();
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bufferTextLandscape.setVisibility(View.VISIBLE);

                } else {
                    bufferText.setVisibility(View.VISIBLE);

                }
                aspectRatio = bandwidthMeter.getBitrateEstimate();
                Log.v("Meterrr", "bandwith_measure: " + aspectRatio + "   bitrateFormat:" + bitrate_threshold);

                // A negative estimate is treated as no measurement yet, so no warning appears
                // until the meter has data. Only the text for the current orientation is left
                // visible.
                if (aspectRatio >= 0 && aspectRatio < bitrate_threshold) {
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
                // currentVolume holds the follow state as "0" or "1". It is flipped before the
                // task runs, and the new value is what gets sent.
                if (currentVolume.equals("0")) {
                    currentVolume = "1";

                    new FollowUnfollowChannelTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(user_id, currentVolume);
                } else {
                    currentVolume = "0";

                    new FollowUnfollowChannelTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(user_id, currentVolume);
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
            if (Build.VERSION.SDK_INT < 33)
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
            forwardButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
            isPaused = disable_seek;

            executingImage.setVisibility(View.VISIBLE);
            retryLimit = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.AppName);


            AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory(
                    VideoPlayerEXOWatchNow.bandwidthMeter);


            trackSelector = new DefaultTrackSelector(adaptiveFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            castManager = new TrackSelectionDialog(trackSelector, adaptiveFactory);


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
                // bufferingState holds the saved window index, and C.INDEX_UNSET means there is
                // nothing to resume.
                boolean haveResumePosition = bufferingState != C.INDEX_UNSET;
                if (haveResumePosition) {
                    player.seekTo(bufferingState, lastPlayerPosition);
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
            castManager = null;
        }
    }

    @TargetApi(23)
    private boolean isMediaPermissionMissing(Uri uri) {
        // True only when every listed permission is denied, so a single grant counts as access.
        // Below API 23 it is always false. The uri argument is not read.
        return Util.SDK_INT >= 23
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

    private void savePlaybackPosition() {
        if (player != null) {


            bufferingState = player.getCurrentWindowIndex();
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

}
