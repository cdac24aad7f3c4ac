// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.upstream.TransferListener: told of every transfer a data source makes.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {

    void onTransferStart(DataSource source, DataSpec dataSpec);

    void onBytesTransferred(DataSource source, int bytesTransferred);

    void onTransferEnd(DataSource source);
}
