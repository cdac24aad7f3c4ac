// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.ExoPlayer: the player states and EventListener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Player events, delivered on the main looper. */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        // Decoder callbacks some listeners override; nothing is decoded, so they never come.
        default void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        }

        default void onAudioTrackWriteError(AudioTrack.WriteException e) {
        }

        default void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {
        }
    }
}
