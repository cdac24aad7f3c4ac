// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.TrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    /** Selects tracks for the player's renderers (of the given types) from the groups of its media. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups);
}
