/*
 * setAdapter swaps the data observer and calls rebuild, which makes one child per item; any data
 * change rebuilds the same way. onMeasure lets each child take its natural width and makes the
 * list as tall as the tallest child, and onLayout places the children side by side shifted left by
 * offset. Touch handling moves offset with the finger and asks for a new layout, and a release
 * without a drag becomes an item click on the child under the finger.
 */
package apli.tv.yabadoo.classes;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right and scrolled sideways by dragging. It builds one view per item,
 * so it suits the short lists it shows (purchase packages). A tap reports the item to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    ListAdapter adapter;
    int offset = 0;
    float downX, lastX;
    boolean dragging = false;
    final int touchSlop;
    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        // A new adapter starts at the left edge.
        offset = 0;
        rebuild();
    }

    void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null)
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                // The last argument skips a layout request per child; a single one is made once
                // all children are in.
                addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams(), true);
            }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width unspecified, so each child takes its own width however wide the list is.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The list takes the whole offered width; its height wraps the tallest child plus padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++)
            width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Clamps offset between 0 and the overflow: content 900 px wide in 600 px of inner width
        // allows 0 to 300; content narrower than the view gives a negative bound, so offset
        // becomes 0.
        offset = Math.max(0, Math.min(offset, contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight())));
        int x = getPaddingLeft() - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                // Claims the gesture so its later events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // A finger moving left raises offset and moves the content left: x going from
                    // 580 to 560 adds 20. onLayout clamps the result.
                    offset += (int) (lastX - event.getX());
                    requestLayout();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap; the child whose horizontal span holds the
                // finger's x gets the click with its position and id.
                if (!dragging)
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                dragging = false;
                return true;
            default:
                // A cancel or any other action ends the drag.
                dragging = false;
                return true;
        }
    }
}
