/*
 * Fetches the user ID in the background and shows a progress message meanwhile. On success with a
 * nonzero ID, it stores the ID in app state and in prefs as a string, then moves on to the main
 * screen. Otherwise it shows an error and returns the screen to step 3.
 */
package com.mivario.taxi.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mivario.taxi.model2.CountResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class RegUserIdTask extends AsyncTask<RequestParams, Void, String> {

	final RegActivity activity;


	RegUserIdTask(RegActivity activity) {
		this.activity = activity;
	}


	protected String request(RequestParams... params) {
		return (new ApiClient()).execute2(params[0]);
	}


	protected void handleResponse(String resultString) {
		super.onPostExecute(resultString);

		activity.helper.hideProgress();
		String resultMessage = "";

		try {
			// The messages "json" and "response" select err_connect and err_empty in the catch
			// block. Any other exception, including a zero ID, maps to err_loading.
			if (resultString == null) {
				throw new Exception("json");
			}

			CountResponse response = activity.gson.fromJson(resultString, CountResponse.class);

			if (response == null) {
				throw new Exception("response");
			}

			if (response.isSuccess()) {
				if (response.getData() == 0) {
					throw new Exception("User ID is null");
				}

				// Fix current user ID
				activity.appState.userId = response.getData();
				SharedPreferences.Editor editor = activity.prefs.edit();
				// The ID is stored as a string, matching the "0" that the logout task writes under
				// the same key.
				editor.putString("userId", Integer.toString(activity.appState.userId));
				editor.apply();

				/* Proceed to next activity */
				activity.continueToMain();

			}
			else {
				// A refusal from the server shows the server's own state text instead of a
				// resource string.
				resultMessage = response.getState();
			}

		} catch (Exception e) {
			if ("json".equals(e.getMessage())) {
				resultMessage = activity.getResources().getString(R.string.err_connect);
			}
			else {
				if ("response".equals(e.getMessage())) {
					resultMessage = activity.getResources().getString(R.string.err_empty);
				}
				else {
					resultMessage = activity.getResources().getString(R.string.err_loading);
				}
			}
		}

		/* Check if something happen */
		if (!resultMessage.isEmpty()) {

			/* Display response message and return to password input */
			activity.helper.showMessage(resultMessage);
			activity.setStep((byte) 3);
		}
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
