package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.ServiceItem;
import models.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

/**
 * Full-screen ExoPlayer activity. ContentLinkTask fetches the playable link for serviceId, then
 * the player is built or re-prepared. Most listener callbacks below are intentionally empty and
 * exist only to satisfy the implemented interfaces.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener,
        SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener<Session>,
        CastStateListener, PlayerForwardPreviousInterface {
    CountDownTimer hideTimer;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    LinearLayout bottomBar;
    ImageView bufferingIndicator;
    ImageView playButton;
    Uri mediaUri;
    Button closeButton;
    Button qualityOffButton;
    Bundle extras;
    String contentUrl = "";
    String serviceId = "";
    String userId = "";
    String defaultTitle = "";
    String videoId = "";
    ArrayList<String[]> contentLinks = new ArrayList<>();
    ArrayList<VideoItem> playlist;
    boolean autoPlayed = false;
    boolean finishOnEnd = false;
    String fromBundle = "";
    String contentTitle;
    String streamUrl;
    int maxRetries = 2;
    GridView episodeGrid;
    boolean isLive = false;
    ServiceItem contentItem;

    //EXO
    boolean restoreRequested = false;
    /**
     * Boxed zero; it is unboxed when passed to seekTo, so it must never be set to null.
     */
    Long resumePosition = Long.valueOf("0");
    boolean isLoading = false;
    boolean controllerHidden = false;
    VideoItem bookmark = new VideoItem();
    /**
     * Static, so one cookie store is shared by every instance of this activity.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private TrackSelectionDialog playerHelper;
    private Handler handler;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    public Format currentFormat;
    private boolean prepared;

    //Cast
    boolean castActive = false;
    /**
     * Static, so the flag outlives and is shared across activity instances.
     */
    public static boolean castConnected;
    MediaRouteButton castButton;
    double lastBufferTime = 0;

    /**
     * Static bridges to private members. Each only forwards to the given instance.
     */
    static TrackSelectionDialog getPlayerHelper(VideoPlayerEXOActivity activity) {
        return activity.playerHelper;
    }

    static DefaultTrackSelector getTrackSelector(VideoPlayerEXOActivity activity) {
        return activity.trackSelector;
    }

    static void setPrepared(VideoPlayerEXOActivity activity, boolean value) {
        activity.prepared = value;
    }

    static void resumeSetup(VideoPlayerEXOActivity activity) {
        activity.restorePlayback();
    }

    static boolean isSetupDone(VideoPlayerEXOActivity activity) {
        return activity.checkSetupDone();
    }

    static void initPlayer(VideoPlayerEXOActivity activity) {
        activity.initializePlayer();
    }

    static void prepareSource(VideoPlayerEXOActivity activity) {
        activity.prepareMediaSource();
    }

    ////////////////////////////////////////////////////////SWIPE
    @Override
    public void left2right(View v) {
    }

    @Override
    public void right2left(View v) {
    }

    @Override
    public void bottom2top(View v) {
    }

    @Override
    public void top2bottom(View v) {
    }

    /**
     * Posts the request fields as a form body off the UI thread. onPostExecute then applies the
     * result on the UI thread.
     */
    class ContentLinkTask extends AsyncTask<String, Void, Void> {
        int responseCode = 0;
        String responseBody = "";
        SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        Activity progressDialog;
        /**
         * The dialog is created when the task is constructed, so the task must be constructed on
         * the UI thread. onPostExecute always dismisses it, whatever the outcome.
         */
        Dialog loadingDialog = AppDialogs.createVodPlayerDialog(VideoPlayerEXOActivity.this);

        public ContentLinkTask() {

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String auth = prefs.getString("auth", "");
                // With no stored auth no request is sent and responseCode stays 0. onPostExecute
                // then only dismisses the dialog and shows the buffering indicator.
                if (!auth.equals("")) {
                    String urlString = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.ContentLinkEndpointPath;

                    URL url = new URL(urlString);
                    // LinkedHashMap keeps insertion order, so the body always starts with auth and
                    // then service_id. Optional fields follow only when they are non-empty.
                    Map<String, Object> requestVariableNameValues = new LinkedHashMap<>();
                    requestVariableNameValues.put("auth", auth);
                    requestVariableNameValues.put("service_id", serviceId);
                    Log.v("service_id", "" + serviceId);

                    if (!defaultTitle.equals("")) {
                        requestVariableNameValues.put("object_name", defaultTitle);
                        Log.v("videoname", "" + defaultTitle);
                    }
                    if (!fromBundle.equals("")) {
                        requestVariableNameValues.put("from_bundle", fromBundle);
                        Log.v("from_bundle", "" + fromBundle);
                    }
                    if (!videoId.equals("")) {
                        requestVariableNameValues.put("video_id", videoId);
                        Log.v("videoid", "" + videoId);
                    }
                    if (!userId.equals("")) {
                        requestVariableNameValues.put("pkg_usr_id_fk", userId);
                        Log.v("pkg_usr_id_fk", "" + userId);
                    }

                    StringBuilder requestBody = new StringBuilder();
                    Iterator<Map.Entry<String, Object>> i = requestVariableNameValues.entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry<String, Object> entry = i.next();
                        // '&' goes only between pairs. For example, auth "a b" and serviceId "7"
                        // give "auth=a+b&service_id=7", because URLEncoder turns a space into '+'.
                        if (requestBody.length() != 0) {
                            requestBody.append('&');
                        }
                        requestBody.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    byte[] postData = requestBody.toString().getBytes("UTF-8");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // getOutputStream() already opens the connection, so the body is written first
                    // and the later connect() has no further effect.
                    conn.getOutputStream().write(postData);
                    conn.connect();
                    responseCode = conn.getResponseCode();

                    StringBuffer sb = new StringBuffer();
                    // Non-200 replies are read from the error stream. This lets the 204/400/401
                    // branch still parse the server's JSON status.
                    BufferedInputStream in = new BufferedInputStream(conn.getErrorStream());
                    if (responseCode == 200) {
                        in = new BufferedInputStream(conn.getInputStream());
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String inputLine = "";
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line. That does not change how it parses.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    responseBody = sb.toString();
                    Log.v("getcontentlink", "" + responseBody);
                }
            } catch (Exception e) {
                Log.v("MainActivity Async", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                loadingDialog.dismiss();
                bufferingIndicator.setVisibility(View.VISIBLE);
                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject jObject = new JSONObject(responseBody);
                        if (!jObject.isNull("status")) {
                            if (jObject.getString("status").equals("Success")) {
                                if (!jObject.isNull("msg")) {
                                    ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOActivity.this);
                                    serviceDao.open();
                                    // The link is cached in the local service table only when no
                                    // defaultTitle was given. contentItem is read back afterwards
                                    // either way.
                                    if (defaultTitle.equals("")) {
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        serviceItem.contentLink = jObject.getString("msg");
                                        serviceDao.insertService(serviceItem);
                                    }
                                    contentItem = serviceDao.getServiceById(serviceId);
                                    serviceDao.close();
                                    contentUrl = jObject.getString("msg");
                                    // streamUrl is a normalized copy: lowercased with Locale.US so
                                    // casing does not depend on the device locale, with all
                                    // whitespace removed. mediaUri keeps the link exactly as
                                    // received.
                                    streamUrl = contentUrl.toLowerCase(Locale.US).replaceAll("\\s", "");
                                    mediaUri = Uri.parse(contentUrl);

                                    prepareMediaSource();

                                    // A new player seeks to resumePosition right after creation.
                                    // An existing player is re-prepared and re-initialized without
                                    // that seek.
                                    if (player == null) {
                                        // When DisabledValue is "1", the player is created only if
                                        // setup is not already done. Otherwise it may stay null
                                        // here.
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!isSetupDone(VideoPlayerEXOActivity.this)) {
                                                initPlayer(VideoPlayerEXOActivity.this);
                                                player.seekTo(resumePosition);
                                            }
                                        } else {
                                            initPlayer(VideoPlayerEXOActivity.this);
                                            player.seekTo(resumePosition);
                                        }
                                    } else {
                                        prepareSource(VideoPlayerEXOActivity.this);
                                        initPlayer(VideoPlayerEXOActivity.this);
                                    }

                                    fillTitleAndRate();

                                    // While isLoading, the saved resumePosition wins over the
                                    // server bookmark. Otherwise the bookmark is applied only when
                                    // videoId is set.
                                    if (!jObject.isNull("bookmark")) {
                                        try {
                                            VideoDatabase videoDatabase;
                                            if (isLoading) {
                                                player.seekTo(resumePosition);
                                            } else {
                                                // A malformed bookmark throws into the local catch.
                                                // The focus request below still runs.
                                                Long bookmarkPosition = Long.parseLong(jObject.getString("bookmark"));
                                                if (!videoId.equals("")) {
                                                    videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                                    videoDatabase.open();

                                                    // Local video rows are keyed as videoId + "_" +
                                                    // serviceId; for example video "42" in service "7"
                                                    // is "42_7".
                                                    bookmark = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                                    seekPlayer(bookmarkPosition);
                                                    videoDatabase.close();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.v("bookmark parsing", "" + ex.getMessage());
                                        }
                                    }
                                    playerView.requestFocus();
                                }
                            }
                        }
                    }
                } else if (responseCode == 204 || responseCode == 400 || responseCode == 401) {
                    if (!responseBody.equals("")) {
                        JSONObject jObject = new JSONObject(responseBody);
                        if (!jObject.isNull("status")) {
                            // The stored video is marked locked only when a defaultTitle was
                            // given. A missing row is skipped.
                            if (!defaultTitle.equals("")) {
                                VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                videoDatabase.open();
                                bookmark = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                if(bookmark != null) {
                                    bookmark.status = "locked";
                                    videoDatabase.updateVideoStatus(bookmark);
                                }
                                videoDatabase.close();
                            }
                            showErrorDialog(getResources().getString(R.string.failed), getResources().getString(R.string.no_active_token_error));
                        }
                    }
                }
            } catch (Exception e) {
                Log.v("Exceptionnnnnnnnnnnn", "" + e.getMessage());
            }
        }
    }

    /**
     * Requires a non-null player. The stored position is in milliseconds, as ExoPlayer reports it.
     */
    void savePosition() {
        resumePosition = player.getCurrentPosition();
    }

    private void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showMessageRes(int messageResId) {
        showToast(getString(messageResId));
    }

    private void showToast(String message) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(), message, duration);
        toast.show();
    }

    //EXO
    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioSessionId(int sessionId) {
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public void onCastStateChanged(int i) {
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
    }

    /**
     * currentFormat tracks the latest non-null track format from any load event. Null formats
     * leave the previous value in place.
     */
    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    /**
     * Failed loads also update currentFormat, so it can describe a track that never finished
     * loading.
     */
    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    @Override
    public void onLoadError(IOException e) {
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        if (trackFormat != null) {
            currentFormat = trackFormat;
        }
    }

    @Override
    public void onLoadingChanged(boolean b) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    /**
     * Any position jump clears the shared cast flag.
     */
    @Override
    public void onPositionDiscontinuity() {
        castConnected = false;
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    /**
     * Starting a cast session immediately hands the current media to the receiver.
     */
    @Override
    public void onSessionStarted(Session session, String sessionId) {
        loadCastMedia();
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    /**
     * The bottom bar mirrors the controller's visibility, so both are shown and hidden together.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
