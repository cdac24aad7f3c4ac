// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.mediacodec.MediaCodecUtil: its decoder-query exception.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }

    private MediaCodecUtil() {
    }
}
