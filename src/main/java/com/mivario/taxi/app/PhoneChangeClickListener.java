/*
 * Disables the clicked view, then asks the settings screen to start a phone change.
 */
package com.mivario.taxi.app;

import android.view.View;

class PhoneChangeClickListener implements View.OnClickListener {

	final SettingActivity activity;


	PhoneChangeClickListener(SettingActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		activity.changePhone();
	}
}
