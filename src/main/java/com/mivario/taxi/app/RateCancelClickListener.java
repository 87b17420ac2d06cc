/*
 * Closes the owning UserRateActivity with a false result when clicked.
 */
package com.mivario.taxi.app;

import android.view.View;

class RateCancelClickListener implements View.OnClickListener {
	
	UserRateActivity activity;
	
	RateCancelClickListener(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithResult(false);
	}

}
