/*
 * Routes a click on the styled dialog's negative button to the listener stored in DialogBuilder,
 * passing BUTTON_NEGATIVE.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener
{
	final DialogBuilder builder;
	final StyledDialog dialog;
	
	NegativeClickListener(DialogBuilder builder, StyledDialog dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(this.builder.negativeListener != null)
    		this.builder.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    	
    	// Dismisses unless keepOpen is set and a listener exists to close the dialog itself.
    	if(!this.builder.keepOpen || this.builder.negativeListener == null)
    		this.dialog.dismiss();
	}
}
