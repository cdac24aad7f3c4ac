// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.text.CaptionStyleCompat: the user's caption style (the app reads none of it).
package com.google.android.exoplayer2.text;

import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {

    private CaptionStyleCompat() {
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat();
    }
}
