package apli.tv.yabadoo.swipe;

import android.view.View;

/**
 * Receives the swipes and taps a SwipeDetector recognises on a view.
 */
public interface SwipeListener {
    void left2right(View v);

    void right2left(View v);

    void top2bottom(View v);

    void bottom2top(View v);

    void clickEvent(View v);
}
