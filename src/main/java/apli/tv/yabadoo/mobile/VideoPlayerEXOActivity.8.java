package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ServicesGridAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RetrieveVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.PackageItem;
import models.ServiceItem;
import models.VideoItem;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, QuadStringResultListener, SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener,
        CastStateListener, PlayerForwardPreviousInterface {

    SimpleExoPlayerView playerView;
    LinearLayout controlsLayout;
    LinearLayout bottomBar;
    ImageView playButton;
    ImageView hdBadge;
    ImageView logoImage;
    ImageView ccSettingsButton;
    MediaRouteButton castButton;
    FrameLayout countdownLayout;

    SimpleExoPlayer player;
    SharedPreferences prefs;
    private TrackSelectionDialog playerHelper;
    private Handler handler;
    private DefaultTrackSelector trackSelector;
    private int resumeWindow;
    private long savedPositionMs;

    MediaInfo mediaInfo;
    SwipeDetector swipeDetector;
    ImageView bufferingIndicator;
    Toast connectionToast;
    CountDownTimer idleTimer;
    CountDownTimer hideTimer;
    AlertDialog dialog;
    int packageId;
    int selectedIndex;
    int retryCount = 2;
    String serviceId = "";
    String userId = "";
    ServiceItem contentItem;
    String defaultTitle = "";
    String videoId = "";
    ArrayList<String[]> contentLinks = new ArrayList<>();
    ServicesGridAdapter adapter;
    GridView episodeGrid;
    boolean autoPlayed = false;
    ArrayList<VideoItem> playlist;
    boolean finishOnEnd = false;
    boolean resumeFlag = false;
    Long resumePosition = Long.valueOf("0");
    ArrayList<PackageItem> items = new ArrayList<>();
    PackageDurationAdapter packageAdapter2;
    ArrayList<PackageItem> packages = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    String castId = "";
    long previewRemainingMs;
    String sessionId;
    String currentUrl;
    CountDownTimer countdownTimer;
    public static boolean isCasting;
    VideoItem bookmark = new VideoItem();
    boolean castActive = false;
    String alternateKey = "";
    double lastBufferTime = 0.0;
    int bufferEventCount = 0;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // All state handling is skipped unless ChannelUtils.isScreenInteractive returns true.
        if (ChannelUtils.isScreenInteractive(powerManager)) {

            bufferingIndicator.setVisibility(View.GONE);

            ServiceDao dao1 = new ServiceDao(this);
            dao1.open();

            contentItem = dao1.getServiceById(serviceId);
            // finishOnEnd closes the activity at once, before any progress is saved or the
            // end-of-content flow runs.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (finishOnEnd) {
                    finish();
                    return;
                }
                // When playback ends, the preview countdown stops and the remaining preview time
                // resets to 0.
                if (!castId.equals("") && countdownTimer != null) {
                    countdownLayout.setVisibility(View.GONE);
                    previewRemainingMs = 0;
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                // autoPlayed keeps repeated ENDED callbacks from saving progress and loading
                // content again.
                if (!defaultTitle.equals("") && !autoPlayed) {
                    saveWatchProgress(serviceId, videoId, "0", "-1");
                    if (contentItem != null) {
                        if (contentItem.isSeries.equals("1")) {
                            // Set before the async fetch so a second ENDED during the request does
                            // not start another one.
                            autoPlayed = true;

                            new RetrieveVideosOfServiceTask(this, VideoPlayerEXOActivity.this).execute(serviceId);
                        } else {
                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.open();
                            playlist = videoDatabase.getVideosByService(serviceId);
                            contentLinks.clear();
                            // Each row is {id, subtitle, streamUrl, status}, in playlist order.
                            // Grid positions therefore match playlist indices. bookmark is left
                            // holding the last video.
                            for (int i = 0; i < playlist.size(); i++) {
                                bookmark = playlist.get(i);
                                contentLinks.add(new String[]{bookmark.id, bookmark.subtitle, bookmark.streamUrl, bookmark.status});
                            }
                            videoDatabase.close();
                            if (!contentItem.isSeries.equals("1")) {
                                finish();
                                return;
                            }
                            showSuggestionDialog();
                        }
                    } else {

                        VideoDatabase videoDatabase = new VideoDatabase(this);
                        videoDatabase.open();
                        playlist = videoDatabase.getVideosByService(serviceId);

                        contentLinks.clear();
                        for (int i = 0; i < playlist.size(); i++) {
                            bookmark = playlist.get(i);
                            contentLinks.add(new String[]{bookmark.id, bookmark.subtitle, bookmark.streamUrl, bookmark.status});
                        }
                        videoDatabase.close();

                        if (contentItem == null || !contentItem.isSeries.equals("1")) {
                            finish();
                            return;
                        }
                        showSuggestionDialog();
                    }
                }

            }

            // Counts buffering only while isCasting is set, and times are whole seconds. On every
            // second event the counter resets and the gap is truncated to minutes. For example,
            // events at 1000 s and 1150 s give a 150 s gap, which truncates to 2 minutes and shows
            // the toast. A 180 s gap gives 3 minutes and shows nothing.
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                // Warn about a poor connection when buffering happens twice within two minutes
                if (isCasting) {
                    if (bufferEventCount == 0) {
                        lastBufferTime = System.currentTimeMillis() / 1000;
                        Log.v("Time", "" + lastBufferTime);
                    }
                    bufferEventCount++;
                    if (bufferEventCount == 2) {

                        bufferEventCount = 0;
                        double countTime = System.currentTimeMillis() / 1000;
                        Log.v("Time1", "" + countTime);
                        double difference = countTime - lastBufferTime;
                        long minutes = TimeUnit.SECONDS.toMinutes((long) difference);
                        Log.v("minutes", "" + minutes);
                        if (minutes <= 2) {

                            // Cancels the previous toast so warnings do not queue up.
                            if (connectionToast != null) {
                                connectionToast.cancel();
                                connectionToast = null;
                            }
                            connectionToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_sentence), Toast.LENGTH_LONG);
                            connectionToast.setGravity(Gravity.CENTER, 0, 0);
                            connectionToast.show();
                        }
                    }
                }

                // While buffering, the preview countdown is cancelled and dropped so preview time
                // does not drain. STATE_READY restarts it from previewRemainingMs. The idle timer
                // is only cancelled, not nulled, so READY can start it again.
                if (!castId.equals("")) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                } else {
                    if (idleTimer != null) {
                        idleTimer.cancel();
                    }
                }

                bufferingIndicator.setVisibility(View.VISIBLE);
            }

            if (playbackState == ExoPlayer.STATE_READY) {

                // This flag is static, so it is shared by every instance of this activity and
                // gates the buffering warning above.
                isCasting = true;

                if (!castId.equals("")) {
                    startCountdown(previewRemainingMs);
                } else {
                    if (idleTimer != null) {
                        idleTimer.start();
                    }
                }
                bufferingIndicator.setVisibility(View.GONE);
            }
            dao1.close();

            Log.v("onStateChanged", "playbackState: " + playbackState);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first permission result is checked. A denial or an exception closes the
            // activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializePlayer();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Log.v("PermissionsResult Ex", "" + ex.getMessage());
            finish();
        }
    }

    PowerManager powerManager;

    @Override
    protected void onRestart() {

        super.onRestart();

        Log.v("onRestart", "onRestart");

        if (ChannelUtils.isScreenInteractive(powerManager)) {

            if (castId.equals("")) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // onStop released the player, so it must be rebuilt before the seek and before the
                // track selection is restored.
                initializePlayer();
                player.seekTo(resumePosition);

                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
                VideoPlayerEXOWatchSeries.isStreamFlagT = true;
                VideoPlayerEXOWatchSeries.isStreamFlagS = true;
                VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;

                restoreTrackSelection();

            } else {
                if (!castId.equals("")) {

                    // Restarts the countdown only when no preview time remains, passing that 0.
                    if (previewRemainingMs == 0) {
                        startCountdown(previewRemainingMs);
                    }
                }
            }
        }
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.v("Tuts+", "onSessionEnding");

        // Restores the secure flag that onSessionStarting cleared.
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        loadCastMedia();
        Log.e("Tuts+", "onSessionResumed");
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");

        // When the test flag is "0", FLAG_SECURE is lifted for the cast session and put back in
        // onSessionEnding.
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onStop() {

        // Stops the hide timer so it cannot fire against views after the activity stops.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        if (player != null) {
            // The position is saved while the player still exists, before it is released.
            savePosition();
            releasePlayer();
        }

        super.onStop();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        // The subtitle and quality overrides are applied before the playability checks below.
        applySubtitleOverride(trackGroups);

        applyQualityOverride(trackGroups);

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
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

        // Each size change starts its own 3 s timer that ticks every second, and earlier timers
        // are not cancelled. For example, a 720-pixel-high frame shows the HD badge and a
        // 480-pixel-high frame shows the play button. Both are hidden when the timer finishes.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    playButton.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                playButton.setVisibility(View.GONE);
                hdBadge.setVisibility(View.GONE);
            }
        }.start();
    }

    @SuppressLint("InflateParams")
    void showSuggestionDialog() {

        autoPlayed = true;

        AlertDialog.Builder builder1 = new AlertDialog.Builder(VideoPlayerEXOActivity.this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.vod_suggestion, null);

        builder1.setView(dialogLayout);
        final AlertDialog suggestionDialog = builder1.create();
        // Touching outside does not close the dialog. Back still cancels it, which saves progress
        // as finished.
        suggestionDialog.setCanceledOnTouchOutside(false);
        suggestionDialog.show();

        suggestionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                saveWatchProgress(serviceId, videoId, "0", "-1");
            }
        });

        suggestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                autoPlayed = false;
            }
        });

        episodeGrid = (GridView) dialogLayout.findViewById(R.id.vodsuggestiongrid);

        adapter = new ServicesGridAdapter(this, contentLinks, contentItem.id);
        episodeGrid.setAdapter(adapter);

        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                videoId = playlist.get(position).id;
                defaultTitle = playlist.get(position).title;
                SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                // Free content fetches the link directly without checking the balance.
                if (contentItem.isFree.equals("1")) {
                    suggestionDialog.dismiss();
                    new ContentLinkTask().execute("");
                } else if (!AppConfig.CountryIndexFlag.equals("1") &&
                        Integer.valueOf(playlist.get(position).price) > Integer.valueOf(prefs.getString("balance", "0"))) {

                    AlertDialog.Builder Warning = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                    View dialogLayout2 = getLayoutInflater().inflate(R.layout.vodnobalancelayout, null);
                    Warning.setView(dialogLayout2);
                    final AlertDialog alertDialog2 = Warning.create();
                    alertDialog2.show();

                    TextView warningTitle = (TextView) dialogLayout2.findViewById(R.id.vodwarningtitle);
                    TextView warningContent = (TextView) dialogLayout2.findViewById(R.id.vodwarningtext);

                    warningTitle.setText(getResources().getString(R.string.warning));
                    warningContent.setText(getResources().getString(R.string.no_enough_balance));

                    Button sure = (Button) dialogLayout2.findViewById(R.id.confirmed);

                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog2.dismiss();
                            openUserProfile();
                        }
                    });

                } else {

                    VideoDatabase db = new VideoDatabase(VideoPlayerEXOActivity.this);
                    db.open();
                    // The lookup key is "<videoId>_<serviceId>", for example "12_7". videoId was
                    // already set to the clicked item above, so the key refers to the selected
                    // video.
                    bookmark = db.getVideoById(videoId + "_" + serviceId);
                    db.close();
                    videoId = playlist.get(position).id;
                    Log.v("suggestion videoid", "videoid: " + videoId);
                    defaultTitle = playlist.get(position).title;
                    String duration = playlist.get(position).duration;

                    suggestionDialog.dismiss();
                    // When no row matches the key, the dialog closes and nothing else happens.
                    if (bookmark != null) {
                        if (bookmark.status.equals("unlocked")) {
                            new ContentLinkTask().execute("");
                        } else {
                            VodPackageDao dao2 = new VodPackageDao(VideoPlayerEXOActivity.this);
                            dao2.open();
                            packages.clear();
                            availablePackages = dao2.getPurchasedPackagesByType(contentItem.id);
                            packages = dao2.getPurchasedPackagesWithQuantity(contentItem.id);
                            dao2.close();
                            loadChannelUrl();
                            // castActive suppresses the purchase flow once and is then cleared.
                            // loadChannelUrl above still runs in either case.
                            if (castActive) {
                                castActive = false;
                            } else {
                                // Packages of this type with quantity go straight to purchase.
                                // Packages of this type without quantity open the package picker.
                                // No packages at all shows the purchase-required prompt.
                                if (availablePackages.size() > 0) {
                                    if (packages.size() > 0) {
                                        purchasePackage();
                                    } else {
                                        showPackageDialog();
                                    }
                                } else {
                                    showPurchaseRequired(true);
                                }
                                Log.v("service_id makepurchase", "ServiceId: " + serviceId + " Duration: " + duration);
                            }

                        }
                    }
                }

            }
        });

    }


    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle bundle = new Bundle();
        // The "fromshop" extra marks this launch as coming from the shop flow.
        bundle.putString("fromshop", "shopbundle");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    public void purchasePackage() {

        VodPackageDao dao = new VodPackageDao(this);
        dao.open();
        packages.clear();
        packages = dao.getPurchasedPackagesWithQuantity(contentItem.id);
        dao.close();

        String id = "";
        String pId = "";
        String price = "";
        String duration = "";

        // Every pass reads index 0, so the values sent always come from the first package. With an
        // empty list the strings stay empty and packageId keeps its previous value.
        for (int i = 0; i < packages.size(); i++) {
            packages.get(0).selected = false;
            pId = packages.get(0).packageId;
            id = packages.get(0).userId;
            price = packages.get(0).price;
            duration = packages.get(0).duration;
            packages.get(0).selected = true;
            // Throws NumberFormatException when packageId is not an integer string.
            packageId = Integer.parseInt(pId);
        }

        // userId takes the package's user id before the request is sent.
        userId = id;

        // Needs bookmark to be non-null, because its id is sent as video_id.
        new WatchVodTask(this, this).execute(new String[]{"pkg_usr_id_fk", id},
                new String[]{"pkg_price", price}, new String[]{"pkg_duration", duration},
                new String[]{"video_id", bookmark.id}, new String[]{"service_id", serviceId});
    }
}
