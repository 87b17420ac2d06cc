/*
 * Asks the server to clear order history in the background. On success it empties the local order
 * list and sets its cleared flag. After progress is hidden, a message is always shown: the
 * server's state text, or a resource error string when the reply is missing or unreadable.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class SettingClearHistoryTask extends AsyncTask<RequestParams, Void, String> {

	final SettingActivity activity;


	SettingClearHistoryTask(SettingActivity activity) {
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
			if (resultString == null) {
				throw new Exception("json");
			}

			StatusResponse response = activity.gson.fromJson(resultString, StatusResponse.class);

			if (response == null) {
				throw new Exception("response");
			}

			// The state text is taken before the success check, so the server's text is shown on
			// both success and failure.
			resultMessage = response.getState();

			if (response.isSuccess()) {
				// Clear local history
				activity.appState.history.orders.clear();
				// Local items are dropped only after server success, and cleared marks the history
				// as modified.
				activity.appState.history.cleared = true;
			}

		} catch (Exception e) {

			// A null reply maps to err_connect and a null parse to err_empty. Any other exception,
			// such as a Gson parse error, maps to err_loading.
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
		activity.helper.showProgress(R.string.execute_still);
	}
}
