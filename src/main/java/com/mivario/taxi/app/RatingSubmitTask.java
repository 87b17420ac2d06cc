/*
 * Sends a rating request off the main thread while a progress message is shown, then parses the
 * reply as a StatusResponse. A null body or a null parse result is thrown as a
 * JsonSyntaxException, so a single catch hides the progress and picks the toast. Otherwise the
 * server's state text is shown, and the activity closes with a true result only on success.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class RatingSubmitTask extends AsyncTask<RequestParams, Void, String> {
	
	UserRateActivity activity;
	
	RatingSubmitTask(UserRateActivity parent) {
		activity = parent;
	}

	@Override
	protected String doInBackground(RequestParams... args) {
		return new ApiClient().execute2(args[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.notifier.showProgress(R.string.save_still);
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		
		StatusResponse json;
		try {
			if(response == null) throw new com.google.gson.JsonSyntaxException("json");
			
			json = activity.gson.fromJson(response, StatusResponse.class);
			
			if(json == null) throw new com.google.gson.JsonSyntaxException("response");
		}
		catch(com.google.gson.JsonSyntaxException e) {
			activity.notifier.hideProgress();
			activity.notifier.showToast("json".equals(e.getMessage()) ? R.string.err_connect : R.string.err_loading);
			return;
		}

		activity.notifier.hideProgress();
		activity.notifier.showMessage(json.getState());
		
		if(json.isSuccess()) {
			activity.finishWithResult(true);
		}
	}
	
}
