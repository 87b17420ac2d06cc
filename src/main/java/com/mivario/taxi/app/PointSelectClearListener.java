package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку "Очистить поле ввода" панели ввода адреса
 */
class PointSelectClearListener implements View.OnClickListener {
	private final PointSelectActivity activity;
	
	PointSelectClearListener(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// searchField may be null; after clearing, the caret goes back to position 0.
		if (activity.searchField != null) {
			activity.searchField.setText("");
			activity.searchField.setSelection(0);
		}
	}
}
