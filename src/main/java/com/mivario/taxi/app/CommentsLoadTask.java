/*
 * Fetches one page of a taxi's comments off the main thread and merges it into the shared
 * taxiComments state of the owning TaxiCommentsActivity. onPreExecute shows the loading view and
 * records the current taxi. doInBackground sends the given request. onPostExecute parses the JSON,
 * stores the stats, appends the comments and advances the page counter, then refreshes the views
 * and shows any error text.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.mivario.taxi.model2.CommentsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class CommentsLoadTask extends AsyncTask<RequestParams, Void, String> {
	
	TaxiCommentsActivity activity;
	int taxiId;
	
	CommentsLoadTask(TaxiCommentsActivity parent) {
		activity = parent;
	}
	
	@Override
	protected String doInBackground(RequestParams... args) {
		return new ApiClient().execute2(args[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading();
		// The taxi is remembered so that a reply arriving after the user switched taxis is
		// ignored, including the hideLoading call.
		taxiId = activity.appState.taxiComments.taxi.getTaxiId();
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		
		if(taxiId == activity.appState.taxiComments.taxi.getTaxiId()) {
			String errorMsg = "";
			
			try {
				// A null reply becomes the "json" message, which the generic handler maps to the
				// connection error.
				if (response == null) throw new Exception("json");
				
				CommentsResponse json = activity.gson.fromJson(response, CommentsResponse.class);
				
				if (json == null) throw new Exception("response");
				
				if (json.isSuccess()) {
					if (json.getData() != null && json.getData().getStat() != null) {
						activity.appState.taxiComments.stats = json.getData().getStat();
					}
					if (json.getData() != null && json.getData().getComments() != null && json.getData().getComments().size() > 0) {
						activity.appendComments(json.getData().getComments());
					}
					
					// The page counter advances on every successful reply, even one that carries
					// no comments.
					activity.appState.taxiComments.page++;
					
					// When the loaded count reaches the server's total, hasMore is cleared and
					// scrolling no longer requests pages.
					if (activity.appState.taxiComments.comments.size() >= activity.appState.taxiComments.stats.getCommentsCount()) {
						activity.appState.taxiComments.hasMore = false;
					}
					
				}
				else {
					errorMsg = json.getState();
				}
			}
			catch (com.google.gson.JsonSyntaxException e) {
				// Caught before the generic handler, so a failure from gson.fromJson gets its own
				// message.
				errorMsg = activity.context.getResources().getString(R.string.err_loading);
			}
			catch (Exception e) {
				if ("json".equals(e.getMessage())) {
					errorMsg = activity.context.getResources().getString(R.string.err_connect);
				}
				else if ("response".equals(e.getMessage())) {
					errorMsg = activity.context.getResources().getString(R.string.err_update);
				}
				else {
					errorMsg = activity.context.getResources().getString(R.string.err_empty);
				}
			}
			
			// This is set on failure too, so loadedTime marks the last attempt, not the last
			// success.
			activity.appState.taxiComments.loadedTime = System.currentTimeMillis();
			activity.refreshViews((byte) 3);
			
			if (!errorMsg.isEmpty()) {
				activity.notifier.showMessage(errorMsg);
			}
			activity.hideLoading();
		}
	}
	
}
