/*
 * Handles the placeholder's retry action by reloading every active order; this does nothing while
 * a load is running.
 */
package com.mivario.taxi.adapter2;

import android.view.View;

class RetryClickListener implements View.OnClickListener
{
    final OrderListController controller;
    
    RetryClickListener(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    public void onClick(View v)
    {
        controller.loadOrders("+");
    }
}
