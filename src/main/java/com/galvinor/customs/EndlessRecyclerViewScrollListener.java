package com.galvinor.customs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last visible row comes within VISIBLE_THRESHOLD rows of the end.
 * It asks again only after the list has grown, and starts over from page 0 when the list shrinks
 * (a refresh or a new page).
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean waitingForGrowth = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            waitingForGrowth = totalItemCount == 0;
        }
        if (waitingForGrowth && totalItemCount > previousTotalItemCount) {
            waitingForGrowth = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!waitingForGrowth && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            waitingForGrowth = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
