/*
 * Requests a registration password in the background and shows a progress message meanwhile, then
 * parses a count response on the UI thread. On success with a nonzero ID, it stores the ID in app
 * state and saves it with the phone in prefs, then moves the screen to step 3. Any failure shows a
 * message and returns the screen to step 1.
 */
package com.mivario.taxi.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mivario.taxi.model2.CountResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class RegPasswordRequestTask extends AsyncTask<RequestParams, Void, String> {

	final RegActivity activity;


	RegPasswordRequestTask(RegActivity activity) {
		this.activity = activity;
	}


	protected String request(RequestParams... params) {
		// Only the first parameter set is sent, and a null result is treated below as a connection
		// error.
		return (new ApiClient()).execute2(params[0]);
	}


	protected void handleResponse(String resultString) {
		super.onPostExecute(resultString);

		activity.helper.hideProgress();
		String resultMessage = "";

		try {
			// The exception messages "json" and "response" select err_connect and err_empty in the
			// catch block. Any other exception, including a zero ID, maps to err_loading.
			if (resultString == null) {
				throw new Exception("json");
			}

			CountResponse response = activity.gson.fromJson(resultString, CountResponse.class);

			if (response == null) {
				throw new Exception("response");
			}

			if (response.isSuccess()) {
				if (response.getData() == 0) {
					throw new Exception("Registration is null");
				}

				/* Display response message and continue to confirmation */
				activity.helper.showMessage(response.getState());
				// On this path resultMessage stays empty, so the fallback to step 1 below does not
				// run.
				activity.appState.regId = response.getData();

				// Save on device
				SharedPreferences.Editor editor = activity.prefs.edit();
				editor.putString("phone", activity.appState.phone);
				editor.putInt("regId", activity.appState.regId);
				editor.apply();

				// Switch layout
				activity.setStep((byte) 3);
			}
			else {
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

			/* Display response message and return to initial */
			activity.helper.showMessage(resultMessage);
			activity.setStep((byte) 1);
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
		activity.helper.showProgressMessage("Запрос пароля…");
	}
}
