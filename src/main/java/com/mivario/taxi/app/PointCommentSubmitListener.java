package com.mivario.taxi.app;

import android.view.View;

/**
 * Слушатель нажатий на кнопку подтверждения ввода комментария
 */
class PointCommentSubmitListener implements View.OnClickListener {
	private final PointCommentActivity activity;
	
	PointCommentSubmitListener(final PointCommentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Passes true to finishWithResult; the cancel listener passes false.
	 */
	@Override
	public void onClick(View v) {
		/* Завершение ввода комментария */
		activity.finishWithResult(true);
	}
}
