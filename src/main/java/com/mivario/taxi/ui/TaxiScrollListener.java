/*
 * Loads the next page when the list is scrolled to its end, but only in page-2 mode while hasMore
 * is true.
 */
package com.mivario.taxi.ui;

import android.widget.AbsListView;

class TaxiScrollListener implements AbsListView.OnScrollListener {
    final TaxiListController controller;

    TaxiScrollListener(TaxiListController controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 5, visible 6 and total 11 gives 11 >= 11, so it fires. visibleItemCount >
        // 0 skips callbacks that arrive before layout. Repeated calls are harmless because
        // loadTaxis returns early while loading.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0) {
            // при прокрутке до конца списка подгружаем следующую страницу

            if (controller.app.taxiList.page == 2 && controller.app.taxiList.hasMore)
                controller.loadTaxis(2);
        }
    }
}
