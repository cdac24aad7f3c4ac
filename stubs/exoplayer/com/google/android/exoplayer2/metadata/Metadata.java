// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.metadata.Metadata.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
