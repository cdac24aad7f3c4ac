package apli.tv.yabadoo.mobile;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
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
import apli.tv.yabadoo.swipe.SwipeListener;
import models.PlaylistItem;
import java.util.ArrayList;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Player activity that also acts as the listener for playback, renderer, media source, cast
 * session, swipe, pairing and forward/previous events. clickEvent toggles the overlay controls on
 * a tap.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener, PlaybackStateListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {
    /**
     * Index into channels. clickEvent reads channels.get(currentIndex) when castUrl is empty, so
     * it must lie between 0 and size - 1 there.
     */
    int currentIndex = 0;

    SimpleExoPlayer player;
    MultiUserChat chatRoom;
    Bundle savedState;
    ArrayList<PlaylistItem> channels;
    private int retryLimit = 2;
    private Handler handler = new Handler();

    TextView statusText;

    LinearLayout loadingLayout;
    LinearLayout castLayout;
    LinearLayout bottomLayout;
    LinearLayout bottomControls;
    LinearLayout controlsLayout2;
    LinearLayout sideLayout;
    LinearLayout errorLayout;

    CountDownTimer hideControlsTimer;

    /**
     * channelLoaded, chatPending and isPaused are checked in that order after a landscape toggle.
     * The first one that is true decides the final layout.
     */
    boolean channelLoaded = false;
    boolean chatPending = false;
    boolean isPaused = false;
    boolean controlsShown = false;
    /**
     * In clickEvent this flag decides the next DVR tap. When it is false, the next tap shows the
     * controller (local playback) and sets it to true; when it is true, the tap hides the
     * controller and clears it.
     */
    boolean autoplayEnabled = false;
    /**
     * An empty string means local playback. Every branch in clickEvent tests castUrl.equals("") to
     * choose between local and cast layouts.
     */
    String castUrl = "";
    String lastUrl = "";

    ImageButton nextButton;

    ListView channelList;
    ImageView favoriteIcon;
    ImageView leftArrow;
    ImageView rightArrow;
    SimpleExoPlayerView playerView;
    LinearLayout overlayLayout2;
    LinearLayout bottomBar;
    ImageButton backButton2;
    EditText messageInput;

    @Override
    public void clickEvent(View v) {
        // Any exception is only logged, so a failure midway leaves the views partly updated. One
        // example is an out-of-range currentIndex.
        try {
            castLayout.removeAllViews();
            if(castUrl.equals("")){
                if(channels.get(currentIndex).url.contains("DVR")) {
                    // A held timer is cancelled and the flag cleared first, so the check below
                    // always ends with the flag set to true. In local mode the controller is then
                    // shown. Only when no timer is held does a tap flip the flag.
                    if(hideControlsTimer != null) {
                        autoplayEnabled = false;
                        playerView.hideController();
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }
                    if(!autoplayEnabled){
                        autoplayEnabled = true;
                        playerView.showController();
                        bottomControls.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }else{
                        autoplayEnabled = false;
                        playerView.hideController();
                    }
                }
            }
            else if (!castUrl.equals("")){
                backButton2.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                // In cast mode both branches keep the controller hidden; only autoplayEnabled
                // changes.
                if(castUrl.contains("DVR")) {
                    if(hideControlsTimer != null) {
                        autoplayEnabled = false;
                        playerView.hideController();
                        hideControlsTimer.cancel();
                        hideControlsTimer = null;
                    }
                    if(!autoplayEnabled){
                        autoplayEnabled = true;
                        playerView.hideController();
                        bottomControls.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }else{
                        autoplayEnabled = false;
                        playerView.hideController();
                    }
                }
            }
            else{
                autoplayEnabled = true;
                playerView.hideController();
            }
            // Orientation values other than landscape and portrait skip both blocks. Only the DVR
            // handling above runs for them.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if(castUrl.equals("")){
                    if(!controlsShown) {
                        // Only one timer is kept alive. Otherwise an older onFinish could hide
                        // this newly shown overlay early.
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                        controlsShown = true;
                        isNetworkAvailable(this);
                        controlsLayout2.setVisibility(View.VISIBLE);
                        // The bottom controls are shown only once the player is ready and the
                        // bottom bar is gone. Otherwise their visibility is left as it was.
                        if (player.getPlaybackState() == ExoPlayer.STATE_READY && bottomBar.getVisibility() == View.GONE) {
                            bottomControls.setVisibility(View.VISIBLE);
                        }
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                        // DVR streams use the player's own controller. This overrides the bottom
                        // controls made visible just above and hides both bottom bars.
                        if(channels.get(currentIndex).url.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideLoadingViews();
                        hideChannels();
                        // The timer runs for 4000 ms with 1000 ms ticks. Ticks do nothing;
                        // onFinish hides the overlay about 4 s after the tap.
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish()
                            {
                                try {

                                    // onFinish leaves hideControlsTimer pointing at the finished
                                    // timer. Later null checks therefore see it as non-null, and
                                    // cancel() on it has no effect.
                                    controlsShown = false;
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    overlayLayout2.setVisibility(View.GONE);
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                }catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }
                            }
                        }.start();
                    }else{
                        // A second tap while the overlay is up hides it at once and drops the
                        // pending timer, so onFinish never runs for it.
                        controlsShown = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                    // This runs after the toggle, so it can hide controls that were just shown.
                    // Priority is channelLoaded, then chatPending, then isPaused.
                    if (channelLoaded) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                    } else if (chatPending) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                         hideChannels();
                    }else if(isPaused) {
                        // While paused, the controller stays up only when the DVR branch above
                        // left autoplayEnabled false.
                        if(!autoplayEnabled){
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }else {
                            playerView.hideController();
                        }

                    }
                }else if (!castUrl.equals("")){
                    backButton2.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    controlsLayout2.setVisibility(View.GONE);
                    sideLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    if(!controlsShown) {
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                        controlsShown = true;
                        isNetworkAvailable(this);
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);

                        if(castUrl.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        // Same 4 s auto-hide as in local landscape.
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish()
                            {
                                try {

                                    controlsShown = false;
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    overlayLayout2.setVisibility(View.GONE);
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                }catch (Exception e){
                                    Log.v("Exception", ""+e.getMessage());
                                }
                            }
                        }.start();
                    }else{
                        controlsShown = false;
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        overlayLayout2.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if(hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                    if (channelLoaded) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        hideLoadingViews();
                    } else if (chatPending) {
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);


                        hideChannels();
                    } else if (isPaused) {
                        if(!autoplayEnabled){
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }else {
                            playerView.hideController();
                        }

                    }
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait, the keyboard opened for messageInput is closed before the overlay
                // toggles.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                if(castUrl.equals("")) {
                    // The side arrows are used only in landscape, so they are always hidden here.
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    // In portrait the channel list is closed with the animated variant.
                    if (chatPending) {
                        hideChannelsAnimated();
                    }
                    if (!controlsShown) {
                        isNetworkAvailable(this);
                        controlsShown = true;
                        controlsLayout2.setVisibility(View.VISIBLE);
                        if (player.getPlaybackState() == ExoPlayer.STATE_READY && bottomBar.getVisibility() == View.GONE) {
                            bottomControls.setVisibility(View.VISIBLE);
                        }

                        // Portrait uses the orange border icon; landscape uses the white one.
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_orange_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        if (channels.get(currentIndex).url.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.showController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    playerView.hideController();
                                } catch (Exception e) {
                                    Log.v("Exception", "" + e.getMessage());
                                }
                            }
                        }.start();
                    } else {
                        controlsShown = false;
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        playerView.hideController();
                        if (hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }

                }else if(!castUrl.equals("")){
                    // Cast portrait shows statusText and hides every local-playback panel,
                    // including the arrows and bottom layout.
                    bottomLayout.setVisibility(View.GONE);
                    backButton2.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    controlsLayout2.setVisibility(View.GONE);
                    sideLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    if (chatPending) {
                        hideChannelsAnimated();
                    }
                    if (!controlsShown) {
                        isNetworkAvailable(this);
                        controlsShown = true;
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_orange_36px);
                        overlayLayout2.setVisibility(View.VISIBLE);
                        if (castUrl.contains("DVR")) {
                            autoplayEnabled = false;
                            playerView.hideController();
                            bottomControls.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }
                        hideControlsTimer = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    controlsShown = false;
                                    overlayLayout2.setVisibility(View.GONE);
                                    controlsLayout2.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    autoplayEnabled = true;
                                    // Unlike the other timers, this one also hides the channel
                                    // list and loading layout when it finishes.
                                    channelList.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.GONE);
                                    bottomControls.setVisibility(View.GONE);
                                    playerView.hideController();
                                } catch (Exception e) {
                                    Log.v("Exception", "" + e.getMessage());
                                }
                            }
                        }.start();
                    } else {
                        controlsShown = false;
                        overlayLayout2.setVisibility(View.GONE);
                        controlsLayout2.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        autoplayEnabled = true;
                        channelList.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        playerView.hideController();
                        if (hideControlsTimer != null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer = null;
                        }
                    }
                }

            }
        } catch (Exception e){
            // e.getMessage() may be null; the string concatenation then logs the text "null".
            Log.v("ClickEvent", ""+e.getMessage());
        }
    }

}
