/*
 * On each broadcast, plays the notification sound through MainActivity's MediaPlayer, which is
 * created on first use. It then asks the status controller to process events, if that controller
 * exists.
 */
package com.mivario.taxi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

class NotificationReceiver extends BroadcastReceiver {
	
	MainActivity activity;
	
	NotificationReceiver(MainActivity parent) {
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(activity.player == null) activity.player = MediaPlayer.create(context, R.raw.notification);
			activity.player.start();
		} catch(Exception e) { Log.e("MAIN", String.valueOf(e.getMessage())); }
		if(activity.statusController != null) activity.statusController.processEvents();
	}
	
}
