/*
 * Registers the device with Google Cloud Messaging in the background for SplashActivity, then
 * stores the returned token in AppState and in preferences. doInBackground returns an empty string
 * on success or the exception text on failure. onPostExecute goes to the next screen on an empty
 * result; otherwise it shows a matching toast and finishes the activity.
 */
package com.mivario.taxi.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;

class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	
	SplashActivity activity;
	
	GcmRegisterTask(SplashActivity parent) {
		activity = parent;
	}

	@Override
	protected String doInBackground(Void... params) {
		String errorMsg = "";
		
		try {
			if(activity.context == null) {
				throw new Exception("Context is null");
			}
			
			if(activity.gcmClient == null)
				activity.gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity.context);
			
			if(activity.gcmClient == null) {
				throw new Exception("GCM is null");
			}
			
			activity.appState.token = activity.gcmClient.register(activity.gcmSenderId);
			
			if(activity.appState.token == null) {
				throw new Exception("GCM Device Token is null");
			}
			
			// The token is saved together with the version code of the build that obtained it.
			SharedPreferences.Editor e = activity.prefs.edit();
			e.putInt("version", activity.helper.getVersionCode());
			e.putString("token", activity.appState.token);
			e.apply();
			
			return errorMsg;
		}
		catch(Exception e) {
			errorMsg = String.valueOf(e.getMessage());
		}
		
		return errorMsg;
	}
	
	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result.isEmpty()) {
			activity.proceedToNextScreen();
		}
		else {
			// The result is matched exactly against the messages thrown above or raised by GCM.
			if(result.equals("SERVICE_NOT_AVAILABLE")) activity.helper.showToast(R.string.err_gcm_not_available);
			else if(result.equals("Context is null")) activity.helper.showToast(R.string.err_app);
			else activity.helper.showToast(R.string.err_gcm);
			
			activity.finish();
		}
	}
}
