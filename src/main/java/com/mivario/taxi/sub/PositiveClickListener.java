/*
 * Runs when the styled dialog's positive button is clicked. The stored DialogInterface listener,
 * if any, receives the dialog and BUTTON_POSITIVE, and then dismissal is decided.
 * CancelCommentDialog relies on this to stay open while its comment is empty.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener
{
	final DialogBuilder builder;
	final StyledDialog dialog;
	
	PositiveClickListener(DialogBuilder builder, StyledDialog dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(this.builder.positiveListener != null)
    		this.builder.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    	
    	// stays open only when asked to and a listener handles the click
    	if(!this.builder.keepOpen || this.builder.positiveListener == null)
    		this.dialog.dismiss();
	}

}
