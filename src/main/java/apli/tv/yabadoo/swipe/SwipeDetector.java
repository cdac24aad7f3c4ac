package apli.tv.yabadoo.swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch that travels at least 100 px into a swipe in its main direction and reports it to
 * the listener; a shorter touch is reported as a tap.
 */
public class SwipeDetector implements View.OnTouchListener {

    static final int MIN_DISTANCE = 100;
    final SwipeListener listener;
    float downX, downY;

    public SwipeDetector(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float deltaX = event.getX() - downX;
            float deltaY = event.getY() - downY;
            if (Math.abs(deltaX) >= Math.abs(deltaY) && Math.abs(deltaX) >= MIN_DISTANCE) {
                if (deltaX > 0)
                    listener.left2right(v);
                else
                    listener.right2left(v);
                return true;
            }
            if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) >= MIN_DISTANCE) {
                if (deltaY > 0)
                    listener.top2bottom(v);
                else
                    listener.bottom2top(v);
                return true;
            }
            listener.clickEvent(v);
            return true;
        }
        return false;
    }
}
