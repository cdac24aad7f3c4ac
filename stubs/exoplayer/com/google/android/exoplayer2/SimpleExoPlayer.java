// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.SimpleExoPlayer: a renderer that fetches the stream it is given and reports the player states; it decodes nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * prepare() moves to BUFFERING and loads the source on a background thread; when the source has
 * been fetched the player is READY (or IDLE with onPlayerError when the fetch failed). While READY
 * with playWhenReady the position advances with the clock, and when it reaches a known duration the
 * player is ENDED. The track groups the source found go to the track selector, and the listeners
 * hear of them (onTracksChanged) before READY. Every event reaches the listeners on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final TrackSelector trackSelector;
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            changeState(STATE_ENDED, playWhenReady);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    // The clock (elapsedRealtime) at which positionMs held.
    private long positionClockMs;
    // Each prepare, stop and release makes the result of an earlier load void.
    private int loadCount;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    // Nothing is decoded, so no decoder, renderer or metadata event is ever due to these.
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    // No audio is rendered.
    public void setVolume(float audioVolume) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * resetState is ignored in this stub, unlike ExoPlayer, where true also clears the timeline
     * and manifest.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        durationMs = C.TIME_UNSET;
        final int load = ++loadCount;
        changeState(STATE_BUFFERING, playWhenReady);
        notifyLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = C.TIME_UNSET;
                IOException failure = null;
                try {
                    // A RuntimeException from the source is reported here as a source error, while
                    // ExoPlayer reports it as an unexpected error.
                    duration = mediaSource.load();
                } catch (IOException e) {
                    failure = e;
                } catch (RuntimeException e) {
                    failure = new IOException(e);
                }
                final long loadedDurationMs = duration;
                final IOException error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        notifyLoading(false);
                        if (error != null) {
                            changeState(STATE_IDLE, playWhenReady);
                            ExoPlaybackException playbackException = ExoPlaybackException.createForSource(error);
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(playbackException);
                            }
                            return;
                        }
                        durationMs = loadedDurationMs;
                        // This stub reports an empty Timeline object. ExoPlayer's timeline carries
                        // the source's window and its duration.
                        Timeline timeline = new Timeline();
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(timeline, null);
                        }
                        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, mediaSource.getTrackGroups());
                        for (EventListener listener : listeners) {
                            listener.onTracksChanged(mediaSource.getTrackGroups(), selections);
                        }
                        changeState(STATE_READY, playWhenReady);
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        changeState(state, playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * This stub sends no onPositionDiscontinuity, unlike ExoPlayer, which reports one for a seek.
     */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
        changeState(state == STATE_ENDED ? STATE_READY : state, playWhenReady);
    }

    // The source is a single window.
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    /**
     * Here the window is seekable only when the duration is known. ExoPlayer asks the timeline's
     * window instead.
     */
    public boolean isCurrentWindowSeekable() {
        return durationMs != C.TIME_UNSET;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionClockMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void stop() {
        loadCount++;
        changeState(STATE_IDLE, playWhenReady);
    }

    public void release() {
        loadCount++;
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void changeState(int newState, boolean newPlayWhenReady) {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        final boolean changed = newState != state || newPlayWhenReady != playWhenReady;
        state = newState;
        playWhenReady = newPlayWhenReady;
        mainHandler.removeCallbacks(endOfMedia);
        if (state == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            mainHandler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
        if (changed) {
            final int reportedState = state;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPlayerStateChanged(newPlayWhenReady, reportedState);
                    }
                }
            });
        }
    }

    private void notifyLoading(final boolean isLoading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(isLoading);
                }
            }
        });
    }
}
