/*
 * Fires every second on the paid-wait Timer's own thread and passes PaidWaitRunnable to the UI
 * thread, where views may change.
 */
package com.mivario.taxi.adapter2;

import com.mivario.taxi.app.MainActivity;

import java.util.TimerTask;

class PaidWaitTimerTask extends TimerTask
{
    final OrderListController controller;
    
    PaidWaitTimerTask(OrderListController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public void run()
    {
        ((MainActivity)controller.context).runOnUiThread(new PaidWaitRunnable(this));
    }
}
