package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку подтверждения выбора дополнительных опций
 */
class OptionSelectDoneListener implements View.OnClickListener {
	private final OptionSelectActivity activity;
	
	OptionSelectDoneListener(final OptionSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Confirm passes true, where the cancel listener passes false.
		activity.finishWithResult(true);
	}
}
