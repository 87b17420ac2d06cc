package com.mivario.taxi.app;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	
	MainActivity activity;
	
	MainPageChangeListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public void onPageSelected(int position) {
		activity.actionBar.setSelectedNavigationItem(position);
		// The label is set only when position falls inside tariffData.mainTitles; otherwise the
		// previous one stays.
		if(position >= 0 && position < activity.appState.tariffData.mainTitles.length) activity.actionBar.setTitle(activity.appState.tariffData.mainTitles[position]);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) { }

	@Override
	public void onPageScrollStateChanged(int state) { }

}
