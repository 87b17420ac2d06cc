package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку "Очистить поле ввода" панели ввода комментария
 */
class PointCommentClearListener implements View.OnClickListener {
	private final PointCommentActivity activity;
	
	PointCommentClearListener(final PointCommentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// commentInput may be null; after clearing, the caret goes back to position 0.
		if (activity.commentInput != null) {
			activity.commentInput.setText("");
			activity.commentInput.setSelection(0);
		}
	}
}
