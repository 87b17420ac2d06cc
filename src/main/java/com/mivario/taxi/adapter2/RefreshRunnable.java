/*
 * Reloads every active order and then reposts itself every 12000 ms, until setRefreshTimer removes
 * it from the handler.
 */
package com.mivario.taxi.adapter2;

class RefreshRunnable implements Runnable 
{
    final OrderListController controller;
    
    RefreshRunnable(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    public void run()
    {
        controller.loadOrders("+");
        this.controller.refreshHandler.postDelayed(this, 12000);
    }
}
