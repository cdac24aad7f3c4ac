// Stand-in for MaterialViewPager com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter: the wrapped adapter's items below placeholder cells as high as the MaterialViewPager header.
package com.github.florent37.materialviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPager;

public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PLACEHOLDER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter adapter;
    private final int placeholderSize;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 1);
    }

    /** placeholderSize: the placeholder cells, e.g. one per column of a grid. */
    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter, int placeholderSize) {
        this.adapter = adapter;
        this.placeholderSize = placeholderSize;
    }

    @Override
    public int getItemCount() {
        return placeholderSize + adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < placeholderSize ? TYPE_PLACEHOLDER : adapter.getItemViewType(position - placeholderSize);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_PLACEHOLDER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        View placeholder = new View(parent.getContext());
        // The height is fixed at the stub's HEADER_HEIGHT_DP; the library sizes this placeholder
        // from the header height configured on the MaterialViewPager.
        placeholder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (MaterialViewPager.HEADER_HEIGHT_DP * parent.getResources().getDisplayMetrics().density)));
        return new RecyclerView.ViewHolder(placeholder) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= placeholderSize) {
            adapter.onBindViewHolder(holder, position - placeholderSize);
        }
    }
}
