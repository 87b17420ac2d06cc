/*
 * Tells the user that the car for an order has arrived, taking the order id from the fragment
 * arguments. The dialog is built only when the id is positive and the hosting MainActivity has a
 * status controller; otherwise a toast is shown and null is returned. Confirming forwards the id
 * through ArrivedClickListener. Cancelling clears the order's shown flag in the shared AppState
 * status list.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mivario.taxi.adapter2.OrderListController;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

public final class ArrivedDialog extends android.support.v4.app.DialogFragment {
	
	Context context;
	int orderId;

	/**
	 * The id travels in the arguments Bundle so that it survives recreation of the fragment;
	 * onCreateDialog reads it back.
	 */
	public static ArrivedDialog newInstance(int orderId) {
    	ArrivedDialog dialog = new ArrivedDialog();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        // getInt returns 0 when the key is absent, and the check below rejects that along with
        // negative ids.
        this.orderId = getArguments().getInt("orderId");
            
    	try {
        	if(this.orderId <= 0) 
        		throw new Exception("Order not set");
        	
    		if (this.context == null)
    			throw new Exception("Context is null");
    		
            MainActivity main = ((MainActivity) this.context);
    		if (main.statusController == null)
    			throw new Exception("StatusManager is null");
    		
        	DialogBuilder dialogBuilder = new DialogBuilder(this.context);
        	dialogBuilder.setTitle( R.string.status_arrived );
        	// Order 42 gives the fixed prefix, then "42. ", then the localized arrival text.
        	dialogBuilder.setMessage( "Заказ № " + this.orderId + ". " +  this.context.getResources().getString(R.string.status_arrived_text) );
        	dialogBuilder.setPositiveButton( R.string.status_arrived_ok, new ArrivedClickListener( this ));
        	// Tapping outside cancels the dialog, which runs onCancel below.
        	dialogBuilder.setCanceledOnTouchOutside(true);
        	dialog = dialogBuilder.create();
        }
        catch (Exception ex) {
        	ui.showToast(R.string.err_dialog);
        	dialog = null;
        }
       
        return dialog;
    }
    
    // Reset the "coming" flag of the order so the notice can be shown again
    @Override
    public void onCancel(DialogInterface dialog){
    	MainActivity main = (MainActivity) this.context;
    	OrderListController listController = main.statusController;
    	AppState appState = AppState.getInstance();
    	if(listController != null){
    		// The controller's index is used directly in statusList.orders, so both lists must keep
    		// the same order. The bounds check covers a missing order (-1) and a shorter list.
    		int index = listController.indexOfOrder( this.orderId );
    		if(index >= 0 && appState.statusList != null && appState.statusList.orders != null && appState.statusList.orders.size() > index)
    			appState.statusList.orders.get(index).getOrder().isComingShown(false);
    	}
    }
}
