package com.mivario.taxi.adapter2;

import android.view.View;

/**
 * Pull gesture handler: flags a manual refresh, then reloads every listed order.
 */
class PullRefreshListener implements uk.co.senab.actionbarpulltorefresh.a.a.b
{
    final OrderListController controller;
    
    PullRefreshListener(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    public void a(View pullToRefreshView)
    {
        this.controller.setRefreshing(true);
        this.controller.loadOrders("+");
    }
}
