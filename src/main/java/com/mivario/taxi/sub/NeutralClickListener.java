/*
 * Routes a click on the styled dialog's neutral button to the listener stored in DialogBuilder,
 * passing BUTTON_NEUTRAL.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;
import android.view.View;

class NeutralClickListener implements View.OnClickListener
{
	final DialogBuilder builder;
	final StyledDialog dialog;
	
	NeutralClickListener(DialogBuilder builder, StyledDialog dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(this.builder.neutralListener != null)
    		this.builder.neutralListener.onClick(this.dialog, DialogInterface.BUTTON_NEUTRAL);

    	// Without a listener the dialog always closes, even when keepOpen is set.
    	if(!this.builder.keepOpen || this.builder.neutralListener == null)
    		this.dialog.dismiss();
	}

}
