package apli.tv.yabadoo.mobile;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import e.ServicePrice;
import e.EventItem;
import e.ChatClient;
import java.util.ArrayList;
import java.util.Timer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Player screen for a live event that also opens an XMPP group chat for the event; the chat runs
 * on its own thread and only touches views through runOnUiThread.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
    private DefaultTrackSelector trackSelector;
    Toast toast;
    Dialog dialog;
    ImageView overlayImage;
    CountDownTimer countdownTimer;
    ImageButton followButton;
    CountDownTimer hideTimer;
    ImageButton chatButton;
    Button actionButton;
    ImageButton deleteButton;
    FrameLayout chatFrame;
    SharedPreferences prefs;
    LinearLayout bottomLayout;
    RelativeLayout headerLayout;
    Toast infoToast;
    CountDownTimer retryTimer;
    ImageButton sendButton;
    ServicePrice servicePrice;
    EditText messageInput;
    LinearLayout bottomLayout2;
    LinearLayout bottomLayout3;
    private ConnectionConfiguration connectionConfig;
    ArrayList<EventItem> channels;
    MultiUserChat muc;
    XMPPConnection xmppConnection;
    Thread connectVideoThread;
    SharedPreferences loginPreference;
    private TextView bufferText;
    private TextView bufferTextLandscape;
    Dialog progressDialog;
    TextView chatTitleText;
    LinearLayout bottomLayout4;
    View overlayView;
    SimpleExoPlayerView playerView;
    int currentIndex = 0;
    private int maxRetries = 2;
    boolean isActive;
    boolean autoAdvance;
    int eventIndex;
    boolean controlsLocked;
    private Boolean hasLoaded;
    String lastUrl;
    String currentUrl;
    String chatRoomName;
    String currentTitle;
    private Handler uiHandler;
    String eventId3;
    String eventTitle;
    String roomSuffix;
    String liveKey;
    String channelName;
    String analyticsEvent;
    String deviceId;
    boolean connected;
    Timer pollTimer;
    int viewerCount;
    String streamUrl;
    ChatClient chatClient;
    boolean exitRequested;
    boolean isActionBusy;

    /**
     * Builds a new connection on connectVideoThread on each call. Chat controls stay disabled
     * until the room has been joined.
     */
    public void connectToChat() {

        connectVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPException xmppException = null;
                System.setProperty("smack.debugEnabled", "true");
                Connection.DEBUG_ENABLED = true;
                // Registers PLAIN at index 0 of the SASL preference list before the connection is
                // built, so it is offered first.
                SASLAuthentication.supportSASLMechanism("PLAIN", 0);
                // channelName must hold a decimal port number; parseInt runs outside every try
                // block in this thread.
                connectionConfig = new ConnectionConfiguration(liveKey, Integer.parseInt(channelName));
                final int sdk = Build.VERSION.SDK_INT;
                Log.v("BuildVersionIOS", sdk + "");
                connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setDebuggerEnabled(true);
                xmppConnection = new XMPPConnection(connectionConfig);
                try {
                    if (xmppConnection != null) {
                        xmppConnection.disconnect();
                    } else {
                        xmppConnection.connect();
                    }
                    try {
                        if (xmppConnection != null) {
                            xmppConnection.connect();
                        }
                    } catch (Exception ex) {
                        Log.e("mXmppConnection Ex", "" + ex.getMessage() + "");
                    }

                    try {
                        // Connect and login to the server
                        Log.v("connect", "connect");

                        // Smack's login(user, password, resource) receives currentUrl as user,
                        // lastUrl as password and deviceId as resource.
                        xmppConnection.login(currentUrl, lastUrl, deviceId);
                        Log.v("mXmppConnection", "UserName: " + currentUrl + "");
                    } catch (IllegalStateException illegalArgumentException) {
                        Log.e("MessagingService", "Already Logged in as " + xmppConnection.getUser());
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                connected = false;
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        return;
                    }
                } catch (XMPPException ex) {
                    // Kept rather than handled here, so the UI reset below runs once for connect
                    // failures.
                    xmppException = ex;
                }
                if (xmppException == null) {
                    try {
                        Presence presence = new Presence(Presence.Type.available);
                        xmppConnection.sendPacket(presence);
                        attachConnection(xmppConnection);
                        // The room name is eventId3 + roomSuffix. fillTitleAndRate must have set
                        // eventId3 from the current channel first, or the name starts with "null".
                        currentTitle = eventId3 + roomSuffix;
                        muc = new MultiUserChat(xmppConnection, currentTitle);
                        // currentUrl doubles as the nickname inside the room.
                        muc.join(currentUrl);
                        sendButton.setEnabled(true);
                        messageInput.setEnabled(true);
                        connected = true;
                        // Views may only change on the main thread; this is the step that shows
                        // the chat frame over the hidden player controls.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatButton.setVisibility(View.VISIBLE);
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                connected = true;
                                chatFrame.setVisibility(View.VISIBLE);
                                playerView.hideController();
                                chatFrame.bringToFront();
                                Log.v("Connectedsssss", "Connected");
                            }
                        });

                    } catch (IllegalStateException e) {
                        Log.e("presence", "" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                connected = false;
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                    } catch (Exception e) {
                        Log.e("presence e", "" + e.getMessage());
                    }
                } else {
                    Log.e("XMPPException ex", "" + xmppException.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                            connected = false;
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });

                }
            }
        });
        // A thread created just above is always NEW, so this always starts it.
        if (connectVideoThread.getState().equals(Thread.State.NEW)) {
            connectVideoThread.start();
        }


}

