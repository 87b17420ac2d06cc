/*
 * Handles the agree button of the agreement dialog. It sets the shared AppState agreement to "1"
 * and stores the same value under the "agreement" key in the preferences from UiHelper.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.UiHelper;

class AgreementClickListener implements DialogInterface.OnClickListener
{
	final AgreementDialog argDialog;
	
	AgreementClickListener(AgreementDialog dialog)
	{
		this.argDialog = dialog;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	AppState appState = AppState.getInstance();
    	appState.agreement = "1";
    	
        SharedPreferences prefs = new UiHelper(this.argDialog.context).getPrefs();
        
        SharedPreferences.Editor editor = prefs.edit();          
        editor.putString("agreement", appState.agreement);   
        // apply writes in the background, so other code reads the AppState field for the new value
        // at once.
        editor.apply();
    }
}
