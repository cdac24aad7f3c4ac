// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.FixedTrackSelection: its Factory.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private FixedTrackSelection() {
    }
}
