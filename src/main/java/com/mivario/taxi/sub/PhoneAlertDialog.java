/*
 * Shows an informational phone alert with a single OK button and no listener, so the click only
 * dismisses it. Because there is only one button, DialogBuilder gives it the rounded background
 * and hides both dividers.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mivario.taxi.app.R;

public final class PhoneAlertDialog extends android.support.v4.app.DialogFragment {

	Context context;

    public static PhoneAlertDialog newInstance() {
        return new PhoneAlertDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        this.context = getActivity();        
        DialogBuilder dialogBuilder = new DialogBuilder(this.context);
    	
    	dialogBuilder.setTitle( R.string.settings_phone_alert_title );
    	dialogBuilder.setMessage( R.string.settings_phone_alert_text );
    	dialogBuilder.setPositiveButton( R.string.d_ok, null);
    	
        return dialogBuilder.create();
    }
}
