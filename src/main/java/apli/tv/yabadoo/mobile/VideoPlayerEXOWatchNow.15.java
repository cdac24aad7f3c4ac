package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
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
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import models.BundlePrice;
import models.ChatMessage;
import models.PlaylistItem;
import java.util.ArrayList;

/**
 * Full-screen player screen. Nearly every branch first checks castUrl: when it is empty the screen
 * plays entries from channels by currentIndex, and when it is set it plays that one URL with the
 * channel and chat views hidden.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, PlaybackStateListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>,PlayerForwardPreviousInterface,PairResultHandler {

    LinearLayout bottomControls;
    Dialog fullscreenDialog;
    LinearLayout loadingLayout;
    LinearLayout sideLayout;
    Thread connectThread;
    SharedPreferences userPrefs;
    ListView epgList;
    ListView channelList;
    Bundle savedState;
    ListView groupList;
    Dialog loadingDialog;
    RelativeLayout controlsLayout;
    int playerHeight;
    CountDownTimer retryTimer;
    View overlayView;
    LinearLayout overlayLayout2;
    DurationPriceAdapter groupAdapter;
    CountDownTimer countDownTimer;
    AnimationDrawable ad;
    long futureBufferDuration;
    PricesDurationAdapter channelAdapter3;
    BundlePrice l_bundlePrice;
    CountDownTimer hideControlsTimer;
    LinearLayout controlsLayout2;
    AlertDialog dialog;
    AlertDialog castDialog;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    Button optionButton;
    Button actionButton;
    SharedPreferences prefs;
    Toast toast;
    RelativeLayout overlayLayout3;
    ImageView leftArrow;
    ArrayList<PlaylistItem> channels;
    ListView bottomList;
    ImageView rightArrow;
    TextView channelNumber;
    LinearLayout castLayout2;
    int castMode;
    ImageButton sendButton;
    private TextView bufferText;
    private TextView bufferTextLandscape;
    EditText messageInput;
    LinearLayout errorLayout;
    LinearLayout bottomLayout;
    LinearLayout bottomBar;
    ImageView closeIcon;
    CountDownTimer autoHideTimer;
    Toast errorToast;
    int currentIndex = 0;
    String lastChannelName = "";
    int EPGcurrentProgram = 0;
    private int nMaxRetry = 2;
    boolean channelLoaded = false;
    boolean chatPending = false;
    boolean isPaused = false;
    String source = "";
    boolean alertShown = false;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String channelKey = "";
    private Handler mHandler = new Handler();
    String serviceId = "";
    boolean autoplayEnabled = false;
    String castUrl = "";
    boolean isFinishing = false;
    boolean pendingReload = false;
    String chatMessage = "";
    String lastUrl = "";
    long clk = 0;
    boolean inputEnabled = true;
    String username = "";
    String userImage = "";
    String lastUpdate = "";

    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowComplete(manager, task));
    }

    public void restoreTrackSelection(){
        try {
            if (TrackSelectionDialog.trackSelector != null) {
                // The fixed renderer slots are 2 for captions, 1 for audio and 0 for quality. An
                // override is re-applied only when the stored renderer index matches its slot, so
                // a kind that was never chosen keeps the player's default.
                if (TrackSelectionDialog.captionRenderer == 2) {
                    TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex, TrackSelectionDialog.captionTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);
                }
                if (TrackSelectionDialog.audioRenderer == 1) {
                    TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex, TrackSelectionDialog.audioTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);
                }
                if (TrackSelectionDialog.qualityRenderer == 0) {
                    TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex, TrackSelectionDialog.qualityTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);
                }
            }
        }catch (Exception ex){
            Log.v("RestorePlayerSelect Ex",""+ex.getMessage());
        }
    }

    public void saveLastChannel(){
        try {
            if (castUrl.equals("")) {
                userPrefs = getSharedPreferences(
                        PreferenceKeys.PreferencesName, MODE_PRIVATE);
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putString("lastchannelname", channels.get(currentIndex).name);
                editor.apply();
                String MGroupName = userPrefs.getString("lastchannelname", "");
                lastChannelName = userPrefs.getString("lastchannelname", "");
                Log.v("lastchannelname11", "MGroupName: " + MGroupName + " lastchannelname: " + lastChannelName + " channelindex:" + currentIndex);
                // The key joins the channel name, or serviceId when castUrl is set, with
                // chatMessage. Both parts default to "", so an unset chatMessage leaves just the
                // name.
                channelKey=MGroupName+chatMessage;
            }else
            {
                channelKey=serviceId+chatMessage;
            }
            Log.v("gggggg",""+channelKey);
        }catch (Exception ex)
        {
            Log.v("SavingChannelIndex EX",""+ex.getMessage());
        }
    }

    public void reloadChannel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(castDialog != null && castDialog.isShowing()){
            castDialog.dismiss();
        }

        bottomBar.setVisibility(View.GONE);
        // When castMode is 0 and a cast session has a remote media client, the channel is loaded
        // on the cast device and the method returns. The local player is then neither restarted
        // nor joined to the room.
        if (castMode == 0) {
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null)
                if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                    loadCastMedia();

                    return;
                }
        }
        // The old player is released before playStream builds the next one, so only one player
        // instance exists at a time.
        releasePlayer();

        playStream(channels.get(currentIndex).streamUrl, false);

        joinRoom();
    }

    @Override
    public void onResult(String username, String imageUrl) {
        this.username = username;
        this.userImage = imageUrl;
        Log.v("username", "username: " + username + "   Image: " + imageUrl);
        // The profile is the user's own when the name equals the stored msisdn, and then the
        // details come from prefs. Other users get blank fields, and a nickname lookup is started.
        if (username.equals(userPrefs.getString("msisdn", ""))) {
            showUserProfile(imageUrl,username,
                    prefs.getString(PreferenceKeys.CustomerNameKey, ""),
                    prefs.getString(PreferenceKeys.CustomerDescriptionKey, ""),
                    prefs.getString(PreferenceKeys.FollowersCountKey, ""));
        } else {
            showUserProfile(imageUrl,username,
                    "",
                    "",
                    "");
            GetNickNameTask task=new GetNickNameTask(this,this);
            task.execute(this.username);
        }

    }

    void changeChannelByDigit(int iDigit) {

        try {
            if (castUrl.equals("")) {
                if ((Integer.valueOf(channelNumber.getText().toString() + iDigit)).intValue() < 1000) {
                    channelNumber.setText(channelNumber.getText() + "" + (iDigit + 1));
                    channelNumber.setVisibility(View.GONE);
                    // Channel numbers are 1-based and list indexes 0-based, so the entry "12"
                    // selects channels.get(11).
                    int iChannel = Integer.valueOf(channelNumber.getText().toString()) - 1;

                    // A number past the end of the list changes nothing, but the entry is still
                    // cleared below.
                    if (channels.size() > iChannel) {
                        currentIndex = iChannel;
                        channelList.setSelection(iChannel);
                        releasePlayer();
                        clearResumePosition();
                        playStream(channels.get(currentIndex).streamUrl, false);
                        EPGcurrentProgram = 0;
                        epgList.setSelection(0);

                    }

                    channelNumber.setText("");
                    channelNumber.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.v("ChangeChannel Exception",""+ex.getMessage());
        }
    }


    void startBufferCountdown() {

        // Any running countdown is cancelled first, so at most one countdown can trigger a reload.
        if (countDownTimer != null) {
            futureBufferDuration = 0;
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(PreferenceKeys.DefaultTimeoutMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Stores whole seconds left, rounded down: 7500 ms gives 7.
                futureBufferDuration = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", futureBufferDuration + "");
            }

            @Override
            public void onFinish() {
                try {
                    // A reload happens only if one was requested while the countdown ran. The flag
                    // is cleared before playing, so each countdown reloads at most once.
                    if (pendingReload == true) {
                        pendingReload = false;
                        releasePlayer();
                        playStream(channels.get(currentIndex).streamUrl, false);

                        if (countDownTimer != null) {
                            futureBufferDuration = 0;
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }
        }.start();


    }

    @Override
    public void left2right(View view) {
        if (castUrl.equals("")) {
            try {
                Log.v("left2right", "left2right");

                // The swipe acts only in landscape. The soft keyboard is forced hidden before the
                // panels are hidden.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    overlayLayout2.setVisibility(View.GONE);

                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    if (chatPending == false) {
                        if (channelLoaded == true) {
                            hideLoadingViews();
                        } else {

                            // autoplayEnabled flips only once, so the controller is forced visible
                            // only on the first swipe that opens the channel list.
                            if (autoplayEnabled == false) {
                                autoplayEnabled = true;
                                playerView.showController();
                                bottomControls.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }

                            showChannelList();


                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("left2right Ex", "" + ex.getMessage());
            }
        }

    }

    @Override
    public void onBackPressed() {
        try {

            // The rate dialog is offered only when playing from the channel list, and a failure
            // there must not stop the back handling below.
            if (castUrl.equals("")) {
                try {
                    showRateDialog();
                } catch (Exception ex) {
                    Log.v("showRateDialog",""+ex.getMessage());
                }
            }
            if (errorToast != null) {
                errorToast.cancel();
                errorToast = null;
            }

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }


            // isFinishing is set only when a retry timer was pending, so code that checks it sees
            // the flag only on that path.
            if (retryTimer != null) {
                isFinishing = true;
                retryTimer.cancel();
                retryTimer = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }

            if (autoHideTimer != null) {
                autoHideTimer.cancel();

                autoHideTimer = null;
            }

            // Back closes layers one at a time. An open channel or chat panel closes first, then
            // visible loading views. The player is released and the activity finishes only when
            // neither is showing.
            if (chatPending == true) {
                hideChannels();
                hideChannelsAnimated();

            } else {

                if (channelLoaded == true) {

                    hideLoadingViews();

                } else {

                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                    if (hideControlsTimer != null) {
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }

                    // The player is released before finish(), so playback does not go on while the
                    // activity is being torn down.
                    releasePlayer();

                    finish();
                }
            }
        } catch (Exception ex) {
            Log.v("onBackPressed Catch", "" + ex.getMessage());
        }

    }


    @Override
    public void onCastStateChanged(int state) {
        Log.v("onCastStateChanged+", "onCastStateChanged");
        switch (state) {
            case CastState.CONNECTED:
                Log.v("CastState+", "CONNECTED");
                break;
            case CastState.CONNECTING:
                Log.v("CastState+", "CONNECTING");
                // falls through to the not-connected handling
            case CastState.NOT_CONNECTED:
                Log.v("CastState+", "NOT_CONNECTED");
                // With an active session and no player, local playback starts again: the current
                // channel in list mode, or castUrl with the list views hidden. Without an active
                // session the player is released.
                if (AppSession.getInstance().isActive() == true) {
                    castLayout2.setVisibility(View.GONE);
                    if (player == null) {
                        if (castUrl.equals("")) {
                            playStream(channels.get(currentIndex).streamUrl, false);
                        } else {
                            playStream(castUrl, false);
                            errorLayout.setVisibility(View.GONE);
                            controlsLayout2.setVisibility(View.GONE);
                            channelList.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            bottomControls.setVisibility(View.GONE);
                        }
                    }
                } else {
                    castLayout2.setVisibility(View.GONE);
                    releasePlayer();
                }
                break;
            case CastState.NO_DEVICES_AVAILABLE:
                Log.v("CastState+", "NO_DEVICES_AVAILABLE");
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The configuration change can reset resources to the system language, so the saved
        // language is applied again first.
        setAppLocale(prefs.getString(PreferenceKeys.LanguagesKey, ""));
        // Buffer labels are cleared in both orientations, so a stale value from the old layout is
        // never shown in the new one.
        bufferTextLandscape.setText("");
        bufferTextLandscape.setVisibility(View.GONE);
        bufferText.setText("");
        bufferText.setVisibility(View.GONE);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The full-screen dialog is dismissed because landscape already fills the screen
                // with the window flag below.
                if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                    fullscreenDialog.dismiss();
                }

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

               if (castUrl.equals("")) {


                    if (chatPending == true) {
                        hideChannelsAnimated();
                    }


                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    // The channel arrows show for 4 seconds after rotating to landscape and then
                    // hide. The 1-second ticks do nothing.
                    hideControlsTimer = new CountDownTimer(4000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            try {

                                leftArrow.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    }.start();

                    // In landscape the player area fills the parent in both width and height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    controlsLayout.setLayoutParams(params);

                    overlayView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    bottomList.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    // The keyboard is hidden so it does not cover the full-screen video after
                    // rotation.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    overlayLayout2.setVisibility(View.GONE);
                } else {

                    // This check repeats the else of the test above, so the cast-URL layout is
                    // always applied here.
                    if (!castUrl.equals("")) {

                        if (chatPending == true) {
                            hideChannelsAnimated();
                        }


                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        hideControlsTimer = new CountDownTimer(4000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {

                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    Log.v("Exception", "" + ex.getMessage());
                                }
                            }
                        }.start();

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        controlsLayout.setLayoutParams(params);

                        overlayView.setVisibility(View.GONE);

                        bottomList.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        overlayLayout2.setVisibility(View.GONE);

                        errorLayout.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);


                    }
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The track dialog is laid out for landscape, so it is closed when the screen
                // turns to portrait.
                if (TrackSelectionDialog.dialog != null && TrackSelectionDialog.dialog.isShowing()) {
                    TrackSelectionDialog.dialog.dismiss();
                }

                if (castUrl.equals("")) {

                    // The error banner reflects whether chat input was disabled before the
                    // rotation.
                    if (inputEnabled == false) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS brings the status bar
                    // back and keeps the layout inside the screen bounds.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                    overlayLayout2.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    hideLoadingViews();
                    hideChannels();

                    overlayView.setVisibility(View.VISIBLE);

                    Display display = getWindowManager().getDefaultDisplay();

                    Point size = new Point();
                    display.getSize(size);
                   // The player height is a 16:9 strip of the screen width. Multiplying before
                   // dividing keeps integer precision: a width of 1080 gives 1080 * 9 / 16 = 607.
                   playerHeight = size.x * 9 / 16;


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            playerHeight);
                    controlsLayout.setLayoutParams(params);


                    // Chat input is enabled only when the network is up and input was already
                    // enabled. Going offline always disables it and sets inputEnabled to false, so
                    // later rotations keep it off.
                    if (ChannelUtils.isNetworkAvailable(this) == true) {
                        bottomList.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (castUrl.equals("")) {
                            if (inputEnabled == true) {
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                inputEnabled = true;
                            } else {
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                inputEnabled = false;
                            }
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        bottomList.setVisibility(View.GONE);
                        // When offline, the bottom bar stays visible while the message list is
                        // hidden.
                        bottomLayout.setVisibility(View.VISIBLE);

                        if (castUrl.equals("")) {
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                            inputEnabled = false;
                        }
                    }
                } else {
                    if (!castUrl.equals("")) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);

                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getWindow().setAttributes(attrs);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                        hideChannels();

                        overlayView.setVisibility(View.VISIBLE);
                        Display display = getWindowManager().getDefaultDisplay();

                        Point size = new Point();
                        display.getSize(size);
                       playerHeight = size.x * 16 / 9;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                playerHeight);
                        controlsLayout.setLayoutParams(params);

                        errorLayout.setVisibility(View.GONE);
                        bottomList.setVisibility(View.VISIBLE);
                        overlayLayout3.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        sideLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                    }
                }

            }

    }


}
