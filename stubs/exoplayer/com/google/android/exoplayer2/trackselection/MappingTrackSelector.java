// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.trackselection.MappingTrackSelector: keeps the overrides and disabled renderers it is given; the stand-in player maps no tracks.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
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

        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray... trackGroups) {
            this.trackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        // Nothing is decoded, so no renderer supports a track.
        public int getTrackTypeRendererSupport(int trackType) {
            return RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
        }
    }

    private final SparseArray<TrackGroupArray> overrideGroups = new SparseArray<>();
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabled = new SparseBooleanArray();

    // The stand-in player decodes nothing, so no track is ever mapped.
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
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
