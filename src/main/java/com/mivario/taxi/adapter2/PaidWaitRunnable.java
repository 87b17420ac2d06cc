/*
 * Runs on the UI thread for each paid-wait tick and redraws the activity's statusController list
 * in mode 1, which rechecks paywait orders.
 */
package com.mivario.taxi.adapter2;

import com.mivario.taxi.app.MainActivity;

class PaidWaitRunnable implements Runnable
{
    final PaidWaitTimerTask task;
    
    PaidWaitRunnable(PaidWaitTimerTask task)
    {
        this.task = task;
    }
    
    @Override
    public void run()
    {
        ((MainActivity)task.controller.context).statusController.refreshViews((byte)1);
    }
}
