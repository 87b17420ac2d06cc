package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stands for support-v4 NotificationCompat.Builder with the chained calls the push service makes.
 */
public class au extends NotificationCompat.Builder {

    public au(Context context) {
        super(context);
    }

    public au a(PendingIntent intent) {
        setContentIntent(intent);
        return this;
    }

    public au a(int icon) {
        setSmallIcon(icon);
        return this;
    }

    public au a(Bitmap icon) {
        setLargeIcon(icon);
        return this;
    }

    public au a(at style) {
        setStyle(style);
        return this;
    }

    public au a(CharSequence title) {
        setContentTitle(title);
        return this;
    }

    public au b(CharSequence text) {
        setContentText(text);
        return this;
    }

    public au c(CharSequence ticker) {
        setTicker(ticker);
        return this;
    }

    public au a(boolean autoCancel) {
        setAutoCancel(autoCancel);
        return this;
    }

    /** setDefaults (2 = vibrate; sound and lights are set on their own) */
    public au b(int defaults) {
        setDefaults(defaults);
        return this;
    }

    public au a(Uri sound) {
        setSound(sound);
        return this;
    }

    public au a(int argb, int onMs, int offMs) {
        setLights(argb, onMs, offMs);
        return this;
    }

    /** build */
    public Notification a() {
        return build();
    }
}
