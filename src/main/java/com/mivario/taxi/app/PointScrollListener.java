package com.mivario.taxi.app;

import android.widget.AbsListView;

/**
 * Слушатель прокрутки списка найденных адресов, подгружающий следующую страницу
 */
class PointScrollListener implements AbsListView.OnScrollListener {
	private final PointSelectActivity activity;
	
	PointScrollListener(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {}
	
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Fires when the last item is visible, but only for non-empty search text and a non-empty
		// visible range; hasMore stops the paging.
		if (activity.searchField.getText() != null && !activity.searchField.getText().toString().isEmpty() && visibleItemCount > 0 && (firstVisibleItem + visibleItemCount >=
				totalItemCount)) {
			/* Достигнут конец списка найденных адресов */
			if (activity.appState.pointSearch.hasMore) {
				/* Есть ещё адреса для загрузки */
				activity.searchPoints();
			}
		}
	}
}
