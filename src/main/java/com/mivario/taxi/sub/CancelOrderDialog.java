/*
 * Asks the user to confirm that an order is cancelled without a comment. The order id comes from
 * the fragment arguments. The dialog is built only for a positive id and a MainActivity whose
 * status controller exists; otherwise a toast is shown and null is returned. OK forwards to
 * CancelOrderClickListener, and Cancel only closes the dialog.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

public final class CancelOrderDialog extends android.support.v4.app.DialogFragment {
	
	Context context;
	int orderId;

    public static CancelOrderDialog newInstance(int orderId) {
    	CancelOrderDialog dialog = new CancelOrderDialog();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        // A missing argument reads as 0, and the first check below rejects it.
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
        	dialogBuilder.setTitle( R.string.status_cancel );
        	dialogBuilder.setMessage( R.string.status_cancel_d1_text );
        	dialogBuilder.setPositiveButton( R.string.d_ok, new CancelOrderClickListener( this ) );
        	// With a null listener, NegativeClickListener dismisses the dialog whatever keepOpen
        	// says.
        	dialogBuilder.setNegativeButton( R.string.d_cancel, null );
        	dialog = dialogBuilder.create();
        }
        catch (Exception ex) {
        	ui.showToast(R.string.err_dialog);
        	dialog = null;
        }
       
        return dialog;
    }
}
