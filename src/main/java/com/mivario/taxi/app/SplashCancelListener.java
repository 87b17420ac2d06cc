/*
 * Finishes the splash screen whenever its dialog is cancelled, for example with the back key.
 */
package com.mivario.taxi.app;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {

	final SplashActivity activity;


	SplashCancelListener(SplashActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
