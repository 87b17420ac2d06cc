/*
 * Copies each rating-bar change into the owning UserRateActivity's rate object as the driver
 * score.
 */
package com.mivario.taxi.app;

import android.widget.RatingBar;

class DriverRatingListener implements RatingBar.OnRatingBarChangeListener {
	
	UserRateActivity activity;
	
	DriverRatingListener(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		activity.rate.setDriver(rating);
	}

}
