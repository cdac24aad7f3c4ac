package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.RetrieveEpgTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeDetector;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import entities.ServicePrice;
import entities.ChatMessage;
import entities.PlaylistItem;
import java.util.ArrayList;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Plays the channel list with ExoPlayer, switches channels forward and back, tracks network type,
 * counts down to a subscription prompt and shows the group chat for the current channel.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, CastStateListener, SessionManagerListener<Session>, PlaybackStateListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, PlayerForwardPreviousInterface, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PairResultHandler {

    public static boolean channelChanged = false;
    public static com.nostra13.universalimageloader.core.d_2 imageLoader = null;
    LinearLayout loadingLayout;
    LinearLayout sideLayout;
    MultiUserChat chatRoom;
    XMPPConnection xmppConnection;
    LinearLayout channelsLayout;
    TextView durationText;
    ProgressBar progressBar;
    Dialog loadingDialog;
    RelativeLayout controlsLayout;
    AnimationDrawable loadingAnimation;
    ImageView dislikeIcon;
    ImageView radioIcon;
    Button actionButton;
    ImageView leftArrow;
    ImageView rightArrow;
    LinearLayout bottomBar;
    CountDownTimer autoHideTimer;
    CountDownTimer controlsTimer;
    CountDownTimer retryTimer;
    SwipeDetector gestureListener;
    private DefaultTrackSelector trackSelector;
    private Uri videoUri;
    int currentIndex = 0;
    ArrayList<String> names = new ArrayList<>();
    Bundle savedState;
    ChatAdapter chatAdapter;

    ListView epgList;
    ListView channelList;

    View overlayView;

    PricesDurationAdapter channelAdapter3;
    PriceDurationAdapter episodeAdapter;


    String playlistId;
    ArrayList<PlaylistItem> channels;
    Toast toast;

    String lastChannelName = "";
    long resumePosition;

    TextView emptyText;
    SharedPreferences prefs;
    LinearLayout overlayLayout2;

    int playerHeight;
    int castMode;
    FrameLayout errorFrame;
    ImageView favoriteIcon;

    TextView availableText;
    EditText messageInput;
    LinearLayout bottomLayout;

    boolean channelLoaded = false;
    boolean chatPending = false;
    boolean isPaused = false;
    private Boolean autoScroll = Boolean.TRUE;
    String source = "";
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String chatUser = "";
    String msisdn = "";

    private Handler handler =new Handler();

    String serviceId= "";
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();

    boolean autoplayEnabled = false;

    boolean isFinishing=false;

    String avatarBaseUrl="";
    String lastUrl="";

    String currency="";

    AlertDialog alertDialog3;

    double aspectRatio ;

    boolean bookmarked=false;

    int attemptCounter=0;
    long chatTickCount = 0 ;

    long startTimeMs=0;

    /**
     * Focuses the field first so the forced soft keyboard targets it.
     */
    private static void showKeyboard(Context context, final EditText ettext) {
        ettext.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private int retryLimit = 2;

    public boolean isNetworkAvailable(Context context) {

        boolean connected = false;

        // Returns true only for a connected active network whose type updateNetworkIcon accepts.
        // As a side effect, it updates the network icon.
        NetworkInfo activeNetwork = SubscriptionManager.getNetworkInfo(context);
        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            connected = updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
        }

        return connected;


    }


    // Shows the icon of the current connection type; returns whether the type counts as connected.
    public boolean updateNetworkIcon(int netType, int netSubType) {
        boolean connected = false;
        if (netType == ConnectivityManager.TYPE_WIFI) {
            dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi));
            connected = true;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {

            // Each listed mobile subtype counts as connected. Subtypes without an icon of their
            // own leave the previous icon in place, and unlisted subtypes count as not connected.
            switch (netSubType) {

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lte));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    dislikeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h_plus));
                    connected = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    connected = true;
                    break;
                default:
                    connected = false;
                    break;
            }
        } else
            connected = false;

        return connected;
    }


    void hideChannels() {
        sideLayout.setVisibility(View.GONE);
        // Clearing chatPending keeps the next channel switch from hiding the side panel again.
        chatPending = false;
    }

    void hideChannelsAnimated() {

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        // The animation is started before the view is set to GONE so the slide-down still plays.
        channelsLayout.startAnimation(animation);
        channelsLayout.setVisibility(View.GONE);
        chatPending = false;
    }

    /**
     * Needs currentIndex within channels. Setting channelLoaded lets the next channel switch hide
     * the loading views.
     */
    void loadChannel() {
        progressBar.setVisibility(View.GONE);
        epgList.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);
        new RetrieveEpgTask(this, this).execute(channels.get(currentIndex).id);
        loadingLayout.setVisibility(View.VISIBLE);
        channelLoaded = true;
    }

    public void applyQualityPref(TrackGroupArray groups){


        playlistId = prefs.getString(PreferenceKeys.BitrateKey,"");
        // An empty or "auto" preference leaves the adaptive selection untouched. Only "low" or
        // "high" pick a fixed track.
        if(!playlistId.equals("")){

            if (!playlistId.equals("auto")) {

                try {
                    // The override is applied only while both flags are false. Success or any
                    // exception sets isStreamFlagR, so the preference is applied once and never
                    // retried.
                    if(!VideoPlayerEXOWatchSeries.isStreamFlagS){
                        if (!VideoPlayerEXOWatchSeries.isStreamFlagR) {

                            int track_id = 0;

                            TrackGroupArray mTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                            // The starting minimum is above any real bitrate, so the first format
                            // always replaces it. If the preference is neither "low" nor "high",
                            // nothing matches and track 0 is used.
                            int min_bit = 1000000000;
                            int max_bit = 0;
                            // Only the first group of renderer 0 is scanned. With bitrates 400000,
                            // 850000 and 1500000, "low" picks index 0 and "high" picks index 2.
                            for (int i = 0; i < mTrackGroupArray.get(0).length; i++) {
                                int bit = mTrackGroupArray.get(0).getFormat(i).bitrate;
                                if (playlistId.equals("low")) {
                                    if (bit < min_bit) {
                                        min_bit = bit;
                                        track_id = i;
                                    }
                                } else if (playlistId.equals("high")) {
                                    if (bit > max_bit) {
                                        max_bit = bit;
                                        track_id = i;
                                    }
                                }
                            }

                            // Fixes renderer 0 to group 0 and the chosen track, turning off
                            // adaptive switching for it.
                            MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                                    0,
                                    track_id);

                            trackSelector.setSelectionOverride(0, mTrackGroupArray, override);
                            Log.v(" max_bitrate_track_id", track_id + " " + max_bit);
                            VideoPlayerEXOWatchSeries.isStreamFlagR =true;
                            VideoPlayerEXOWatchSeries.isStreamFlagS =false;

                        }
                    }

            }catch (Exception e){
                    VideoPlayerEXOWatchSeries.isStreamFlagR=true;
                    Log.v("Exception",""+e.getMessage());
                }
            }
        }

    }

    public void selectDefaultBitrate(){

        try {

            TrackGroupArray mTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
            int selected_track_id = 0;
            for (int i = 0; i < mTrackGroupArray.length; i++) {
                for (int j = 0; j < mTrackGroupArray.get(i).length; j++) {

                    int bit = mTrackGroupArray.get(i).getFormat(j).bitrate;

                    // The first format whose bitrate is exactly 850000 wins and the method returns
                    // at once.
                    if (bit == 850000) {
                        selected_track_id = j;
                        MappingTrackSelector.SelectionOverride override =
                                new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                                        0,
                                        selected_track_id);

                        trackSelector.setSelectionOverride(0, mTrackGroupArray, override);
                        return;
                    }
                }
            }

            // This line is reached only when no format matched, so no override is set and the
            // selection stays as it was.
            Log.v("bitttt","bitrate_track_id "+selected_track_id);
        }catch (Exception e){
            Log.v("Exception",""+e.getMessage());
        }
    }

    void startCountdown(long sec) {
        // The extra 1000 ms makes the first tick, which arrives at once with the full time left,
        // show sec itself. For example, sec = 90 gives 91000 ms and a first display of 1:31.
        // resumePosition tracks the whole seconds left.
        retryTimer = new CountDownTimer(1000 + (sec * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                long seconds = millisUntilFinished / 1000;

                resumePosition = seconds;
                long min = seconds / 60;
                if(min>0){
                    if(seconds>0) {
                        // Seconds are not zero-padded, so 65 seconds left shows as 1:5.
                        durationText.setText(min+":"+seconds%60);
                    }else if(seconds==0) {
                        durationText.setText(""+min);
                    }
                }else {
                    if(min<=0) {
                        durationText.setText(""+seconds);
                        Log.v("DurationSec",""+seconds);
                    }
                }

            }

            @Override
            public void onFinish() {

               // Errors here are only logged, so a failure leaves the countdown area as it was
               // without a dialog.
               try{
                VideoPlayerEXOWatchNow.reloadData(VideoPlayerEXOWatchNow.this);

                 if(autoHideTimer!=null){
                     autoHideTimer.cancel();
                     autoHideTimer = null;
                 }

                bottomBar.setVisibility(View.GONE);
                errorFrame.setVisibility(View.GONE);

                // The data reload and hiding still run when the activity is finishing, but the
                // subscription dialog does not.
                if(isFinishing)
                    return;


                // source picks the dialog. An empty value shows the second dialog, "from_bundle"
                // shows the first, and any other value shows none.
                if (source.equals("")) {
                 showSubscriptionDialog2();
                } else if (source.equals("from_bundle")) {
                    showSubscriptionDialog();
                }
               }catch (Exception e){

                   Log.v("Exception",""+e.getMessage());
               }
            }
        }.start();
    }

    @Override
    public void PlayerForwardPreviousInterface(String forward_prev) {

        try {
            // While castMode is 0 and a cast session has a remote media client, channel switching
            // is ignored because playback belongs to the cast device.
            if(castMode==0) {
            if(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()!=null) {

                if( CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient()!=null) {
                    return;
                }
            }
        }

            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When paused, the index is left alone and only the steps after this block run, replaying
        // the current channel.
        if (!isPaused){

            autoScroll=true;
            channelList.invalidateViews();

            if (channelLoaded) {
                hideLoadingViews();
            }

            if (chatPending) {
                hideChannels();
            }

            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            // The old player is torn down and the resume position cleared before a fresh player is
            // built, so the next channel starts from the beginning.
            onDestroyHelper();
            clearResumePosition();
            fillInitialPlayer();
            bookmarked = false;
            channels.get(currentIndex).retryCount=0;
            bottomBar.setVisibility(View.GONE);

            // Moving wraps around the list. With 5 channels, previous from 0 goes to 4 and next
            // from 4 goes to 0. Any other argument keeps the index.
            if (forward_prev.equals("previous")) {
                try {
            if (currentIndex > 0) {
                    currentIndex--;
                }else if(currentIndex==0)
                    currentIndex = channels.size() -1 ;
                }catch (Exception e){
                    Log.v("previous Ex",""+e.getMessage());
                }
            }else if(forward_prev.equals("next")){
                try {
            if(currentIndex+1 < channels.size()){
                currentIndex++;
            }else if(currentIndex+1 == channels.size()) {
                currentIndex = 0;
            }
            }catch (Exception e){
                    Log.v("next Ex",""+e.getMessage());
            }
            }
        }
        // The static flag is reset on every switch, paused or not.
        channelChanged = false;

        // The chat room is joined again after the switch so messages follow the newly playing
        // channel.
        playUrl(channels.get(currentIndex).url, false);
        saveLastChannel();

        channelList.smoothScrollToPosition(currentIndex);
        joinRoom();
        fillTitleAndRate();
        updateRadioVisibility();
        if(!channels.get(currentIndex).type.equals("1")) {  //live
            ChannelDatabase databaseHelper1 = new ChannelDatabase(this);
            databaseHelper1.open();
            databaseHelper1.getChannel(serviceId);
            databaseHelper1.close();
            ChannelUtils.logLiveChannel(this, channels.get(currentIndex).name, "Live", currency, prefs.getString("msisdn", ""));
            playUrl(channels.get(currentIndex).url, false);

            new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);

        }else{
            // Type "1" hands off to the radio screen by lastChannelName and closes this activity.
            // A failure in the statistics logging is caught so the handoff still happens.
            try {
                ChannelDatabase databaseHelper1 = new ChannelDatabase(this);
                databaseHelper1.open();
                PlaylistItem channel_1 = databaseHelper1.getChannel(lastChannelName);
                databaseHelper1.close();
                ChannelUtils.logRadioChannel(this, channel_1.id, "Radio: " + channel_1.name, currency, prefs.getString("msisdn", ""));
            }catch (Exception e){
                Log.v("Firebase Exception",""+e.getMessage());
            }

            ChannelUtils.openRadioChannel(this, lastChannelName,false);
            finish();
        }

        }catch (Exception e){
      Log.v("ForwardPrevious Ex",""+e.getMessage());
    }
    }

    public void updateRadioVisibility(){

        try {
            // Type "0" channels show the radio icon, and all others hide it.
            if(channels.get(currentIndex).type.equals("0")){
                radioIcon.setVisibility(View.VISIBLE);
            }else
                radioIcon.setVisibility(View.GONE);
        }catch (Exception e){
            Log.v("radio Visibility Ex",""+e.getMessage());
        }
    }




    public void setChatConnection(final XMPPConnection connection)
    {
        xmppConnection = connection;
        // A null connection is still stored, but no listener is registered.
        if (connection != null) {
            // Add a packet listener to get group chat messages
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
            connection.addPacketListener(new PacketListener()
            {
                @Override
                public void processPacket(Packet packet)
                {
                    Message message = (Message) packet;
                    String sender = message.getFrom();
                    // Expects the sender in room/nick form and takes the part after the first
                    // slash as the sender's phone.
                    String[] segments = sender.split("/");
                    Log.v("SenderPhone", ""+segments[1]);
                    final String senderPhone = segments[1];

                    // Messages whose full sender equals msisdn are dropped, as are packets with no
                    // body.
                    if(!msisdn.equals(sender))
                    if (message.getBody() != null) {


                        final String fromName = StringUtils.parseBareAddress(message.getFrom());
                        final String bareBody=StringUtils.parseBareAddress(message.getBody());

                        Log.i("XMPPChatDemoActivity ", " Text Recieved " + message.getBody() + " from " + fromName + " NickName: "+connection.getUser()+"   SenderPhone: "+senderPhone );

                        // The listener runs off the main thread, so building the message and
                        // refreshing the adapter are posted to the main handler.
                        getMainHandler(VideoPlayerEXOWatchNow.this).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ChatMessage message = new ChatMessage();

                                    message.sender = senderPhone;
                                    message.text = bareBody;
                                    ChatDao databaseHelper = new ChatDao(VideoPlayerEXOWatchNow.this);
                                    databaseHelper.open();
                                    // Only a sender's first message stores a date. Later messages
                                    // from the same phone reuse that stored date instead of the
                                    // current time.
                                    ChatMessage chatMsg = databaseHelper.getMessageBySender(senderPhone);
                                    databaseHelper.close();

                                    if (chatMsg == null) {
                                         message.date =  getCurrentDateTime();

                                        ChatDao chatDao = new ChatDao(VideoPlayerEXOWatchNow.this);
                                        chatDao.open();
                                        chatDao.insertMessage(message);
                                        chatDao.close();

                                    } else {

                                        message.date = chatMsg.date;
                                    }
                                    com.nostra13.universalimageloader.utils.e_2.e(avatarBaseUrl + message.sender, MainActivity.mainImageLoader.y());
                                    com.nostra13.universalimageloader.utils.a_2.b(avatarBaseUrl + message.sender, MainActivity.mainImageLoader.u());

                                    // The avatar URL is avatarBaseUrl followed by the sender's
                                    // phone.
                                    message.avatarUrl = avatarBaseUrl + message.sender;
                                    chatMessages.add(message);

                                    chatAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    Log.v("DbChat EX", "" + e.getMessage());
                                }
                            }
                        });
                    }

                }


            }, filter);
        }

    }
}
