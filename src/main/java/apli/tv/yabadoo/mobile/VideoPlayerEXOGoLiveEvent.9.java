package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.home.adapters.EventChannelsAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import e.ServicePrice;
import e.ChatMessage;
import e.EventItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.jivesoftware.smack.XMPPConnection;

public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback,
        apli.tv.yabadoo.swipe.SwipeListener,
        ResponseListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {


    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    EventChannelsAdapter adapter;

    private boolean isErrorShown;
    ImageButton likeButton;
    private int maxRetries = 2;
    private int errorRetries;
    boolean autoAdvance;
    private BroadcastReceiver eventReceiver;

    private boolean initialized;
    LinearLayout errorLayout;
    CountDownTimer hideTimer;
    CountDownTimer countdownTimer;
    LinearLayout tutorialLayout;
    AlertDialog errorDialog;
    Dialog progressDialog;
    long futureBufferSeconds;

    ProgressWheel progressWheel;
    CountDownTimer retryTimer;
    String pendingLink;

    RelativeLayout controlsLayout2;

    ServicePrice servicePrice;

    ImageButton backButton;

    int elapsedSeconds;
    CountDownTimer autoHideTimer;
    CountDownTimer messageRateTimer;
    long cooldownRemaining;

    XMPPConnection xmppConnection;
    Thread connectThread;
    FrameLayout chatFrame;
    ArrayList<ChatMessage> chatMessages;
    String propertyId, channelId;
    int currentIndex = 0;
    ArrayList<EventItem> channels;

    public static boolean isChannelChanging;
    float volume;

    String userId;

    SharedPreferences prefs;
    String qualityPreference;
    Toast infoToast;
    ImageView sdBadge;
    ImageView hdBadge;
    private Handler handler;

    boolean isBuffering;

    private DefaultTrackSelector trackSelector;
    ImageButton chatButton;
    View overlayView;
    LinearLayout buttonLayout, bottomLayout, bottomLayout2, bottomLayout3;

    Boolean isNotified;
    BottomSheetDialog optionsSheet;

    Timer pollTimer;
    String eventId2, eventName;

    ImageView bufferingIndicator;


    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // currentFormat keeps the last non-null format, but updateFormat still receives the raw
        // value, which may be null.
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateFormat(trackFormat);

    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error1 onLoadCompleted", "onLoadCompleted");
        // Exceptions from format updates are only logged, so a failed update does not escape the
        // load callback.
        try {
            if (trackFormat != null) {
                currentFormat = trackFormat;
            }
            updateFormat(trackFormat);
        } catch (Exception ex) {
            Log.v("onLoadCompleted ex", "" + ex.getMessage());
        }

    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        Log.v("Error onLoadError", "onLoadErrorqqq");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateFormat(trackFormat);

    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        Log.v("Error1 onLoadStarted", "onLoadStarted");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        updateFormat(trackFormat);


    }

    Timer viewerTimer;
    int heartbeatInterval;


    int viewerCount;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Timers are stopped and the resume position is cleared before setIntent, so the new
        // intent starts playback from the beginning.
        stopTimers();
        initialized = true;
        clearResumePosition();
        setIntent(intent);

    }

    boolean exitRequested;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // exitRequested is cleared before cleanup, so onPause and onStop after destruction
            // follow the normal release path.
            exitRequested = false;
            Log.v("fromBootomSheet", "onDestroy " + exitRequested);
            Log.v("onDestroy", "onDestroy");
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (retryTimer != null) {
                // Each timer's counter is zeroed along with the cancel, so a later restart does
                // not continue from a stale value.
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }

            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

            if (autoHideTimer != null) {
                elapsedSeconds = 0;
                autoHideTimer.cancel();
                autoHideTimer = null;
            }
            if (messageRateTimer != null) {
                cooldownRemaining = 0L;
                messageRateTimer.cancel();
                messageRateTimer = null;

            }
            if (viewerTimer != null) {
                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;

            }
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            stopTimers();

            // An empty eventId2 launches nothing. "1" reopens the splash screen, and any other
            // value returns to MainActivity with the continue-watching dialog suppressed.
            if (!eventId2.equals("")) {
                if (eventId2.equals("1")) {
                    startActivity(new Intent(this, SplashScreenActivity.class));
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");

                    startActivity(intent);

                }

            }

        } catch (Exception e) {
            Log.e("UnRegisterReceiver Ex", "> " + e.getMessage());
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
                futureBufferSeconds = 0L;
            }

            Dialog castDialog = CastManager.dialog;
            if (castDialog != null && CastManager.dialog.isShowing()) {
                CastManager.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");

            // This pairs with the registration in onResume. If either unregister call throws, the
            // catch skips every step after it.
            unregisterReceiver(eventReceiver);

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (infoToast != null) {
                infoToast.cancel();
                infoToast = null;
            }

            if (viewerTimer != null) {
                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;

            }
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            errorLayout.setVisibility(View.GONE);
            Log.v("fromBootomSheet", "before: " + exitRequested);
            // When exitRequested is set, the chat connection, player and connectivity receiver are
            // kept across the pause. onStop and onResume follow the same flag.
            if (!exitRequested) {
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                    chatButton.setVisibility(View.GONE);
                    chatFrame.setVisibility(View.GONE);
                }
                if (player != null) {
                    releasePlayer();
                }
                stopTimers();
                // connectivityReceiver is registered in onResume only when exitRequested is false.
                // Unregistering under the same condition keeps the calls paired.
                unregisterReceiver(connectivityReceiver);

            }
            Log.v("fromBootomSheet", "beforssssse: " + exitRequested);

            Log.v("fromBootomSheet", "after: " + exitRequested);


        } catch (Exception ex) {
            Log.v("OnPause Ex", " " + ex.getMessage());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        Log.v("Error onPlayerError", "7878");
        Log.v("toto", "2");

        String errorString = null;
        // Only decoder initialization failures get a message. Every other error type restarts
        // without a toast.
        if (exception.type == ExoPlaybackException.TYPE_RENDERER) {

            Exception cause = exception.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder);
                    } else {
                        errorString = getString(R.string.error_no_decoder);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Once set, every position discontinuity also saves the resume position.
        isErrorShown = true;

        // Playback restarts either way. shouldRetry only decides whether the stream resumes from
        // the start or from the saved position.
        if (shouldRetry(exception)) {
            clearResumePosition();
        } else {
            saveResumePosition();
        }

        startStream();

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v("onPlayerError", "" + playbackState);
        // Hidden first on every state change. Only STATE_BUFFERING makes it visible again below.
        bufferingIndicator.setVisibility(View.GONE);

        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("toto", "3");
            Log.v("Error STATE_IDLE", "STATE_IDLE");
            isBuffering = false;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }

            // The event-ended path returns early, so STATE_IDLE does none of the other handling
            // here.
            if (isNotified) {
                if (hideTimer != null) {
                    progressWheel.setProgress(0);
                    hideTimer.cancel();
                    hideTimer = null;
                }
                errorLayout.setVisibility(View.GONE);
                isNotified = false;
                stopTimers();
                // The locale is applied before the dialog strings are resolved, so the dialog
                // appears in the saved language. An empty key passes "" to setLocale.
                setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
                Log.v("Lannnnnnng", "" + prefs.getString(AppConfig.LanguagesKey, ""));
                showPurchaseDialog(this, getResources().getString(R.string.event_ended_title), getResources().getString(R.string.event_ended_subtitle));
                return;

            }
        }
        if (playbackState == ExoPlayer.STATE_ENDED) {
            Log.v("ENDEDDDDD Error", "ENDDDD 1");

            isBuffering = false;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }
            stopTimers();
            clearResumePosition();


            // Only channels whose url contains "DVR" are restarted on end. Other channels stay
            // ended.
            if (channels.get(currentIndex).url.contains("DVR")) {
                Log.v("ENDEDDDDD", "ENDDDD 22222");
                startPlayback(channels.get(currentIndex).url, false);
                bottomLayout2.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            Log.v("ENDEDDDDD", "ENDDDD 2");

        }
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            startCountdown();
            Log.v("ENDEDDDDD", "Buffering state 2");
            bufferingIndicator.setVisibility(View.VISIBLE);
            Log.v("Executing", "2");


        }
        // Just began playing after buffering, stop retry timer if running
        if (playbackState == ExoPlayer.STATE_READY) {
            // Reaching READY clears this channel's retry count, so the next failure starts
            // counting from zero.
            isBuffering = true;
            isChannelChanging = true;
            if (retryTimer != null) {
                futureBufferSeconds = 0L;
                retryTimer.cancel();
                retryTimer = null;
            }
            channels.get(currentIndex).retryCount = 0;

            bufferingIndicator.setVisibility(View.GONE);


        }


    }

    @Override
    public void onPositionDiscontinuity() {
        isChannelChanging = false;
        if (isErrorShown) {
            saveResumePosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first grant result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPlayback(channels.get(currentIndex).url, false);
            } else {
                // The toast uses the application context because the activity is already
                // finishing.
                finish();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.v("onRequestResult Ex", "" + ex.getMessage());
            finish();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Both flags set to true keep applyPreferredQuality from overriding tracks after a
        // restart.
        VideoPlayerEXOWatchSeries.isStreamFlagS = true;
        VideoPlayerEXOWatchSeries.isStreamFlagR = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.v("fromBootomSheet", "onResume before : " + exitRequested);

            if (!exitRequested) {
                Log.v("fromBootomSheet", "onResume after: " + exitRequested);

                final IntentFilter intentFilter1 = new IntentFilter();
                intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver, intentFilter1);

            } else {
                // The flag is reset here. Playback restarts only if the player was released while
                // the flag was set.
                exitRequested = false;
                if (player == null) {
                    startPlayback(channels.get(currentIndex).url, false);
                }

                Log.v("fromBootomSheet", "onResume fnish : " + exitRequested);

            }


            final IntentFilter pauseFilter = new IntentFilter();
            pauseFilter.addAction("Event_Action_Notification");
            pauseFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(eventReceiver, pauseFilter);


        } catch (Exception ex) {
            Log.v("Ex onResume", "" + ex.getMessage());
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // From API 24 the player is also released in onStop. That case is skipped while
            // exitRequested is set.
            if (Util.SDK_INT > 23 && !exitRequested) {
                if (player != null) {
                    releasePlayer();
                }
                stopTimers();
            }
        } catch (Exception ex) {
            Log.v("onStop", "" + ex.getMessage());
        }
    }


    /**
     * applyPreferredQuality runs before the support checks, so a saved quality override is applied
     * on every track change that reaches it. Track type 2 is video and 1 is audio in ExoPlayer's
     * constants.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        applyPreferredQuality(trackGroups);

        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(2) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }

            if (mappedTrackInfo.getTrackTypeRendererSupport(1) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }


    }

    public Format currentFormat;

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        int heightScreen = getResources().getDisplayMetrics().heightPixels;
        // Scales the video height to the screen width, keeping the aspect ratio. The
        // multiplication comes before the integer division. For example, a 1280x720 video on a
        // 1080-pixel-wide screen gives 720 * 1080 / 1280 = 607.
        int heightActual = (height * widthScreen) / width;


        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height + " widthScreen " + widthScreen + "  heightScreen " + heightScreen + "  heightAcutal  " + heightActual);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthScreen, (int) heightActual);
        controlsLayout2.setLayoutParams(params);

        channels.get(currentIndex).retryCount = 0;

        adapter.notifyDataSetChanged();
        // Shows the HD or SD badge for three seconds
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                } else {
                    sdBadge.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                try {

                    sdBadge.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.GONE);

                } catch (Exception exception) {
                    Log.v("Exception", "" + exception.getMessage());
                }
            }
        }.start();

    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // For non-DVR channels the controller is hidden again as soon as it appears.
            // buttonLayout still follows the reported visibility.
            if (!channels.get(currentIndex).url.contains("DVR")) {
                playerView.hideController();
            }
        }

        buttonLayout.setVisibility(visibility);

    }

    void slideChannelsDown() {
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        // The loaded animation is not started here. Only autoAdvance changes.
        autoAdvance = false;
    }

    BroadcastReceiver connectivityReceiver;

    @Override
    public void top2bottom(View result) {
        try {
            Log.v("top2bottom", "top2bottom");
            pendingLink = prefs.getString(AppConfig.LiveEventTutorialKey, "");
            // The first swipe marks the tutorial as seen by storing "1" and hides it. The like
            // action then runs on every swipe.
            if (pendingLink.equals("")) {
                tutorialLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            likeButton.performClick();
        } catch (Exception ex) {
            // The tutorial is hidden even when the swipe handling throws, so it never stays on
            // screen after a failure.
            tutorialLayout.setVisibility(View.GONE);
            Log.v("right2left Ex", "" + ex.getMessage());
        }


    }

    // Pins the lowest or highest bitrate track of the first group, as the saved quality preference asks.
    public void applyPreferredQuality(TrackGroupArray trackGroups) {

        qualityPreference = prefs.getString(AppConfig.BitrateKey, "");

        if (qualityPreference.equals("")) {
            return;
        }
        if (qualityPreference.equals("auto")) {
            return;
        }
        try {
            if (VideoPlayerEXOWatchSeries.isStreamFlagS == false && VideoPlayerEXOWatchSeries.isStreamFlagR == false) {

                int bitrate_track_id = 0;
                TrackGroupArray trackGroups2 = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                // Starting sentinel for the minimum. A track at or above this bitrate is never
                // chosen as "low", and index 0 is kept. Ties keep the earlier index because the
                // comparisons are strict.
                int min_bitrate = 1000000000;
                int max_bitrate = 0;

                for (int i = 0; i < trackGroups2.get(0).length; i++) {
                    int currentBitrate = trackGroups2.get(0).getFormat(i).bitrate;

                    if (qualityPreference.equals("low")) {
                        if (currentBitrate < min_bitrate) {
                            min_bitrate = currentBitrate;
                            bitrate_track_id = i;
                        }
                    } else if (qualityPreference.equals("high")) {
                        if (currentBitrate > max_bitrate) {
                            max_bitrate = currentBitrate;
                            bitrate_track_id = i;
                        }
                    }
                }
                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, bitrate_track_id);
                trackSelector.setSelectionOverride(0, trackGroups2, selectionOverride);

                Log.v(" max_bitrate_track_id", bitrate_track_id + " " + max_bitrate);
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                VideoPlayerEXOWatchSeries.isStreamFlagS = false;
            }
        } catch (Exception ex) {
            // A failed attempt also sets isStreamFlagR, so the override is not retried on every
            // later track change.
            VideoPlayerEXOWatchSeries.isStreamFlagR = true;
            Log.v("Exception", "" + ex.getMessage());

        }
    }

    // Pins the first track found with a bitrate of 850000.
    public void selectDefaultBitrate() {

        try {


            int bitrate_track_id = 0;

            TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                    if (trackGroups.get(groupIndex).getFormat(trackIndex).bitrate == 850000) {
                        trackSelector.setSelectionOverride(0, trackGroups, new MappingTrackSelector.SelectionOverride
                                (new FixedTrackSelection.Factory(), 0, trackIndex));
                        return;
                    }
                }
            }

            Log.v("bitttt", "bitrate_track_id " + bitrate_track_id);


        } catch (Exception ex) {
            Log.v("Exception", "" + ex.getMessage());
        }
    }


}
