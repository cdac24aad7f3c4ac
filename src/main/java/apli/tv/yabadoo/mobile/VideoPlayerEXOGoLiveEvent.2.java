package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.ProgressWheel;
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
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import models.ChatClient;
import models.EventItem;
import models.ServicePrice;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener
        , PairResultHandler, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PlaybackStateListener {

    public static boolean isChannelChanging;
    SimpleExoPlayer player;
    ArrayAdapter<EventItem> channelAdapter;
    ImageView bufferingIndicator;
    ImageButton previousButton;
    CountDownTimer countdownTimer;
    ImageButton nextButton;
    ImageButton retryButton;
    Button extraButton;
    ProgressWheel progressWheel;
    Button actionButton;
    LinearLayout errorLayout;
    CountDownTimer hideTimer;
    FrameLayout chatFrame;
    SharedPreferences prefs;
    LinearLayout bottomLayout;
    TextView viewerCountText;
    ChatClient chatClient;
    ArrayList<EventItem> channels;
    MultiUserChat chatRoom;
    SharedPreferences loginPrefs;
    RelativeLayout rootLayout;
    SimpleExoPlayerView playerView;
    TimerTask viewerCountTask;
    int currentIndex = 0;
    private int maxRetries = 2;
    boolean busy;
    boolean isActive;
    boolean autoAdvance;
    String currentTitle;
    String currentStreamId;
    long lastPlayTime;
    long refreshInterval;
    String lastUrl;
    boolean isLiveEnded;
    Long lastSeen;
    final Handler mainHandler2;
    Timer pollTimer;
    int viewerCount;
    String eventId2;
    ServicePrice servicePrice;
    Timer viewerTimer;
    int heartbeatInterval;

    private void startStream() {
        try {
            Log.v("wwwwwww","111");
            if (AppDialogs.isNetworkAvailable(this)) {
                // busy stops a second call from rebuilding the countdown and listeners while this
                // one is running. It goes back to false only at the end of this block.
                if (!busy) {

                    // Static flag shared by every instance of this activity.
                    isChannelChanging = false;

                    busy = true;
                    // Playback is stopped before the countdown screen appears, so the old stream
                    // does not keep playing under it.
                    stopPlayback();
                    playerView.hideController();
                    // The error layout holds the progress wheel and retry button; the bottom bar
                    // is hidden while it shows.
                    errorLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);


                    // Only one countdown may exist at a time. A running one makes this call
                    // return, and onFinish or the buttons must null hideTimer before another retry
                    // can start.
                    if (hideTimer != null) {
                        return;
                    }


                    // Each retry waits a longer random delay before reconnecting
                    lastPlayTime = 0;
                    // Countdown ticks once per second to match the whole-second text on the wheel.
                    refreshInterval = 1000;
                    // Backoff table keyed on the current channel's nbTries, which is incremented
                    // here and reset only by next or previous. Tries 0, 1 and 2 get random delays
                    // of 3000–12999 ms, 4000–14999 ms and 5000–17999 ms; after that lastPlayTime
                    // stays 0, so the countdown runs out at once.
                    if (channels.get(currentIndex).nbTries == 0) {
                        Log.v("CountDown","nbtries 1: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;
                        SecureRandom random = new SecureRandom();
                        lastPlayTime = 3000 + random.nextInt(10000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        // Manual retry stays disabled while an automatic countdown is pending.
                        retryButton.setEnabled(false);
                    }else if (channels.get(currentIndex).nbTries  == 1) {
                        Log.v("CountDown","nbtries 2: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;

                        SecureRandom random = new SecureRandom();
                        lastPlayTime = 4000 + random.nextInt(11000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        retryButton.setEnabled(false);

                    }
                    else if (channels.get(currentIndex).nbTries  == 2) {
                        Log.v("CountDown","nbtries 3: "+channels.get(currentIndex).nbTries);
                        channels.get(currentIndex).nbTries++;

                        SecureRandom random = new SecureRandom();
                        lastPlayTime =  5000 + random.nextInt(13000);
                        retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                        retryButton.setEnabled(false);

                    }
                    else {
                        // Past the third try the count keeps rising. The onFinish check only needs
                        // it to be above 3.
                        if(channels.get(currentIndex).nbTries > 2){
                            channels.get(currentIndex).nbTries++;
                            errorLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);

                        }
                    }

                    Log.v("CountDown","millisInFuture: "+lastPlayTime+", countDownInterval: "+refreshInterval);

                    hideTimer = new CountDownTimer(lastPlayTime, refreshInterval) {
                        // Keeps the player controls hidden for the whole countdown, even if a
                        // touch brings them up.
                        public void onTick(long millisUntilFinished) {

                            playerView.hideController();

                            Log.v("CountDown","onTick: "+100 * millisUntilFinished / lastPlayTime);
                            Log.v("CountDown","onTick: "+millisUntilFinished / lastPlayTime);
                            // Integer division, so 4500 ms left shows "4 Seconds".
                            progressWheel.setText((millisUntilFinished/1000) + " Seconds");
                            // Maps time left onto a 0–360 sweep. With lastPlayTime 8000 and 4000
                            // ms left, the wheel shows 180.
                            progressWheel.setProgress(Integer.valueOf("" + 360 * millisUntilFinished / lastPlayTime));
                        }

                        public void onFinish() {
                            try {
                                Log.v("CountDown","onFinish");
                                // UI actions after countdown finish
                                errorLayout.setVisibility(View.GONE);


                                progressWheel.setText("Reconnecting...");
                                progressWheel.setProgress(0);
                                // Nulling the field is what lets the next startStream pass the
                                // single-countdown guard.
                                hideTimer.cancel();
                                hideTimer = null;

                                // The old stream is reset before applyState loads the URL again.
                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);



                                // Reached only after three timed retries. The call that finds
                                // nbTries at 3 bumps it to 4 with a zero delay, so this branch
                                // stops automatic replays and hands control to the user by
                                // enabling the retry button.
                                if (channels.get(currentIndex).nbTries > 3) {

                                    errorLayout.setVisibility(View.VISIBLE);
                                    progressWheel.setText("Reconnecting...");
                                    progressWheel.setVisibility(View.VISIBLE);

                                    if (hideTimer != null) {
                                        progressWheel.setProgress(0);
                                        hideTimer.cancel();
                                        hideTimer = null;

                                    }

                                    retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_2_5));
                                    // From here the user has to press retry; no further countdown
                                    // is scheduled.
                                    retryButton.setEnabled(true);

                                    bufferingIndicator.setVisibility(View.GONE);


                                }
                                else {
                                    retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                                    retryButton.setEnabled(false);

                                    Log.v("toto","4");
                                    // Replays the same channel's URL after a timed wait; the count
                                    // in nbTries keeps climbing across these calls.
                                    VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl,false);

                                    // Resumes from the last known position; 0 or less plays from
                                    // the start.
                                    if(lastSeen>0){
                                        player.seekTo(lastSeen);
                                    }



                                }
                            }catch (Exception ex){
                                Log.v("Exception",ex.getMessage()+"");

                            }



                        }
                    }.start();

                    // Listeners are reassigned on every startStream call. setOnClickListener
                    // replaces the previous one, so each button holds only the latest handler.
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;
                                errorLayout.setVisibility(View.GONE);

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);
                                retryButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOGoLiveEvent.this, R.drawable.ic_restart_white_1_3));
                                retryButton.setEnabled(false);
                                // Sets isLiveEnded here, while next and previous clear it.
                                isLiveEnded=true;
                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl,false);

                                // Resumes from the last known position; 0 or less plays from the
                                // start.
                                if(lastSeen>0){
                                    player.seekTo(lastSeen);
                                }

                                // The default bitrate is selected again after the stream is
                                // reloaded.
                                selectDefaultBitrate();
                                channelAdapter.notifyDataSetChanged();
                                // Cancels the countdown so its onFinish does not start a second
                                // replay after this manual one.
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }



                            }catch (Exception e){

                                Log.v("retryChannel",e.getMessage()+"");

                            }


                        }
                    });
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;

                                isLiveEnded=false;
                                // Clears the retry count of the channel being left, so coming back
                                // to it starts again at the shortest delay.
                                channels.get(currentIndex).nbTries = 0;

                                errorLayout.setVisibility(View.GONE);
                                // Wraps from the last channel to the first.
                                if (currentIndex + 1 < channels.size()) {
                                    currentIndex++;

                                } else {
                                    currentIndex = 0;
                                }
                                if(isActive){}




                                // Reporting is disabled only when autoAdvance is set.
                                if(autoAdvance){
                                    disableReporting();
                                }

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);

                                rejoinChatRoom();
                                // The chat panel stays hidden after rejoining until something
                                // shows it again.
                                chatFrame.setVisibility(View.GONE);

                                // Stops the viewer-count poll of the channel being left and clears
                                // its count, so the new channel starts its display at 0.
                                if (pollTimer != null) {
                                    viewerCount = 0;
                                    pollTimer.cancel();
                                    pollTimer = null;

                                }


                                viewerCountText.setText( 0 + "");

                                try {
                                    // Viewer count & heartbeat
                                    if(viewerTimer!=null){
                                        heartbeatInterval =0;
                                        viewerTimer.cancel();
                                        viewerTimer = null;
                                    }

                                    viewerCountTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Timer runs this task on a background thread. Posting
                                            // to mainHandler2 moves the relay and the AsyncTask
                                            // launches to the main thread, where AsyncTask.execute
                                            // must be called.
                                            mainHandler2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The channel is read at run time, so each heartbeat
                                                        // follows whatever currentIndex holds when it fires,
                                                        // not the index at scheduling.
                                                        VideoPlayerEXOGoLiveEvent.relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).eventId);
                                                        new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).eventId);

                                                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).eventId);


                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                        }
                                    };

                                    // A delay of 0 sends the first heartbeat right away, then
                                    // repeats every heartbeatInterval ms.
                                    viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);


                                } catch (Exception ex) {
                                    Log.v("GetLiveViewerCount Ex", ex.getMessage() + "");
                                }

                                // A pending countdown would otherwise fire its onFinish after the
                                // switch and replay the current channel's stream.
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }

                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl,false);
                                channelAdapter.notifyDataSetChanged();
                                new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).eventId);

                            }catch (Exception e){

                                Log.v("nextChannel",e.getMessage()+"");

                            }






                        }
                    });
                    previousButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                isChannelChanging = false;

                                isLiveEnded=false;
                                channels.get(currentIndex).nbTries = 0;

                                errorLayout.setVisibility(View.GONE);


                                // Wraps from the first channel to the last.
                                if (currentIndex > 0) {
                                    currentIndex--;

                                } else if (currentIndex == 0) {
                                    currentIndex = channels.size() - 1;

                                }

                                if(isActive){}
                                if(autoAdvance){
                                    disableReporting();
                                }

                                VideoPlayerEXOGoLiveEvent.resetStream(VideoPlayerEXOGoLiveEvent.this);
                                rejoinChatRoom();

                                chatFrame.setVisibility(View.GONE);
                                if (pollTimer != null) {
                                    viewerCount = 0;
                                    pollTimer.cancel();
                                    pollTimer = null;

                                }


                                try {
                                    // Viewer count & heartbeat
                                    if(viewerTimer!=null){
                                        heartbeatInterval =0;
                                        viewerTimer.cancel();
                                        viewerTimer = null;
                                    }

                                    viewerCountTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mainHandler2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        VideoPlayerEXOGoLiveEvent.relayMessage(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).eventId);
                                                        new CheckFollowStatusTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this).execute(channels.get(currentIndex).eventId);

                                                        new BehaviorStatisticsTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("6", channels.get(currentIndex).eventId);

                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                        }
                                    };

                                    viewerTimer.schedule(viewerCountTask, 0, heartbeatInterval);


                                } catch (Exception ex) {
                                    Log.v("GetLiveViewerCount Ex", ex.getMessage() + "");
                                }
                                viewerCountText.setText(  0 + "");


                                // A pending countdown would otherwise fire its onFinish after the
                                // switch and replay the current channel's stream.
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;

                                }


                                VideoPlayerEXOGoLiveEvent.applyState(VideoPlayerEXOGoLiveEvent.this, channels.get(currentIndex).streamUrl,false);
                                channelAdapter.notifyDataSetChanged();



                            }catch (Exception e){

                                Log.v("previousChannel",e.getMessage()+"");

                            }


                        }

                    });


                    for (int i = 0; i < channels.size(); i++) {
                        int tries = channels.get(i).nbTries;
                    }

                    channelAdapter.notifyDataSetChanged();

                    busy = false;
                }
            }else {
                // Without a network nothing is reset. Only the dialog is shown.
                AppDialogs.showNoConnectionDialog(VideoPlayerEXOGoLiveEvent.this);
            }
        }catch (Exception ex){
            Log.v("Exception displayerror",ex.getMessage()+"");
        }




    }

    private static void showKeyboard(Context context, EditText editText) {

        // Focus comes first so the input method attaches to this field.
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already showing. SHOW_FORCED keeps it open
        // until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }


}
