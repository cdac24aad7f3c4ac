// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.decoder.DecoderCounters.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
