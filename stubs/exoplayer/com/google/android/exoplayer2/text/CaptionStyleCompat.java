// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.text.CaptionStyleCompat: the user's caption style.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    private CaptionStyleCompat(CaptioningManager.CaptionStyle style) {
        foregroundColor = style.foregroundColor;
        backgroundColor = style.backgroundColor;
        windowColor = style.windowColor;
        edgeType = style.edgeType;
        edgeColor = style.edgeColor;
        typeface = style.getTypeface();
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(captionStyle);
    }
}
