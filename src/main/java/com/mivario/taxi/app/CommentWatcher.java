package com.mivario.taxi.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Слушатель ввода комментария к точке маршрута
 */
class CommentWatcher implements TextWatcher {
	private final PointCommentActivity activity;
	
	CommentWatcher(final PointCommentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the button's space, so the row does not shift. The text
		// itself is read from the field when the screen finishes.
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
