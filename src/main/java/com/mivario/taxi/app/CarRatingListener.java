/*
 * Copies each rating-bar change into the owning UserRateActivity's rate object as the car score.
 */
package com.mivario.taxi.app;

import android.widget.RatingBar;

class CarRatingListener implements RatingBar.OnRatingBarChangeListener {
	
	UserRateActivity activity;
	
	CarRatingListener(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		activity.rate.setCar(rating);
	}

}
