package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Plain stand-in for Google Play services' GooglePlayServicesUtil (not served). The push service
 * here is the stand-in GoogleCloudMessaging, always present, so the check answers available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** 0 = available */
    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return 0;
    }

    /** Missing (1), update required (2), disabled (3), invalid (9). */
    public static boolean isUserRecoverableError(int status) {
        return status == 1 || status == 2 || status == 3 || status == 9;
    }

    /** A plain message naming the status; there is nothing to install here. */
    public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Сервисы Google Play недоступны (код " + status + ")")
                .create();
    }
}
