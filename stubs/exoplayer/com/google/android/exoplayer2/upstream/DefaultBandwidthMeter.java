// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.upstream.DefaultBandwidthMeter: the bitrate of the last transfer it was told of.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    private long bitrateEstimate = NO_ESTIMATE;
    private long transferStartMs;
    private long transferBytes;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec) {
        transferStartMs = SystemClock.elapsedRealtime();
        transferBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
        transferBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source) {
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0 && transferBytes > 0) {
            // The estimate is replaced outright, while the library blends transfers with a sliding
            // percentile.
            bitrateEstimate = transferBytes * 8000 / elapsedMs;
        }
    }
}
