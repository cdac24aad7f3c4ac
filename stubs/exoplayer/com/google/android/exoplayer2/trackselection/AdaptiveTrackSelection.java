// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection: its Factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is ignored here, while the library's factory keeps it to choose
         * track bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
