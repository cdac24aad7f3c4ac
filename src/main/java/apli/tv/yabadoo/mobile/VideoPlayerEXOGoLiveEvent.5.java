package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ViewersAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.ChannelEntry;
import models.ChatMessage;
import models.EventItem;
import models.ServicePrice;
import models.ViewerInfo;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Full-screen player for a live event: ExoPlayer playback, an XMPP group chat per event, and a
 * playlist of events loaded from EventDao. Most UI handlers catch and log their own exceptions, so
 * a failure inside one leaves the screen in whatever state it had reached.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity
        implements SurfaceHolder.Callback,
        SwipeListener,
        PlaybackStateListener,
        ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        PlayerForwardPreviousInterface,
        PairResultHandler{

    View overlayView;
    LinearLayout errorLayout;
    LinearLayout buttonLayout;
    LinearLayout bottomLayout;
    LinearLayout bottomLayout3;
    LinearLayout bottomLayout4;
    RelativeLayout headerLayout;

    CountDownTimer retryTimer;
    CountDownTimer hideTimer;
    CountDownTimer countdownTimer;

    Timer viewerTimer, pollTimer;
    TimerTask viewerCountTask;

    int viewerCount;

    int heartbeatInterval;
    int elapsedSeconds;

    private Handler uiHandler;

    final Handler mainHandler2;

    Dialog progressDialog;

    //ExoPlayer
    SimpleExoPlayer player;

    BottomSheetDialog optionsSheet, viewersSheet;

    ImageView bufferingIndicator;

    EditText messageInput;
    SimpleExoPlayerView playerView;

    SharedPreferences prefs, loginPrefs;

    AlertDialog errorDialog;
    Toast toast, infoToast;

    MultiUserChat chatRoom;
    XMPPConnection xmppConnection;

    ChatAdapter chatAdapter;
    ArrayList<ChatMessage> chatMessages;
    ArrayList<ViewerInfo> tagList;
    ListView chatList;
    FrameLayout chatFrame;
    ImageButton chatButton;

    Button mainButton, secondaryButton;

    String currentUrl, currentSessionId = "", roomSuffix, eventId;

    Thread connectThread;

    private int maxRetries = 2;
    boolean isActive;

    float volume;

    RelativeLayout chatPreviewLayout;
    ImageView overlayImage;
    ImageButton closeButton, favoriteButton, pipButton;
    ArrayList<String> pendingMessages = new ArrayList<>();

    LinearLayout tutorialLayout;
    String pendingLink;

    boolean controlsVisible;

    private ConnectionConfiguration connectionConfig;
    ArrayList<EventItem> channels;
    int currentIndex = 0;
    ArrayList<ChannelEntry> channelItems;
    ArrayAdapter<EventItem> channelAdapter;

    boolean autoAdvance;

    String eventId3;

    boolean controlsLocked;

    boolean exitRequested;

    boolean controllerShown;

    ServicePrice adapter2;
    EpgListAdapter adapter;

    /**
     * Loads the event list and picks the starting event. Any exception here, including an empty
     * list or a null eventId3, lands in the catch below, which tears everything down and finishes
     * the activity.
     */
    void initPlaylist() {

        try {
            loginPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            EventDao eventDao = new EventDao(VideoPlayerEXOGoLiveEvent.this);

            // Open the database
            eventDao.open();

            // Get all events from the database
            channels = eventDao.getAll();

            // pendingMessages is rebuilt to hold one title per event, in the same order as
            // channels.
            pendingMessages.clear();

            int selectedIndex = -1;
            int idIndex = -1;

            for (int i = 0; i < channels.size(); i++) {

                pendingMessages.add(channels.get(i).title);
                Log.v("InitPlaylist", i + " -- " + channels.get(i).title);

                // eventId3 must be non-null, since equals is called on it. An event matching
                // eventId3 is never tested against currentSessionId because of the else.
                if (eventId3.equals(channels.get(i).id)) {

                    selectedIndex = i;
                }

                else if (currentSessionId.equals(channels.get(i).id)) {

                    idIndex = i;
                }

            }

            // The priority is eventId3, then currentSessionId, then the first event. With two
            // matches for the same key, the last one wins because the loop keeps overwriting the
            // index.
            if (selectedIndex != -1) {

                currentIndex = selectedIndex;
            }

            else if (idIndex != -1) {

                currentIndex = idIndex;
            }

            else {

                currentIndex = 0;
            }

            // Runs only after currentIndex is settled, so the statistics and the follow check
            // below both refer to the chosen event.
            new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                    .execute("6", channels.get(currentIndex).id);

            eventDao.close();

            new CheckFollowStatusTask(this, this).execute(channels.get(currentIndex).id);

            // Every row is inflated fresh and convertView is ignored. Because of that, a row's
            // background never needs resetting from an earlier use.
            channelAdapter = new ArrayAdapter<EventItem>(this, R.layout.playlistitem, channels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view;

                    // A warning below 1 gets the normal row layout; 1 or more gets the warning
                    // layout.
                    if (channels.get(position).warning < 1) {

                        LayoutInflater inflater = getLayoutInflater();
                        view = inflater.inflate(R.layout.playlistitem, null);

                    } else {

                        LayoutInflater inflater = getLayoutInflater();
                        view = inflater.inflate(R.layout.playlistitem_warning, null);
                    }

                    TextView listText = (TextView) view.findViewById(R.id.playlistitem);

                    listText.setText(channels.get(position).title);

                    // While the pending flag is set, the current event is drawn yellow and stored
                    // as the selected position. Drawing a row therefore writes preferences, and
                    // the stored selection follows currentIndex only once that row is rendered.
                    if (getPendingFlag(VideoPlayerEXOGoLiveEvent.this)) {
                        if (position == currentIndex) {

                            setSelectedPosition(VideoPlayerEXOGoLiveEvent.this, position);

                            listText.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOGoLiveEvent.this, R.color.yellow));

                            return view;
                        }
                    }

                    // Without the pending flag, the highlight comes from the stored position, not
                    // from currentIndex.
                    if (!getPendingFlag(VideoPlayerEXOGoLiveEvent.this)) {

                        if (position == getSelectedPosition(VideoPlayerEXOGoLiveEvent.this)) {

                            listText.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOGoLiveEvent.this, R.color.primary_light));
                        }
                    }

                    return view;
                }
            };

            fillTitleAndRate();

            // Hide the controls again after four seconds
            countdownTimer = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        controlsVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                        overlayImage.setVisibility(View.GONE);
                        controllerShown = true;
                        playerView.hideController();

                    } catch (Exception ex) {

                        Log.v("Exception", "" + ex.getMessage());
                    }
                }
            };
            countdownTimer.start();

        } catch (Exception ex) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;

                // The progress dialog is dismissed only on the path where a connection thread
                // existed.
                if ((progressDialog != null) && progressDialog.isShowing()) {

                    progressDialog.dismiss();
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

            releasePlayer();
            finish();

            Log.v("InitPlaylist Ex", "" + ex.getMessage());
        }
    }

    /**
     * Sets autoAdvance. clickEvent and handleLandscape read it to keep the bottom panel hidden and
     * to choose whether reporting is enabled.
     */
    void slideUpChannels() {

        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.channels_portrait_slide_up);

        autoAdvance = true;
    }


    /**
     * Does nothing until a room has been created once. The old room is left and the message list
     * cleared before joining the room for the current event, so messages from two events never
     * mix.
     */
    public void rejoinChatRoom() {

        if (chatRoom != null) {

            try {

                if (chatRoom.isJoined()) chatRoom.leave();

                chatMessages.clear();

                // The room name is the current event id followed by roomSuffix, so currentIndex
                // must be updated before this call.
                chatRoom = new MultiUserChat(xmppConnection, channels.get(currentIndex).id + roomSuffix);
                // In Smack the argument to join is the nickname, so currentUrl is used as the
                // nickname here.
                chatRoom.join(currentUrl);

                chatAdapter.notifyDataSetChanged();

                chatPreviewLayout.setVisibility(View.GONE);

            } catch (Exception ex) {

                Log.v("LeaveJoinRoom Ex", "" + ex.getMessage());
            }
        }
    }

    /**
     * Acts only in landscape. The keyboard and the bottom panels are hidden. Unless autoAdvance or
     * isActive is set, the controller is hidden once and reporting is re-enabled.
     */
    public void handleLandscape() {

        try {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                bottomLayout.setVisibility(View.GONE);

                bottomLayout4.setVisibility(View.GONE);
                overlayImage.setVisibility(View.GONE);

                if (!autoAdvance && !isActive) {

                    if (!controllerShown) {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    enableReporting();
                }
            }

        } catch (Exception ex) {

            Log.v("OpenLandscape Ex", "" + ex.getMessage());
        }
    }

    /**
     * Reapplies track choices kept in TrackSelectionDialog's static fields. Each override is
     * applied only when its stored renderer index equals the one checked here. The stored group
     * and track indices must still match the current track groups; a mismatch throws and is only
     * logged.
     */
    public void restorePlayerSelection() {

        try {

            if (TrackSelectionDialog.trackSelector != null) {

                if (TrackSelectionDialog.captionRenderer == 2) {

                    TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex, TrackSelectionDialog.captionTrackIndex);

                    //set captions renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);
                }

                if (TrackSelectionDialog.audioRenderer == 1) {

                    TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex, TrackSelectionDialog.audioTrackIndex);

                    //set audio renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);
                }

                if (TrackSelectionDialog.qualityRenderer == 0) {

                    TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex, TrackSelectionDialog.qualityTrackIndex);

                    //set quality renderer
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);
                }
            }

        } catch (Exception ex) {

            Log.v("RestorePlayerSelect Ex", "" + ex.getMessage());
        }
    }

    /**
     * Restarts playback of the current event and resets the viewer-count polling and the chat for
     * it.
     */
    public void refreshLiveViewers() {

        errorLayout.setVisibility(View.GONE);

        // The old player is released before the new stream loads, so only one player exists at a
        // time.
        releasePlayer();
        loadStream(channels.get(currentIndex).url, false);

        if (pollTimer != null) {

            // viewerCount is reset together with cancelling its timer, so a count from the
            // previous event is not kept.
            viewerCount = 0;
            pollTimer.cancel();
            pollTimer = null;
        }

        chatFrame.setVisibility(View.GONE);

        try {

            if (viewerTimer != null) {

                heartbeatInterval = 0;
                viewerTimer.cancel();
                viewerTimer = null;
            }

            viewerCountTask = new TimerTask() {
                @Override
                public void run() {

                    // The periodic work is posted to mainHandler2, so the tasks are started on
                    // that handler's thread and not on the Timer thread.
                    mainHandler2.post(new Runnable() {

                        public void run() {

                            try {

                                relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);

                                new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);

                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                        .execute("6", channels.get(currentIndex).id);

                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            };

            viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);

        } catch (Exception ex) { Log.v("GetLiveViewerCount Ex", "" + ex.getMessage());}

        // Called last, so the chat joins the room of the event that was just loaded.
        rejoinChatRoom();
    }

    /**
     * Shows a one-button message. It cannot be cancelled by touching outside, and OK both
     * dismisses it and finishes the given activity.
     */
    @SuppressLint("InflateParams")
    public void showPurchaseDialog(final Activity activity, String label, String text) {

        // The locale is set before inflating, so the dialog's strings use the saved language.
        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        dialogBuilder.setView(dialogView);

        errorDialog = dialogBuilder.create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();

        TextView iconTypeText = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView nameText = (TextView) dialogView.findViewById(R.id.name);

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);

        Button ok = (Button) dialogView.findViewById(R.id.confirmed);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                errorDialog.dismiss();
                activity.finish();

            }
        });

        iconTypeText.setText(label);
        nameText.setText(text);

    }

    /**
     * Swipe handler. The first swipe also marks the tutorial as seen, then acts as a tap on the
     * favourite button. If anything throws, the tutorial is hidden anyway.
     */
    @Override
    public void bottom2top(View view) {

        try {

            Log.v("bottom2top","bottom2top");

            pendingLink = prefs.getString(AppConfig.LiveEventTutorialKey, "");

            // An empty stored value means the tutorial was never dismissed. Storing "1" makes it
            // show only once.
            if (pendingLink.equals("")) {

                tutorialLayout.setVisibility(View.GONE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            favoriteButton.performClick();

        } catch (Exception ex){

            tutorialLayout.setVisibility(View.GONE);

            Log.v("left2right Ex", "" + ex.getMessage());
        }
    }

    /**
     * Any open options or viewers sheet is closed first, so only one sheet is on screen. A new
     * adapter over tagList is built each time, so the list reflects tagList at the moment it
     * opens.
     */
    public void showViewersSheet(final Activity activity) {

        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));

        playerView.hideController();

        if (optionsSheet != null && optionsSheet.isShowing()) {

            optionsSheet.dismiss();
        }

        if (viewersSheet != null && viewersSheet.isShowing()) {

            viewersSheet.dismiss();
        }

        exitRequested = true;

        viewersSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);

        final View bottomSheetDialogView = getLayoutInflater().inflate(R.layout.viewers_layout, null);

        viewersSheet.setContentView(bottomSheetDialogView);

        AppDialogs.expandBottomSheet(viewersSheet, activity);
        viewersSheet.show();

        ViewersAdapter adapter = new ViewersAdapter(this, tagList);

        ListView mListView = (ListView) bottomSheetDialogView.findViewById(R.id.bottom_report_sheet_listview);

        mListView.setAdapter(adapter);

    }

    /**
     * Tap handler. It dismisses the tutorial the same way as bottom2top, then toggles the overlay
     * controls. Orientation is checked at tap time, and the player must exist, or the exception is
     * only logged.
     */
    @Override
    public void clickEvent(View view) {

        try {

            pendingLink = prefs.getString(AppConfig.LiveEventTutorialKey, "");

            if (pendingLink.equals("")) {

                tutorialLayout.setVisibility(View.GONE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.LiveEventTutorialKey, "1");
                editor.apply();
            }

            Log.v("clickEvent","clickEvent");

            buttonLayout.removeAllViews();

            // Only events whose URL contains "DVR" can show the playback controller. For every
            // other event a tap always hides it.
            if (channels.get(currentIndex).url.contains("DVR")) {

                // A pending auto-hide is cancelled and controllerShown reset to false. The check
                // below then shows the controller, so tapping during the 4 s window re-shows it
                // rather than hiding it.
                if (countdownTimer != null) {

                    controllerShown = false;
                    playerView.hideController();

                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                if (!controllerShown) {

                    controllerShown = true;
                    playerView.showController();

                    bottomLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);

                    if (optionsSheet != null && optionsSheet.isShowing()) {

                        optionsSheet.dismiss();
                    }

                    if (chatFrame.getVisibility() == View.VISIBLE)
                        chatFrame.setVisibility(View.GONE);

                    if (viewersSheet != null && viewersSheet.isShowing()) {

                        viewersSheet.dismiss();
                    }

                } else {

                    controllerShown = false;
                    playerView.hideController();
                }
            }

            else {

                controllerShown = true;
                playerView.hideController();
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // In landscape, controlsVisible toggles on each tap. Showing starts a fresh 4 s
                // auto-hide, and hiding cancels it, so at most one countdown is running.
                if (!controlsVisible) {

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    controlsVisible = true;


                    if (player.getPlaybackState() == ExoPlayer.STATE_READY && errorLayout.getVisibility() == View.GONE) {

                        bottomLayout.setVisibility(View.GONE);
                    }

                    overlayImage.setVisibility(View.GONE);

                    if (channels.get(currentIndex).url.contains("DVR")) {

                        controllerShown = false;
                        playerView.showController();

                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);

                    }

                    else {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    // Reporting stays off while the controls are up. handleLandscape turns it back
                    // on.
                    disableReporting();

                    countdownTimer = new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);
                                overlayImage.setVisibility(View.GONE);
                                controllerShown = true;
                                playerView.hideController();

                            } catch (Exception ex) {

                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    };
                    countdownTimer.start();
                }

                else {

                    controlsVisible = false;
                    bottomLayout.setVisibility(View.GONE);
                    overlayImage.setVisibility(View.GONE);

                    controllerShown = true;
                    playerView.hideController();

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }

                // These flags are checked after the toggle and override its outcome. isActive and
                // autoAdvance keep the bottom panel hidden, and controlsLocked toggles the
                // controller by controllerShown.
                if(isActive) {

                    bottomLayout.setVisibility(View.GONE);
                }

                else if (autoAdvance) {

                    bottomLayout.setVisibility(View.GONE);
                    disableReporting();
                }

                else if (controlsLocked) {

                    if (!controllerShown) {

                        playerView.showController();
                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                    }

                    else {

                        playerView.hideController();
                    }
                }
            }

            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that the chat input may have opened, before the overlay
                // changes.
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0); //force to hide the keyboard

                overlayImage.setVisibility(View.GONE);
                if (autoAdvance)

                    slideChannelsDown();

                if (!controlsVisible) {

                    controlsVisible = true;


                    if (player.getPlaybackState() == ExoPlayer.STATE_READY && errorLayout.getVisibility() == View.GONE) {

                        bottomLayout.setVisibility(View.GONE);
                    }

                    fillTitleAndRate();

                    if (channels.get(currentIndex).url.contains("DVR")) {

                        controllerShown = false;
                        playerView.showController();

                        bottomLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);

                        if (optionsSheet != null && optionsSheet.isShowing()) {

                            optionsSheet.dismiss();
                        }

                        if (chatFrame.getVisibility() == View.VISIBLE)
                            chatFrame.setVisibility(View.GONE);

                        if (viewersSheet != null && viewersSheet.isShowing()) {

                            viewersSheet.dismiss();
                        }
                    }

                    else {

                        controllerShown = true;
                        playerView.hideController();
                    }

                    // The portrait auto-hide leaves overlayImage alone, unlike the landscape one.
                    countdownTimer = new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);

                                controllerShown = true;
                                playerView.hideController();
                            } catch (Exception ex) {

                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    };
                    countdownTimer.start();
                }

                else {

                    controlsVisible = false;
                    bottomLayout.setVisibility(View.GONE);

                    controllerShown = true;
                    playerView.hideController();

                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }
            }

        } catch (Exception ex) {

            Log.v("ClickEvent", "" + ex.getMessage());
        }
    }
}
