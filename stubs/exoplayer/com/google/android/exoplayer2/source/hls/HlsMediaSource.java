// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.source.hls.HlsMediaSource: fetches the HLS playlist (and the first variant of a master playlist) and reports the loads.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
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
    private TrackGroupArray trackGroups = new TrackGroupArray();

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * A media playlist that ends (#EXT-X-ENDLIST) lasts the sum of its #EXTINF durations; one that
     * does not is live. A master playlist's variants (#EXT-X-STREAM-INF) make one group (video, or
     * audio when their codecs are audio only), the audio video variants carry (CODECS mp4a) one
     * audio group, and each subtitle rendition (#EXT-X-MEDIA) a text group, as ExoPlayer maps
     * them; its first variant is then loaded.
     */
    @Override
    public long load() throws IOException {
        Uri playlistUri = uri;
        for (int hops = 0; ; hops++) {
            String variant = null;
            boolean streamInf = false;
            boolean ended = false;
            double seconds = 0;
            List<Format> variants = new ArrayList<>();
            List<TrackGroup> groups = new ArrayList<>();
            boolean muxedAudio = false;
            for (String line : fetch(playlistUri)) {
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    streamInf = true;
                    Format format = new Format();
                    String codecs = attribute(line, "CODECS", "");
                    // A variant whose codecs name audio only (a radio station's) is an audio track.
                    boolean video = codecs.isEmpty() || codecs.contains("avc") || codecs.contains("hvc") || codecs.contains("hev");
                    format.sampleMimeType = video ? "video/avc" : "audio/mp4a-latm";
                    format.bitrate = Integer.parseInt(attribute(line, "BANDWIDTH", "-1"));
                    String[] size = attribute(line, "RESOLUTION", "-1x-1").split("x");
                    format.width = Integer.parseInt(size[0]);
                    format.height = Integer.parseInt(size[1]);
                    variants.add(format);
                    muxedAudio |= video && codecs.contains("mp4a");
                } else if (line.startsWith("#EXT-X-MEDIA") && attribute(line, "TYPE", "").equals("SUBTITLES")) {
                    Format format = new Format();
                    format.sampleMimeType = "text/vtt";
                    format.language = attribute(line, "LANGUAGE", null);
                    groups.add(new TrackGroup(format));
                } else if (streamInf && variant == null && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            if (!variants.isEmpty()) {
                groups.add(0, new TrackGroup(variants.toArray(new Format[0])));
                if (muxedAudio) {
                    // These audio values are fixed in this stub. ExoPlayer learns the audio format
                    // from the loaded media.
                    Format audio = new Format();
                    audio.sampleMimeType = "audio/mp4a-latm";
                    audio.channelCount = 2;
                    audio.sampleRate = 48000;
                    groups.add(1, new TrackGroup(audio));
                }
                trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            }
            // A live playlist is fetched only once here, while ExoPlayer reloads it to follow the
            // live window.
            if (variant == null) {
                return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
            }
            if (hops > 0) {
                throw new IOException("Master playlist names another master playlist: " + playlistUri);
            }
            // Only the first variant listed is fetched here. ExoPlayer picks the variant from the
            // track selection and the measured bandwidth.
            playlistUri = Uri.parse(URI.create(playlistUri.toString()).resolve(variant).toString());
        }
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    // The value of NAME=value or NAME="value" in a tag's attribute list.
    private static String attribute(String line, String name, String fallback) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !m.find() ? fallback : m.group(2) != null ? m.group(2) : m.group(1);
    }

    /**
     * Only playlist loads are reported in this stub. ExoPlayer also reports a load for every media
     * segment it fetches.
     */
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
