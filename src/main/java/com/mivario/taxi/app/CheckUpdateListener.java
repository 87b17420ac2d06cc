package com.mivario.taxi.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Слушатель нажатий на ссылку "Проверить обновления": открывает страницу приложения в магазине
 */
class CheckUpdateListener implements View.OnClickListener {
	private final AboutActivity activity;
	
	CheckUpdateListener(final AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String packageName = activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Without a store app the same page opens on the web.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		}
		activity.startActivity(intent);
	}
}
