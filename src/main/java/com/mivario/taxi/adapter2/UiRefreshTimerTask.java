/*
 * Ticks every 1200 ms on its own Timer thread while update notifications wait for a running load,
 * and passes UiRefreshRunnable to the UI thread.
 */
package com.mivario.taxi.adapter2;

import com.mivario.taxi.app.MainActivity;

import java.util.TimerTask;

class UiRefreshTimerTask extends TimerTask
{
    final OrderListController controller;
    
    UiRefreshTimerTask(OrderListController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public void run()
    {
        ((MainActivity)controller.context).runOnUiThread(new UiRefreshRunnable(this));
    }
}
