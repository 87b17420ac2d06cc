/*
 * Shows the history dialog on each click, using the settings screen's fragment manager and the tag
 * "historyClearDialogFragment".
 */
package com.mivario.taxi.app;

import android.view.View;

import com.mivario.taxi.sub.HistoryAlertDialog;

class SettingHistoryClearClickListener implements View.OnClickListener {

	final SettingActivity activity;


	SettingHistoryClearClickListener(SettingActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {

		// Open confirmation dialog
		HistoryAlertDialog dialog = HistoryAlertDialog.newInstance();
		// A null instance is skipped, so the click then does nothing.
		if (dialog != null) {
			dialog.show(activity.getSupportFragmentManager(), "historyClearDialogFragment");
		}
	}
}
