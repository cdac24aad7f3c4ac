package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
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
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import models.ChannelEntry;
import models.PlaylistItem;
import java.util.ArrayList;
import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * Player screen for live channels. It keeps one channel list shared by two list views, a chat
 * input and cast switching. currentIndex is the position in channels that every per-channel call
 * reads, so it must change only after state tied to the old channel is reset.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener,
        PlaybackStateListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {

    /**
     * Static, so it is shared by every instance of this activity. Each channel click clears it.
     */
    public static boolean isRewinding;

    SimpleExoPlayerView playerView;

    ArrayList<PlaylistItem> channels;
    ArrayAdapter<PlaylistItem> channelAdapter2;
    PricesDurationAdapter channelAdapter3;
    SharedPreferences userPrefs;
    ListView epgList, channelList, chatList;
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<String>();
    SharedPreferences prefs;
    String lastChannelName = "";
    private int retryLimit = 2;
    boolean channelLoaded = false;
    TextView container, container2;
    CountDownTimer countDownTimer2, bufferTimer;
    boolean pendingChannelJoin = false;
    Toast toast;
    CountDownTimer retryTimer;
    Thread mConnectThread;
    Dialog dialogLoading;
    AnimationDrawable animationDrawable;
    ArrayList<ChannelEntry> epgList1 = new ArrayList<>();
    int previousIndex = 0;
    boolean isPaused = false;
    Bundle savedState;
    private Boolean flag = true;
    private int selectedIndex;
    LinearLayout controlsLayout2, bottomControls, bottomBar, overlayLayout2;
    String channelTag = "";
    boolean controls = false;
    ChatAdapter chatAdapter;
    String password = "";

    private Handler handler = new Handler();

    String serviceId = "";

    EditText inputField;
    ImageButton sendButton, backButton2;

    RelativeLayout predictionLayout;

    AlertDialog alertDialog2;
    boolean autoplayFlag = false;

    int castMode;
    CountDownTimer castingTimer;

    String lastSelectedChannelId;
    String loggedResultMessage = "";

    ImageView leftArrow, rightArrow;

    private ConnectionConfiguration connectionConfig;

    boolean isFinishing = false;

    CountDownTimer autoHideTimer;

    long bufferStartTime = 0;

    String currency = "";

    boolean bookmarked = false;

    int attemptCounter = 0;

    long chatWaitMillis = 0;
    long chatTickCount = 0;

    CountDownTimer chatWindowTimer;
    boolean inputEnabled = true;
    CountDownTimer hideControlsTimer;

    /**
     * Loads channels from ChannelDatabase, picks the starting channel and builds one adapter used
     * by both lists. It then wires the click handlers and starts the auto-hide timer for the
     * controls. If anything here throws, the catch block tears down every timer and the connect
     * thread, then finishes the activity.
     */
    void initPlaylist() {
        try {
            userPrefs = getSharedPreferences(PreferenceKeys.PREFS_NAME, Context.MODE_PRIVATE);

            if (userPrefs.contains("lastchannelname")) {
                lastChannelName = userPrefs.getString("lastchannelname", "");
                Log.v("lastchannelname", lastChannelName + " " + currentIndex);
            }

            ChannelDatabase pm = new ChannelDatabase(this);
            pm.open();
            channels = pm.getChannels();


            channelNames.clear();

            // A match on serviceId wins over the stored last channel, and both compare against
            // channel ids. Because the loop keeps overwriting, the last matching entry wins when
            // ids repeat.
            int matchedPos = -1, lnm = -1;
            for (int i = 0; i < channels.size(); i++) {
                channelNames.add(channels.get(i).name);

                Log.v("InitPlaylist", i + " -- " + channels.get(i).name);

                if (serviceId.equals(channels.get(i).id)) {
                    matchedPos = i;
                } else if (lastChannelName.equals(channels.get(i).id)) {
                    lnm = i;
                }
            }

            if (matchedPos != -1) {
                currentIndex = matchedPos;
            } else if (lnm != -1) {
                currentIndex = lnm;
            } else {
                // With an empty channel list, index 0 does not exist, so the get below throws. The
                // catch block then closes the screen.
                currentIndex = 0;
            }

            // Statistics are sent only for non-radio channels. A null radioFlag skips them.
            if (channels.get(currentIndex).radioFlag != null && !channels.get(currentIndex).radioFlag.equals("1")) {
                BehaviorStatisticsTask logTask = new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
                logTask.execute("4", channels.get(currentIndex).id);
            }


            pm.close();

            // Every call inflates a new row and ignores convertView. Rows whose warningCount is 1
            // or more use the warning layout.
            channelAdapter2 = new ArrayAdapter<PlaylistItem>(this, R.layout.playlistitem, channels) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView;

                    if (channels.get(position).warningCount < 1)
                        itemView = getLayoutInflater().inflate(R.layout.playlistitem, null);
                    else
                        itemView = getLayoutInflater().inflate(R.layout.playlistitem_warning, null);


                    TextView textView = (TextView) itemView.findViewById(R.id.playlistitem);
                    textView.setText(channels.get(position).name);

                    // When autoscroll is on, the playing row is highlighted yellow and also stored
                    // as the selected index. When it is off, the stored selected index gets the
                    // lighter highlight instead.
                    if (VideoPlayerEXOWatchNow.autoscroll(VideoPlayerEXOWatchNow.this)) {
                        if (position == currentIndex) {
                            VideoPlayerEXOWatchNow.setSelectedIndex(VideoPlayerEXOWatchNow.this, position);
                            textView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.yellow));
                            channelList.invalidateViews();
                            chatList.invalidateViews();
                            return itemView;
                        }
                    }

                    if (!VideoPlayerEXOWatchNow.autoscroll(VideoPlayerEXOWatchNow.this)
                            && position == VideoPlayerEXOWatchNow.selectedIndex(VideoPlayerEXOWatchNow.this)) {
                        textView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.primary_light));
                    }
                    channelList.invalidateViews();
                    chatList.invalidateViews();
                    return itemView;
                }

            };

            updateRadioVisibility();

            // Both lists share one adapter, so they show the same rows and highlight.
            channelList.setAdapter(channelAdapter2);
            chatList.setAdapter(channelAdapter2);

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    VideoPlayerEXOWatchNow.textView2(VideoPlayerEXOWatchNow.this).setText("");
                    VideoPlayerEXOWatchNow.textView2(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);
                    VideoPlayerEXOWatchNow.textView1(VideoPlayerEXOWatchNow.this).setText("");
                    VideoPlayerEXOWatchNow.textView1(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);
                    VideoPlayerEXOWatchNow.isRewinding = false;
                    VideoPlayerEXOWatchNow.setAutoScroll(VideoPlayerEXOWatchNow.this, true);
                    VideoPlayerEXOWatchSeries.isStreamFlagR = false;
                    VideoPlayerEXOWatchSeries.isStreamFlagS = false;
                    // Passing an empty cue list clears subtitles still shown from the previous
                    // channel.
                    playerView.getSubtitleView().onCues(new ArrayList<>());

                    try {
                        // While casting, only the remote session is switched to the chosen channel
                        if (castMode == 0
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                            // A repeat click on the playing channel keeps its loaded EPG entries.
                            // A click while paused clears them so they are reloaded.
                            if (currentIndex != position) {
                                epgList1.clear();
                                currentIndex = position;
                            } else if (currentIndex == position && isPaused) {
                                epgList1.clear();
                                currentIndex = position;
                            }

                            VideoPlayerEXOWatchNow.this.saveLastChannel();
                            VideoPlayerEXOWatchNow.this.hideChannels();
                            VideoPlayerEXOWatchNow.this.refreshCastSession();
                            // While casting, the local buffering reset, chat reset and statistics
                            // below are all skipped.
                            return;

                        }
                    } catch (Exception exCalls) {
                        // If the cast lookup throws, castMode becomes -1. After that, later clicks
                        // never take the cast branch, because it requires castMode == 0.
                        castMode = -1;
                    }


                    // Stopped before the switch so the old channel's buffer timer cannot fire on
                    // the new one.
                    if (bufferTimer != null) {
                        bufferStartTime = 0;
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }

                    VideoPlayerEXOWatchNow.this.resetBuffering();

                    // currentIndex still points at the channel being left, so its warningCount is
                    // the one cleared. Moving the index update above this block would clear the
                    // new channel's count instead.
                    if (currentIndex != position) {
                        bookmarked = false;
                        channels.get(currentIndex).warningCount = 0;

                        bottomBar.setVisibility(View.GONE);

                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();
                            autoHideTimer = null;
                        }

                        attemptCounter = 0;
                        chatTickCount = 0;
                        chatWaitMillis = 0;
                        inputField.setHint(null);
                        inputField.setHint(getResources().getString(R.string.send_message));
                        sendButton.setEnabled(true);
                        inputField.setEnabled(true);
                        if (castingTimer != null) {
                            castingTimer.cancel();
                            castingTimer = null;
                        }
                        if (chatWindowTimer != null) {
                            chatWindowTimer.cancel();
                            chatWindowTimer = null;
                        }

                        VideoPlayerEXOWatchNow.invokeUpdate(VideoPlayerEXOWatchNow.this);
                    } else if (currentIndex == position && isPaused) {
                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();
                            autoHideTimer = null;
                            bottomBar.setVisibility(View.GONE);
                        }
                    }

                    // The index moves only after the per-channel reset, so every call from here on
                    // acts on the new channel.
                    epgList1.clear();
                    currentIndex = position;

                    VideoPlayerEXOWatchNow.reloadData(VideoPlayerEXOWatchNow.this);

                    saveLastChannel();

                    hideChannels();
                    fillTitleAndRate();
                    updateRadioVisibility();

                    if (channelTag.equals("1")) {
                        predictionLayout.setVisibility(View.GONE);
                        new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                    }

                    // Radio channels are passed to the radio player and this activity finishes. A
                    // logging failure is only logged, so the hand-off still happens.
                    if (channels.get(currentIndex).radioFlag.equals("1")) {
                        try {
                            ChannelDatabase pm = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                            pm.open();
                            PlaylistItem ci = pm.getChannelByName(lastChannelName);
                            pm.close();
                            ChannelUtils.logRadioEvent(VideoPlayerEXOWatchNow.this,
                                    ci.id, "Radio: " + ci.name, currency,
                                    prefs.getString("msisdn", ""));

                        } catch (Exception e) {
                            Log.v("Firebase Exception", "" + e.getMessage());
                        }
                        ChannelUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                        finish();
                    } else {
                        // Video channels show their details, join the chat room and send the same
                        // statistic as the initial load.
                        VideoPlayerEXOWatchNow.displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).details, false);
                        joinRoom();
                        new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                .execute("4", channels.get(currentIndex).id);
                    }
                }
            });

            // Unlike the channelList handler, all switching work here runs only when a different
            // channel is picked. Clicking the current channel, even while paused, changes nothing
            // except the prediction request at the end. The VideoPlayerEXOWatchSeries flags are
            // also left untouched.
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    VideoPlayerEXOWatchNow.textView2(VideoPlayerEXOWatchNow.this).setText("");
                    VideoPlayerEXOWatchNow.textView2(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);
                    VideoPlayerEXOWatchNow.textView1(VideoPlayerEXOWatchNow.this).setText("");
                    VideoPlayerEXOWatchNow.textView1(VideoPlayerEXOWatchNow.this).setVisibility(View.GONE);
                    VideoPlayerEXOWatchNow.setAutoScroll(VideoPlayerEXOWatchNow.this, true);
                    VideoPlayerEXOWatchNow.isRewinding = false;
                    playerView.getSubtitleView().onCues(new ArrayList<>());

                    try {
                        // While casting, only the remote session is switched to the chosen channel
                        if (castMode == 0
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                            // Same cast rule as the channelList handler: EPG entries are kept on a
                            // repeat click unless playback is paused.
                            if (currentIndex != position) {
                                epgList1.clear();
                                currentIndex = position;
                            } else if (currentIndex == position && isPaused) {
                                epgList1.clear();
                                currentIndex = position;
                            }

                            VideoPlayerEXOWatchNow.this.saveLastChannel();
                            VideoPlayerEXOWatchNow.this.hideChatList();
                            VideoPlayerEXOWatchNow.this.refreshCastSession();
                            return;

                        }
                    } catch (Exception exCalls) {
                        castMode = -1;
                    }


                    if (currentIndex != position) {
                        bookmarked = false;
                        channels.get(currentIndex).warningCount = 0;
                        bottomBar.setVisibility(View.GONE);

                        if (autoHideTimer != null) {
                            autoHideTimer.cancel();
                            autoHideTimer = null;
                        }

                        attemptCounter = 0;
                        chatTickCount = 0;
                        chatWaitMillis = 0;
                        inputField.setHint(null);
                        inputField.setHint(getResources().getString(R.string.send_message));
                        // In this handler the chat controls follow inputEnabled. The channelList
                        // handler always enables them.
                        if (!inputEnabled) {
                            sendButton.setEnabled(false);
                            inputField.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                            inputField.setEnabled(true);
                        }
                        if (castingTimer != null) {
                            castingTimer.cancel();
                            castingTimer = null;
                        }
                        if (chatWindowTimer != null) {
                            chatWindowTimer.cancel();
                            chatWindowTimer = null;
                        }

                        // The buffer timer is cancelled only when the channel changes, unlike the
                        // channelList handler, which always cancels it.
                        if (bufferTimer != null) {
                            bufferStartTime = 0;
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }

                        VideoPlayerEXOWatchNow.this.resetBuffering();

                        // Logs the id of the channel being left, since the index has not moved
                        // yet.
                        Log.v("ChannelIndexxxxx", "" + channels.get(currentIndex).id);
                        epgList1.clear();
                        currentIndex = position;
                        // Here invokeUpdate runs after currentIndex moves to the new channel. In
                        // the channelList handler it runs before the move.
                        VideoPlayerEXOWatchNow.reloadData(VideoPlayerEXOWatchNow.this);
                        VideoPlayerEXOWatchNow.invokeUpdate(VideoPlayerEXOWatchNow.this);


                        saveLastChannel();
                        hideChatList();
                        fillTitleAndRate();
                        updateRadioVisibility();


                        if (channels.get(currentIndex).radioFlag.equals("1")) {
                            try {
                                ChannelDatabase pm = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                pm.open();
                                PlaylistItem ci = pm.getChannelByName(lastChannelName);
                                pm.close();
                                ChannelUtils.logRadioEvent(VideoPlayerEXOWatchNow.this,
                                        ci.id, "Radio: " + ci.name, currency,
                                        prefs.getString("msisdn", ""));

                            } catch (Exception e) {
                                Log.v("Firebase Exception", "" + e.getMessage());
                            }
                            ChannelUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                            finish();
                        } else {
                            VideoPlayerEXOWatchNow.displayStatus(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).details, false);
                            joinRoom();
                            new BehaviorStatisticsTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)
                                    .execute("4", channels.get(currentIndex).id);
                        }

                    }

                    // Runs on every click when channelTag is "1", including repeat clicks and
                    // after finish() was called for a radio channel.
                    if (channelTag.equals("1")) {
                        predictionLayout.setVisibility(View.GONE);
                        new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(channels.get(currentIndex).id);
                    }

                }
            });
            channelList.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));
            chatList.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));
            fillTitleAndRate();
            // Hides the controls 4 seconds after setup (4000 ms total, 1000 ms ticks, which are
            // ignored) and sets autoplayFlag. Exceptions are only logged so the timer callback
            // cannot crash the activity.
            hideControlsTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        controls = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);

                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayFlag = true;
                        playerView.hideController();
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }.start();

        } catch (Exception ex) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (mConnectThread != null) {
                mConnectThread.interrupt();
                mConnectThread = null;
                // The loading dialog is dismissed only when a connect thread existed.
                if (dialogLoading != null && dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }
            if (retryTimer != null) {
                // isFinishing is set only when a retry timer was running.
                isFinishing = true;
                retryTimer.cancel();
                retryTimer = null;
            }
            if (countDownTimer2 != null) {
                countDownTimer2.cancel();
                countDownTimer2 = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (autoHideTimer != null) {
                autoHideTimer.cancel();
                autoHideTimer = null;
            }
            if (bufferTimer != null) {
                bufferStartTime = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            this.releaseResources();
            finish();
            Log.v("InitPlaylist Ex", "" + ex.getMessage());
        }
    }

}
