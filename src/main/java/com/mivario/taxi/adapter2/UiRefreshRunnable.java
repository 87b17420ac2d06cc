/*
 * Runs on the UI thread for each retry tick and passes the activity's queued notifications back
 * through statusController.processEvents.
 */
package com.mivario.taxi.adapter2;

import com.mivario.taxi.app.MainActivity;

class UiRefreshRunnable implements Runnable
{
    final UiRefreshTimerTask task;
    
    UiRefreshRunnable(UiRefreshTimerTask task)
    {
        this.task = task;
    }
    
    @Override
    public void run()
    {
        ((MainActivity)task.controller.context).statusController.processEvents();
    }
}
