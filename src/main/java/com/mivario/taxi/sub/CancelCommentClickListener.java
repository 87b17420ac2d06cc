/*
 * Handles OK in the cancel-with-comment dialog. An empty or null comment only shows a warning
 * toast and leaves the dialog open. Otherwise the order is cancelled with the entered text and the
 * dialog is dismissed here.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

class CancelCommentClickListener implements DialogInterface.OnClickListener
{
	final CancelCommentDialog argDialog;
	
	CancelCommentClickListener(CancelCommentDialog dialog)
	{
		this.argDialog = dialog;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	if(this.argDialog.commentField.getText() == null || this.argDialog.commentField.getText().toString().isEmpty()){
    		new UiHelper( this.argDialog.context ).showToast(R.string.status_cancel_d2_alert);
    		return;
    	}
    	
    	((MainActivity) this.argDialog.context).statusController.cancelOrder( this.argDialog.orderId, this.argDialog.commentField.getText().toString() );
    	dialog.dismiss();
    }
}
