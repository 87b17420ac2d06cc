package com.mivario.taxi.app;

import android.support.v4.view.by;

class MainPageChangeListener implements by {
	
	MainActivity activity;
	
	MainPageChangeListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public void a(int position) {
		activity.actionBar.b(position);
		// The label is set only when position falls inside tariffData.mainTitles; otherwise the
		// previous one stays.
		if(position >= 0 && position < activity.appState.tariffData.mainTitles.length) activity.actionBar.a(activity.appState.tariffData.mainTitles[position]);
	}

	@Override
	public void a(int position, float offset, int offsetPixels) { }

	@Override
	public void b(int state) { }

}
