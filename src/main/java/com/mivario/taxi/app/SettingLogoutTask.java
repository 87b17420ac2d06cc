/*
 * Sends a logout request in the background and acts on the reply on the UI thread. On success it
 * finishes the settings screen with a result. A state of "Есть активные заказы" opens the phone
 * dialog instead. Any other failure shows the server's text or a resource error string. The
 * phone-change row is re-enabled on every path except success.
 */
package com.mivario.taxi.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;
import com.mivario.taxi.sub.PhoneAlertDialog;

/**
 * On success, clears user and registration IDs, registration code and discount in memory and prefs,
 * then returns action 1 to the caller.
 */
class SettingLogoutTask extends AsyncTask<RequestParams, Void, String> {

	final SettingActivity activity;


	SettingLogoutTask(SettingActivity activity) {
		this.activity = activity;
	}


	protected String request(RequestParams... params) {
		return (new ApiClient()).execute2(params[0]);
	}


	protected void handleResponse(String resultString) {
		super.onPostExecute(resultString);

		String resultMessage = "";

		activity.helper.hideProgress();

		try {
			if (resultString == null) {
				throw new Exception("json");
			}

			StatusResponse response = activity.gson.fromJson(resultString, StatusResponse.class);

			if (response == null) {
				throw new Exception("response");
			}

			if (response.isSuccess()) {
				// Clean local variables
				activity.appState.userId = 0;
				activity.appState.regId = 0;
				activity.appState.regCode = "";
				// userState may be null, so the discount is reset only on an existing object.
				if (activity.appState.userState != null) activity.appState.userState.discount = 0;

				// Clean preferences
				SharedPreferences.Editor editor = activity.prefs.edit();
				// userId is kept as a string in prefs, so it is reset with the string "0" rather
				// than an int.
				editor.putString("userId", "0");
				editor.putInt("regId", 0);
				editor.putFloat("userDiscount", 0);
				editor.apply();

				/* Return result to calling activity */
				Intent intent = new Intent();
				intent.putExtra("action", 1);
				activity.setResult(SettingActivity.RESULT_OK, intent);
				activity.finish();
				// Returning here skips re-enabling the row and showing a message, because the
				// screen is finishing.
				return;

			}
			else if (response.getState().equals("Есть активные заказы")) {

				// Show accept dialog
				PhoneAlertDialog dialog = PhoneAlertDialog.newInstance();
				if (dialog != null) dialog.show(activity.getSupportFragmentManager(), "phoneChangeDialogFragment");

			}
			else {
				resultMessage = response.getState();
			}

		} catch (Exception e) {

			if ("json".equals(e.getMessage())) {
				resultMessage = activity.getResources().getString(R.string.err_connect);
			}
			else if ("response".equals(e.getMessage())) {
				resultMessage = activity.getResources().getString(R.string.err_empty);
			}
			else {
				resultMessage = activity.getResources().getString(R.string.err_loading);
			}
		}

		// This line is reached on every path except success, including caught errors, so the row
		// can be used again.
		activity.phoneChangeRow.setEnabled(true);

		/* Display response message */
		activity.helper.showMessage(resultMessage);
	}


	@Override
	protected String doInBackground(RequestParams... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(String resultString) {
		handleResponse(resultString);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.helper.showProgress(R.string.check_still);
	}
}
