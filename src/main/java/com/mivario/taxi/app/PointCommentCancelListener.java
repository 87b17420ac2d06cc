package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку отмены ввода комментария
 */
class PointCommentCancelListener implements View.OnClickListener {
	private final PointCommentActivity activity;
	
	PointCommentCancelListener(final PointCommentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Passes false to finishWithResult; the submit listener passes true.
	 */
	@Override
	public void onClick(View v) {
		/* Отмена ввода комментария */
		activity.finishWithResult(false);
	}
}
