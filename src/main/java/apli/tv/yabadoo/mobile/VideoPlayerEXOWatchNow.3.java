package apli.tv.yabadoo.mobile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener,
        ResponseListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface, PairResultHandler {

    private Handler mainHandler;
    private int bufferingState;
    private long lastPlayerPosition;
    private DataSource.Factory mediaDataSourceFactory;
    private Uri streamUri;
    // 2 selects an HLS source, anything else an extractor source
    private int retryLimit = 2;

    String lastUrl = "";

    ImageButton backButton;
    EditText messageInput;
    Button actionButton2;
    ListView bottomList;

    /**
     * Every call overwrites streamUri with the parsed url, so it holds the URI of the last source
     * built. The handler and this activity receive the source's load events.
     */
    private MediaSource buildMediaSource(String url) {
        MediaSource wtsrces;
        // Only 2 builds an HLS source; 3 and every other value build the same extractor source
        // with the default extractors.
        switch (retryLimit) {
            case 2:
                streamUri = Uri.parse(url);
                wtsrces = new HlsMediaSource(streamUri, mediaDataSourceFactory, mainHandler, this);
                break;
            case 3:
                streamUri = Uri.parse(url);
                wtsrces = new ExtractorMediaSource(streamUri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
                break;
            default:
                streamUri = Uri.parse(url);
                wtsrces = new ExtractorMediaSource(streamUri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
        }
        return wtsrces;
    }

    /**
     * Any failure is only logged, and the caller is not told whether the clipboard changed.
     */
    private void copyToClipboard() {
        try {
            // Clear the clipboard by putting an empty clip on it
            if (Util.SDK_INT < Build.VERSION_CODES.S) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newPlainText("text label", "");
                clipboard.setPrimaryClip(clip);
            } else {
                // From Android S on, the empty clip is a URI clip, and newUri looks up its type
                // through the content resolver.
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newUri(this.getContentResolver(), "URI", Uri.parse(""));
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception ex) {
            // Concatenating with "" turns a null message into the text "null" instead of passing
            // null to the log.
            Log.v("ClipBoard Ex", "" + ex.getMessage());
        }
    }

    /**
     * The try covers only adding the listener. The callback runs later, outside it, so exceptions
     * thrown there are not caught here.
     */
    private void watchClipboard() {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(
                    new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            ClipboardManager clipboard1 = clipboard;
                            String compareUrl = clipboard1.getText().toString();
                        }
                    });
        } catch (Exception ex) {
            Log.v("ClipBoard Ex", "" + ex.getMessage());
        }
    }

    /**
     * Both fields are reset to ExoPlayer's unset markers, so no saved index or position remains to
     * resume from.
     */
    private void clearResumePosition() {
        try {
            bufferingState = C.INDEX_UNSET;
            lastPlayerPosition = C.TIME_UNSET;
        } catch (Exception clearResumePositionEx) {
            Log.v("clearResumePosition EX", "" + clearResumePositionEx.getMessage());
        }
    }
}
