/*
 * Starts a search around the user from the search button. It hides the soft keyboard, resets the
 * search, stores the field text as the new search term and calls locateUser.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Слушатель нажатий на кнопку поиска адреса заказчика
 */
class PointSearchClickListener implements View.OnClickListener {
	private final PointSelectActivity activity;
	
	PointSearchClickListener(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// If hiding the keyboard fails, the failure is only logged and the search still runs.
		try {
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.searchField.getWindowToken(),InputMethodManager
					.HIDE_IMPLICIT_ONLY);
		}
		catch (Exception e) {
			Log.e("POINTS/1", String.valueOf(e.getMessage()));
		}
		
		activity.clearSearch();
		// Set after clearSearch and before locateUser. Falls back to an empty string when the
		// field or its text is null.
		activity.appState.pointSearch.searchTerm = activity.searchField != null && activity.searchField.getText() != null ? activity.searchField.getText().toString() : "";
		
		/* Поиск адреса заказчика */
		activity.locateUser();
	}
}
