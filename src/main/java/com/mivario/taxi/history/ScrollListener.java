package com.mivario.taxi.history;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

    final OrderHistory owner;

    ScrollListener(OrderHistory o) {
        owner = o;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page once the last item is on screen and the history reports more.
        // visibleItemCount > 0 skips passes with nothing laid out yet.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (visibleItemCount > 0 && lastInScreen >= totalItemCount && owner.appState.history.hasMore) {
            owner.loadOrders();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
