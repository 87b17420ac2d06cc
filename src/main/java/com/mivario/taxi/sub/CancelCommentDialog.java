/*
 * Asks for a reason before an order is cancelled, showing an inflated text field inside a
 * DialogBuilder dialog. It needs a positive order id from the arguments and a MainActivity with a
 * status controller; otherwise it shows a toast and returns null. The field is stored on the
 * fragment so CancelCommentClickListener can read it when OK is pressed. The negative button has
 * no listener, so it only closes the dialog.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

public class CancelCommentDialog extends android.support.v4.app.DialogFragment {
	
	Context context;
	int orderId;
	/**
	 * Set in onCreateDialog and read by the click listener, so it stays null until the dialog has
	 * been built.
	 */
	EditText commentField;

    public static CancelCommentDialog newInstance(int orderId) {
    	CancelCommentDialog dialog = new CancelCommentDialog();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        this.orderId = getArguments().getInt("orderId");
            
        try {
        	if(this.orderId <= 0) 
        		throw new Exception("Order not set");
        	
    		if (this.context == null)
    			throw new Exception("Context is null");
    		
            MainActivity main = ((MainActivity) this.context);
    		if (main.statusController == null)
    			throw new Exception("StatusManager is null");
    		
    		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; DialogBuilder later places it in the dialog's content
            // container.
            View layout = inflater.inflate(R.layout.view_cancel_comment, null);
            if (layout == null)
    			throw new Exception("View is null");
            
            this.commentField = (EditText) layout.findViewById(R.id.comment);
            
        	DialogBuilder dialogBuilder = new DialogBuilder(this.context);
        	dialogBuilder.setTitle( R.string.status_cancel );
        	dialogBuilder.setView(layout);
        	dialogBuilder.setPositiveButton( R.string.d_ok, new CancelCommentClickListener( this ) );
        	dialogBuilder.setNegativeButton( R.string.d_cancel, null );
        	// the positive listener dismisses the dialog itself once a comment is entered
        	dialogBuilder.setKeepOpen( true );
        	dialog = dialogBuilder.create();
        }
        catch (Exception ex) {
        	ui.showToast(R.string.err_dialog);
        	dialog = null;
        }
       
        return dialog;
    }
}
