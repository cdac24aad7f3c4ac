package apli.tv.yabadoo.mobile;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.ServicePrice;
import models.EventItem;
import models.ChatClient;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.ConnectionConfiguration;

public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, PlaybackStateListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
    BottomSheetDialog optionsSheet;
    private ConnectionConfiguration connectionConfig;
    SharedPreferences prefs, loginPrefs;
    ChatClient chatClient;
    public static boolean isChannelChanging; ServicePrice bufferingFlag;
    Button actionButton2,cancelButton,liveButton,actionButton,audioEnabledButton,audioDisabledButton;
    ImageButton chatButton;RelativeLayout headerLayout;
    FrameLayout chatFrame;
    TextView viewerCountText;
    CountDownTimer autoHideTimer,messageRateTimer;
    LinearLayout bottomLayout3,errorLayout;
    View overlayView;ImageView overlayImage;
    CountDownTimer countdownTimer;
    AnimationDrawable loadingAnimation; boolean autoAdvance;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    Timer pollTimer; Timer viewerTimer;
    float volume;TimerTask viewerCountTask;
    private int errorRetries;
    int currentIndex=0, heartbeatInterval;private Boolean hasLoaded;
    private int maxRetries = 2;
    ArrayList<EventItem> channels;
    boolean controlsLocked;
    String currentUrl;
    String currentTitle;
    boolean isLiveEnded;
    int elapsedSeconds;
    final Handler mainHandler2;
    int viewerCount;
    String currentEventId;

    // ── PlayerForwardPreviousInterface ────────────────────────────────────────────

    @Override
    public void PlayerForwardPreviousInterface(final String action) {
        try {
            // Keeps the soft keyboard hidden while the channel switch rebuilds the screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Only advance channel when controls are not locked
            if (!controlsLocked) {
                // Marked as loaded before the player is released, so later state checks treat this
                // as a channel already in use rather than a first load.
                hasLoaded = true;
                if (autoAdvance) {
                    disableReporting();
                }
                overlayImage.setVisibility(View.GONE);
                releasePlayer();
                clearResumePosition();
                saveResumePosition();
                isLiveEnded = false;
                // The progress of the channel being left is zeroed before the index moves, so the
                // reset never lands on the newly selected channel. On an empty list this get
                // throws, and the outer catch logs it.
                channels.get(currentIndex).progress = 0;
                errorLayout.setVisibility(View.GONE);

                // The index wraps in both directions. With 5 channels, "previous" from index 0
                // goes to 4 and "next" from index 4 goes to 0. Any other action string leaves the
                // index unchanged.
                if (action.equals("previous")) {
                    try {
                        if (currentIndex > 0) {
                            currentIndex = currentIndex - 1;
                        } else if (currentIndex == 0) {
                            currentIndex = channels.size() - 1;
                        }
                    } catch (Exception e) {
                        Log.v("previous Ex", "" + e.getMessage());
                    }
                } else if (action.equals("next")) {
                    try {
                        if ((currentIndex + 1) < channels.size()) {
                            currentIndex = currentIndex + 1;
                        } else if ((currentIndex + 1) == channels.size()) {
                            currentIndex = 0;
                        }
                    } catch (Exception e) {
                        Log.v("next Ex", "" + e.getMessage());
                    }
                }
            }

            // Switch to the newly selected channel
            isChannelChanging = false;
            playChannel(channels.get(currentIndex).streamUrl, false);
            chatFrame.setVisibility(View.GONE);

            // Reset viewer-count poller
            if (pollTimer != null) {
                viewerCount = 0;
                pollTimer.cancel();
                pollTimer = null;
            }
            viewerCountText.setText("0");

            // Restart the periodic viewer-count and statistics task
            try {
                if (viewerTimer != null) {
                    heartbeatInterval = 0;
                    viewerTimer.cancel();
                    viewerTimer = null;
                }
                // The task runs on the Timer's background thread, so the work is posted to
                // mainHandler2 to run on the main thread. It reads currentIndex on every tick, so
                // later channel switches change which id gets reported.
                viewerCountTask = new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failures in one tick are swallowed here, so an exception from a
                                // server call does not propagate out of the posted Runnable.
                                try {
                                    relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).id);
                                    new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).id);
                                    new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                };
                viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);
            } catch (Exception e) {
                Log.v("GetLiveViewerCount Ex", "" + e.getMessage());
            }

            // Reset auto-hide timer
            elapsedSeconds = 0;
            if (autoHideTimer != null) {
                elapsedSeconds = 0;
                autoHideTimer.cancel();
                autoHideTimer = null;
            }

            // Reset message-rate timer
            if (messageRateTimer != null) {
                // The message-rate state is cleared only when its timer existed. This differs from
                // elapsedSeconds above, which is cleared unconditionally.
                elapsedMillis = 0L;
                messageRateTimer.cancel();
                messageRateTimer = null;
            }

            // The chat room and title are switched to the new channel's id here, after the index
            // has settled.
            rejoinChatRoom();
            fillTitleAndRate();
            playChannel(channels.get(currentIndex).streamUrl, false);

            // Reports behavior code "6" for the newly selected channel id, the same report the
            // periodic task sends on each tick.
            new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).id);

        } catch (Exception e) {
            Log.v("ForwardPrevious Ex", "" + e.getMessage());
        }
    }

    /**
     * Builds the audio, quality and caption menu from the player's current track mapping. The
     * saved language is applied first, so the dialog's strings use it.
     */
    long elapsedMillis; public void showTrackSelectionMenu(){
        try{
            SharedPreferences prefs10 = getSharedPreferences(PreferenceKeys.PreferencesName, 0);
            final String lang = prefs10.getString(PreferenceKeys.LanguagesKey,"");
            setLocale(lang);
            final Dialog dialog = new Dialog(VideoPlayerEXOGoLiveEvent.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is inset from the screen edges by fixed pixel amounts. On a 1080x1920
            // display this gives a 960x1780 dialog.
            int width = (int) (getResources().getDisplayMetrics().widthPixels - 120);
            int height = (int) (getResources().getDisplayMetrics().heightPixels - 140);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.gravity = Gravity.CENTER;
            wlp.height = height;
            wlp.width = width;
            window.setAttributes(wlp);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cc_vod_menu_bar);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            cancelButton = (Button) dialog.findViewById(R.id.buttoncc);
            actionButton2 = (Button) dialog.findViewById(R.id.buttonccdisable);
            audioEnabledButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
            audioDisabledButton = (Button) dialog.findViewById(R.id.buttonaudiodisable);
            liveButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
            actionButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);

            // The visibility checks run only when a player exists. Otherwise the buttons keep
            // their layout defaults apart from the caption pair hidden below.
            if(player!=null) {
                // While the player is idle or buffering, the quality option starts out disabled.
                // The mapped-track check below can still switch it back on.
                if (player.getPlaybackState() == ExoPlayer.STATE_IDLE ||player.getPlaybackState()==ExoPlayer.STATE_BUFFERING ){
                    liveButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Renderers are checked by index: 2 captions, 1 video, 0 audio
                    if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                        cancelButton.setVisibility(View.VISIBLE);
                        actionButton2.setVisibility(View.GONE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                        actionButton2.setVisibility(View.VISIBLE);
                    }
                    if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                        liveButton.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                    } else {
                        liveButton.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                        audioEnabledButton.setVisibility(View.VISIBLE);
                        audioDisabledButton.setVisibility(View.GONE);
                    } else {
                        audioEnabledButton.setVisibility(View.GONE);
                        audioDisabledButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    cancelButton.setVisibility(View.GONE);
                    actionButton2.setVisibility(View.VISIBLE);
                    liveButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    audioEnabledButton.setVisibility(View.GONE);
                    audioDisabledButton.setVisibility(View.VISIBLE);

                }
            }
            // Both caption buttons end up hidden no matter what the track checks above decided, so
            // this menu never offers a caption choice.
            cancelButton.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            // Each option handler dismisses the dialog first and then scans the renderers by type
            // instead of by fixed index. The codes are 1 for audio, 2 for video and 3 for text,
            // and only this handler's own code gets past the continue.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int down = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        // Renderers with no track groups are skipped. If two renderers of the
                        // wanted type both have tracks, show2 is called once for each.
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                                int label;
                                down=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        down = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        down =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        down = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                if(down!=3){
                                    continue;
                                }
                                cancelButton.setText(label);
                                cancelButton.setTag(rendererIndex);

                                // Track info is read again just before the selector opens, so a
                                // mapping that has gone away in the meantime yields no dialog.
                                mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show2(VideoPlayerEXOGoLiveEvent.this, cancelButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                            }}
                    }catch(Exception e){Log.v("CCButtonEnabled",""+e.getMessage());}
                }
            });
            liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int down = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                                int label;
                               down=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        down = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        down =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        down = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                if(down!=2){
                                    continue;
                                }
                                liveButton.setText(label);
                                liveButton.setTag(rendererIndex);
                                Log.v("button Tag",""+liveButton.getTag());
                                mappedTrackInfo = getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show2(VideoPlayerEXOGoLiveEvent.this, liveButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                            }}
                    }catch(Exception e){Log.v("AdaptivebitrateEnabled",""+e.getMessage());}
                }
            });

            audioEnabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                        if (player == null) {
                            return; }
                        int down = 0;
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo == null) {
                            return; }
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {

                                int label;
                                down=0;
                                switch (player.getRendererType(rendererIndex)) {
                                    case C.TRACK_TYPE_AUDIO:
                                        label = R.string.audio;
                                        down = 1;
                                        break;
                                    case C.TRACK_TYPE_VIDEO:
                                        label = R.string.quality;
                                        down =2;
                                        break;
                                    case C.TRACK_TYPE_TEXT:
                                        label = R.string.choose_captions;
                                        down = 3;
                                        break;
                                    default:
                                        continue;
                                }
                                if(down!=1){
                                    continue;
                                }

                                audioEnabledButton.setText(label);
                                audioEnabledButton.setTag(rendererIndex);

                                mappedTrackInfo =getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo != null) {
                                    getEventData(VideoPlayerEXOGoLiveEvent.this).show2(VideoPlayerEXOGoLiveEvent.this, audioEnabledButton.getText(), getTrackSelector(VideoPlayerEXOGoLiveEvent.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }
                            }}
                    }catch(Exception e){Log.v("CCButtonEnabled",""+e.getMessage());}
                }
            });
        }catch (Exception e){
            Log.v("CCMENU",""+e.getMessage());
        }
    }

}
