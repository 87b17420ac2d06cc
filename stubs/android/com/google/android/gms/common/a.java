package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Plain stand-in for Google Play services' GooglePlayServicesUtil (not served). The push service
 * here is the stand-in com.google.android.gms.b.a, always present, so the check answers available.
 */
public final class a {

    private a() {
    }

    /** isGooglePlayServicesAvailable: 0 = available */
    public static int a(android.content.Context context) {
        return 0;
    }

    /** isUserRecoverableError: missing (1), update required (2), disabled (3), invalid (9) */
    public static boolean b(int status) {
        return status == 1 || status == 2 || status == 3 || status == 9;
    }

    /** getErrorDialog: a plain message naming the status; there is nothing to install here */
    public static Dialog a(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Сервисы Google Play недоступны (код " + status + ")")
                .create();
    }
}
