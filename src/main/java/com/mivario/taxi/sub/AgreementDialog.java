/*
 * Shows the agreement text in a scrolling dialog. Its single positive button records consent
 * through AgreementClickListener, while cancelling the dialog finishes the hosting activity
 * instead.
 */
package com.mivario.taxi.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

public class AgreementDialog extends android.support.v4.app.DialogFragment {
	
	Context context;

    public static AgreementDialog newInstance() {
        return new AgreementDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
    	// The activity is kept in a field so the click listener can reach the preferences through
    	// it and onCancel can finish it.
    	this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        
        try {
        	DialogBuilder dialogBuilder = new DialogBuilder(this.context);
        	dialogBuilder.setLayout(R.layout.dialog_common_scroll);
        	dialogBuilder.setTitle(R.string.app_agreement_title);
        	// The string resource is parsed as HTML, so its markup reaches the builder as styled
        	// text.
        	dialogBuilder.setMessage(Html.fromHtml(this.context.getString(R.string.app_agreement_text)));
        	dialogBuilder.setPositiveButton(R.string.d_agree, new AgreementClickListener(this));
        	dialog = dialogBuilder.create();
        }
        catch (Exception ex) {
        	// Any failure while building shows an error toast, and a null dialog is returned.
        	ui.showToast(R.string.err_dialog);
        	dialog = null;
        }
       
        return dialog;
    }
    
    // Declining the agreement closes the activity
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
        Activity activity = (Activity) this.context;
        activity.finish();       
    }
}
