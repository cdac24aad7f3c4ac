// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.mediacodec.MediaCodecRenderer: its decoder-initialization exception.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    /**
     * Unlike ExoPlayer's, it has no mimeType or diagnosticInfo field.
     */
    public static class DecoderInitializationException extends Exception {

        public final String decoderName;
        public final boolean secureDecoderRequired;

        public DecoderInitializationException(String decoderName, boolean secureDecoderRequired, Throwable cause) {
            super(cause);
            this.decoderName = decoderName;
            this.secureDecoderRequired = secureDecoderRequired;
        }
    }

    private MediaCodecRenderer() {
    }
}
