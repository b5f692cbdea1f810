package com.ralrirex.studio5.Utils;

import android.widget.AbsListView;

/**
 * Asks for the next page when the user scrolls near the end of the loaded items. The first page
 * is page 1, so the first call asks for page 2. After a call it waits until more items have
 * arrived before it asks again; if onLoadMore returns false it asks again on the next scroll.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** How many items may remain below the last visible one before the next page is asked for. */
    private int visibleThreshold = 2;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    /** Returns true when a page was asked for. */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (!loading) {
                previousTotalItemCount = 0;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
