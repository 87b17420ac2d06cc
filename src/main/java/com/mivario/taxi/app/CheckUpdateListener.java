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
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
