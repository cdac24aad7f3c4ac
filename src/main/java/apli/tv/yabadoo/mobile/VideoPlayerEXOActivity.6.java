package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.AppConstants;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.ServerResultListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import model.ServiceItem;
import model.VideoItem;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Player screen that hosts ExoPlayer and receives player, renderer, cast, swipe and server
 * callbacks. It runs the preview countdown, applies quality and subtitle track overrides, and
 * saves watch progress when the user backs out.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements
        SurfaceHolder.Callback,
        ServerCallListener,
        SwipeListener,
        ServerResultListener,
        ExoPlayer.EventListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        SessionManagerListener,
        CastStateListener,
        SimpleExoPlayer.VideoListener,
        ExtractorMediaSource.EventListener,
        PlaybackControlView.VisibilityListener,
        PlayerForwardPreviousInterface {

    /**
     * sessionId is filled from the subtitle-language preference in applySubtitleOverride, not from
     * any session.
     */
    String videoQuality, sessionId, appLanguage;
    SimpleExoPlayer player;
    CountDownTimer hideTimer;
    private DataSource.Factory dataSourceFactory;
    private Handler handler;
    private DefaultTrackSelector trackSelector;
    private long lastPosition;
    private int retryCount;
    ImageView bufferingIndicator;
    TextView countdownText;
    FrameLayout countdownLayout;
    CountDownTimer countdownTimer;
    SharedPreferences prefs;
    long previewRemainingMs;


    boolean finishOnEnd = false;
    LinearLayout controlsLayout, bottomBar;
    boolean backPressed = false;
    SimpleExoPlayerView playerView;
    private TrackSelectionDialog playerHelper;
    Toast connectionToast;
    String castId = "";
    boolean skipDisabled = false;

    VideoItem bookmark = new VideoItem();
    boolean castActive = false;
    String alternateKey = "";

    // Picks the lowest or highest bitrate video track according to the quality preference.
    public void applyQualityOverride(TrackGroupArray trackGroups) {
        // An empty or "auto" preference leaves the adaptive selection alone. "low" and "high" pin
        // a single track. Any other value matches neither branch, so track 0 is pinned.
        videoQuality = prefs.getString(AppConstants.videoQualityKey, "");
        if (!videoQuality.equals("") && !videoQuality.equals("auto")) {
            try {
                // Flags S and R make this run once. A successful pass sets R and clears S, and a
                // failure also sets R, so later calls skip it until something resets the flags.
                if (!VideoPlayerEXOWatchSeries.isStreamFlagS && !VideoPlayerEXOWatchSeries.isStreamFlagR) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector
                            .getCurrentMappedTrackInfo();
                    // Renderer 0 is taken as the video renderer, and only its first track group is
                    // scanned. If no mapped info is available yet, the exception lands in the
                    // catch below.
                    trackGroups = mappedTrackInfo.getTrackGroups(0);

                    int max_bitrate_track_id = 0;
                    int bitrate;

                    int max_bitrate = 0;
                    // Starts at 1,000,000,000 so any real bitrate is lower. A track reporting an
                    // unknown bitrate (-1 in ExoPlayer) would count as the lowest. For bitrates
                    // [800000, 2500000, 1200000], "low" picks 0 and "high" picks 1.
                    int min_bitrate = 1000000000;

                    for (int i = 0; i < trackGroups.get(0).length; i++) {
                        bitrate = trackGroups.get(0).getFormat(i).bitrate;
                        if (videoQuality.equals("low")) {
                            if (bitrate < min_bitrate) {
                                max_bitrate_track_id = i;
                                min_bitrate = bitrate;
                            }
                        } else if (videoQuality.equals("high")) {
                            if (bitrate > max_bitrate) {
                                max_bitrate_track_id = i;
                                max_bitrate = bitrate;
                            }
                        }
                    }
                    // FixedTrackSelection pins group 0 at the chosen index, which turns off
                    // adaptive switching for video.
                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                            new FixedTrackSelection.Factory(), 0, max_bitrate_track_id);
                    trackSelector.setSelectionOverride(0, trackGroups, selectionOverride);
                    Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);

                    VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                    VideoPlayerEXOWatchSeries.isStreamFlagS = false;
                }
            } catch (Exception e) {
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }

    public void applySubtitleOverride(TrackGroupArray trackGroups) {
        // "" falls through to the auto-subtitle branch and "none" does nothing. "arabic",
        // "english" and "french" map to the codes ara, eng and fra. "default" follows the app
        // language.
        sessionId = prefs.getString(AppConstants.subtitleLanguageKey, "");
        appLanguage = prefs.getString(AppConstants.appLanguageKey, "");
        if (!sessionId.equals("")) {
            if (sessionId.equals("none")) {

            } else {
                try {
                    // Flags T and Q gate this the same way S and R gate quality. Q is set after an
                    // attempt, whether it succeeded or failed.
                    if (!VideoPlayerEXOWatchSeries.isStreamFlagT && !VideoPlayerEXOWatchSeries.isStreamFlagQ) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        // Renderer 2 is taken as the text renderer. An override is only tried when
                        // it has more than one track group.
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        if (trackGroups.length > 1) {

                            int rendererIndex = 0, groupIndex = 0, trackIndex = 0;
                            for (int groupIdx = 0; groupIdx < trackGroups.length; groupIdx++) {
                                for (int trackidx = 0; trackidx < trackGroups.get(groupIdx).length; trackidx++) {
                                    // The contains check followed by equals means only an exact
                                    // code matches. Each match replaces the previous override, so
                                    // the last matching track in scan order wins.
                                    if (trackGroups.get(groupIdx).getFormat(trackidx).language != null) {

                                        if (sessionId.equals("arabic")) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("ara")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("ara")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (sessionId.equals("english")) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("eng")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("eng")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (sessionId.equals("french")) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains("fra")) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals("fra")) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        } else if (sessionId.equals("default")) {
                                            // Any app language other than en or fr falls back to
                                            // ara.
                                            String lang = "ara";

                                            if (appLanguage.equals("ar"))
                                                lang = "ara";
                                            else if (appLanguage.equals("en"))
                                                lang = "eng";
                                            else if (appLanguage.equals("fr"))
                                                lang = "fra";

                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains(lang)) {
                                                if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals(lang)) {
                                                    rendererIndex = 2;
                                                    groupIndex = groupIdx;
                                                    trackIndex = trackidx;
                                                    Log.v("Subtitles", "" + trackIndex);
                                                    MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                            new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                        VideoPlayerEXOWatchSeries.isStreamFlagT = false;
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                    VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                }
            }
        } else if (AppConstants.autoSubtitles == "true") {
            {
                if (!VideoPlayerEXOWatchSeries.isStreamFlagT && !VideoPlayerEXOWatchSeries.isStreamFlagQ) {
                    try {
                        int renderer = 2;
                        String lang = "ara";
                        if (AppConstants.useCustomSubtitleLanguage)
                            lang = AppConstants.customSubtitleLanguage;
                        else {

                            if (appLanguage.equals("ar"))
                                lang = "ara";
                            else if (appLanguage.equals("en"))
                                lang = "eng";
                            else if (appLanguage.equals("fr"))
                                lang = "fra";
                        }

                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        if (trackGroups.length > 1) {
                            for (int groupIdx = 0; groupIdx < trackGroups.length; groupIdx++) {
                                for (int trackidx = 0; trackidx < trackGroups.get(groupIdx).length; trackidx++) {
                                    if (trackGroups.get(groupIdx).getFormat(trackidx).language != null)
                                        if (trackGroups.get(groupIdx).getFormat(trackidx).language.contains(lang)) {
                                            if (trackGroups.get(groupIdx).getFormat(trackidx).language.equals(lang)) {
                                                int rendererIndex = renderer;
                                                int groupIndex = groupIdx;
                                                int trackIndex = trackidx;
                                                Log.v("Subtitles", "" + trackIndex);
                                                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
                                                        new FixedTrackSelection.Factory(), groupIndex, trackIndex);
                                                trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                                            }
                                        }
                                }
                            }
                        }
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;

                    } catch (Exception e) {
                        VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                        Log.v("Exception", "" + e.getMessage());
                    }
                    // T is cleared whether the override succeeded or threw.
                    VideoPlayerEXOWatchSeries.isStreamFlagT = false;
                }
            }
        }
    }

    /**
     * Runs for countdownTime + 1 seconds with one-second ticks. millisUntilFinished is slightly
     * below the total and integer division drops the remainder, so with 90 the first tick shows 90
     * rather than 91.
     */
    void startCountdown(long countdownTime) {
        countdownTimer = new CountDownTimer((countdownTime + 1) * 1000, 1000) {
            @Override
            public void onFinish() {
                // The position is captured before prepareSource runs.
                try {
                    if (player != null)
                        savePosition();
                    prepareSource(VideoPlayerEXOActivity.this);
                    countdownLayout.setVisibility(View.GONE);
                    // skipDisabled is set when the user backs out. The source is still prepared,
                    // but the end-of-countdown handling is skipped.
                    if (skipDisabled) {
                        return;
                    }
                    handleCountdownEnd(true);

                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // previewRemainingMs receives whole seconds here, not milliseconds.
                long countdownMillis = millisUntilFinished / 1000;
                previewRemainingMs = countdownMillis;
                // For 125 seconds: min is 2 and the text is "2:5", because seconds are not
                // zero-padded.
                long min = countdownMillis / 60;
                long sec = countdownMillis;
                if (min > 0) {
                    if (sec > 0)
                        countdownText.setText("" + min + ":" + sec % 60);
                    else if (sec == 0)
                        countdownText.setText("" + min);
                } else if (min <= 0) {
                    countdownText.setText("" + sec);
                    Log.v("DurationSec", "" + sec);
                }
            }
        }.start();
    }

    String serviceId = "", videoId = "";
    ServiceItem contentItem;

    void seekPlayer(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Callers pass the service id as str and the video id as str2. watchprogress is "1" for partly
     * watched and "0" otherwise. position "-1" marks the item as not resumable. The server save is
     * always issued last, even when str2 is empty.
     */
    void saveWatchProgress(final String str, final String str2, String watchprogress, String position) {
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // Local bookmarks are written only when the item carries a bookmark flag. They are
        // mirrored under alternateKey when one is set.
        if (!contentItem.bookmarkFlag.equals("")) {
            serviceDao.setBookmark(str, watchprogress);
            if (!alternateKey.equals(""))
                serviceDao.setBookmark(alternateKey, watchprogress);
        }

        if (!str2.equals("")) {
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();
            if (contentItem.seriesFlag.equals("1")) {
                // Series records are keyed as videoId_serviceId. Status "0" removes the record and
                // "1" reinserts it with a fresh timestamp.
                bookmark = videoDatabase.getVideoById(str2 + "_" + str);
                bookmark.serviceId = AppConstants.currentServiceId;
                String currenttime = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                bookmark.timestamp = currenttime;
                if (position.equals("-1")) {
                    bookmark.status = "0";
                    videoDatabase.deleteVideo(str2 + "_" + AppConstants.currentServiceId);
                } else {
                    bookmark.status = "1";
                    videoDatabase.insertVideo(bookmark);
                }
            }
            // bookmark is a field, so for non-series items this checks whatever status was last
            // assigned to it.
            if (!bookmark.status.equals("")) {
                videoDatabase.setBookmark(str2 + "_" + str, watchprogress);
            }
            videoDatabase.close();
        }
        serviceDao.close();
        new SaveBookmarkTask(this, this, SaveBookmarkTask.SAVE_BOOKMARK).execute(str, str2, position);
    }

    @Override
    public void onBackPressed() {
        // Toast and timers are cleared first so none of their callbacks fire into the finishing
        // activity.
        if (connectionToast != null) {
            connectionToast.cancel();
            connectionToast = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        backPressed = true;
        if (countdownTimer != null) {
            // The flag is set before cancelling so an onFinish already under way returns before
            // handleCountdownEnd.
            skipDisabled = true;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        try {
            // Progress is saved only for local playback. While casting, the player is released and
            // the activity leaves.
            if (castId.equals("")) {
                if (player != null) {

                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);

                    // Only vod items not marked finishOnEnd save progress. An ended stream or a
                    // position of 0 is saved as "0"/"-1". Otherwise the current position in
                    // milliseconds is stored.
                    if (contentItem.type.equals("vod") && !finishOnEnd) {
                        if (player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED)
                            saveWatchProgress(serviceId, videoId, "0", "-1");
                        else {
                            if (player == null) {
                                Log.v("getPlaybackState", "player.getCurrentPosition(): " + player.getCurrentPosition() + " player.getDuration(): " + player.getDuration());
                                super.onBackPressed();
                            } else {
                                if (player.getCurrentPosition() == 0) {
                                    saveWatchProgress(serviceId, videoId, "0", "-1");
                                } else {
                                    saveWatchProgress(serviceId, videoId, "1", player.getCurrentPosition() + "");
                                }
                            }
                        }
                        // The player is released before finish() so playback stops with the
                        // screen.
                        releasePlayer();
                        finish();
                    } else {
                        releasePlayer();
                        super.onBackPressed();
                    }
                } else {

                    releasePlayer();
                    super.onBackPressed();
                }
            } else if (!castId.equals("")) {

                releasePlayer();
                super.onBackPressed();
            }
        } catch (Exception e) {

            releasePlayer();
            // On any failure, the activity returns result code 1111 with the launching intent, so
            // the caller can tell an abnormal exit.
            setResult(1111, getIntent());
            finish();
            bufferingIndicator.setVisibility(View.GONE);

        }
    }
}
