/*
 * On a pull, sets refreshing before loadOrders so that the request asks for page 1 rather than the
 * next page.
 */
package com.mivario.taxi.history;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

class PullRefreshListener implements OnRefreshListener {

    final OrderHistory owner;

    PullRefreshListener(OrderHistory o) {
        owner = o;
    }

    @Override
    public void onRefreshStarted(View view) {
        owner.setRefreshing(true);
        owner.loadOrders();
    }

}
