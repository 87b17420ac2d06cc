/*
 * Sends the request through ApiClient.execute2 in doInBackground. onPreExecute calls showLoading,
 * which sets the controller's loading flag. handleResponse runs on the UI thread and parses
 * TaxiListResponse. It appends taxis through controller.addTaxis and updates the page counters,
 * hasMore and label in app.taxiList. It calls onLoadFinished on both the error and the normal
 * path, which clears loading.
 */
package com.mivario.taxi.ui;

import android.os.AsyncTask;

import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.TaxiListResponse;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

/**
 * Runs one taxi list request off the UI thread and merges the result into app.taxiList on the UI
 * thread.
 */
class LoadTaxisTask extends AsyncTask {
    final TaxiListController controller;

    LoadTaxisTask(TaxiListController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Only the first RequestParams is sent.
     */
    protected String sendRequest(RequestParams... params) {
        ApiClient client = new ApiClient();
        return client.execute2(params[0]);
    }

    protected void handleResponse(String value) {
        super.onPostExecute(value);

        // On page 2 the footer is removed before parsing, so it goes away even when the request
        // fails.
        if (controller.app.taxiList.page == 2 && controller.footerView != null)
            controller.listView.removeFooterView(controller.footerView);

        TaxiListResponse response;

        try {
            // A null body becomes the "json" marker, which maps to err_connect. Gson's own syntax
            // errors and the other markers map to err_loading.
            if (value == null) throw new com.google.gson.JsonSyntaxException("json");

            response = controller.gson.fromJson(value, TaxiListResponse.class);
            if (response == null) throw new com.google.gson.JsonSyntaxException("response");

            // A successful response without data counts as a load error. A failed response passes
            // through, and its state becomes the label.
            if (response.isSuccess()) if (response.getData() == null) throw new com.google.gson.JsonSyntaxException("order is null");

        } catch (com.google.gson.JsonSyntaxException e) {

            controller.app.taxiList.label = controller.context.getResources().getString(
                "json".equals(e.getMessage()) ? R.string.err_connect : R.string.err_loading
            );
            controller.onLoadFinished(controller.app.taxiList.label);
            return;
        }

        if (response.isSuccess()) {
            // КЭШИРОВАНИЕ СТРАНИЦЫ 1: запоминаем время загрузки, только удачной
            if (controller.app.taxiList.page == 1) controller.app.taxiList.loadedTime = System.currentTimeMillis();

            int total = response.getData().getCount();
            ArrayList<Taxi> array = response.getData().getTaxi();

            // An empty page-2 array leaves nextPage and hasMore as they were.
            if (array != null && array.size() > 0) {
                controller.addTaxis(array);

                // firstPageCount counts the items loaded by page 1, and nextPagesCount counts the
                // items loaded by page 2. Example: total 25 arriving as 10, 10 and 5 brings
                // nextPagesCount to 25, so hasMore becomes false.
                switch (controller.app.taxiList.page) {
                    // Page 1 leaves nextPage and hasMore unchanged.
                    case 1:
                        controller.app.taxiList.firstPageCount += array.size();
                        break;

                    case 2:
                        controller.app.taxiList.nextPagesCount += array.size();
                        if (controller.app.taxiList.nextPagesCount >= total) controller.app.taxiList.hasMore = false;
                        // nextPage advances only after a non-empty page-2 response, so a failed
                        // request retries the same page.
                        controller.app.taxiList.nextPage++;
                        break;
                }
            }
        }

        // An empty label marks success. onLoadFinished runs in both cases to end loading.
        controller.app.taxiList.label = response.isSuccess() ? "" : response.getState();
        controller.onLoadFinished(controller.app.taxiList.label);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast succeeds because the controller calls execute with a RequestParams[], which
        // arrives here as the varargs array.
        return sendRequest((RequestParams[]) params);
    }

    @Override
    protected void onPostExecute(Object value) {
        handleResponse((String) value);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        controller.showLoading();
    }
}
