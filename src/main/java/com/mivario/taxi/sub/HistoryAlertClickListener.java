/*
 * On OK, asks the hosting SettingActivity to clear its history; the cast requires the dialog to be
 * shown from that activity.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.SettingActivity;

class HistoryAlertClickListener implements DialogInterface.OnClickListener
{
	final HistoryAlertDialog owner;
	
	HistoryAlertClickListener(HistoryAlertDialog owner)
	{
		this.owner = owner;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	((SettingActivity) this.owner.context).clearHistory();
    }
}
