package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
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
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import model.ChatMessage;
import model.EventItem;
import model.ServicePrice;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
    public static com.nostra13.universalimageloader.core.c_2 displayOptions;
    /**
     * This is static, so one meter is shared by every instance. The same meter feeds adaptive
     * track selection, the data source factory and the warning check, so all three see one
     * bandwidth estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    // State
    private boolean initialized;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private Handler mainHandler;
    private boolean isErrorShown;
    private int errorRetries;
    private long resumePosition;
    ArrayAdapter<EventItem> channelAdapter;
    private DataSource.Factory dataSourceFactory;
    Dialog dialog;
    private TrackSelectionDialog eventData;
    TextView nicknameText;
    TextView descriptionText;
    // Buffering indicator
    ImageView bufferingIndicator;
    TextView countView;
    ImageButton dialogFollowButton;
    CountDownTimer countdownTimer;
    Button actionButton;
    LinearLayout errorLayout;
    ImageButton followIcon;
    FrameLayout chatFrame;
    LinearLayout bottomLayout;
    ImageButton commentButton;
    ChatAdapter chatAdapter;
    long elapsedMillis;
    ServicePrice adapter2;
    LinearLayout debugRootView;
    BottomSheetDialog optionsSheet;
    BottomSheetDialog viewersSheet;
    ArrayList<EventItem> channels;
    XMPPConnection xmppConnection;
    Thread connectThread;
    SharedPreferences loginPrefs;
    // Bitrate Checking
    private TextView bufferText;
    FrameLayout videoFrame;
    private TextView bufferTextLandscape;
    Bundle savedState;
    private Uri mediaUri;
    float volume;
    // Swipes
    SwipeDetector swipeDetector;
    View overlayView;
    double progress;
    // player instances
    SimpleExoPlayerView playerView;
    TimerTask timerTask;
    int currentIndex = 0;
    ArrayList<String> pendingMessages = new ArrayList<>();
    private int maxRetries = 2;
    boolean controlsLocked;
    ArrayList<ChatMessage> chatMessages;
    String currentUrl;
    String currentTitle;
    String eventLabel;
    String chatRoomName;
    boolean controllerShown;
    String currentStreamId;
    long futureBufferSeconds;
    Long lastSeen;
    String followFlag;
    String eventId;
    boolean isActionBusy;
    boolean exitRequested;


    /**
     * Shows a low-bandwidth warning in the label for the current orientation and hides the other
     * label. Any exception, such as bitrate text that does not parse as a number once " Mbps" is
     * stripped, clears and hides both labels.
     */
    private void updateBitrateWarning(Format format) {

        try {
            if (format != null) {
                if (TrackSelectionDialog.describeBitrate(format) != null) {

                    String bitrate = TrackSelectionDialog.describeBitrate(format).replace(" Mbps", "");
                    Log.v("Format", bitrate + "");

                    // The threshold is the format bitrate plus 20% headroom. For example, "2.5
                    // Mbps" parses to 2.5, and 2.5 + 0.5 gives 3.0, which becomes 3,000,000 bps
                    // below.
                    double percentage = Double.parseDouble(bitrate) * 20 / 100;
                    double requiredBandwidth = Double.parseDouble(bitrate) + percentage;

                    // Convert the required bitrate to bps for comparing
                    double bpsbitrateFormat = requiredBandwidth * 1000000;
                    bufferTextLandscape.bringToFront();
                    bufferText.bringToFront();

                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        bufferTextLandscape.setVisibility(View.VISIBLE);
                    } else {
                        bufferText.setVisibility(View.VISIBLE);
                    }
                    progress = bandwidthMeter.getBitrateEstimate();

                    Log.v("Meterrr", "bandwith_measure: " + progress + "   bitrateFormat:" + bpsbitrateFormat);
                    // The warning shows only when the estimate is non-negative and below the
                    // required bps. A negative estimate always clears both labels.
                    if (progress >= 0.0 && progress < bpsbitrateFormat) {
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
            }
        } catch (Exception e) {
            bufferTextLandscape.setText("");
            bufferTextLandscape.setVisibility(View.GONE);
            bufferText.setText("");
            bufferText.setVisibility(View.GONE);
        }
    }


    /**
     * Only source errors qualify. The whole cause chain is searched for BehindLiveWindowException.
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
     * Follow status is requested only for other users. For the logged-in number the follow button
     * is hidden. Empty displayName, follower count or bio hides the matching view.
     */
    private void showChatProfileDialog(String sentby, String username, String displayName, String bio, String numberOfFollowers) {
        if (!username.equals(loginPrefs.getString("msisdn", ""))) {
            CheckFollowStatusTask loadPhoto = new CheckFollowStatusTask(this, this);
            loadPhoto.execute(username);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photopopup_load_chat);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        MyCircleImageView mImageView = (MyCircleImageView) dialog.findViewById(R.id.imageview);
        MainActivity.imageLoader.k(sentby, mImageView, displayOptions);
        dialogFollowButton = dialog.findViewById(R.id.follow);
        TextView channelId = dialog.findViewById(R.id.usernumber);
        nicknameText = dialog.findViewById(R.id.name);
        countView = dialog.findViewById(R.id.numberOfFollowers);
        if (!displayName.equals("")) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(displayName);
        } else {
            nicknameText.setVisibility(View.GONE);
        }
        if (!numberOfFollowers.equals("")) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(numberOfFollowers + " " + getResources().getString(R.string.followers));
        } else {
            countView.setVisibility(View.GONE);
        }
        descriptionText = dialog.findViewById(R.id.desc);
        if (!bio.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(bio);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        String isTest = loginPrefs.getString(AppConfig.IsTestKey, "");
        // The raw username is shown only when the test flag is "1". Otherwise the view keeps the
        // visibility set by its layout.
        if (isTest.equals("1")) {
            channelId.setVisibility(View.VISIBLE);
            channelId.setText(username);
        }
        if (username.equals(loginPrefs.getString("msisdn", ""))) {
            dialogFollowButton.setVisibility(View.GONE);
        } else {
            dialogFollowButton.setVisibility(View.VISIBLE);
        }
        dialogFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // followFlag must be non-null here. It flips between "0" and "1" before the
                // request, which targets the channel at currentIndex, so channels must hold that
                // index.
                if (followFlag.equals("0")) {
                    followFlag = "1";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).channelId, followFlag);

                } else {
                    followFlag = "0";
                    new FollowUnfollowChannelTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).channelId, followFlag);

                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
    }

    /**
     * Returns true only when a request was issued, so the caller can stop. Below API 33 one
     * storage permission is requested with code 0. From API 33 the granular media permissions and
     * POST_NOTIFICATIONS are requested with code 150.
     */
    @TargetApi(23)
    private boolean requestStoragePermission() {
        if (needsStoragePermission(mediaUri)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS}, 150);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing while a player exists, so releasePlayer() must run before switching streams.
     * The player is attached to the view and set to play-when-ready before prepare(), so playback
     * begins as soon as the source is ready.
     */
    private void startPlayback(String url, boolean isLive) {
        if (player == null) {
            Log.v("Executing", "1");
            String intentUrl = url;
            Log.v("urllllll", "" + intentUrl);

            VideoPlayerEXOWatchSeries.isStreamFlagR = false;
            commentButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.pause));


            // Initialize state
            controlsLocked = isLive;


            // Show Buffering Proccess
            bufferingIndicator.setVisibility(View.VISIBLE);
            // The retry limit goes back to 2 on every new player.
            maxRetries = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.AppName);
            // Create default track selector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);



            // Create a load control
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // Make data for track selection popup
            eventData = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);

            // The fourth argument is the DRM session manager, and null means none is used.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl, null);
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);


            // Create data source factory
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            // Get the source
            MediaSource mediaSource = buildMediaSource(intentUrl);
            playerView.setPlayer(player);


            // Play the source
            player.setPlayWhenReady(true);

            // Ask for storage permission
            if (AppConfig.DisabledValue.equals("1")) {
                // When a permission request goes out, this return leaves the player built and
                // attached but not prepared.
                if (requestStoragePermission()) {
                    return;
                }
            }


            if (!isLive) {
                clearResumePosition();
                // Check if we can resume the stream
                boolean haveResumePosition = (errorRetries != -1);
                if (haveResumePosition) {
                    player.seekTo(errorRetries, resumePosition);

                }
                // Prepare stream
                player.prepare(mediaSource, !haveResumePosition, false);
                isErrorShown = false;
                // Update resume position
                saveResumePosition();
            } else if (isLive) {
                // Live streams are prepared without resetting position or state. The controller is
                // shown, and the bottom bar, the error bar, the chat and both sheets are hidden.
                player.prepare(mediaSource, false, false);
                controllerShown = true;
                playerView.showController();
                bottomLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE);
                }
                if (viewersSheet != null && viewersSheet.isShowing()) {
                    viewersSheet.dismiss();
                }
            }
            // URLs containing "DVR" show the controller and clear the overlays for 4 seconds. All
            // other URLs hide the controller at once. In this method controllerShown is true
            // alongside hideController() and false alongside showController().
            if (!url.contains("DVR")) {
                controllerShown = true;
                playerView.hideController();
            } else {
                controllerShown = false;
                playerView.showController();
                if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
                if (chatFrame.getVisibility() == View.VISIBLE) {
                    chatFrame.setVisibility(View.GONE);
                }
                if (viewersSheet != null && viewersSheet.isShowing()) {
                    viewersSheet.dismiss();
                }
                bottomLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // Hide the controller again after a few seconds
                countdownTimer = new CountDownTimer(4000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            controllerShown = true;
                            playerView.hideController();
                        } catch (Exception e) {
                            Log.v("Exception", "" + e.getMessage());
                        }
                    }
                }.start();
            }
        }

    }


    /**
     * Reads playWhenReady and the position before release(), because the player cannot be queried
     * afterwards. Nulling the player, selector and dialog data lets the next startPlayback()
     * rebuild all three.
     */
    private void releasePlayer() {
        if (player != null) {
            initialized = player.getPlayWhenReady();
            saveResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventData = null;
        }
    }


    /**
     * Requires a non-null player.
     */
    void logCurrentPosition() {
        lastSeen = player.getCurrentPosition();
        Log.v("CCSavePosition", "" + lastSeen.toString());
    }

    /**
     * Each non-null connection empties the chat list before adding a groupchat-only listener. A
     * null connection is stored and nothing else changes.
     */
    public void attachXmppListener(final XMPPConnection conn) {
        this.xmppConnection = conn;

        // Listener
        if (conn != null) {
            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
            conn.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    final Message message = (Message) packet;
                    String Sender = message.getFrom();
                    // The sender address is expected to carry a "/" resource part, whose second
                    // segment is used as the username. A sender without "/" throws inside the
                    // listener.
                    String senderArray[] = Sender.split("/");
                    Log.v("SenderPhone", "" + senderArray[1]);

                    final String senderPhone = senderArray[1].toString();

                    // A message whose full sender address equals currentUrl is dropped, so
                    // currentUrl must be non-null once messages arrive. Messages without a body
                    // are dropped too.
                    if (!currentUrl.equals(Sender)) {
                        if (message.getBody() != null) {
                            String fromName = StringUtils.parseBareAddress(message.getFrom());
                            final String text = StringUtils.parseBareAddress(message.getBody());
                            Log.i("XMPPChatDemoActivity ", " Text Recieved " + message.getBody() + " from " + fromName + " NickName: " + conn.getUser() + "   SenderPhone: " + senderPhone);

                            // Adding Messsages to listview
                            VideoPlayerEXOGoLiveEvent.getHandler(VideoPlayerEXOGoLiveEvent.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ChatMessage newMsg = new ChatMessage();
                                        newMsg.username = senderPhone;
                                        newMsg.message = text;

                                        // Find this message has been sent by same person previously then give consistent color
                                        ChatDao chatDao = new ChatDao(VideoPlayerEXOGoLiveEvent.this);
                                        chatDao.open();
                                        ChatMessage msg = chatDao.getFirstByUsername(senderPhone);
                                        chatDao.close();
                                        if (msg == null) {
                                            newMsg.color = generateRandomColor();

                                            // Add this color for username and save for consistent coloring
                                            ChatDao chatDao2 = new ChatDao(VideoPlayerEXOGoLiveEvent.this);
                                            chatDao2.open();
                                            chatDao2.insert(newMsg);
                                            chatDao2.close();
                                        } else {
                                            // Use saved color
                                            newMsg.color = msg.color;
                                        }

                                        com.nostra13.universalimageloader.utils.e_2.e(currentStreamId + newMsg.username, MainActivity.placeholderImageLoader.y());

                                        com.nostra13.universalimageloader.utils.a_2.b(currentStreamId + newMsg.username, MainActivity.placeholderImageLoader.u());
                                        // The image key is the stream id followed by the username.
                                        // For example, stream "s1" and user "u7" give "s1u7", the
                                        // same string passed to the two calls above.
                                        newMsg.imageUrl = currentStreamId + newMsg.username;
                                        chatMessages.add(newMsg);
                                        chatAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.v("DbChat EX", "" + e.getMessage());
                                    }
                                }

                            });
                        }
                    }

                }
            }, filter);
        }
    }


    /**
     * The mask drops the alpha byte and %06X keeps leading zeros. For example, r=255, g=0, b=16
     * gives "#FF0010", and r=0, g=0, b=5 gives "#000005".
     */
    public String generateRandomColor() {
        Random rnd = new Random();
        String colorCode = String.format("#%06X", 0xFFFFFF & Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        return colorCode;
    }
}
