/*
 * Opens the help screen on each click, passing the anchor "#user-rating" under the "url" extra,
 * with the settings screen as context.
 */
package com.mivario.taxi.app;

import android.content.Intent;
import android.view.View;

class SettingUserRatingHelpClickListener implements View.OnClickListener {

	final SettingActivity activity;


	SettingUserRatingHelpClickListener(SettingActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {

		// Start corresponding activity
		Intent intent = new Intent(activity.context, HelpActivity.class);
		intent.putExtra("url", "#user-rating");
		activity.startActivity(intent);
	}
}
