/*
 * Confirms clearing the history with an OK and Cancel dialog. OK goes to
 * HistoryAlertClickListener, and Cancel has no listener, so it just closes. The activity is kept
 * in a field so the listener can reach it.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mivario.taxi.app.R;

public final class HistoryAlertDialog extends android.support.v4.app.DialogFragment {
	
	Context context;

    public static HistoryAlertDialog newInstance() {
        return new HistoryAlertDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        this.context = getActivity();        
        DialogBuilder dialogBuilder = new DialogBuilder(this.context);
    	
    	dialogBuilder.setTitle( R.string.settings_history_alert_title );
    	dialogBuilder.setMessage( R.string.settings_history_alert_text );
    	dialogBuilder.setPositiveButton( R.string.d_ok, new HistoryAlertClickListener(this) );
    	dialogBuilder.setNegativeButton( R.string.d_cancel, null);
    	
        return dialogBuilder.create();
    }
}
