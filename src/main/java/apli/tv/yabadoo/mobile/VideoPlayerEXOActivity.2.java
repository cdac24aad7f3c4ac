package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ServicesGridAdapter;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.FavoriteEntry;
import models.PackageItem;
import models.ServiceItem;
import models.VideoItem;
import java.net.CookieManager;
import java.util.ArrayList;

/**
 * Activity that plays media with ExoPlayer and receives player, renderer, media source, cast
 * session and swipe callbacks itself through the listed interfaces.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener,
        SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

    private DefaultTrackSelector trackSelector;
    SimpleExoPlayer player;
    ImageView bufferingIndicator;
    SharedPreferences prefs;
    Uri mediaUri;
    ServiceItem contentItem;

    Button captionsButton;
    Button actionButton;
    Button qualityOffButton;
    Button closeButton;
    Button audioButton;
    Button audioOffButton;

    ArrayList<PackageItem> packageItems = new ArrayList<>();
    int mode = 2;
    String serviceId = "";
    String userId = "";
    String videoId = "";
    ArrayList<String[]> contentLinks = new ArrayList<>();
    String contentKey = "";

    boolean isReady = false;
    int counter = 0;
    boolean isLoading = false;
    boolean stateFlag = false;

    CountDownTimer idleTimer;

    long idleElapsedMs = 0;

    String accountId = "";

    boolean castActive = false;

    String alternateKey = "";

    ServicesGridAdapter adapter;
    /**
     * Static, so every instance of this activity shares one cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Opens a dialog to choose an audio, subtitle or video track if it exists.
     */
    public void showTrackSelectionDialog() {
        // Applies the saved language before the dialog is built, so the dialog's strings come out
        // in that language.
        SharedPreferences settings = getSharedPreferences(PreferenceKeys.PreferencesName, Context.MODE_PRIVATE);
        String language = settings.getString(PreferenceKeys.LanguagesKey, "");
        setAppLocale(language);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is the screen size minus fixed pixel margins; on a 1080x1920 screen it is
        // 960x1780.
        int width = (getResources().getDisplayMetrics().widthPixels - 120);
        int height = (getResources().getDisplayMetrics().heightPixels - 140);

        Window window = dialog.getWindow();
        // A new LayoutParams replaces the window's attributes as a whole rather than adjusting
        // them.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = height;
        wlp.width = width;
        window.setAttributes(wlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        closeButton = dialog.findViewById(R.id.adaptive_bitrate_enabled);
        qualityOffButton = dialog.findViewById(R.id.adaptive_bitrate_disabled);
        audioButton = dialog.findViewById(R.id.buttonaudioenabled);
        audioOffButton = dialog.findViewById(R.id.buttonaudiodisable);
        captionsButton = dialog.findViewById(R.id.buttoncc);
        actionButton = dialog.findViewById(R.id.buttonccdisable);

        if(player != null) {
            // Playback states 1 and 2 are idle and buffering, when no tracks are known yet, so the
            // disabled variants are shown. The mapped track info below can still override this.
            if (player.getPlaybackState() == 1 || player.getPlaybackState() == 2) {
                closeButton.setVisibility(View.GONE);
                qualityOffButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Renderer indexes are read as fixed: 0 audio, 1 video, 2 text. Captions need more
                // than one group, while video and audio need only one.
                TrackGroupArray caption = mappedTrackInfo.getTrackGroups(2);
                if (caption.length > 1) {
                    captionsButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    captionsButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

                TrackGroupArray video = mappedTrackInfo.getTrackGroups(1);
                if (video.length > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                    qualityOffButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.GONE);
                    qualityOffButton.setVisibility(View.VISIBLE);
                }

                TrackGroupArray audio = mappedTrackInfo.getTrackGroups(0);
                if (audio.length > 0) {
                    audioButton.setVisibility(View.VISIBLE);
                    audioOffButton.setVisibility(View.GONE);
                } else {
                    audioButton.setVisibility(View.GONE);
                    audioOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                qualityOffButton.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.GONE);
                audioOffButton.setVisibility(View.VISIBLE);
            }
        }
        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                // Opens the selector once for every text renderer that has tracks, not only the
                // first one.
                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_TEXT)) {
                        continue;
                    }
                    captionsButton.setText(R.string.choose_captions);
                    captionsButton.setTag(i);
                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        // v is the button clicked, and its tag was set to i just above, so the tag
                        // passed here is the current renderer index.
                        getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, captionsButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                // Opens the selector once for every video renderer that has tracks.
                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_VIDEO)) {
                        continue;
                    }
                    closeButton.setText(R.string.quality);
                    closeButton.setTag(i);
                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, closeButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                    }
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the audio handler catches exceptions; an exception here is logged and the
                // click otherwise does nothing.
                try {
                    dialog.dismiss();

                    if (player == null) {
                        return;
                    }
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        return;
                    }

                    // Opens the selector once for every audio renderer that has tracks.
                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if ((trackGroups.length == 0) || (player.getRendererType(i) != C.TRACK_TYPE_AUDIO)) {
                            continue;
                        }

                        audioButton.setText(R.string.audio);
                        audioButton.setTag(i);
                        mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, audioButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(), (Integer) v.getTag());
                        }
                    }
                }catch (Exception e){
                    Log.v("CCButtonEnabled",""+e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the favourite entries for videoId. Each one whose videoId matches exactly sets userId
     * and castActive and starts its own ContentLinkTask, so two matches start two tasks. No match
     * leaves all three untouched.
     */
    public void loadChannelUrl() {
        ChannelDatabase2 database = new ChannelDatabase2(this);
        database.open();

        ArrayList<FavoriteEntry> entries3 = database.getEntries(videoId);

        for (int j = 0; j < entries3.size(); j++) {
            FavoriteEntry entry2 = entries3.get(j);
            if (entry2.videoId.equals(videoId)) {
                userId = entry2.userId;
                castActive = true;
                new ContentLinkTask().execute();
            }
        }
        // Closed right after the loop; the tasks it started may still be running.
        database.close();
    }

    /**
     * Shows an error with a single OK button. Confirming returns result code 50 with the launching
     * intent and closes the activity.
     */
    @SuppressLint("InflateParams")
    void showErrorDialog(String message1, String message2) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        // Touches outside the dialog are ignored, so a stray tap does not skip the finish step.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView message = view.findViewById(R.id.icon_type_description);
        TextView _message = view.findViewById(R.id.name);

        Button ok = view.findViewById(R.id.confirmed);
        Button cancel = view.findViewById(R.id.cancel);
        // Cancel is hidden, which leaves OK as the only button.
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent returnIntent = getIntent();
                setResult(50, returnIntent);
                finish();
            }
        });
        message.setText(message1);
        _message.setText(message2);
    }

    /**
     * Starts a countdown timer that reports the watched video once after 29 ticks.
     */
    void startWatchTimer() {
        // A 30 second countdown ticking once per second. idleElapsedMs counts ticks, not
        // milliseconds, and is not reset here, so a count left by an earlier timer carries over.
        idleTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long duration) {
                idleElapsedMs += 1;
                Log.v("futureFBDurationSec",""+idleElapsedMs);
                // The report is made in onTick because onFinish is empty. The 29th tick comes
                // before the countdown ends.
                if (idleElapsedMs >= 29) {
                    String categoryName = "";
                    try {
                        // Category codes "0" to "3" map to clips, movies, series and plays. Any
                        // other code reports an empty category name.
                        if (contentItem.category.equals("0")) {
                            categoryName = getResources().getString(R.string.clips);
                        } else if (contentItem.category.equals("1")) {
                            categoryName = getResources().getString(R.string.movies);
                        } else if (contentItem.category.equals("2")) {
                            categoryName = getResources().getString(R.string.series);
                        } else if (contentItem.category.equals("3")) {
                            categoryName = getResources().getString(R.string.plays);
                        } else {
                            categoryName = "";
                        }
                        String title  = "";
                        String videoID  = "";

                        VideoDatabase vd = new VideoDatabase(VideoPlayerEXOActivity.this);
                        vd.open();
                        // Videos are stored under "<videoId>_<serviceId>", for example "812_4".
                        videoID=videoId +"_"+serviceId;
                        VideoItem vid = vd.getVideo(videoID);
                        vd.close();
                        title = vid.title;
                        Log.v("vid.video_title",""+vid.title);
                        // The msisdn preference defaults to an empty string when it was never
                        // saved.
                        ChannelUtils.reportVideoWatched(VideoPlayerEXOActivity.this,title,categoryName,accountId,prefs.getString("msisdn", ""));

                        // Resetting the count and cancelling the timer after a successful report
                        // means it is sent only once per timer.
                        if (idleTimer != null) {
                            idleElapsedMs = 0;
                            idleTimer.cancel();
                            idleTimer = null;
                        }
                    }catch (Exception e){
                        Log.v("Exception",""+e.getMessage());
                    }
                }
                Log.v("onTick","");
            }

            @Override
            public void onFinish() {}
        }.start();
    }
}
