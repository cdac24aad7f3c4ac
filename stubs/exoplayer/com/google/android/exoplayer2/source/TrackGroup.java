// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.source.TrackGroup.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    /**
     * Unlike ExoPlayer's, accepts an empty format list.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
