/*
 * Loads presets from the server on a background thread and applies them to OptionSelectActivity.
 * onPreExecute shows the loading view, and doInBackground sends the first request parameter set
 * through a new ApiClient. onPostExecute then parses the reply with the activity's Gson. Whatever
 * the outcome, the resulting error text, which is empty on success, is stored in
 * appState.pendingMessage and passed to onLoadFinished.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.model2.PresetsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * Задача загрузки данных
 */
class OptionLoadTask extends AsyncTask<RequestParams, Void, String> {
	private final OptionSelectActivity activity;
	
	OptionLoadTask(final OptionSelectActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Получение ответа сервера
	 */
	@Override
	protected String doInBackground(RequestParams... request) {
		ApiClient client = new ApiClient();
		// Only request[0] is used; any further arguments to execute are ignored.
		return client.execute2(request[0]);
	}
	
	/**
	 * Разбор ответа сервера и обновление данных на экране
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		String error;
		try {
			if (result != null) {
				PresetsResponse response = activity.gson.fromJson(result, PresetsResponse.class);
				if (response != null) {
					if (response.isSuccess()) {
						if (response.getData() != null) {
							activity.optionsAdapter.clear();
							activity.messenger.applyProfile(response.getData());
							activity.refreshState((byte) 3);
							error = "";
						} else {
							throw new Exception("presets is null");
						}
					} else {
						// A reply that reports failure raises no exception: the server's state
						// text becomes the error as it is.
						error = response.getState();
					}
				} else {
					throw new Exception("response");
				}
			} else {
				throw new Exception("json");
			}
		} catch (JsonSyntaxException e) {
			error = activity.appContext.getResources().getString(R.string.err_loading);
		} catch (final Exception e) {
			// The messages thrown above act as codes, and each is matched here to a string
			// resource. Changing the text of a thrown message sends it to the err_empty fallback
			// instead.
			if ("json".equals(e.getMessage())) {
				error = activity.appContext.getResources().getString(R.string.err_connect);
			} else if ("response".equals(e.getMessage())) {
				error = activity.appContext.getResources().getString(R.string.err_update);
			} else if ("presets is null".equals(e.getMessage())) {
				error = activity.getResources().getString(R.string.err_user_rating);
			} else {
				error = activity.appContext.getResources().getString(R.string.err_empty);
			}
		}
		activity.appState.pendingMessage = error;
		activity.onLoadFinished(error);
	}
	
	/**
	 * Подготовительные действия
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		activity.showLoading();
	}
}
