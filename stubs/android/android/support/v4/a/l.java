package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stands for support-v4 LocalBroadcastManager: a handle on the app's one real instance, the same
 * one receivers register on through LocalBroadcastManager.getInstance.
 */
public final class l {
    private final LocalBroadcastManager b;

    private l(LocalBroadcastManager manager) {
        b = manager;
    }

    /** getInstance */
    public static l a(Context context) {
        return new l(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast */
    public boolean a(Intent intent) {
        return b.sendBroadcast(intent);
    }
}
