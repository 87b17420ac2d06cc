/*
 * Handles the time dialog's neutral button. It clears the datetime of the order form held in
 * AppState and asks the order controller to refresh its views. It does nothing when there is no
 * form or no order.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;

class NowClickListener implements DialogInterface.OnClickListener
{
	final DateTimeDialog owner;
	
	NowClickListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	AppState appState = AppState.getInstance();
    	if(appState.orderForm != null && appState.orderForm.order != null){
    		appState.orderForm.order.setDatetime("");
    		((MainActivity) this.owner.context).orderController.updateViews((byte) 4);
    	}
    }
}
