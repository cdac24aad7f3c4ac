// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.ui.SubtitleView: draws the current cues at the bottom.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = new ArrayList<>();

    public SubtitleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void onCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - paint.getTextSize() * (cues.size() + 1);
        for (Cue cue : cues) {
            y += paint.getTextSize();
            canvas.drawText(String.valueOf(cue.text), getWidth() / 2f, y, paint);
        }
    }
}
