/*
 * onTouch runs as the list's touch listener. On down it finds the row under the finger and keeps
 * it only if the callback lets its position be dismissed; on move past the touch slop it takes the
 * gesture from the list and drags and fades the row; on up or cancel it animates the row out or
 * back. It returns false except while a swipe is under way, so taps and scrolls still reach the
 * list.
 */
package apli.tv.yabadoo.classes;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways: a row dragged past half its width (or flung) slides out and
 * is reported to the callback; a shorter drag slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallback {
        boolean canDismiss(int position);

        /**
         * The positions come in an array; this listener passes one position per call.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    final ListView listView;
    final DismissCallback callback;
    final int touchSlop;
    final int minFlingVelocity;
    View row;
    int rowPosition;
    float downX;
    long downTime;
    boolean swiping;

    public SwipeDismissTouchListener(ListView listView, DismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                row = null;
                swiping = false;
                Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        rowPosition = listView.getPositionForView(listView.getChildAt(i));
                        if (callback.canDismiss(rowPosition))
                            row = listView.getChildAt(i);
                        break;
                    }
                }
                downX = event.getX();
                downTime = event.getEventTime();
                // False lets the list handle the down too, for its own scrolling and clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null)
                    return false;
                float deltaX = event.getX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    // Once the move is sideways the list and its parents must not intercept, and a
                    // synthetic cancel makes the list drop any press or scroll it had started.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    row.setTranslationX(deltaX);
                    // Fades with distance: 150 px on a 600 px row gives alpha 0.75, and a full
                    // width gives 0.
                    row.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / row.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row == null || !swiping)
                    return false;
                final View swiped = row;
                final int position = rowPosition;
                float distance = event.getX() - downX;
                // Average speed in px per second since the down; the max avoids dividing by zero.
                // 100 px in 50 ms gives 2000 px/s.
                float velocity = Math.abs(distance) * 1000f / Math.max(1, event.getEventTime() - downTime);
                // Only an up can dismiss, when the row moved past half its width or faster than
                // eight times the minimum fling speed; a cancel slides the row back.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(distance) > swiped.getWidth() / 2f || velocity > minFlingVelocity * 8);
                row = null;
                swiping = false;
                if (dismiss) {
                    swiped.animate().translationX(distance > 0 ? swiped.getWidth() : -swiped.getWidth()).alpha(0f).setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Translation and alpha are reset before the callback, since
                                    // the list may reuse this view for another row.
                                    swiped.setTranslationX(0);
                                    swiped.setAlpha(1f);
                                    callback.onDismiss(listView, new int[]{position});
                                }
                            });
                } else {
                    swiped.animate().translationX(0).alpha(1f).setDuration(200);
                }
                return true;
        }
        return false;
    }
}
