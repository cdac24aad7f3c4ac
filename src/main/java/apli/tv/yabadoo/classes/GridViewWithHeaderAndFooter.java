/*
 * addHeaderView wraps each header in a FrameLayout stretched to the grid's inner width and records
 * whether it is selectable. While headers exist, setAdapter wraps the item adapter in a
 * HeaderAdapter, so a header added after the adapter makes it be set again. HeaderAdapter turns a
 * grid position into a header, a blank filler or a shifted item position by the column count,
 * which onMeasure keeps in step with the grid. Changes in the item adapter reach the grid through
 * the wrapper's observer.
 */
package apli.tv.yabadoo.classes;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid whose header views scroll with it, each across the whole width. A header takes a full
 * row of cells (its view, then blank cells as tall as it), so item positions start after them,
 * as in a ListView with headers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    final ArrayList<View> headers = new ArrayList<>();
    final ArrayList<Boolean> selectableHeaders = new ArrayList<>();
    ListAdapter itemsAdapter;
    HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measures the header to the grid's width minus its padding, so it spans every
                // column instead of one cell; before the grid has a width the given spec is kept.
                int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
                super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
            }
        };
        row.addView(view);
        headers.add(row);
        selectableHeaders.add(isSelectable);
        // Builds a new wrapper so the new header's row shows up in an adapter that is already set.
        if (itemsAdapter != null)
            setAdapter(itemsAdapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemsAdapter = adapter;
        // Detaches the old wrapper from the item adapter before a new one is made, so a dropped
        // wrapper no longer relays item changes.
        if (headerAdapter != null)
            headerAdapter.items.unregisterDataSetObserver(headerAdapter.observer);
        // With no headers or no adapter the grid gets the given adapter unwrapped.
        headerAdapter = headers.isEmpty() || adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter != null ? headerAdapter : adapter);
    }

    int columns() {
        // getNumColumns can be below 1 before the grid has computed its columns; at least 1 keeps
        // headerCells and the division and modulo in HeaderAdapter valid.
        return Math.max(1, getNumColumns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The real column count is known only after GridView has measured; when it differs from
        // the wrapper's, header rows span a different number of cells, so positions are remapped
        // and the grid told.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.columns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    class HeaderAdapter extends BaseAdapter {

        final ListAdapter items;
        int columns = columns();
        DataSetObserver observer;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        int headerCells() {
            // Each header fills a whole row: 2 headers in 3 columns take positions 0 to 5, so item
            // 0 sits at position 6.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the first cell of a header row can be clicked, and only if the header was added
            // as selectable; its blank cells never can. With 3 columns, position 3 is header 1 and
            // 4 and 5 are its blanks.
            if (position < headerCells())
                return position % columns == 0 && selectableHeaders.get(position / columns);
            return items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header and blank cells are kept out of recycling, so they never come back as
            // convertView for an item.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells())
                return items.getView(position - headerCells(), convertView, parent);
            final View header = headers.get(position / columns);
            if (position % columns == 0)
                return header;
            View blank = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The blank is as tall as its header, so the header's row is not cut to the
                    // height of a blank cell.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            blank.setVisibility(INVISIBLE);
            return blank;
        }
    }
}
