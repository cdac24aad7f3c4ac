package apli.tv.yabadoo.classes;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once each time the last visible item comes within visibleThreshold of the end,
 * then waits for the item count to grow before it can call again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;


    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold counts items, so it is scaled to rows: 5 rows of 3 spans gives 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        Log.v("EndlessScrollListener","1");
    }

    /**
     * An empty array returns 0; otherwise the first element seeds max, so negative positions are
     * compared, not raised to 0.
     */
    public int findMax(int[] lastPositions) {
        // Returns the largest of the last visible positions of all spans.
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }

        Log.v("EndlessScrollListener","2");
        return max;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Stays 0 for a layout manager of any other type.
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate one slot per span.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so grids also take this branch.
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

        }

        // If the total item count has shrunk, assume the list is invalidated
        // and reset the page; an empty list also starts waiting for data again.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                // Waiting again means that when items next arrive, loading is cleared below.
                this.loading = true;
                Log.v("EndlessScrollListener","3");
            }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            // loading starts true, so the first call with items only records the count. If a load
            // adds nothing, loading stays true and no further page is requested.
            loading = false;
            previousTotalItemCount = totalItemCount;
            Log.v("EndlessScrollListener","4");
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // Pre-increment: with startingPageIndex 0 the first request is page 1. With 20 items
            // and threshold 5, last visible 15 gives 20, not above 20; 16 triggers.
            onLoadMore(++currentPage, totalItemCount);
            // Stops later scroll events from asking for the next page before the count grows.
            loading = true;
            Log.v("EndlessScrollListener","5");
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

}
