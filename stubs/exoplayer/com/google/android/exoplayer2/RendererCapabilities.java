// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.RendererCapabilities: support levels.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    int FORMAT_UNSUPPORTED_TYPE = 0;
    int FORMAT_HANDLED = 3;
    int ADAPTIVE_NOT_SUPPORTED = 0;
    int ADAPTIVE_SEAMLESS = 8;
}
