/*
 * Forwards each click to the owning UserRateActivity's submitRate method.
 */
package com.mivario.taxi.app;

import android.view.View;

class RateSubmitClickListener implements View.OnClickListener {
	
	UserRateActivity activity;
	
	RateSubmitClickListener(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.submitRate();
	}

}
