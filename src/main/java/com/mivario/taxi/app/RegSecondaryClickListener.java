/*
 * Forwards each click to the registration screen's submitCode, ignoring which view was clicked.
 */
package com.mivario.taxi.app;

import android.view.View;

class RegSecondaryClickListener implements View.OnClickListener {

	final RegActivity activity;


	RegSecondaryClickListener(RegActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.submitCode();
	}
}
