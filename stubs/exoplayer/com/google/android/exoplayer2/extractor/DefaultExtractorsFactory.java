// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.extractor.DefaultExtractorsFactory: nothing is extracted.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
