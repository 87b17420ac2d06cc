/*
 * Copies each rating-bar change into the owning UserRateActivity's rate object as the service
 * score.
 */
package com.mivario.taxi.app;

import android.widget.RatingBar;

class ServiceRatingListener implements RatingBar.OnRatingBarChangeListener {
	
	UserRateActivity activity;
	
	ServiceRatingListener(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		activity.rate.setService(rating);
	}

}
