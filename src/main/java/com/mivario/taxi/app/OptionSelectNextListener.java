/*
 * Starts loading presets on click unless appState.presetsLoading shows a load already under way,
 * so repeated taps do not call loadPresets again.
 */
package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий, запускающий загрузку пресетов
 */
class OptionSelectNextListener implements View.OnClickListener {
	private final OptionSelectActivity activity;
	
	OptionSelectNextListener(final OptionSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!activity.appState.presetsLoading) {
			activity.loadPresets();
		}
	}
}
