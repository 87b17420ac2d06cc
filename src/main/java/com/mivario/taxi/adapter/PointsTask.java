/*
 * Runs one points request off the UI thread, parses the reply and hands its first route point to
 * the owner form as the orderTo_0 field. A failure is mapped to a message string instead.
 * onPreExecute raises the loading flag and the title progress, and both onPostExecute and
 * cancelRequest clear them. The owner's context must be a MainActivity, since each of these steps
 * casts it.
 */
package com.mivario.taxi.adapter;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.PointsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class PointsTask extends AsyncTask<RequestParams, Void, String> {

    private ApiClient client;
    final OrderForm owner;
    private boolean loading = false;

    PointsTask(OrderForm owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(RequestParams... params) {
        // The client is kept in a field so cancelRequest can close the connection while the
        // request runs.
        client = new ApiClient();
        return client.execute2(params[0]);
    }

    /**
     * After cancel, AsyncTask does not call onPostExecute, so the flag and the title progress are
     * cleared here instead.
     */
    public void cancelRequest() {
        cancel(true);
        if (client != null) {
            client.close();
            client = null;
        }
        loading = false;
        ((MainActivity) owner.context).hideTitleProgress();
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);

        String error = "";
        RoutePoint point;
        PointsResponse response;

        try {
            // The thrown messages are read by the catch below. "json" maps to the connect error,
            // "response" to the update error, and any other message to the empty error, including
            // the null-data case.
            if (json == null) throw new Exception("json");
            response = owner.gson.fromJson(json, PointsResponse.class);
            if (response == null) throw new Exception("response");
            if (response.isSuccess()) {
                if (response.getData() == null) throw new Exception("Points is null");
                // An empty points list throws IndexOutOfBoundsException here. It falls to the
                // generic catch and yields the empty error.
                point = response.getData().getPoints().get(0);
                owner.setPoint(R.id.orderTo_0, point.toJson());
            } else {
                error = response.getState();
            }

        } catch (JsonSyntaxException e) {
            error = owner.context.getResources().getString(R.string.err_loading);
        } catch (Exception e) {
            if ("json".equals(e.getMessage())) {
                error = owner.context.getResources().getString(R.string.err_connect);
            } else if ("response".equals(e.getMessage())) {
                error = owner.context.getResources().getString(R.string.err_update);
            } else {
                error = owner.context.getResources().getString(R.string.err_empty);
            }
        }

        // The loading flag and progress are reset on every outcome before the notifier runs, so
        // the owner always sees a finished request.
        loading = false;
        ((MainActivity) owner.context).hideTitleProgress();
        owner.notifier.showMessage(error);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading = true;
        ((MainActivity) owner.context).showTitleProgress();
    }
}
