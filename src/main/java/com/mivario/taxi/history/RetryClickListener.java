/*
 * When the placeholder's retry action is tapped, starts loadOrders unless a load is already
 * running.
 */
package com.mivario.taxi.history;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final OrderHistory owner;

    RetryClickListener(OrderHistory o) {
        owner = o;
    }

    @Override
    public void onClick(View view) {
        if (!owner.loading) {
            owner.loadOrders();
        }
    }

}
