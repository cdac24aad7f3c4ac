package apli.tv.yabadoo.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import apli.tv.yabadoo.swipe.SwipeListener;
import models.Episode;
import models.ServiceItem;
import models.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
     SimpleExoPlayer player;
     Toast connectionToast;
     ImageView posterImage;
     PackagesGridAdapter bundleAdapter;
     TextView timeView;
     LinearLayout bottomBar;
    LinearLayout controlsContainer;
    SimpleExoPlayerView playerView;
    ImageView fullscreenIcon;
    ImageView bufferingIndicator;
    Button actionButton;
    MediaInfo mediaInfo;
    String castUrl="";
     boolean isLoading=false;
     PricesDurationAdapter adapter;
     PackageGridAdapter episodeAdapter;
    private DefaultTrackSelector trackSelector;
    private AsyncTask loadTask;
    CountDownTimer hideControlsTimer;
     boolean isPreviewPlaying =false;
    private CastManager castController;
     ServiceItem dataCache = new ServiceItem();
     ArrayList<Episode> episodes=new ArrayList<>();
     String videoName="";
     int currentIndex = -1;
    String serviceId ="";
    String videoId ="";
     boolean autoPlay =false;
     String cachedSessionId;
    private String accessToken;
    boolean controlsHidden2=false;

    /**
     * Builds a cast request for the episode at currentIndex, loads it on the current cast session,
     * and opens ExpandedControlsActivity on the first status update. When videoId is empty or a
     * session exists, currentIndex must point into episodes or get() throws.
     */
    public void startCastPlayback() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        String posterUrl;
        // An empty videoId falls back to the selected episode's id. The database key is videoId +
        // "_" + serviceId, for example "42_7".
        if (videoId.equals(""))
            videoId = episodes.get(currentIndex).id;
        VideoItem videoItem = videoDatabase.getVideoById(videoId + "_" + serviceId);
        // Nothing is sent to the receiver when the database has no row for that key.
        if (videoItem != null) {
            if (videoItem.posterUrl.equals(""))
                posterUrl = "";
            else posterUrl = videoItem.posterUrl;
            String mediaTitle = videoItem.title;
            if (mediaTitle.equals(""))
                mediaTitle = "";

        // Both the session and its RemoteMediaClient must exist, so without a connected session no
        // load is issued.
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, videoItem.title);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
            movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
            movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
            mediaInfo = new MediaInfo.Builder(episodes.get(currentIndex).streamUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("videos/mp4")
                    .setMetadata(movieMetadata)
                    .build();
            // Any status update closes this activity and opens the expanded controls, so the local
            // player screen does not stay open while casting.
            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();

                    finish();

                    Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onMetadataUpdated() {
                }

                @Override
                public void onQueueStatusUpdated() {
                    super.onQueueStatusUpdated();
                }

                @Override
                public void onPreloadStatusUpdated() {
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                }

                @Override
                public void onAdBreakStatusUpdated() {
                }
            });
            // Autoplay from position 0, so a cast episode always starts from the beginning.
            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setCurrentTime(0).build());
            videoDatabase.close();
        }
        }
    }
    /**
     * Changes the locale used by this activity's resources. lang is lower-cased, so "EN" and "en"
     * give the same Locale.
     */
    public void setLocale(String lang) {
        Resources res= getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Configuration.setLocale exists only from API 17, so older devices set the locale field
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }
    /**
     * An index outside episodes, such as the initial -1, hides the bottom bar instead of crashing.
     */
    void fillTitleAndRate() {
        try {
            timeView.setText(episodes.get(currentIndex).title);
        } catch (Exception ex) {
            bottomBar.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", ex.getMessage() + "");
        }
    }
    @Override
    public void left2right(View view) {
        Log.v("left2right", "left2right");
        try {
            // A swipe only acts when no cast URL is set and nothing is loading.
            if (castUrl.equals("")&&!isLoading) {
                //	  hide toolbar
                controlsHidden2=true;
                playerView.hideController();
                controlsContainer.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);
                showControls2();
            }
        } catch (Exception ex) {
            Log.v("Left2right", ex.getMessage() + "");
        }
    }
   @Override
    public void onBackPressed() {
        Log.v("onBackPressed","onBackPressed");
        try {
            if (connectionToast != null) {
                connectionToast.cancel();
                connectionToast = null;
            }
            // The last channel is saved before any teardown, so it is kept even if a later step
            // fails.
            saveLastChannelName();
            if(loadTask!=null)
                loadTask.cancel(true);
            autoPlay = true;
            // The pending hide timer is cancelled and dropped so it cannot act on views after
            // release.
            if (hideControlsTimer != null) {
                isPreviewPlaying = true;
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (isLoading) hideMenu();
            else {
                Log.v("showcontroller back", controlsHidden2 + "");
                playerView.hideController();
                controlsContainer.setVisibility(View.GONE);
                try {
                    String initiateId = episodes.get(currentIndex).id;
                    // Resume data passed to onResult. Ended or position 0 sends "0" and "-1",
                    // meaning there is nothing to resume. Otherwise it sends "1" and the position
                    // in milliseconds, for example 93500 becomes "93500".
                    if (player!=null&&player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        onResult(serviceId, initiateId, "0", "-1");
                    } else if(player==null){
                        Log.v("getPlaybackState","player.getCurrentPosition(): "+player.getCurrentPosition()+" player.getDuration(): "+player.getDuration());
                        super.onBackPressed();
                    }
                    else {
                        if (player.getCurrentPosition() == 0) {
                            onResult(serviceId, initiateId, "0", "-1");
                        } else {
                            onResult(serviceId, initiateId, "1", player.getCurrentPosition() + "");
                        }
                    }
                    releaseResources();
                    bufferingIndicator.setVisibility(View.GONE);
                } catch (Exception ex) {
                    releaseResources();
                    setResult(1111,getIntent());
                    finish();
                    bufferingIndicator.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.v("onBackPressed Ex",ex.getMessage() + "");
            releaseResources();
            finish();
        }
    }
}
