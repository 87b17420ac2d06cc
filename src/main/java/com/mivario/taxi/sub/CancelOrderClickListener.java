/*
 * Confirms a plain cancellation: the positive button asks the main activity's status controller to
 * cancel the dialog's order with a null comment.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.MainActivity;

class CancelOrderClickListener implements DialogInterface.OnClickListener
{
	final CancelOrderDialog argDialog;
	
	CancelOrderClickListener(CancelOrderDialog dialog)
	{
		this.argDialog = dialog;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	((MainActivity) this.argDialog.context).statusController.cancelOrder( this.argDialog.orderId, null );
    }
}
