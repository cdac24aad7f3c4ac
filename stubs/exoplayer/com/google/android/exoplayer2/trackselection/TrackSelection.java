// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.TrackSelection: its Factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
