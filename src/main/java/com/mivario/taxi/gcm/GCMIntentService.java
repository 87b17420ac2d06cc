/*
 * Handles incoming GCM intents and turns data messages into a local broadcast or a system
 * notification. onHandleIntent reads the message type and logs "send_error" and
 * "deleted_messages". It passes "gcm" messages to handleMessage. handleMessage parses the extras
 * type, id, text and time into a Notification, adds it to AppState.items unless an equal one is
 * already there, and builds the display text. showNotification then either broadcasts that a
 * message arrived, when the status list is on screen, or posts a system notification.
 * completeWakefulIntent runs on every path, including a null intent or empty extras.
 */
package com.mivario.taxi.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.SplashActivity;
import com.mivario.taxi.model.StatusCatalog;
import com.mivario.taxi.model2.Notification;

/**
 * Сервис для приёма сообщений
 */
public class GCMIntentService extends IntentService {

    /**
     * A new builder replaces this one on each pass through showNotification's notification branch.
     */
    NotificationCompat.Builder builder;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * id serves as both the PendingIntent request code and the notification id, so each order gets
     * its own entry. A second message for the same order replaces the first, and
     * FLAG_UPDATE_CURRENT refreshes its extras. Error messages and orders without an id share id
     * 0.
     */
    private void showNotification(int id, String message) {

        try {
            AppState app = AppState.getInstance();

            // When both visibility flags are set, no system notification is posted. The broadcast
            // carries no extras, so a receiver has to read the new item from AppState.items.
            if (app.statusList.statusVisible && app.statusList.visible) {
                // если приложение открыто, то в него будет передано уведомление о том, что получено новое сообщение.

                Intent bct = new Intent("com.mivario.taxi.app.ACTION_MSG_RECEIVED");
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
                broadcaster.sendBroadcast(bct);
            } else {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);

                int icon = R.drawable.ic_notification;

                // необходимо для того, чтобы приложение не запускалось заново, если оно запущено и находится в свёрнутом виде
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("runStatusImmediately", 1);

                PendingIntent intent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new NotificationCompat.Builder(this);
                builder.setContentIntent(intent);

                // setLights takes an ARGB colour, then 800 ms on and 6000 ms off.
                builder.setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(alarmSound)
                    .setLights(0xFFFFCC00, 800, 6000);

                nm.notify(id, builder.build());
            }

        } catch (Exception e) {
            // String.valueOf writes "null" when the exception has no message.
            Log.e("GCM/SERVICE", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Missing extras, type or text give the fixed messages Error 101, 102 or 103, which are shown
     * with id 0. An exception inside the try sets message to "", so nothing is shown at all.
     */
    private void handleMessage(Bundle extras) {

        Exception err;
        String message;

        if (extras == null) {
            err = new Exception("Extras is null");
            message = "Error 101: Ошибка сообщения";
        } else try {
            // обработка сообщения
            String type = extras.getString("type");

            if (type == null || type.isEmpty()) {
                err = new Exception("Notification's type is undefined");
                message = "Error 102: Ошибка сообщения";
            } else {
                String strId = extras.getString("id");
                int id = 0;
                // A non-numeric id such as "abc" makes Integer.valueOf throw
                // NumberFormatException, and the message is then silently dropped.
                if (strId != null && !strId.isEmpty()) id = Integer.valueOf(strId);

                String text = extras.getString("text");
                String time;

                if (text == null || text.isEmpty()) {
                    err = new Exception("Notification's text is null");
                    message = "Error 103: Ошибка сообщения";
                } else {
                    time = extras.getString("time");
                    if (time == null) time = "";

                    Notification notification;

                    AppState app = AppState.getInstance();

                    // The catalog and both string arrays are created once and then kept in the
                    // shared AppState.
                    if (app.tariffData == null) app.tariffData = new StatusCatalog();

                    // справочники статусов загружаются из ресурсов при первом обращении
                    if (app.tariffData.statusCodes == null)
                        app.tariffData.statusCodes = getResources().getStringArray(R.array.status_codes);
                    if (app.tariffData.statusNames == null)
                        app.tariffData.statusNames = getResources().getStringArray(R.array.status_names);

                    notification = new Notification(type, id, text, time);

                    boolean hasSame = false;
                    // Duplicates are not stored a second time, but showNotification still runs for
                    // them below.
                    for (Notification n: app.items) {
                        hasSame = notification.is(n);
                        if (hasSame) break;
                    }

                    if (!hasSame) app.items.add(notification);

                    String status = "";

                    // Message notifications show their own text. For any other kind, the text is a
                    // status code looked up in statusCodes, and the name is taken from the same
                    // index in statusNames. An unknown code leaves status empty.
                    if (notification.isMessage()) status = notification.getText();
                    else for (int i = 0; i < app.tariffData.statusCodes.length; i++) {
                        if (notification.getText().equals(app.tariffData.statusCodes[i])) {
                            status = app.tariffData.statusNames[i];
                            break;
                        }
                    }

                    // Example: code "X" is not in the catalog and the notification is an update,
                    // so message becomes "Обновление".
                    if (!status.isEmpty()) message = status;
                    else if (notification.isUpdate()) message = "Обновление";
                    else message = "Напоминание";

                    // Example: id 57 with status "Принят" gives "Заказ №57: Принят". With id 0 the
                    // prefix is left off.
                    if (notification.getId() > 0) message = "Заказ №" + notification.getId() + ": " + message;

                    showNotification(notification.getId(), message);
                    // Returning here skips the error display at the end.
                    return;
                }
            }
        } catch (Exception e) {
            message = "";
        }

        if (!message.isEmpty()) showNotification(0, message);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = null;

        if (intent != null) extras = intent.getExtras();

        if (extras != null) {
            // GoogleCloudMessaging reports "send_error", "deleted_messages" or "gcm". Any other
            // type is ignored.
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

            if ("send_error".equals(messageType)) {
                Log.e("GCM/SERVICE", "MESSAGE_TYPE_SEND_ERROR: " + extras.toString());

            } else if ("deleted_messages".equals(messageType)) {
                Log.e("GCM/SERVICE", "MESSAGE_TYPE_DELETED: " + extras.toString());

            } else if ("gcm".equals(messageType)) {
                handleMessage(extras);

            }
        }

        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
