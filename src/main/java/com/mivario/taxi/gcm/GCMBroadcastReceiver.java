package com.mivario.taxi.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Приёмник push-сообщений. Передаёт сообщение в GCMIntentService, удерживая устройство активным,
 * пока сервис не вызовет completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}
