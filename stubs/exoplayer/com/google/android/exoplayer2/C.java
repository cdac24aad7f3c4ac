// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.C: the constants the app and this stand-in use.
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    public static final int DATA_TYPE_MANIFEST = 4;
    public static final int SELECTION_REASON_UNKNOWN = 0;

    private C() {
    }
}
