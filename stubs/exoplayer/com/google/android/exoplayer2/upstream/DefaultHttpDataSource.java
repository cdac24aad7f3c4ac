// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.upstream.DefaultHttpDataSource: reads http(s) URIs with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSource implements HttpDataSource {

    private final String userAgent;
    private final TransferListener listener;
    private HttpURLConnection connection;
    private InputStream stream;

    public DefaultHttpDataSource(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        // No connect or read timeout is set, unlike the library's source, which applies default
        // ones and reports non-2xx codes as an InvalidResponseCodeException.
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + responseCode + " for " + dataSpec.uri);
        }
        stream = connection.getInputStream();
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            try {
                stream.close();
            } finally {
                stream = null;
                connection.disconnect();
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
