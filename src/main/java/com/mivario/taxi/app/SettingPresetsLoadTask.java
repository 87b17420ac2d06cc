/*
 * Loads presets in the background and applies them through the helper. When user state exists, the
 * rating and discount views are refreshed as well. Every outcome ends by storing the message in
 * pendingMessage, hiding progress and showing the message, even when it is empty after success.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.model2.PresetsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * appState.presetsLoading works as a busy flag from onPreExecute until the response is handled,
 * including failures.
 */
class SettingPresetsLoadTask extends AsyncTask<RequestParams, Void, String> {

	final SettingActivity activity;


	SettingPresetsLoadTask(SettingActivity activity) {
		this.activity = activity;
	}


	protected String request(RequestParams... params) {
		return (new ApiClient()).execute2(params[0]);
	}


	protected void handleResponse(String resultString) {
		super.onPostExecute(resultString);

		String resultMessage = "";

		try {
			if (resultString == null) {
				throw new Exception("json");
			}

			PresetsResponse response = activity.gson.fromJson(resultString, PresetsResponse.class);

			if (response == null) {
				throw new Exception("response");
			}

			if (response.isSuccess()) {
				// A success reply without data is handled as the "presets is null" error and shown
				// as err_user_rating.
				if (response.getData() == null) {
					throw new Exception("presets is null");
				}

				// Save presets
				activity.helper.applyProfile(response.getData());

				// Show available discount if exists
				if (activity.appState.userState != null) {

					activity.ratingText.setText(activity.appState.userState.rating);
					// The discount is a fraction: 0.15 times 100 rounds to 15 and is shown as
					// "15%".
					activity.discountText.setText(Math.round(activity.appState.userState.discount * 100) + "%");
				}

			}
			else {
				resultMessage = response.getState();
			}

		} catch (JsonSyntaxException e) {
			// Gson parse failures are caught first and map to err_loading, ahead of the general
			// branch below.
			resultMessage = activity.context.getResources().getString(R.string.err_loading);

		} catch (Exception e) {
			// These error strings differ from the other tasks: a null parse maps to err_update,
			// and any unlisted exception maps to err_empty.
			if ("json".equals(e.getMessage())) {
				resultMessage = activity.getResources().getString(R.string.err_connect);
			}
			else {
				if ("response".equals(e.getMessage())) {
					resultMessage = activity.getResources().getString(R.string.err_update);
				}
				else if ("presets is null".equals(e.getMessage())) {
					resultMessage = activity.getResources().getString(R.string.err_user_rating);
				}
				else {
					resultMessage = activity.getResources().getString(R.string.err_empty);
				}
			}
		}

		/* Clear busy flag and keep the message */
		activity.appState.presetsLoading = false;
		// The message is stored even when empty, so a message left from an earlier run is
		// overwritten.
		activity.appState.pendingMessage = resultMessage;

		/* Hide progress and display response message */
		activity.helper.hideProgress();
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

		activity.appState.presetsLoading = true;
		activity.helper.showProgress(R.string.update_still);
	}
}
