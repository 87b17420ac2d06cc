/*
 * Asks TaxiCommentsActivity for the next comments page when the list is scrolled to its last item
 * and more pages remain.
 */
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
		// CommentsLoadTask clears hasMore, the "more pages" flag, once every comment has
		// been loaded.
		if(visibleItemCount > 0) {
			// This is true once the last row is visible, for example with first 15 plus 5 visible
			// and 20 items in total.
			if(firstVisibleItem + visibleItemCount >= totalItemCount) {
				if(activity.appState.taxiComments.hasMore) activity.loadNextPage();
			}
		}
	}

}
