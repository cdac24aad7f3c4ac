package apli.tv.yabadoo.mobile;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.classes.ProgressWheel;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.UserPredictionTask;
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
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import model.PlaylistItem;
import java.security.SecureRandom;
import java.util.ArrayList;
import org.jivesoftware.smack.ConnectionConfiguration;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface, PairResultHandler{

    /**
     * Static, so it is shared by every instance of this activity. Each retry or channel switch
     * clears it.
     */
    public static boolean channelChanged;

    LinearLayout bottomBar;
    int currentIndex = 0;
    LinearLayout loadingLayout;
    TextView statusText;
    SimpleExoPlayerView playerView;
    ImageButton reloadButton;
    ProgressWheel progressWheel;
    ImageButton nextButton;
    ImageButton backButton2;
    ImageView executingImage;
    LinearLayout controlsLayout2, sideLayout, bottomControls;
    CountDownTimer autoHideTimer;
    long countdownMillis = 0;
    /**
     * Tick interval of the countdown. onTick updates the wheel once per tick.
     */
    long retryDelayMs = 1000;
    FrameLayout errorFrame;
    String castUrl = "";
    int playerHeight;
    int secondaryRetries = 0;
    long resumePosition;
    RelativeLayout predictionLayout;
    Button actionButton;
    ImageView dislikeIcon;
    ArrayAdapter<PlaylistItem> channelAdapter2;
    long bufferStartTime = 0;
    String lastUrl = "";
    String currency = "";
    boolean bookmarked = false;
    int attemptCounter = 0;
    CountDownTimer bufferTimer, retryTimer;
    String channelTag;
    long chatTickCount = 0;
    String liveFlag = "";
    private ConnectionConfiguration xmppConfiguration;
    ArrayList<PlaylistItem> channels;
    String lastChannelName = "";
    private int playerMode = 2;
    boolean controlsLocked = false;
    boolean channelLoaded = false;
    boolean chatPending = false;
    boolean playbackStarted = false;
    private Boolean firstStart = Boolean.TRUE;
    String source = "";
    String channelTitle = "";
    private Handler handler = new Handler();
    AnimationDrawable loadingAnimation;
    CountDownTimer controlsTimer;
    LinearLayout overlayLayout;
    SharedPreferences prefs;
    LinearLayout errorLayout;

    /**
     * Shows the reconnect countdown after a playback failure and binds the reload, next and
     * previous buttons. Without a network it only shows the no-connection dialog. Delays grow with
     * each retry: they count per channel in nbTries when castUrl is empty, and in the shared
     * secondaryRetries counter otherwise.
     */
    private void startReconnectCountdown() {
        try {
            if (!ChannelUtils.isNetworkAvailable(VideoPlayerEXOWatchNow.this)) {
                ChannelUtils.showNoConnectionDialog(VideoPlayerEXOWatchNow.this);
                return;
            }
            if (controlsLocked) {
                return;
            }
            channelChanged = false;
            // Set while the countdown and listeners are being set up, and cleared at the end of
            // this method.
            controlsLocked = true;
            playerView.hideController();
            bottomBar.setVisibility(LinearLayout.VISIBLE);
            bottomControls.setVisibility(LinearLayout.GONE);
            progressWheel.setVisibility(View.VISIBLE);

            // If countdown timer is already running, don't start a new one
            if (autoHideTimer != null) {
                return;
            }

            countdownMillis = 0;
            retryDelayMs = 1000; // 1 second interval

            if (castUrl.equals("")) {
                // Each branch increments nbTries before the delay is used, so onFinish sees values
                // 1 to 3 for the automatic retries.
                if (channels.get(currentIndex).nbTries == 0) {
                    Log.v("CountDown", "nbtries 1: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // nextInt(7000) + 3000 gives 3000 to 9999 ms, so the first retry waits about 3
                    // to 10 seconds.
                    countdownMillis = new SecureRandom().nextInt(7000) + 3000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries == 1) {
                    Log.v("CountDown", "nbtries 2: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // 4000 to 11999 ms, about 4 to 12 seconds.
                    countdownMillis = new SecureRandom().nextInt(8000) + 4000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries == 2) {
                    Log.v("CountDown", "nbtries 3: " + channels.get(currentIndex).nbTries);
                    channels.get(currentIndex).nbTries++;

                    // 5000 to 14999 ms, about 5 to 15 seconds.
                    countdownMillis = new SecureRandom().nextInt(10000) + 5000;
                    reloadButton.setImageDrawable(ContextCompat.getDrawable(this, 2131231481));
                    reloadButton.setEnabled(false);
                } else if (channels.get(currentIndex).nbTries > 2) {
                    // countdownMillis stays 0 here, so the timer finishes at once and onFinish
                    // sees nbTries above 3. The fourth failure on a channel therefore offers the
                    // manual reload instead of retrying on its own.
                    channels.get(currentIndex).nbTries++;
                    bottomBar.setVisibility(LinearLayout.VISIBLE);
                    bottomControls.setVisibility(LinearLayout.GONE);
                }
            } else if (!castUrl.equals("")) {
                // Stops any pending retryTimer so it cannot fire alongside this countdown.
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
                // secondaryRetries is not tied to a channel and is not reset in this method.
                // onFinish retries while it is at most 3, so the fourth countdown ends the cast
                // retries.
                if (secondaryRetries == 0) {
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(5000) + 2000;  // 2 – 7 seconds
                } else if (secondaryRetries == 1) {
                    Log.v("CountDown", "nbtries 2: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(6000) + 3000;  // 3 – 9 seconds
                } else if (secondaryRetries == 2) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(8000) + 5000;  // 5 – 13 seconds
                } else if (secondaryRetries >= 3) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    secondaryRetries++;
                    countdownMillis = new SecureRandom().nextInt(9000) + 6000;  // 6 – 15 seconds
                } else if (secondaryRetries > 3) {
                    Log.v("CountDown", "nbtries 3: " + secondaryRetries);
                    resumePosition = 0;
                }
            }
            Log.v("CountDown", "millisInFuture: " + countdownMillis + ", countDownInterval: " + retryDelayMs);

            // Reconnect countdown; assigned before start() so onFinish() can clear it even when it ends at once
            (autoHideTimer = new CountDownTimer(countdownMillis, retryDelayMs) {
                public void onTick(long millisUntilFinished) {
                    playerView.hideController();
                    // onTick divides by countdownMillis. Android's CountDownTimer calls onFinish
                    // directly for a zero duration, so onTick never runs with 0.
                    Log.v("CountDown", "onTick: " + ((100 * millisUntilFinished) / countdownMillis));
                    Log.v("CountDown", "onTick: " + (millisUntilFinished / countdownMillis));
                    // Integer division truncates, so 4500 ms left shows "4 Seconds".
                    progressWheel.setText((millisUntilFinished / 1000) + " Seconds");
                    // Progress is in degrees of the wheel. For example, 4500 ms left of 9000 gives
                    // 4500 * 360 / 9000 = 180, half a turn.
                    progressWheel.setProgress(Integer.valueOf("" + (millisUntilFinished * 360) / countdownMillis));
                }

                public void onFinish() {

                    try {
                        Log.v("CountDown", "onFinish");
                        bottomBar.setVisibility(LinearLayout.GONE);
                        progressWheel.setText("Reconnecting...");
                        progressWheel.setProgress(0);
                        // Clearing the field lets the next failure start a fresh countdown,
                        // because the guard above returns while it is non-null.
                        autoHideTimer.cancel();
                        autoHideTimer = null;
                        reloadData(VideoPlayerEXOWatchNow.this);
                        if (castUrl.equals("")) {
                            if (channels.get(currentIndex).nbTries > 3) {
                                // Automatic retries used up: the reload button is enabled unless a manual retry is running
                                bottomBar.setVisibility(LinearLayout.VISIBLE);
                                progressWheel.setText("Reconnecting...");
                                progressWheel.setVisibility(View.VISIBLE);
                                if (autoHideTimer != null){
                                    progressWheel.setProgress(0);
                                    autoHideTimer.cancel();
                                    autoHideTimer = null;
                                }

                                // bookmarked is set by a manual reload click and cleared by
                                // next/previous. The button stays disabled after a manual retry.
                                if (!bookmarked) {
                                    reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231254));
                                    reloadButton.setEnabled(true);
                                    executingImage.setVisibility(View.GONE);
                                } else {
                                    reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                                    reloadButton.setEnabled(false);
                                    executingImage.setVisibility(View.GONE);
                                }
                            } else {
                                // Retry the current channel automatically
                                reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                                reloadButton.setEnabled(false);

                                displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                // The old buffer timer is cancelled and bufferStartTime is zeroed
                                // first, so only one buffer timer runs and the new one measures
                                // from zero.
                                if (bufferTimer != null) {
                                    bufferStartTime = 0;
                                    bufferTimer.cancel();
                                    bufferTimer = null;
                                }
                                startBufferTimer();
                            }
                        } else if (!castUrl.equals("")) {
                            // Retry the cast URL, or give up after three retries
                            errorLayout.setVisibility(View.GONE);

                            // secondaryRetries is 1 to 3 after the first three countdowns. At 4
                            // the cast stream is abandoned.
                            if (secondaryRetries <=3) {
                                displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                            } else {
                                errorFrame.setVisibility(View.GONE);
                                // An empty source leads to the price screen and "from_bundle" to
                                // the subscription dialog. Any other value shows neither.
                                if (source.equals(""))
                                    showPriceScreen();
                                else if (source.equals("from_bundle")) {
                                    showSubscriptionDialog();

                                }
                            }
                            controlsLayout2.setVisibility(View.GONE);
                            sideLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            bottomControls.setVisibility(LinearLayout.GONE);
                            playerView.hideController();
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }).start();

            // Set up button listeners
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        bottomBar.setVisibility(LinearLayout.GONE);
                        reloadData(VideoPlayerEXOWatchNow.this);

                        if (castUrl.equals("")) {
                            reloadButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, 2131231481));
                            reloadButton.setEnabled(false);
                            // Marks a manual retry so the countdown's give-up branch keeps the
                            // button disabled.
                            bookmarked = true;
                            displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);

                            selectDefaultBitrate();

                            channelAdapter2.notifyDataSetChanged();
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startBufferTimer();

                            // Predictions are requested only when liveFlag is "1".
                            if (liveFlag.equals("1")) {
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }

                        } else if (!castUrl.equals("")) {
                            displayStatus(VideoPlayerEXOWatchNow.this, castUrl, false);
                        }
                        // Cancels the pending automatic countdown so the channel is not reloaded a
                        // second time when it ends.
                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();
                            autoHideTimer = null;
                        }
                    } catch (Exception e) {
                        Log.v("retryChannel", "" + e.getMessage());
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        // Next and previous do nothing while a cast URL is set.
                        if (castUrl.equals("")) {

                            bookmarked = false;
                            // Resets the counter of the channel being left, so coming back to it
                            // starts again at the shortest delay.
                            channels.get(currentIndex).nbTries = 0;
                            bottomBar.setVisibility(LinearLayout.GONE);
                            // Wraps from the last channel to the first. An empty list makes
                            // channels.get throw, and the outer catch only logs it.
                            if (currentIndex + 1 < channels.size()) {
                                currentIndex++;
                            } else {
                                currentIndex = 0;
                            }

                            if (channelLoaded) {
                                hideLoadingViews();
                            }
                            if (chatPending) {
                                hideChannels();
                            }

                            reloadData(VideoPlayerEXOWatchNow.this);
                            joinRoom();
                            saveLastChannel();
                            if (autoHideTimer != null) {
                                autoHideTimer.cancel();
                                autoHideTimer = null;
                            }
                            // Restarts buffer timing for the new channel from zero.
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startBufferTimer();
                            fillTitleAndRate();
                            updateRadioVisibility();
                            // The prediction panel is hidden and refetched only for live content.
                            if (liveFlag.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }

                            // Radio channels open the radio player and close this activity. Video
                            // playback is not started for them.
                            if (channels.get(currentIndex).radioFlag.equals("1")) {

                                // The analytics call has its own catch so a lookup failure still
                                // lets the radio player open.
                                try {
                                    ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                    db.open();
                                    PlaylistItem channel = db.getChannel(lastChannelName);
                                    db.close();
                                    ChannelUtils.logRadioEvent(VideoPlayerEXOWatchNow.this, channel.id, "Radio: " + channel.name, currency, prefs.getString("msisdn", ""));
                                } catch (Exception e) {
                                    Log.v("Firebase Exception", "" + e.getMessage());
                                }
                                ChannelUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                                finish();
                            } else {
                                displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                channelAdapter2.notifyDataSetChanged();
                                // Records the channel switch with behavior code "4" for the newly
                                // selected channel.
                                new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("nextChannel", "" + e.getMessage());
                    }
                }
            });
            backButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        channelChanged = false;
                        if (castUrl.equals("")) {
                            bookmarked = false;
                            channels.get(currentIndex).nbTries = 0;
                            bottomBar.setVisibility(LinearLayout.GONE);

                            // Wraps from the first channel to the last.
                            if (currentIndex > 0) {
                                currentIndex--;
                            } else if (currentIndex == 0) {
                                currentIndex = channels.size() - 1;
                            }

                            if (channelLoaded) {
                                hideLoadingViews();
                            }
                            if (chatPending) {
                                hideChannels();
                            }

                            reloadData(VideoPlayerEXOWatchNow.this);
                            joinRoom();
                            saveLastChannel();
                            if (autoHideTimer != null) {
                                autoHideTimer.cancel();
                                autoHideTimer = null;
                            }
                            if (bufferTimer != null) {
                                bufferStartTime = 0;
                                bufferTimer.cancel();
                                bufferTimer = null;
                            }
                            startBufferTimer();
                            fillTitleAndRate();
                            updateRadioVisibility();
                            if (liveFlag.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                            }
                            // Same radio hand-off as in the next button.
                            if (channels.get(currentIndex).radioFlag.equals("1")) {
                                try {
                                    ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                    db.open();
                                    PlaylistItem channel = db.getChannel(lastChannelName);
                                    db.close();
                                    ChannelUtils.logRadioEvent(VideoPlayerEXOWatchNow.this, channel.id, "Radio: " + channel.name, currency, prefs.getString("msisdn", ""));
                                } catch (Exception e) {
                                    Log.v("Firebase Exception", "" + e.getMessage());
                                }
                                ChannelUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                                finish();
                            } else {
                                displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                channelAdapter2.notifyDataSetChanged();
                                new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("4", channels.get(currentIndex).id);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("previousChannel", "" + e.getMessage());
                    }
                }
            });
            if (castUrl.equals("")) {
                for (int i = 0; i < channels.size(); i++) {
                    int nbTries = channels.get(i).nbTries;
                }
                // Redraws the channel list so it reflects the updated nbTries.
                channelAdapter2.notifyDataSetChanged();
            }

            controlsLocked = false;
        } catch (Exception e) {
            Log.v("Exception displayerror", "" + e.getMessage());
        }
    }
}
