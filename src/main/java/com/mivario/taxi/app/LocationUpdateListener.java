package com.mivario.taxi.app;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Слушатель обновлений местоположения. PointSelectActivity снимает его сразу после регистрации и
 * берёт последнее известное местоположение, поэтому здесь обновления только записываются в журнал.
 */
class LocationUpdateListener implements LocationListener {
	LocationUpdateListener(final PointSelectActivity activity) {
		// The screen is not needed: nothing here acts on an update.
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d("POINTS/LOCATION", "location " + location);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("POINTS/LOCATION", provider + " status " + status);
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		Log.d("POINTS/LOCATION", provider + " enabled");
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		Log.d("POINTS/LOCATION", provider + " disabled");
	}
}
