package com.mivario.taxi.app;

import android.widget.AbsListView;

class TaxiCommentsScrollListener implements AbsListView.OnScrollListener {
	
	TaxiCommentsActivity activity;
	
	TaxiCommentsScrollListener(TaxiCommentsActivity parent) {
		activity = parent;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// paid works as the "more pages" flag; CommentsLoadTask clears it once every comment has
		// been loaded.
		if(visibleItemCount > 0) {
			if(firstVisibleItem + visibleItemCount >= totalItemCount) {
				if(activity.appState.userInfo.paid) activity.loadNextPage();
			}
		}
	}

}
