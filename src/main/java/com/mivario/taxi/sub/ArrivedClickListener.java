/*
 * Acknowledges an arrival notice: the positive button passes the dialog's order id to notifyComing
 * on the main activity's status controller.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.MainActivity;

class ArrivedClickListener implements DialogInterface.OnClickListener
{
	final ArrivedDialog argDialog;
	
	ArrivedClickListener(ArrivedDialog dialog)
	{
		this.argDialog = dialog;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	((MainActivity) this.argDialog.context).statusController.notifyComing(this.argDialog.orderId);
    }
}
