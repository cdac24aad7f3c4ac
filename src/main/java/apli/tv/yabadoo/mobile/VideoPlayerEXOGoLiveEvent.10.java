package apli.tv.yabadoo.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ReportAdapter;
import apli.tv.yabadoo.servercalls.ReportLiveSessionTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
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
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import model.ServicePrice;
import model.ChannelEntry;
import model.EventItem;
import model.ChatClient;

import java.io.IOException;
import java.util.ArrayList;
import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * Player screen for a live event. It implements many ExoPlayer listener interfaces, but most of
 * those callbacks are empty or only write a log line. Its own logic here is the report sheet and
 * key dispatch.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {
   private BottomSheetDialog optionsSheet;
    private int pendingIndex;
    private ConnectionConfiguration connectionConfig;
    boolean exitRequested;
    int currentIndex = 0;
    private DefaultTrackSelector trackSelector;
    private Boolean hasLoaded;
    ArrayAdapter<EventItem> channelAdapter;
    ArrayAdapter<EventItem> channelListAdapter;
    private TrackSelectionDialog eventData;
    ArrayList<String> pendingMessages = new ArrayList<>();
    private TextView bufferText;


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    private int maxRetries = 2;

    /**
     * Builds a fresh report sheet each time it is called. Any options or viewers sheet still
     * showing is dismissed first, so only one sheet is visible at a time.
     */
    public void showReportSheet(Activity activity) {
        // The stored language is applied before inflating, so the sheet's labels use the chosen
        // locale. An empty string is passed when no language was stored.
        String shared = prefs.getString(AppConfig.LanguagesKey, "");
        setLocale(shared);

        playerView.hideController();
        if (optionsSheet != null) {
            if (optionsSheet.isShowing()) {
                optionsSheet.dismiss();
            }
        }

        if (viewersSheet != null) {
            if (viewersSheet.isShowing()) {
                viewersSheet.dismiss();
            }
        }

        // Set before the sheet is shown, so it is already true while the user is choosing a report
        // option.
        exitRequested = true;


        optionsSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        View dialog = getLayoutInflater().inflate(R.layout.report_layout, null);
        optionsSheet.setContentView(dialog);
        AppDialogs.expandBottomSheet(optionsSheet, activity);
        optionsSheet.show();
        ListView rp = (ListView) dialog.findViewById(R.id.bottom_report_sheet_listview);
        Log.v("bottomSheetBehavior", "" + optionsSheet.getBehavior().getState());
        rp.setAdapter(new ReportAdapter(this, options));

        rp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                try {
                    // The network check comes before the debounce. Offline taps show the
                    // connection dialog and never start the two-second window.
                    if (AppDialogs.isNetworkAvailable(VideoPlayerEXOGoLiveEvent.this)) {

                        // Ignore repeated taps within two seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {

                            return;
                        }

                        isJoined = true;
                        // The debounce time is recorded only for taps that pass both checks, so a
                        // rejected tap does not extend the wait.
                        lastClickTime = SystemClock.elapsedRealtime();

                    // Remembers the tapped option before branching, for both the preset and the
                    // custom report.
                    chatClient = options.get(position);
                    // Read from the tapped row's view. It is only written to the log below.
                    String sendDefaultID = ((TextView) view.findViewById(R.id.eventid)).getText().toString();

                    // The last option lets the user type a custom report text
                    if (position == options.size() - 1) {
                        menuSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
                        View bottomSheetEditor = getLayoutInflater().inflate(R.layout.report_editbox_layout, null);
                        menuSheet.setContentView(bottomSheetEditor);

                        // Keeps the keyboard visible as soon as the editor sheet opens.
                        menuSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        menuSheet.show();
                        // Called after show(), on the editor sheet's behavior. It turns off
                        // dragging for the sheet.
                        menuSheet.getBehavior().setDraggable(false);
                        final EditText text = (EditText) bottomSheetEditor.findViewById(R.id.et_no);
                        Button done = (Button) bottomSheetEditor.findViewById(R.id.confirm);
                        text.requestFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Forces the keyboard open for the focused field. Showing the editor alone
                        // does not do this.
                        inputMethodManager.toggleSoftInputFromWindow(text.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);


                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The editor sheet is closed before the report is sent, so it does
                                // not stay open during the request.
                                if (menuSheet != null)
                                    if (menuSheet.isShowing())
                                        menuSheet.dismiss();
                                String edit_text = text.getText().toString();
                                ReportLiveSessionTask reportLiveSessionTask = new ReportLiveSessionTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this);
                                // Sends the event id of the channel at currentIndex together with
                                // the typed text. The text is sent exactly as entered, including
                                // when it is empty.
                                reportLiveSessionTask.execute(new String[]{channels.get(currentIndex).eventId, edit_text});
                                Log.v("dddddd", "edit:" + edit_text + " position " + position);


                            }
                        });


                    } else {


                        ReportLiveSessionTask reportLiveSessionTask = new ReportLiveSessionTask(VideoPlayerEXOGoLiveEvent.this, VideoPlayerEXOGoLiveEvent.this);
                        // Preset options send their own reason string, not the label shown in the
                        // list.
                        reportLiveSessionTask.execute(new String[]{channels.get(currentIndex).eventId, options.get(position).reason});

                        Log.v("Position Report", options.get(position).label + " SelectedEventId: " + sendDefaultID);


                    }
                } else {
                        AppDialogs.showWifiConnectionDialog(VideoPlayerEXOGoLiveEvent.this);
                    }
                } catch (Exception e) {
                    // Any exception in the tap handling is logged and swallowed. Control still
                    // reaches the dismissal below.
                    Log.v("sheetReportListView Ex", "" + e.getMessage());
                }
                // Reached after a report is started, after an offline tap, and after a caught
                // exception. A tap rejected by the debounce returns early, so the sheet stays
                // open.
                optionsSheet.dismiss();
            }
        });


    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.v("Error onVideoDisabled", "13578");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {

    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The activity handles keys first. The player view only receives a key event that the
        // default dispatch did not consume.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("Error surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Together with onControlsHidden, keeps controlsVisible in step with the playback controller's
     * visibility.
     */
    void onControlsShown() {
        controlsVisible = true;
    }

    void onControlsHidden() {
        controlsVisible = false;
    }

    private ConnectionConfiguration unusedPlaceholder;

    long elapsedMillis;
    RelativeLayout headerLayout;
    FrameLayout videoFrame;
    Button liveButton, actionButton, extraButton, cancelButton;
    ServicePrice bufferingFlag;
    LinearLayout bottomLayout3;
    CountDownTimer countdownTimer;

    AnimationDrawable loadingAnimation;
    ImageView bufferingIndicator;


    @Override
    public void left2right(View v) {
    }

    @Override
    public void right2left(View v) {
    }

    String lastUrl, requestID;

    SharedPreferences prefs;
    ArrayList<ChatClient> options;
    ChatClient chatClient;
    boolean controlsVisible;
    BottomSheetDialog menuSheet, viewersSheet;

    ArrayList<EventItem> channels;

    boolean buffering;
    boolean isPlaying;
    float startX;
    View overlayView;
    SimpleExoPlayerView playerView;

    private boolean isErrorShown;
    EpgListAdapter adapter;

    private long lastClickTime;

    SharedPreferences loginPrefs;

    ArrayList<ChannelEntry> channelItems;
    int selectedPosition;
    private Handler uiHandler;
    boolean isJoined;
}
