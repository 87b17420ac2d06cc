/*
 * Handles a completed pull gesture. It sets the refreshing flag so OrdersLoadTask can end the
 * gesture, then reloads every active order.
 */
package com.mivario.taxi.adapter2;

import android.view.View;

class PullRefreshListener implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener
{
    final OrderListController controller;
    
    PullRefreshListener(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    public void onRefreshStarted(View pullToRefreshView)
    {
        this.controller.setRefreshing(true);
        this.controller.loadOrders("+");
    }
}
