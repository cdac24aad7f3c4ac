// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.source.hls.HlsMediaSource: fetches the HLS playlist (and the first variant of a master playlist) and reports the loads.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * A media playlist that ends (#EXT-X-ENDLIST) lasts the sum of its #EXTINF durations; one that
     * does not is live.
     */
    @Override
    public long load() throws IOException {
        Uri playlistUri = uri;
        for (int hops = 0; ; hops++) {
            String variant = null;
            boolean streamInf = false;
            boolean ended = false;
            double seconds = 0;
            for (String line : fetch(playlistUri)) {
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    streamInf = true;
                } else if (streamInf && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                    break;
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            if (variant == null) {
                return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
            }
            if (hops > 0) {
                throw new IOException("Master playlist names another master playlist: " + playlistUri);
            }
            playlistUri = Uri.parse(URI.create(playlistUri.toString()).resolve(variant).toString());
        }
    }

    private List<String> fetch(Uri playlistUri) throws IOException {
        final DataSpec dataSpec = new DataSpec(playlistUri);
        final long startMs = SystemClock.elapsedRealtime();
        report(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadStarted(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
                        C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, startMs);
            }
        });
        final DataSourceInputStream in = new DataSourceInputStream(dataSourceFactory.createDataSource(), dataSpec);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            List<String> lines = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + playlistUri);
            }
            final long endMs = SystemClock.elapsedRealtime();
            report(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadCompleted(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
                            C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, endMs, endMs - startMs,
                            in.bytesRead());
                }
            });
            return lines;
        } catch (final IOException e) {
            final long endMs = SystemClock.elapsedRealtime();
            report(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
                            C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, endMs, endMs - startMs,
                            in.bytesRead(), e, false);
                }
            });
            throw e;
        }
    }

    private void report(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}
