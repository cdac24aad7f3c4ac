// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.upstream.DataSourceInputStream: reads a DataSource as a stream.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private boolean opened;
    private long bytesRead;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    public long bytesRead() {
        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
        int read = dataSource.read(buffer, offset, length);
        if (read > 0) {
            bytesRead += read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        // The source is closed only after a read has opened it, and again on every call, while the
        // library closes it exactly once.
        if (opened) {
            dataSource.close();
        }
    }
}
