// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.Timeline: the single window of a prepared source.
package com.google.android.exoplayer2;

public final class Timeline {

    Timeline() {
    }
}
