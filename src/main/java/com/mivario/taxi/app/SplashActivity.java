/*
 * Starts the app. onResume checks Google Play Services and, when they are available, runs
 * initialize once. initialize restores the token, phone, userId and agreement from preferences
 * into AppState, then either fetches a push token through GcmRegisterTask or moves on.
 * proceedToNextScreen copies a launch extra and a VIEW intent's data into AppState. It opens
 * MainActivity for a signed-in user with a phone, or RegActivity otherwise, and always closes the
 * splash.
 */
package com.mivario.taxi.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {
    final String gcmSenderId = "YOUR_GCM_SENDER_ID";
    Context context;
    AppState appState;
    UiHelper helper;

    SharedPreferences prefs;
    com.google.android.gms.gcm.GoogleCloudMessaging gcmClient;

    /**
     * Set as soon as initialize begins, so repeated onResume calls don't run it twice; only
     * onCreate resets it.
     */
    boolean initStarted;

    private void fetchGcmToken () {
        new GcmRegisterTask(this).execute();
    }
    final void proceedToNextScreen () {
        try {
            if (appState.token == null || appState.token.isEmpty()) throw new Exception("GCM Device token is null");

            Bundle preLaunch = getIntent().getExtras();
            // Only the presence of the extra counts, whatever its value.
            if (preLaunch != null && preLaunch.containsKey("runStatusImmediately")) appState.runStatusImmediately = true;

            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) appState.geoUri = getIntent().getData();

            // MainActivity needs both a userId above 0 and a non-empty phone; for example, userId
            // 12 with an empty phone goes to RegActivity.
            Intent nextIntent = new Intent(context, appState.userId > 0 && !appState.phone.isEmpty() ? MainActivity.class : RegActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextIntent);
        } catch (Exception ex) {
            if ("GCM Device token is null".equals(ex.getMessage())) {
                helper.showToast(R.string.err_gcm);
            } else {
                helper.showToast(R.string.err_app);
            }
        }
        finish();
    }

    /**
     * Returns true only when Play Services report success. A recoverable error shows the library's
     * error dialog, whose cancel goes to SplashCancelListener, and returns false so initialize is
     * not run. An unrecoverable error or any exception shows a toast and closes the splash.
     */
    public boolean checkPlayServices() {
        boolean isCheckPassed = false;
        try {
            int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // 0 means Play Services are available
            if (status != 0) {
                if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(status,
                            this, 9000);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new SplashCancelListener(this));
                    dialog.show();
                } else {
                    throw new Exception("Device not supported");
                }
            } else {
                isCheckPassed = true;
            }
        } catch (Exception ex) {
            if ("Device not supported".equals(ex.getMessage())) helper.showToast(R.string.err_gcm_device_not_supported);
            else helper.showToast(R.string.err_gcm_not_available);
            finish();
        }

        return isCheckPassed;
    }
    protected void initialize () {
        if (initStarted) return;
        initStarted = true;

        if (appState.token == null || appState.token.isEmpty()) {
            // Restore the saved token, dropping it if it was saved by another app version
            appState.token = prefs.getString("token", "");
            int version = prefs.getInt("version", 0);
            if (version != helper.getVersionCode()) appState.token = "";
        }
        if (appState.phone == null || appState.phone.isEmpty()) {
            // Restore the saved phone
            appState.phone = prefs.getString("phone", "");
        }
        if (appState.userId == 0) {
            // userId is used to check the authorization status, should restore it from cache
            appState.userId = Integer.valueOf(prefs.getString("userId", "0"));
        }
        if (appState.agreement == null || appState.agreement.isEmpty()) {
            // Restore the saved agreement if it is not defined
            appState.agreement = prefs.getString("agreement", "");
        }
        // The token is non-null here, since a null one was replaced from preferences above, where
        // the default is an empty string.
        if (appState.token.isEmpty()) {
            fetchGcmToken();
        } else {
            proceedToNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        appState = AppState.getInstance();
        helper = new UiHelper(context);
        prefs = helper.getPrefs();

        gcmClient = null;
        initStarted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed check leaves initStarted false, so a later onResume runs the check again.
            if (checkPlayServices()) initialize();
        } catch (Exception ex) {
            Log.e("SPLASH", String.valueOf(ex.getMessage()));
            finish();
        }
    }
}
