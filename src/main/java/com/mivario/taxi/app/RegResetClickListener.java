/*
 * Abandons a pending registration on click. When a registration ID is held, it clears the ID and
 * returns the screen to step 1; otherwise it does nothing.
 */
package com.mivario.taxi.app;

import android.view.View;

class RegResetClickListener implements View.OnClickListener {

	final RegActivity activity;


	RegResetClickListener(RegActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		if (activity.appState.regId > 0) {
			activity.appState.regId = 0;
			activity.setStep((byte) 1);
		}
	}
}
