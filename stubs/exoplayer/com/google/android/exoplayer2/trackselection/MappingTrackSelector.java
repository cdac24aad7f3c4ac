// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.MappingTrackSelector: maps the track groups the player found to its renderers by type, and keeps the overrides and disabled renderers it is given.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }

        public boolean containsTrack(int track) {
            for (int selected : tracks) {
                if (selected == track) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The track groups mapped to each renderer. */
    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 2;

        public final int length;
        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray... trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        // The stand-in plays every track it maps, as a device's decoders would.
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }

        /**
         * These are fixed answers that ignore capabilities: seamless for video renderers, none for
         * others, and every track handled, whereas the library asks each renderer.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return rendererTypes[rendererIndex] == C.TRACK_TYPE_VIDEO ? RendererCapabilities.ADAPTIVE_SEAMLESS
                    : RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }
    }

    private final SparseArray<TrackGroupArray> overrideGroups = new SparseArray<>();
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabled = new SparseBooleanArray();
    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until the player has loaded its media. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player with the groups of the media it loaded: each goes to the first renderer of its type. */
    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        java.util.List<java.util.List<TrackGroup>> mapped = new java.util.ArrayList<>();
        for (int ignored : rendererTypes) {
            mapped.add(new java.util.ArrayList<TrackGroup>());
        }
        // Each group goes to the first renderer whose type matches the MIME prefix of its first
        // format, while the library picks the renderer that reports the best support.
        for (int g = 0; g < trackGroups.length; g++) {
            int type = trackType(trackGroups.get(g).getFormat(0).sampleMimeType);
            for (int r = 0; r < rendererTypes.length; r++) {
                if (rendererTypes[r] == type) {
                    mapped.get(r).add(trackGroups.get(g));
                    break;
                }
            }
        }
        TrackGroupArray[] groups = new TrackGroupArray[rendererTypes.length];
        for (int r = 0; r < groups.length; r++) {
            groups[r] = new TrackGroupArray(mapped.get(r).toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, groups);
        // The returned array is empty and nothing is selected, whereas the library builds a
        // selection for each renderer.
        return new TrackSelectionArray();
    }

    private static int trackType(String mimeType) {
        return mimeType == null ? C.TRACK_TYPE_UNKNOWN : mimeType.startsWith("video/") ? C.TRACK_TYPE_VIDEO
                : mimeType.startsWith("audio/") ? C.TRACK_TYPE_AUDIO : mimeType.startsWith("text/") ? C.TRACK_TYPE_TEXT
                : C.TRACK_TYPE_METADATA;
    }

    /**
     * Only one override per renderer is stored, matched by reference to its group array, while the
     * library keys overrides by group array and reselects when they or the disabled renderers
     * change.
     */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
    }

    public final void clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        if (overrideGroups.get(rendererIndex) == groups) {
            overrideGroups.remove(rendererIndex);
            overrides.remove(rendererIndex);
        }
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overrideGroups.get(rendererIndex) == groups ? overrides.get(rendererIndex) : null;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        rendererDisabled.put(rendererIndex, disabled);
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabled.get(rendererIndex);
    }
}
