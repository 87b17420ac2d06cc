package android.support.v4.app;

/**
 * Stands for support-v4 NotificationCompat.BigTextStyle.
 */
public class at extends NotificationCompat.BigTextStyle {

    /** bigText */
    public at a(CharSequence text) {
        bigText(text);
        return this;
    }
}
