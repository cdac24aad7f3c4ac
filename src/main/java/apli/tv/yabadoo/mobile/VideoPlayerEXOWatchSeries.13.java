package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundlePrice;
import models.Episode;
import models.PackageItem;
import models.ServiceItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity that plays series episodes with ExoPlayer and hands playback to a cast session once one
 * starts. Most listener callbacks below are empty; only load events, visibility changes,
 * discontinuities and session start do any work.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    DurationPricesAdapter categoryAdapter;

    TextView durationPreviewText, titleView;
    PowerManager powerManager;


    boolean controlsHidden2 = false;
    SimpleExoPlayer player;

    ArrayList<BundlePrice> channelList = new ArrayList<>();

    boolean isLoading = false, flagN;

    private Boolean playWhenReady = true;

    private int playbackState;

    private boolean controlsShown;
    long elapsedMs = 0;

    private CastManager castController;

    String audioPreference;
    String contentType;
    SharedPreferences prefs;
    ServiceItem dataCache = new ServiceItem();

    private DefaultTrackSelector trackSelector;
    public Format currentFormat;

    boolean isPreviewPlaying = false;

    /**
     * Holds the whole seconds left on the preview countdown (written on each tick), not a
     * timestamp in milliseconds.
     */
    long bufferStartMs;
    AlertDialog errorDialog;
    AlertDialog castErrorDialog;
    // Guards that keep the bitrate and subtitle overrides from being applied more than once
    public static boolean isStreamFlagQ = false, isStreamFlagR = false, isStreamFlagS = false,
    isStreamFlagT = false, isStreamFlagU = false;

    /**
     * A position jump clears only the U guard; the bitrate (R, S) and subtitle (Q, T) guards stay
     * set.
     */
    @Override
    public void onPositionDiscontinuity() {
        isStreamFlagU = false;
    }

    ImageView fullscreenIcon;
    LinearLayout overlayLayout3;
    FrameLayout overlayLayout;

    boolean autoPlay = false;
    ArrayList<Episode> episodes = new ArrayList<>();
    Button nextButton;
    MediaInfo mediaInfo;
    String serviceId = "", videoId = "", referrer, seekServiceId = "";
    PackageGridAdapter episodeAdapter;
    ArrayAdapter<String> listAdapter;

    SharedPreferences preferences;
    String fromBundle = "";
    ArrayList<PackageItem> ownedPackages = new ArrayList<>();

    private AsyncTask loadTask;

    SwipeDetector swipeDetector;

    MediaRouteButton castButton;
    int castMode;

    boolean isCasting = false;

    // Counts down the preview time shown in durationPreviewText, then stops playback
    void startCountdown(long sec) {
        // One extra second is added so the first tick can still show the full value, e.g. sec = 90
        // runs 91000 ms and the first tick shows 1:30. The timer is stored in hideControlsTimer,
        // replacing any earlier reference.
        hideControlsTimer = new CountDownTimer(((sec+1) * 1000), 1000) {

            @Override
            public void onTick(long ms) {
                // Remaining milliseconds are truncated to whole seconds before display.
                long sec = ms / 1000;
                bufferStartMs = sec;
                // From 60 seconds up the text is minutes:seconds with no zero padding, e.g. 125
                // shows "2:5". Below 60 only the bare seconds are shown.
                if (sec / 60 > 0) {
                    if (sec > 0) {
                        durationPreviewText.setText("" + sec / 60 + ":" + sec % 60);
                    } else if (sec == 0) {
                        durationPreviewText.setText("" + sec / 60);
                    }
                } else if (sec / 60 <= 0) {
                    durationPreviewText.setText("" + sec);
                    Log.v("DurationSec", "" + sec);
                }
            }

            @Override
            public void onFinish() {
                // Any exception here is only logged, so a failure in the follow-up step leaves the
                // overlay hidden and nothing else started.
                try {
                    if (player != null) {
                        stopPlayer();
                    }
                    clearOverlay();
                    overlayLayout.setVisibility(View.GONE);
                    // While a preview is playing the countdown just stops playback and does not
                    // open the chooser or restart.
                    if (isPreviewPlaying) {
                        return;
                    }
                    // Bundle entries go to the channel chooser. Every other source restarts
                    // playback with startPlayback(false, true).
                    if (fromBundle.equals("from_bundle")) {
                        showChannelChooser();
                    } else {
                        startPlayback(false, true);
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }.start();
    }

    // Track selection: picks the lowest or highest bitrate video track according to the stored preference
    public void selectBitrateTrack(TrackGroupArray lastSeenTrackGroupArray) {
        // An empty or "auto" preference leaves the player's adaptive selection untouched.
        audioPreference = prefs.getString(PreferenceKeys.BitrateKey, "");
        if (audioPreference.equals("") || audioPreference.equals("auto")) {
            return;
        }

        try {
            // Runs only while neither R nor S is set. It sets R after one success, so the override
            // is applied once until the flags are reset.
            if (!isStreamFlagS && !isStreamFlagR) {
                int max_track_id = 0;
                // Only renderer 0 and its first track group are looked at. If the mapped track
                // info is not ready yet, the exception path below still sets R.
                TrackGroupArray lastSeenTrackGroupArray0 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                int max_bitrate = 0;
                // Starts above any expected bitrate so the first track always wins for "low". A
                // value other than "low" or "high" leaves index 0 selected.
                int min_bitrate = 1000000000;

                for (int index = 0; index < lastSeenTrackGroupArray0.get(0).length; index++) {
                    int format = lastSeenTrackGroupArray0.get(0).getFormat(index).bitrate;

                    if (audioPreference.equals("low")) {
                        // Strict comparisons keep the first track on ties. With "high", tracks
                        // whose bitrate is Format.NO_VALUE (-1) never win, so index 0 stays
                        // selected.
                        if (format < min_bitrate) {
                            min_bitrate = format;
                            max_track_id = index;
                        }
                    } else if (audioPreference.equals("high")) {
                        if (format > max_bitrate) {
                            max_bitrate = format;
                            max_track_id = index;
                        }
                    }
                }
                TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                trackSelector.setSelectionOverride(0, lastSeenTrackGroupArray0, new MappingTrackSelector.SelectionOverride(jTrackFactory, 0, max_track_id));
                Log.v(" max_bitrate_track_id", "" + max_track_id);
                isStreamFlagR = true;
                isStreamFlagS = false;
            }
        } catch (Exception e) {
            // A failed attempt is marked done as well, so it is not tried again on the next call.
            isStreamFlagR = true;
            Log.v("Exception", "" + e.getMessage());
        }
    }

    // Applies the stored subtitle language to the text renderer (index 2)
    public void selectSubtitleTrack(TrackGroupArray lastSeenTrackGroupArray) {
        // referrer holds the subtitle preference and contentType the app language here. Empty
        // means use the app language, "none" means no override, and other values name a language.
        referrer = prefs.getString(PreferenceKeys.SubtitleKey, "");
        contentType = prefs.getString(PreferenceKeys.LanguagesKey, "");
        if (referrer.equals("")) {
            if (PreferenceKeys.TrueString != "true" || isStreamFlagT || isStreamFlagQ) {
                return;
            }
            try {
                String selected_language;
                // Language codes are mapped to the three-letter codes the tracks are compared
                // against; any unknown language falls back to "ara".
                if (PreferenceKeys.DefaultBoolFalse) {
                    selected_language = PreferenceKeys.ArabicLanguageCode;
                } else {
                    if (contentType.equals("ar")) {
                        selected_language = "ara";
                    } else if (contentType.equals("en")) {
                        selected_language = "eng";
                    } else if (contentType.equals("fr")) {
                        selected_language = "fra";
                    } else {
                        selected_language = "ara";
                    }
                }

                TrackGroupArray lastSeenTrackGroupArray2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
                // Overrides are applied only when renderer 2 exposes more than one track group.
                if (lastSeenTrackGroupArray2.length > 1) {
                    for (int j = 0; j < lastSeenTrackGroupArray2.length; j++) {
                        TrackGroup trackGroup = lastSeenTrackGroupArray2.get(j);

                        for (int k = 0; k < trackGroup.length; k++) {
                            if (trackGroup.getFormat(k).language != null) {


                                // The check comes down to exact equality with the code. Each match
                                // replaces the previous override, so the last matching track
                                // across all groups wins.
                                if (trackGroup.getFormat(k).language.contains(selected_language) && (trackGroup.getFormat(k).language.equals(selected_language))) {
                                    Log.v("Subtitles", "" + k);
                                    TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                    trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                }
                            }

                        }
                    }
                }
                // Q is set whether or not a track matched, so this branch runs at most once until
                // Q is cleared.
                isStreamFlagQ = true;
            } catch (Exception e) {
                isStreamFlagQ = true;
                Log.v("Exception", "" + e.getMessage());
            }
            // Only the empty-preference branch resets T.
            isStreamFlagT = false;
        } else if (!referrer.equals("none")) {
            try {

                // Same once-only guard as the empty-preference branch.
                if (isStreamFlagT || isStreamFlagQ) {
                    return;
                }
                TrackGroupArray lastSeenTrackGroupArray2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
                if (lastSeenTrackGroupArray2.length > 1) {
                    for (int j = 0; j < lastSeenTrackGroupArray2.length; j++) {
                        TrackGroup trackGroup = lastSeenTrackGroupArray2.get(j);

                        for (int k = 0; k < trackGroup.length; k++) {
                            if (trackGroup.getFormat(k).language != null) {
                                // Each named preference compares against one fixed code. "default"
                                // derives the code from the app language the same way as above.
                                if (referrer.equals("arabic")) {
                                    if (trackGroup.getFormat(k).language.contains("ara") && (trackGroup.getFormat(k).language.equals("ara"))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                } else if (referrer.equals("english")) {
                                    {
                                        if (trackGroup.getFormat(k).language.contains("eng") && (trackGroup.getFormat(k).language.equals("eng"))) {
                                            Log.v("Subtitles", "" + k);
                                            TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                            trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                        }

                                    }
                                } else if (referrer.equals("french")) {
                                    if (trackGroup.getFormat(k).language.contains("fra") && (trackGroup.getFormat(k).language.equals("fra"))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                } else if (referrer.equals("default")) {
                                    // Unknown app languages fall back to "ara", as in the
                                    // empty-preference branch.
                                    String default_preference;

                                    if (contentType.equals("ar")) {
                                        default_preference = "ara";
                                    } else if (contentType.equals("en")) {
                                        default_preference = "eng";
                                    } else if (contentType.equals("fr")) {
                                        default_preference = "fra";
                                    } else {
                                        default_preference = "ara";
                                    }

                                    if (trackGroup.getFormat(k).language.contains(default_preference) && (trackGroup.getFormat(k).language.equals(default_preference))) {
                                        Log.v("Subtitles", "" + k);
                                        TrackSelection.Factory jTrackFactory = new FixedTrackSelection.Factory();
                                        trackSelector.setSelectionOverride(2, lastSeenTrackGroupArray2, new MappingTrackSelector.SelectionOverride(jTrackFactory, j, k));
                                    }
                                }
                            }

                        }
                    }
                }
                // Set after the scan even with no match, and also on exception below, so no later
                // call retries.
                isStreamFlagQ = true;
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
                isStreamFlagQ = true;
            }
        }
    }

    CountDownTimer hideControlsTimer;

    private void showControls() {
        overlayLayout3.setVisibility(View.VISIBLE);
    }

    private void showToastFromResource(int messageResourceId) {
        showToast(getString(messageResourceId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSessionStartFailed(Session session, int i) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        // Starting a cast session immediately moves playback to the cast device. Other session
        // events are only logged.
        startCastPlayback();
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.e("Tuts+", "onSessionSuspended");

    }

    @Override
    public void onSessionResumeFailed(Session session, int i) {
        Log.e("Tuts+", "onSessionResumeFailed");

    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.e("Tuts+", "onSessionResuming");

    }

    @Override
    public void onSessionEnded(Session session, int i) {
        Log.e("Tuts+", "onSessionEnded");

    }

    @Override
    public void onCastStateChanged(int i) {
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAudioDecoderInitialized(String s, long l, long l1) {
        // no op
    }

    @Override
    public void top2bottom(View view) {
        Log.v("top2bottom", "top2bottom");
    }

    @Override
    public void bottom2top(View view) {
        Log.v("bottom2top", "bottom2top1");
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        // no op
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        // No op
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioSessionId(int i) {
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int i, long l, long l1) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDownstreamFormatChanged(int i, Format format, int i1, Object o, long l) {
    }

    @Override
    public void onDroppedFrames(int i, long l) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4) {
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4) {

        // currentFormat keeps the last non-null format reported by load start, completion or
        // error. Events without a format leave it unchanged.
        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2, long l3, long l4, IOException e, boolean b) {

        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadError(IOException e) {
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o, long l, long l1, long l2) {

        if (format != null) {
            currentFormat = format;
        }
    }

    @Override
    public void onLoadingChanged(boolean b) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onUpstreamDiscarded(int i, long l, long l1) {
    }

    @Override
    public void onVideoDecoderInitialized(String s, long l, long l1) {
        // no op
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {
        // no op
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // The overlay follows the playback controller's visibility exactly.
        overlayLayout3.setVisibility(visibility);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
