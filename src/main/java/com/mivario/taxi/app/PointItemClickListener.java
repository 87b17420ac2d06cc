package com.mivario.taxi.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Слушатель нажатий на элементы списка найденных адресов
 */
class PointItemClickListener implements AdapterView.OnItemClickListener {
	private final PointSelectActivity activity;
	
	PointItemClickListener(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// List positions count header views, so they are subtracted to index foundPoints: one
		// header and position 3 give index 2.
		activity.appState.pointSearch.point = activity.appState.pointSearch.foundPoints.get(position - activity.pointsList.getHeaderViewsCount());
		if (activity.appState.pointSearch.point.isComplete()) {
			/* Если выбран полный адрес, переходим к следующему шагу */
			activity.proceedToComment();
		}
		else {
			/* Если адрес неполный, подставляем его в строку поиска для ввода номера дома */
			String points = activity.appState.pointSearch.point.getPointName() + ", ";
			// Skipped when the query already equals this text, so a repeated tap only shows the
			// hint.
			if (!activity.appState.pointSearch.searchTerm.equals(points)) {
				activity.clearSearch();
				activity.appState.pointSearch.searchTerm = points;
				activity.appState.pointSearch.city = activity.appState.pointSearch.point.getCity();
				activity.searchField.setText(points);
				activity.searchField.setSelection(points.length());
				activity.searchPoints();
			}
			activity.helper.showToast(R.string.points_help_house);
		}
	}
}
