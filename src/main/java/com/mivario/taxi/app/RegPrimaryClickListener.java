/*
 * Forwards each click to the registration screen's requestCode, ignoring which view was clicked.
 */
package com.mivario.taxi.app;

import android.view.View;

class RegPrimaryClickListener implements View.OnClickListener {

	final RegActivity activity;


	RegPrimaryClickListener(RegActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.requestCode();
	}
}
