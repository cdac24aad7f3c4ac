// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.text.Cue: a subtitle line (none is ever made: nothing is decoded).
package com.google.android.exoplayer2.text;

public final class Cue {
}