/**
 * Reads channels.get(currentIndex). A null list, an index out of range, or a null status or title
 * lands in the catch, which hides bottomLayout4.
 */
void fillTitleAndRate() {
    try {
        isActionBusy = false;
        eventId3 = channels.get(currentIndex).msisdn;


        String myNumber = loginPreference.getString("msisdn", "");
        String posterNumber = eventId3;
        // Follow and delete are shown only when the poster's msisdn differs from the logged-in
        // user's.
        if (!myNumber.equals(posterNumber)) {
            followButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.GONE);
        }

        // Status "1" starts repeated polling of the viewer count. Any other status makes one
        // LiveViewerCountTask call that reports back to this activity.
        if (channels.get(currentIndex).status.equals("1")) {
            startViewerCountPolling(channels.get(currentIndex).msisdn);
        } else {
            new apli.tv.yabadoo.servercalls.LiveViewerCountTask(this, this).execute(channels.get(currentIndex).msisdn);

        }
        {

            // Logged on every call, so each channel switch counts as a new viewing.
            apli.tv.yabadoo.classes.AppDialogs.logViewerShipEvent(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).title, "Event", analyticsEvent, prefs.getString("msisdn", ""));
        }
        // With chat open, the title strip stays hidden and the title goes only into chatTitleText.
        // Otherwise the strip shows only for a non-empty title.
        if (chatFrame.getVisibility() == View.VISIBLE) {
            Log.v("c", "11111");

            bottomLayout4.setVisibility(View.GONE);
            chatTitleText.setText(channels.get(currentIndex).title);
        } else {
            Log.v("chatframe_layout", "1");
            if (channels.get(currentIndex).title.equals("")) {
                Log.v("chatframe_layout", "111");

                bottomLayout4.setVisibility(View.GONE);

            } else {
                Log.v("chatframe_layout", "11");
                bottomLayout4.setVisibility(View.VISIBLE);
            }
            chatTitleText.setText(channels.get(currentIndex).title);
            Log.v("chatframe_layout", "1111 " + chatTitleText.getText().toString());
        }

        bottomLayout4.bringToFront();
    } catch (Exception ex) {
        bottomLayout4.setVisibility(View.GONE);
        Log.v("fillTitleAndRate Ex", "" + ex.getMessage());

    }
}

/**
 * With chat open, back only closes the chat. Otherwise timers, the toast and the chat thread are
 * stopped first.
 */
@Override
public void onBackPressed() {
    try {
        exitRequested=false;
        if (chatFrame.getVisibility() == View.VISIBLE) {
            chatFrame.setVisibility(View.GONE);
        } else {
            // viewerCount is reset only while a poll timer is running.
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (connectVideoThread != null) {
                connectVideoThread.interrupt();
                connectVideoThread = null;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            // In auto-advance mode back does not leave; it stops reporting and slides the channel
            // list down. When isActive is true and autoAdvance is false, the activity stays open
            // after the timers are stopped.
            if(autoAdvance) {
                disableReporting();
                slideChannelsDown();
            }
            else if (!isActive)
            {
                // Không "kích hoạt" → hủy hết timer/toast rồi thoát
                if (infoToast != null) {
                    infoToast.cancel();
                    infoToast = null;
                }
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                releaseResources();
                finish();
            }


        }

    } catch (Exception ex) {
        Log.v("onBackPressed Catch", "" + ex.getMessage());
    }
}


/**
 * Called instead of a restart for changes the activity handles itself, so fields and views survive
 * the rotation.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the stored language after every configuration change.
    setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
    // Buffer labels for both orientations are cleared so no stale text shows after rotating.
    bufferTextLandscape.setText("");
    bufferTextLandscape.setVisibility(View.GONE);
    bufferText.setText("");
    bufferText.setVisibility(View.GONE);

    int orientation = newConfig.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Landscape is fullscreen. The portrait branch removes this flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(autoAdvance) {
            slideChannelsDown();
        }
        overlayImage.setVisibility(View.GONE);
        // Hides overlayImage again after 4 s (4000 ms total; the 1000 ms ticks do nothing). The
        // new timer replaces the one in countdownTimer.
        countdownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                try {
                    overlayImage.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }

        }.start();
        overlayView.setVisibility(View.GONE);

        // The keyboard is dismissed because the chat input is not used in landscape.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);


    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        // TrackSelectionDialog.dialog is static and is closed when returning to portrait.
        if (TrackSelectionDialog.dialog != null) {
            if (TrackSelectionDialog.dialog.isShowing()) {
                TrackSelectionDialog.dialog.dismiss();
            }

        }
        // bottomLayout2 shows only while the chat is not connected.
        if (!connected) {
            bottomLayout2.setVisibility(View.VISIBLE);
        } else {
            bottomLayout2.setVisibility(View.GONE);
        }


        overlayImage.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Removing FLAG_FULLSCREEN through the attributes and clearing FLAG_LAYOUT_NO_LIMITS
        // returns the window to normal portrait layout.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        bottomLayout.setVisibility(View.GONE);
        disableReporting();

        overlayView.setVisibility(View.VISIBLE);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Chat input is enabled only when the network is up and the chat is connected. Without a
        // network, connected is forced to false for later checks.
        if (apli.tv.yabadoo.classes.AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {
            if (connected) {
                sendButton.setEnabled(true);
                messageInput.setEnabled(true);
                connected = true;
            } else {
                sendButton.setEnabled(false);
                messageInput.setEnabled(false);
                connected = false;
            }
        } else {
            sendButton.setEnabled(false);
            messageInput.setEnabled(false);
            connected = false;
        }
    }
}
    }
