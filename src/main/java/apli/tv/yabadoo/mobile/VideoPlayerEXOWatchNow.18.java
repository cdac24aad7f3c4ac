package apli.tv.yabadoo.mobile;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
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
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.play.core.tasks.Task;
import model.BundlePrice;
import model.ChannelEntry;
import model.PlaylistItem;
import model.ServicePrice;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Full-screen ExoPlayer activity with a chat room joined over XMPP and swipe gestures on the
 * player. Most of the player, renderer, surface and cast callbacks it implements only log or do
 * nothing.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, PlaybackStateListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {
    public static com.nostra13.universalimageloader.core.d_2 imageLoader;
    Dialog loadingDialog;
    Thread connectThread;
    ProgressBar progressBar;
    ListView epgList;
    ArrayAdapter<PlaylistItem> channelAdapter2;
    ListView channelList;
    EpgListAdapter channelAdapter;
    SimpleExoPlayerView playerView;
    ArrayAdapter<PlaylistItem> rateAdapter;
    ArrayList<PlaylistItem> channels;
    int currentIndex = 0;
    private int retryLimit = 2;
    LinearLayout loadingLayout;
    LinearLayout bottomControls;
    TextView titleText;
    ImageView rightArrow;

    boolean channelLoaded = false;
    boolean chatPending = false;
    TextView statusText;
    TextView availableText;
    ArrayList<ChannelEntry> epgEntries = new ArrayList<>();
    int previousIndex = 0;

    boolean isPaused = false;
    private Boolean autoScroll = true;
    LinearLayout controlsLayout2;
    PricesDurationAdapter channelAdapter3;
    String password = "", msisdn = "", channelKey = "";
    LinearLayout errorLayout;
    private Handler handler = new Handler();
    String bundleId = "";
    ArrayList<ServicePrice> chatUsers = new ArrayList<>();
    ArrayList<BundlePrice> packages = new ArrayList<>();
    boolean autoplayEnabled = false;
    ListView chatList;
    ImageView leftArrow;
    private TextView bufferText, bufferTextLandscape;
    ImageButton sendButton;
    MultiUserChat chatRoom;
    EditText messageInput;
    CountDownTimer hideControlsTimer;
    String castUrl = "";
    String balanceText = "";
    String lastUrl = "";
    AnimationDrawable loadingAnimation;
    View overlayView;
    LinearLayout menuLayout;
    int attemptCounter = 0;
    long chatTickCount = 0;
    String deviceId = "";
    LinearLayout overlayLayout2;
    XMPPConnection xmppConnection;
    RelativeLayout overlayLayout3;
    ListView bottomList;
    LinearLayout bottomLayout;
    boolean inputEnabled = true;
    LinearLayout bottomBar;
    long startTimeMs = 0;
    private ConnectionConfiguration connectionConfig;
    private int posterImage;
    private TrackSelectionHelper trackSelectionHelper;
    @Override
    public void top2bottom(final View viewclicked) {
    }

    @Override
    public void bottom2top(final View viewclicked) {
    }

    @Override
    public void right2left(final View viewclicked) {

        // Swipes do nothing while castUrl holds a value.
        if (castUrl.equals("")) {
            try {
                Log.v("right2left", "right2left");
                // Orientation 2 is landscape. In portrait this swipe has no effect.
                if (this.getResources().getConfiguration().orientation == 2) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    overlayLayout2.setVisibility(View.GONE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    // Runs 4 s with 1 s ticks. Only onFinish matters: it hides both arrows again
                    // 4000 ms after the swipe. Each swipe starts a new timer.
                    hideControlsTimer = new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // This is called after the full time has finished.
                        public void onFinish() {
                            try {
                                leftArrow.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    }.start();
                    // Acts only while no channel is loaded. If chat is pending, the swipe closes
                    // the channel panel; otherwise it loads a channel.
                    if (!channelLoaded) {
                        if (chatPending) {
                            hideChannels();
                        } else {
                            // autoplayEnabled stays true once set, so the controller is forced
                            // open and the bottom bars hidden only on the first such swipe.
                            if (!autoplayEnabled) {
                                autoplayEnabled = true;
                                playerView.showController();
                                bottomControls.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }
                            loadChannel();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("right2left Ex", "" + ex.getMessage());
            }
        }
    }

    /**
     * Resetting channelLoaded lets the next landscape right-to-left swipe load a channel again.
     */
    void hideLoadingViews() {
        progressBar.setVisibility(View.GONE);
        epgList.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        channelLoaded = false;
    }

    // Connects to the chat server and joins the channel's room on a background thread.
    public void connectToServer() {
        // The dialog is built on the calling thread before the worker starts, and the worker is
        // the one that dismisses it.
        loadingDialog = ChannelUtils.createExecutingDialog(this);
        connectThread = new Thread(new Runnable() {
            public void run() {
                // Turns on Smack's debug output for this connection.
                System.setProperty("smack.debugEnabled", "true");
                Connection.DEBUG_ENABLED = true;

                // Registers PLAIN with Smack's SASL mechanisms at preference index 0, ahead of the
                // rest.
                SASLAuthentication.supportSASLMechanism("PLAIN", 0);
                // The host comes from balanceText and the port from lastUrl. Integer.parseInt
                // throws NumberFormatException for a lastUrl that is not a plain integer,
                // including the empty default. That throw happens outside every try block below,
                // so none of the error views are shown for it.
                connectionConfig = new ConnectionConfiguration(balanceText, Integer
                        .parseInt(lastUrl));
                Log.v("BuildVersionIOS", "" + Build.VERSION.SDK_INT);
                connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setDebuggerEnabled(true);
                xmppConnection = new XMPPConnection(connectionConfig);
                try {
                    if (xmppConnection == null) {
                        xmppConnection.connect();
                    } else {
                        xmppConnection.disconnect();
                        // A failed connect is only logged here. The login call below then decides
                        // whether the error views appear.
                        try {
                            if (xmppConnection != null)
                                xmppConnection.connect();
                        } catch (Exception ex) {

                            Log.e("mXmppConnection Ex", "" + ex.getMessage());
                        }
                    }
                    try {
                        Log.v("connect", "connect");
                        // msisdn is the user name and deviceId is passed as the login resource.
                        xmppConnection.login(msisdn, password, deviceId);

                        Log.v("mXmppConnection", "UserName: " + msisdn);
                    } catch (IllegalStateException ex) {
                        Log.e("MessagingService", "Already Logged in as " + xmppConnection.getUser());

                    } catch (Exception ex) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                overlayLayout3.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                chatList.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                // Chat input is switched off only when castUrl is empty. Otherwise
                                // the input controls keep their current state.
                                if (castUrl.equals("")) {
                                    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
                                    // bottomLayout is shown in portrait only.
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    inputEnabled = false;
                                }
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        // Leaving here skips the dialog dismissal at the end of run(), which is
                        // why it is dismissed above.
                        return;
                    }
                    try {
                        // Presence is sent before joining the room. The room is named by
                        // channelKey and joined with msisdn as the nickname.
                        Presence presence = new Presence(Presence.Type.available);
                        xmppConnection.sendPacket(presence);
                        setChatConnection(xmppConnection);
                        chatRoom = new MultiUserChat(xmppConnection,
                                channelKey);
                        chatRoom.join(msisdn);
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);

                        inputEnabled = true;
                        // View changes are posted to the main thread, the only thread allowed to
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatList.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                                if (castUrl.equals("")) {
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(true);
                                    messageInput.setEnabled(true);
                                    inputEnabled = true;
                                }
                            }
                        });

                    } catch (IllegalStateException ex) {
                        Log.e("presence", "" + ex.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                overlayLayout3.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                chatList.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                if (castUrl.equals("")) {
                                    if (getResources().getConfiguration().orientation == 2) {
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    inputEnabled = false;
                                }
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("presence e", "" + ex.getMessage());
                    }
                } catch (XMPPException ex) {
                    Log.e("XMPPException ex", "" + ex.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overlayLayout3.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            chatList.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            if (castUrl.equals("")) {
                                bottomLayout.setVisibility(View.GONE);
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                inputEnabled = false;
                            }
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                }
                // Reached on every path except the early return after a failed login. The
                // isShowing check makes a repeated dismiss a no-op.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        if (connectThread.getState().equals(Thread.State.NEW))
            // do not start the thread when it is already started
            connectThread.start();
        // The dialog is shown after start(), so it is up while the worker connects and logs in.
        loadingDialog.show();
    }

    void fillTitleAndRate() {
        try {
            // An empty list, a null list or an out-of-range currentIndex lands in the catch, which
            // hides the menu instead of showing a title.
            titleText.setText(channels.get(currentIndex).title);
        } catch (Exception ex) {
            menuLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + ex.getMessage());
        }
    }

    private void showToast(String displayedMessage) {
        Toast.makeText(getApplicationContext(), displayedMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The activity handles the key first. The player view gets it only when the activity did
        // not consume it.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");

    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v("Error surfaceCreated", "surfaceCreated");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    private DefaultTrackSelector trackSelector;

    @Override
    public void onSessionEnded(Session arg0, int arg1) {
        Log.e("onSessionEnded+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session arg0, int arg1) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session arg0, String arg1) {
        Log.e("onSessionResuming+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session arg0, int arg1) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionSuspended(Session arg0, int arg1) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The task's outcome is ignored and only a log line is written.
     */
    private static void logRatingDone(Task task) {
        Log.v("Rateddd", "VideoPlayerEXOWatchNow 2");
    }
}
