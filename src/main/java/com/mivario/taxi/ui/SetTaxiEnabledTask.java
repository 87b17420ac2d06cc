/*
 * Sends one /settings-taxi request in the background and shows progress until it finishes. On the
 * UI thread it parses StatusResponse. On success it sets the enabled flag of the matching entry in
 * app.taxiList. Every outcome ends the same way: it refreshes list data, shows the resulting label
 * and hides progress.
 */
package com.mivario.taxi.ui;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;


class SetTaxiEnabledTask extends AsyncTask {
    int taxiId;
    boolean enabled;
    final TaxiListController controller;

    SetTaxiEnabledTask(TaxiListController controller) {
        super();
        this.controller = controller;
    }

    protected String sendRequest(RequestParams... params) {
        // Indexes 1 and 2 rely on setTaxiEnabled adding userId, taxiId and enabled in that order.
        // The fields are written here in the background and read in handleResponse, which runs
        // afterwards.
        taxiId = Integer.valueOf(params[0].getParams().get(1).getValue());
        enabled = params[0].getParams().get(2).getValue().equals("yes");

        ApiClient client = new ApiClient();
        return client.execute2(params[0]);
    }

    protected void handleResponse(String value) {
        super.onPostExecute(value);

        String label;
        StatusResponse response;
        try {
            if (value == null) throw new JsonSyntaxException("json");

            response = controller.gson.fromJson(value, StatusResponse.class);
            if (response == null) throw new JsonSyntaxException("response");

            // The "taxi" marker maps to taxi_not_found and "json" maps to err_connect. Any other
            // exception, including Gson's, maps to err_loading.
            if (controller.app.taxiList == null) throw new Exception("taxi");
            if (controller.app.taxiList.entries == null) throw new Exception("taxi");

            // The label is the server state whether or not the call succeeded.
            label = response.getState();

            if (response.isSuccess()) {
                // Only the first entry with that id is updated. If none match, the list is
                // unchanged but the label is still shown.
                for (Taxi taxi : controller.app.taxiList.entries) if (taxi.getTaxiId() == taxiId) {
                    taxi.isEnabled(enabled);
                    break;
                }
            }
        } catch (Exception e) {
            if ("json".equals(e.getMessage())) label = controller.context.getResources().getString(R.string.err_connect);
            else if ("taxi".equals(e.getMessage())) label = controller.context.getResources().getString(R.string.taxi_not_found);
            else label = controller.context.getResources().getString(R.string.err_loading);
        }

        // Flag 1 only notifies the adapter, so rows redraw with the new checkbox state.
        controller.updateViews((byte) 1);
        controller.messages.showMessage(label);
        controller.messages.hideProgress();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest((RequestParams[]) params);
    }

    @Override
    protected void onPostExecute(Object value) {
        handleResponse((String) value);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        controller.messages.showProgress(R.string.execute_still);
    }
}
