// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.upstream.DefaultDataSource: http(s) URIs over HTTP, other URIs (file, content, android.resource) through the content resolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final DataSource httpDataSource;
    private DataSource openedHttp;
    private InputStream stream;

    public DefaultDataSource(Context context, DataSource httpDataSource) {
        this.context = context.getApplicationContext();
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            openedHttp = httpDataSource;
            return httpDataSource.open(dataSpec);
        }
        stream = context.getContentResolver().openInputStream(dataSpec.uri);
        if (stream == null) {
            throw new IOException("Cannot open " + dataSpec.uri);
        }
        // The length is always reported as unknown here, while the library reports the bytes left
        // to read when it can tell.
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return openedHttp != null ? openedHttp.read(buffer, offset, readLength) : stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (openedHttp != null) {
            openedHttp = null;
            httpDataSource.close();
        } else if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
