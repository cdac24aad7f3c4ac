// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.metadata.MetadataRenderer: its Output callback.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {

        void onMetadata(Metadata metadata);
    }

    private MetadataRenderer() {
    }
}
