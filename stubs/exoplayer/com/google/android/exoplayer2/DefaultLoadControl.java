// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.DefaultLoadControl: the stand-in player loads each source once.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
