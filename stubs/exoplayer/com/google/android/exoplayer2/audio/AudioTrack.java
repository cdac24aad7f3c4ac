// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.audio.AudioTrack: its two exception types.
package com.google.android.exoplayer2.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }

    private AudioTrack() {
    }
}
