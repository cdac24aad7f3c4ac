// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.ui.SubtitleView: the app only clears it (no cue is ever made: nothing is decoded).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public final class SubtitleView extends View {

    public SubtitleView(Context context) {
        super(context);
    }

    public void onCues(List<Cue> cues) {
    }
}
