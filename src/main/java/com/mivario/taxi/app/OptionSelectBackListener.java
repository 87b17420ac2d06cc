package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку отмены выбора дополнительных опций
 */
class OptionSelectBackListener implements View.OnClickListener {
	private final OptionSelectActivity activity;
	
	OptionSelectBackListener(final OptionSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Cancel passes false, where the done listener passes true.
		activity.finishWithResult(false);
	}
}
