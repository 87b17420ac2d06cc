package com.mivario.taxi.app;

import android.view.View;

class SettingRefreshClickListener implements View.OnClickListener {

	final SettingActivity activity;


	SettingRefreshClickListener(SettingActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// The view is disabled so repeated taps do nothing while changePhone runs.
		v.setEnabled(false);
		activity.changePhone();
	}
}
