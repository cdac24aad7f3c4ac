// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.source.ExtractorMediaSource: a progressive stream, fetched but not parsed.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {

        void onLoadError(IOException error);
    }

    // Enough of the stream to know that it is served.
    private static final int PROBE_BYTES = 64 * 1024;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * The extractors factory is ignored here, while ExoPlayer uses it to parse the stream and find
     * its duration.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long load() throws IOException {
        // A failed fetch is reported and thrown at once here, where ExoPlayer retries the load
        // before it fails playback.
        try (DataSourceInputStream in = new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(uri))) {
            byte[] buffer = new byte[8192];
            while (in.bytesRead() < PROBE_BYTES && in.read(buffer) != -1) {
                // Only reading: nothing is extracted.
            }
            return C.TIME_UNSET;
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        }
    }
}
