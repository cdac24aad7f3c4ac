// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.source.MediaSource.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Fetches the media (called by the player on a background thread). Returns its duration in
     * milliseconds, or C.TIME_UNSET when it is live or not known without decoding.
     */
    long load() throws IOException;

    /** The track groups the last load found (none when the media is fetched but not parsed). */
    default TrackGroupArray getTrackGroups() {
        return new TrackGroupArray();
    }
}
