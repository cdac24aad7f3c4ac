package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.mobile.home.adapters.SeriesListAdapter;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.Episode;
import models.FavoriteEntry;
import models.PackageItem;
import models.ServiceItem;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    String pendingData;
    public static boolean isStreamFlagU = false;
    public static boolean isStreamFlagS = false;
    Button captionsButton, nextButton, backButton, audioButton, actionButton, cancelButton;
    LinearLayout controlsLayout;
    LinearLayout bottomLayout;
    LinearLayout overlayLayout3;
    SimpleExoPlayer player;
    SimpleExoPlayerView playerView;
    ListView episodeList;
    ArrayList<PackageItem> channelItems = new ArrayList<>();

    private DefaultTrackSelector trackSelector;
    SharedPreferences prefs;

    SeriesListAdapter episodeAdapter;
    private int playbackState, connectionRetries = 2;
    CountDownTimer channelTimer, hideTimer;
    int currentIndex = -1;
    int castMode;
    boolean isLoading = false;
    ArrayList<Episode> episodes = new ArrayList<>();
    String serviceId = "", videoId = "";
    private Boolean playWhenReady = true;
    boolean controlsHidden2 = false;
    ServiceItem dataCache = new ServiceItem();
    ImageView posterImage;
    ImageView ccSettings;
    String castUrl = "", cachedSessionId, accountId = "", videoName = "";
    ArrayList<PackageItem> ownedPackages = new ArrayList<>();
    long bufferStartTime = 0;
    String currency = "";
    boolean isLive = false;
    String parentServiceId = "";

    /**
     * Builds and shows the track menu. Every choice button has a twin: where one is VISIBLE the
     * other is set GONE, so exactly one of each pair shows once the player exists.
     */
    public void showTrackMenu() {
        // The hidden flag flips only when a hide timer is pending. That timer is cancelled and
        // dropped so it cannot hide the controls while the menu is open.
        if (hideTimer != null) {
            if (controlsHidden2) {
                controlsHidden2 = false;
            } else {
                controlsHidden2 = true;
            }
            hideTimer.cancel();
            hideTimer = null;
        }

        overlayLayout3.removeAllViews();
        playerView.hideController();
        controlsLayout.setVisibility(View.GONE);

        // The saved language key defaults to an empty string when unset, and is handed to
        // setLocale before the menu layout is inflated.
        SharedPreferences lang_prefs = getSharedPreferences(PreferenceKeys.PreferencesName, 0);
        String locale = lang_prefs.getString(PreferenceKeys.LanguagesKey, "");
        setLocale(locale);

        final Dialog menu = new Dialog(this);
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The menu size is the screen size less a fixed margin, e.g. 1080x1920 px gives a 960x1780
        // px dialog.
        int w = getResources().getDisplayMetrics().widthPixels - 120;
        int h = getResources().getDisplayMetrics().heightPixels - 140;

        Window window = menu.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = h;
        wlp.width = w;
        window.setAttributes(wlp);

        menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        menu.setContentView(R.layout.cc_vod_menu_bar);
        menu.setCanceledOnTouchOutside(true);
        menu.show();

        // The views are looked up from the dialog after setContentView, so these fields point to
        // the current menu's buttons each time it opens.
        nextButton = (Button) menu.findViewById(R.id.adaptive_bitrate_enabled);
        backButton = (Button) menu.findViewById(R.id.adaptive_bitrate_disabled);
        audioButton = (Button) menu.findViewById(R.id.buttonaudioenabled);
        actionButton = (Button) menu.findViewById(R.id.buttonaudiodisable);
        captionsButton = (Button) menu.findViewById(R.id.buttoncc);
        cancelButton = (Button) menu.findViewById(R.id.buttonccdisable);

        if (player != null) {
            // While idle or buffering, quality and captions start out hidden. This is overwritten
            // below whenever mapped track info is available.
            if (player.getPlaybackState() == player.STATE_IDLE || player.getPlaybackState() == player.STATE_BUFFERING) {
                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Renderer index 2 needs more than one track group to offer captions. Indices 1
                // and 0 need at least one group to offer quality and audio.
                if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                    captionsButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    captionsButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

                if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                }

                if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                    audioButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    audioButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);

                audioButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }

        // Each choice handler dismisses the menu first, so the menu closes even when the player or
        // track info is missing. Exceptions are only logged.
        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    // Only renderers of the matching type with at least one track group open the
                    // selection view. The button's tag carries that renderer index to show2. More
                    // than one matching renderer opens it once per renderer.
                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    captionsButton.setText(R.string.choose_captions);
                                    captionsButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, captionsButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    nextButton.setText(R.string.quality);
                                    nextButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, nextButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    menu.dismiss();

                    if (player == null)
                        return;

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null)
                        return;

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    break;

                                case C.TRACK_TYPE_AUDIO:
                                    audioButton.setText(R.string.audio);
                                    audioButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getPlayerController(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, audioButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                    }
                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", "" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void PlayerForwardPreviousInterface(String actionType) {
        // The static flag is cleared on every skip, even when a cast URL makes the activity finish
        // instead.
        isStreamFlagU = false;
        // "next" steps back through the episode list and "previous" steps forward, both wrapping around
        if (actionType.equals("next")) {
            // An empty castUrl means local playback, where skipping changes currentIndex.
            // Otherwise playback stops and the activity closes.
            if (castUrl.equals("")) {
                if (currentIndex > 0) {
                    currentIndex--;
                } else if (currentIndex == 0) {
                    // With 5 episodes, "next" from index 0 wraps to 4.
                    currentIndex = episodes.size() - 1;
                }
            } else if (!castUrl.equals("")) {
                stopPlayback();
                finish();
                return;
            }
        } else if (actionType.equals("previous")) {
            if (castUrl.equals("")) {

                if (currentIndex + 1 < episodes.size()) {
                    currentIndex++;
                } else if (currentIndex + 1 == episodes.size()) {
                    // With 5 episodes, "previous" from index 4 wraps to 0.
                    currentIndex = 0;
                }
            } else if (!castUrl.equals("")) {
                stopPlayback();
                finish();
                return;
            }
        }

        // Assumes currentIndex is already a valid position in episodes. The old stream is stopped
        // before the new URL is played.
        stopPlayback();
        playUrl(episodes.get(currentIndex).url);
        saveLastChannelName();
        fillTitleAndRate();
    }

    /**
     * Starts the main player, with request code 3000, for each favourite whose videoId matches.
     * Several matches launch it several times. The database is closed only after the loop.
     */
    public void openVideoPlayer() {
        ChannelDatabase2 channelDatabase2 = new ChannelDatabase2(this);
        channelDatabase2.open();
        ArrayList<FavoriteEntry> favoritesList = channelDatabase2.getFavorites(videoId);

        for (int i = 0; i < favoritesList.size(); i++) {
            FavoriteEntry favoriteEntry = favoritesList.get(i);
            if (favoriteEntry.videoId.equals(videoId)) {
                accountId = favoriteEntry.accountId;
                isLive = true;
                Intent intent = new Intent(this, VideoPlayerEXOActivity.class);
                intent.putExtra("serviceid", serviceId);
                intent.putExtra("videoname", videoName);
                intent.putExtra("pkg_usr_id_fk", accountId);
                intent.putExtra("videoid", videoId);
                intent.putExtra("ParentServiceID", parentServiceId);
                startActivityForResult(intent, 3000);
            }
        }

        channelDatabase2.close();
    }

    /**
     * Shows an error dialog with only a confirm button that cannot be dismissed by an outside
     * touch. Confirming returns result code 50 with the launching intent and closes the activity.
     */
    void showChannelError(String errorText, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
        @SuppressLint("InflateParams") View dialogView = this.getLayoutInflater().inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        TextView type = dialogView.findViewById(R.id.icon_type_description);
        TextView name = dialogView.findViewById(R.id.name);
        Button cancel = dialogView.findViewById(R.id.cancel);
        Button confirmed = dialogView.findViewById(R.id.confirmed);
        // Hiding cancel leaves confirm as the only way out of the dialog.
        cancel.setVisibility(View.GONE);

        confirmed.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        alert.dismiss();
                        Intent returnIntent = getIntent();
                        setResult(50, returnIntent);
                        finish();
                    }
                });

        type.setText(errorText);
        name.setText(errorMessage);
    }

    void startWatchTimer() {
        // Reports a viewership event once about 29 seconds of playback have been counted
        channelTimer = new CountDownTimer(30000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Counts ticks, not measured play time.
                bufferStartTime++;
                if (bufferStartTime >= 29) {
                    try {
                        String contentType = "";
                        // Content type codes "0" to "3" map to clips, movies, series and plays.
                        // Any other value sends an empty type.
                        if(dataCache.contentType.equals("0")){
                            contentType = getResources().getString(R.string.clips);
                        }else if(dataCache.contentType.equals("1")){
                            contentType = getResources().getString(R.string.movies);
                        }else if(dataCache.contentType.equals("2")){
                            contentType = getResources().getString(R.string.series);
                        }else if(dataCache.contentType.equals("3")){
                            contentType = getResources().getString(R.string.plays);
                        }
                        // Uses the current episode's id and the stored msisdn, which defaults to
                        // an empty string.
                        ChannelUtils.logViewerShipEvent(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).episodeId, contentType, currency, prefs.getString("msisdn", ""));
                        // After a successful log the counter is reset and the timer stopped, so
                        // only one event is sent per timer. If logging throws, the timer keeps
                        // running and retries on each later tick.
                        if (channelTimer != null) {
                            bufferStartTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                }
                Log.v("onTick", "");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Opens the bottom episode list positioned on the current episode and marks loading as true.
     */
    void showControls2() {
        bottomLayout.setVisibility(View.VISIBLE);
        // Selection jumps the list to the entry, and the smooth scroll then brings it fully into
        // view.
        episodeList.setSelection(currentIndex);
        episodeList.smoothScrollToPosition(currentIndex);
        isLoading = true;
    }
}
