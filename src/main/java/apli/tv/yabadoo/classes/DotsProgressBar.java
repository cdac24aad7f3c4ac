/*
 * startAnimation schedules the step runnable once, and each run moves the lit index, redraws and
 * schedules itself again while running is true. onDetachedFromWindow clears the flag and removes
 * any pending step, so the loop stops with the view. onDraw splits the width into dotsCount equal
 * cells and draws a dot centred in each.
 */
package apli.tv.yabadoo.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots in which the lit dot moves from left to right, one step every 300 ms, once
 * startAnimation has been called.
 */
public class DotsProgressBar extends View {

    int dotsCount = 3;
    int litDot = 0;
    boolean running = false;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps back to the first dot after the last: with 3 dots the lit index goes 0, 1, 2,
            // 0.
            litDot = (litDot + 1) % dotsCount;
            invalidate();
            if (running)
                postDelayed(this, 300);
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDotsCount(int count) {
        // At least one dot, so onDraw never divides the width by zero and the modulo in step never
        // takes zero; the lit dot restarts at the left.
        dotsCount = Math.max(1, count);
        litDot = 0;
        invalidate();
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            postDelayed(step, 300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / dotsCount;
        // A quarter of the cell or of the height, whichever is smaller: 120 px wide with 3 dots
        // and 60 px high gives cells of 40 and radius 10.
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == litDot ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
