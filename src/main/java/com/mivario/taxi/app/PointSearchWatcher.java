package com.mivario.taxi.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mivario.taxi.model2.RoutePoint;

/**
 * Слушатель ввода строки поиска адреса
 */
class PointSearchWatcher implements TextWatcher {
	private final PointSelectActivity activity;
	
	PointSearchWatcher(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Событие после ввода символа с клавиатуры
	 *
	 * @param s текст после ввода символа с клавиатуры
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the button's space, so the row does not shift.
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		
		// Text equal to the current query is ignored, so setting the field to the stored query
		// does not restart the search.
		if (!s.toString().equals(activity.appState.pointSearch.searchTerm)) {
			/* Если текст отличается от текущего запроса */
			if (activity.searchTask != null) {
				/* Прекращение предыдущего поиска */
				activity.searchTask.cancelSearch();
			}
			
			if (s.length() > 0) {
				/* Если строка ввода не пуста */
				activity.clearSearch();
				// Stored before searchPoints, so a repeat of the same text is skipped by the check
				// above.
				activity.appState.pointSearch.searchTerm = s.toString();
				activity.searchPoints();
			}
			else {
				/* Если строка ввода пуста */
				activity.clearSearch();
				// Empty text shows the preloaded list, if any, copied into foundPoints.
				if (activity.appState.pointSearch.cachedPoints != null && activity.appState.pointSearch.cachedPoints.size() > 0) {
					/* Показ предварительно загруженного списка адресов */
					for (RoutePoint point : activity.appState.pointSearch.cachedPoints) {
						activity.appState.pointSearch.foundPoints.add(point);
					}
					activity.pointsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
