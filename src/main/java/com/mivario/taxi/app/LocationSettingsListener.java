/*
 * Opens the system location source settings screen when a PointSelectActivity dialog button is
 * tapped, so the user can turn location on.
 */
package com.mivario.taxi.app;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Слушатель нажатий на кнопку диалога, открывающую настройки местоположения
 */
class LocationSettingsListener implements DialogInterface.OnClickListener {
	private final PointSelectActivity activity;
	
	LocationSettingsListener(final PointSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button given this listener opens the same
		// screen.
		Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(callGPSSettingIntent);
	}
}
