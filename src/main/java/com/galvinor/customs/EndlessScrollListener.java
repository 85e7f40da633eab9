package com.galvinor.customs;

import android.widget.AbsListView;

/**
 * The ListView form of EndlessRecyclerViewScrollListener. onLoadMore answers whether more is
 * coming: after true it asks again once the list has grown; after false it asks no more until the
 * list starts over (shrinks).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean waitingForGrowth = true;
    private boolean noMore = false;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            waitingForGrowth = totalItemCount == 0;
            noMore = false;
        }
        if (waitingForGrowth && totalItemCount > previousTotalItemCount) {
            waitingForGrowth = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!waitingForGrowth && !noMore && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            waitingForGrowth = true;
            noMore = !onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
