/*
 * Runs one API request off the main thread and turns its JSON reply into either a dial on
 * MainActivity's messenger or a message to the user. doInBackground returns the raw reply text.
 * onPostExecute runs on the main thread, parses that text with the activity's Gson into a
 * TextEntity, and maps each kind of failure to a string resource.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.mivario.taxi.model2.TextEntity;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * Requests a phone number and passes it to dialPhone on success. Failures show a message instead.
 */
class CallRequestTask extends AsyncTask<RequestParams, Void, String> {
	
	MainActivity activity;
	
	CallRequestTask(MainActivity parent) {
		activity = parent;
	}

	@Override
	protected String doInBackground(RequestParams... args) {
		// Only the first of the passed params is sent.
		return new ApiClient().execute2(args[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The title progress is shown before the request and hidden first thing in onPostExecute,
		// whatever the outcome.
		activity.showTitleProgress();
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		String errorMsg = "";
		
		activity.hideTitleProgress();
		
		try {
			// These exception messages are markers read by the generic catch: "json" (no reply)
			// gives err_connect, and "response" (empty parse) gives err_empty.
			if(response == null) throw new Exception("json");
			
			TextEntity json = activity.gson.fromJson(response, TextEntity.class);
			
			if(json == null) throw new Exception("response");
			
			if(json.isSuccess()) {
				activity.messenger.dialPhone(json.getData());
			}
			else {
				errorMsg = json.getState();
			}
		}
		catch(com.google.gson.JsonSyntaxException e) {
			errorMsg = activity.appContext.getResources().getString(R.string.err_loading);
		}
		catch(Exception e) {
			if("json".equals(e.getMessage())) errorMsg = activity.appContext.getResources().getString(R.string.err_connect);
			else if("response".equals(e.getMessage())) errorMsg = activity.appContext.getResources().getString(R.string.err_empty);
			else errorMsg = activity.appContext.getResources().getString(R.string.err_update);
		}
		
		// errorMsg stays empty after a dial, or when the server's error state is itself empty, and
		// then nothing is shown.
		if(!errorMsg.isEmpty()) activity.messenger.showMessage(errorMsg);
	}
	
}
