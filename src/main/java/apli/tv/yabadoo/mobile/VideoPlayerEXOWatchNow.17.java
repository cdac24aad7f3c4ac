package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.UserPredictionTask;
import com.google.android.exoplayer2.C;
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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import models.ServiceItem;
import models.ChatMessage;
import models.PlaylistItem;
import models.BundlePrice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Activity for watch a video
 *
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        apli.tv.yabadoo.swipe.SwipeListener, ResponseListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface, PairResultHandler {

    int castMode;
    public static boolean channelChanged;
    public static String castingStatus;
    public Format currentFormat;
    int currentIndex = 0;
    SimpleExoPlayerView playerView;
    LinearLayout errorLayout, controlsLayout2, castLayout;
    CountDownTimer retryTimer, hideControlsTimer, castTimer, countDownTimer, chatTimer, autoHideTimer, bufferTimer;
    ImageView closeIcon, hdBadge, channelLogo;
    TextView statusText;
    Bundle savedState;
    private boolean isLive, isPrepared;
    long resumePosition;
    Dialog loadingDialog;
    private DefaultTrackSelector trackSelector;
    Toast toast;
    ListView channelList;
    SharedPreferences prefs;
    private int retryLimit = 2;
    private ConnectionConfiguration connectionConfig;
    XMPPConnection xmppConnection;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    ImageButton sendButton;
    LinearLayout bottomControls, loadingLayout, castLayout2, bottomBar;
    FrameLayout errorFrame;
    EditText messageInput;
    apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter channelAdapter;
    apli.tv.yabadoo.mobile.home.adapters.ItemListAdapter itemListAdapter;
    Thread connectThread;
    String msisdnCopy = "", serviceId = "";
    ArrayList<BundlePrice> packages = new ArrayList<>();
    ArrayList<PlaylistItem> channels;
    AlertDialog alertDialog, dialog, castDialog, alertDialog2, alertDialog3;
    boolean autoplayEnabled = false;
    String castUrl = "";
    PricesDurationAdapter channelAdapter3;
    View overlayView;
    int secondaryRetries = 0;
    boolean pendingReload = false;
    long bufferStartTime = 0, bufferSeconds;
    String balanceText = "";
    ImageView executingImage;
    String lastUrl = "";
    int attemptCounter = 0;
    long chatWaitMillis = 0;
    long startTimeMs = 0;
    String liveFlag = "";
    RelativeLayout controlsLayout;

    /*
    Stop player when new intent is called
     */
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent. Playback is stopped and the
        // resume position cleared first, so the new content starts from the beginning, not at the
        // old position.
        super.onNewIntent(intent);
        stopPlayback();
        isPrepared = true;
        clearResumePosition();
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The resume position is dropped on every pause, so returning to the screen restarts
            // the stream instead of seeking.
            resumePosition = 0;
            // Timers are set to null after cancel because later code treats null as not running.
            if (retryTimer != null) {
                errorFrame.setVisibility(View.GONE);
                retryTimer.cancel();
                retryTimer = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                bufferSeconds = 0;

            }

            if (bufferTimer != null) {
                bufferStartTime = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }

            if (TrackSelectionDialog.dialog != null && TrackSelectionDialog.dialog.isShowing()) {
                TrackSelectionDialog.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");
            // These receivers are registered in onResume. Every step below shares this try block,
            // so an exception from one unregister call skips the rest, including stopPlayback.
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(networkReceiver);

            unregisterReceiver(actionReceiver);
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            bottomBar.setVisibility(View.GONE);

            stopPlayback();
        } catch (Exception ex) {
            Log.v("OnPause Ex", " " + ex.getMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VideoPlayerEXOWatchSeries.isStreamFlagS = true;
        VideoPlayerEXOWatchSeries.isStreamFlagR = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // With live flag "1", the task runs with the service id when the saved state carries
            // "serviceid", otherwise with the current channel's id.
            if (liveFlag.equals("1")) {
                if (savedState != null && savedState.containsKey("serviceid")) {
                    new UserPredictionTask(VideoPlayerEXOWatchNow.this, this).execute(serviceId);
                } else {
                    new UserPredictionTask(VideoPlayerEXOWatchNow.this, this).execute(channels.get(currentIndex).id);
                }
            }
            if (castDialog != null && castDialog.isShowing()) {
                castDialog.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Registration here pairs with the unregister calls in onPause, so each receiver is
            // registered once per visible period.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, ifilter);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("Action");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(actionReceiver, filter2);

        } catch (Exception ex) {
            Log.v("Ex onResume", "" + ex.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // On API levels above 23 playback is also stopped here, after the call onPause already
            // makes, so stopPlayback runs twice on these levels.
            if (Util.SDK_INT > 23) {
                stopPlayback();
            }
        } catch (Exception e) {
            // The value stored under AppConfig.IsTestKey must be "0" for this to run; the
            // secure-window flag is lifted while a cast session starts and restored in
            // onSessionEnding, so both places must keep the same condition.
            Log.v("onStop", "" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            try {
                // Listeners are removed only when castMode is 0. A failure sets castMode to -1,
                // which disables later cast checks.
                if (castMode == 0) {
                    CastContext.getSharedInstance(this).removeCastStateListener(this);
                    CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
                }
            } catch (Exception e) {
                castMode = -1;
            }
            Log.v("onDestroy", "onDestroy");
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }

            // The connect thread is interrupted and dropped so it is not reused after destroy.
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (autoHideTimer != null) {
                autoHideTimer.cancel();
                autoHideTimer = null;
            }

            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;

            }


            if (castTimer != null) {
                attemptCounter = 0;
                castTimer.cancel();
                castTimer = null;

            }

            if (chatTimer != null) {
                chatWaitMillis = 0;
                chatTimer.cancel();
                chatTimer = null;
            }

            stopPlayback();

        } catch (Exception ex) {

            Log.e("UnRegisterReceiver Ex", "> " + ex.getMessage());
        }
    }

    public void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists from API 17; older levels write the locale field directly. The code is
        // lowercased first, e.g. "EN" becomes "en"; a null code throws here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Quality preferences are applied on every track change, even before mapped track info is
        // available.
        applyQualityPref(trackGroups);
        // Mapped track info is null until tracks have been mapped, so the unsupported-track checks
        // are skipped then.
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
    public void onVisibilityChange(int visibility) {
        // 0 is View.VISIBLE. A controller that becomes visible is hidden again at once unless a
        // cast URL is set or the current channel URL contains "DVR", so only those cases keep
        // on-screen controls.
        if (visibility == 0) {
            if (castUrl.equals("") && !channels.get(currentIndex).contentUrl.contains("DVR")) {
                playerView.hideController();
            }

        } else {
            if (!castUrl.equals("")) {
                playerView.hideController();
            }
        }
        // The cast layout always mirrors the controller's visibility value.
        castLayout.setVisibility(visibility);
    }

    @Override
    public void onPositionDiscontinuity() {
        channelChanged = false;
        // For live streams any discontinuity triggers a full reload instead of continuing from the
        // new position.
        if (isLive) {
            reloadPlayer();
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

        if (castUrl.equals("")) {
            // A new video size on local playback resets the stored position of the current channel
            // and refreshes the list.
            channels.get(currentIndex).position = 0;
            channelAdapter.notifyDataSetChanged();
        } else if (!castUrl.equals("")) {
            secondaryRetries = 0;
        }

        // 3000 ms with 1000 ms ticks gives about three ticks. Each tick re-applies the HD or
        // non-HD badge, chosen at 720 lines or more, and onFinish hides both.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    closeIcon.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                } else {
                    closeIcon.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }
            }

            public void onFinish() {
                try {
                    closeIcon.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.v("Exception", "" + ex.getMessage());
                }
            }
        }.start();
    }

    /*
       Permission request result: plays the stream when granted, otherwise closes
    @param requestCode the request code
    @param permissions the permissions
    @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first grant result is checked; an empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (castUrl.equals("")) {
                    playUrl(channels.get(currentIndex).contentUrl, false);
                } else {
                    playUrl(castUrl, false);
                    errorLayout.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                }

            } else {
                // The toast uses the application context, so it still shows after the activity
                // finishes.
                finish();
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.storage_access_denied),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.v("onRequestResult Ex", "" + ex.getMessage());
            finish();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {
            // A local playback error is ignored while a cast session with a remote media client is
            // active, because the remote device is playing. If the cast lookup throws, castMode
            // becomes -1, and every later cast check gated on castMode == 0 is skipped.
            if (castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                return;
            }
        } catch (Exception e1) {
            castMode = -1;
        }

        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder could be chosen at all, so the cause decides
                // the message. A named decoder means one was found but failed to instantiate.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(R.string.error_no_secure_decoder);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder);
                    }
                } else {
                    errorString =
                            getString(R.string.error_instantiating_decoder);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // isLive is forced to true on any error, so after an error every position discontinuity
        // reloads the player.
        isLive = true;
        // Both branches fall through to startReconnectCountdown: a retryable error only drops the
        // resume position, while any other error reloads the player first.
        if (isRetryableError(e)) {
            clearResumePosition();

        } else {
            reloadPlayer();

        }
        startReconnectCountdown();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The activity indicator is hidden on every state change and shown again only while
        // buffering.
        executingImage.setVisibility(View.GONE);

        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("STATE_IDLE", "STATE_IDLE");
            pendingReload = false;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }

        // The same source is replayed from the start when it ends: playback is stopped and the
        // resume position cleared before playUrl, so the new run does not seek to the old
        // position.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            pendingReload = false;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

            stopPlayback();
            clearResumePosition();

            if (castUrl.equals("")) {
                playUrl(channels.get(currentIndex).contentUrl, false);
            } else {
                playUrl(castUrl, false);
                errorLayout.setVisibility(View.GONE);
                controlsLayout2.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
            }
        }
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            // While a cast URL is set, buffering cancels the retry timer. Otherwise it only pauses
            // the buffer timer, which READY starts again.
            startBufferCountdown();

            if (!castUrl.equals("")) {
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
            } else {
                if (bufferTimer != null) {
                    bufferTimer.cancel();
                }

                Log.v("buffer", "" + bufferStartTime);
            }
            executingImage.setVisibility(View.VISIBLE);

        }
        if (playbackState == ExoPlayer.STATE_READY) {
            // pendingReload is true only while the player is READY; IDLE and ENDED clear it.
            pendingReload = true;
            // This static flag is set on every READY and cleared on every position discontinuity,
            // so other screens reading it see the last of these two events.
            channelChanged = true;
            if (countDownTimer != null) {
                bufferSeconds = 0;
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (!castUrl.equals("")) {
                startCountdown(resumePosition);
            } else {
                // Reaching READY resets the stored position of the current channel, so a later
                // restart of this channel begins from zero.
                channels.get(currentIndex).position = 0;

                // CountDownTimer.start restarts from the full duration, so a timer cancelled
                // during buffering begins a fresh countdown each time playback becomes ready.
                if (bufferTimer != null) {
                    bufferTimer.start();
                }

                Log.v("buffer ready", "" + bufferStartTime);
            }

            executingImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType,
                              Format trackFormat, int trackSelectionReason, Object trackSelectionData,
                              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

        Log.v("Error1 onLoadStarted", "onLoadStarted");
        // currentFormat keeps the last non-null format; handleFormat is still called when the
        // format is null.
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
        handleFormat(trackFormat);

    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType,
                                int trackType, Format trackFormat, int trackSelectionReason,
                                Object trackSelectionData, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                                long bytesLoaded) {

        Log.v("Error1 onLoadCompleted", "onLoadStarted");

        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        handleFormat(trackFormat);
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType,
                            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
                            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                            long loadDurationMs, long bytesLoaded, IOException e,
                            boolean wasCanceled) {
        Log.v("Error onLoadError", "onLoadError");
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        handleFormat(trackFormat);
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat,
                                          int trackSelectionReason, Object trackSelectionData,
                                          long mediaTimeMs) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }

        handleFormat(trackFormat);
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            refreshCastSession();
        }
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.v("onSessionEnding+", "onSessionEnding");
        if (prefs.getString(AppConfig.IsTestKey, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean b) {
        Log.e("Tuts+", "onSessionResumed");
        refreshCastSession();
    }

    public void refreshCastSession() {
        try {
            castLayout2.setVisibility(View.VISIBLE);
            castingStatus = "1";
            String contentId;
            // With no current cast session this throws, and the catch below turns the whole
            // refresh into a logged no-op.
            RemoteMediaClient mRemoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            // The channel list is replaced by a fresh database load on every cast refresh, and
            // currentIndex then indexes into this new list.
            channels = channelDatabase.loadChannels();
            channelDatabase.close();
            int mediaStatus = mRemoteMediaClient.getPlayerState();

            if (castUrl.equals("")) {
                contentId = channels.get(currentIndex).contentUrl;
                joinRoom();
            } else {
                contentId = castUrl;
                errorLayout.setVisibility(View.GONE);
                controlsLayout2.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
            }

            executingImage.setVisibility(View.GONE);

            if (mRemoteMediaClient.getMediaInfo() != null && mRemoteMediaClient.getMediaInfo().getMetadata() != null) {
                // Remote media is reloaded only when the receiver plays a different content id or
                // sits idle on the same one. A running remote stream of the same content is left
                // untouched.
                if (contentId.equals(mRemoteMediaClient.getMediaInfo().getContentId())) {

                    if (mediaStatus == MediaStatus.PLAYER_STATE_IDLE) {
                        loadCastMedia();
                    }

                } else if (!contentId.equals(mRemoteMediaClient.getMediaInfo().getContentId())) {
                    loadCastMedia();
                }
            } else {
                loadCastMedia();
            }
        } catch (Exception ex) {
            Log.v("castingchange ex", "" + ex.getMessage());
        }
    }

    public void loadCastMedia() {

        String media, subtitle, imageUrl;
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // The service lookup always runs, but its result is only read when castUrl is non-empty.
        ServiceItem serviceItem = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        if (castUrl.isEmpty()) {
            imageUrl = channels.get(currentIndex).thumbnailUrl;
            subtitle = channels.get(currentIndex).title;
            media = channels.get(currentIndex).contentUrl;

        } else {
            imageUrl = serviceItem.thumbnailUrl;
            subtitle = serviceItem.title;
            media = castUrl;

        }

        // Spaces in the image URL are percent-encoded before parsing, e.g. "a b.jpg" becomes
        // "a%20b.jpg".
        imageUrl = imageUrl.replaceAll(" ", "%20");

        // Local playback is stopped before the remote load, so the stream does not play on both
        // the phone and the cast device.
        stopPlayback();
        RemoteMediaClient mRemoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        MediaMetadata remoteMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        remoteMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, subtitle);
        remoteMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, "");
        remoteMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        remoteMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        MediaInfo mediaInfo = new MediaInfo.Builder(media).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(remoteMetadata).build();
        mRemoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).build());
    }

}
