// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.text.Cue: a subtitle line.
package com.google.android.exoplayer2.text;

public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
