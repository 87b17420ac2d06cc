/*
 * Fetches one page of address search results and appends it to appState.pointSearch.foundPoints
 * for PointSelectActivity. doInBackground sends the first request through a new ApiClient.
 * onPostExecute hides the loading view, parses a PointsResponse and refreshes the adapter. It then
 * advances page and uses the server's total count to decide whether more pages remain.
 * PointSearchWatcher calls cancelSearch when the text changes.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.PointsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * Задача постраничного поиска адресов
 */
class PointSearchTask extends AsyncTask<RequestParams, Void, String> {
    private final PointSelectActivity activity;
    /**
     * Written on the background thread in doInBackground and read by cancelSearch to close the
     * connection; it is null until the background step starts.
     */
    private ApiClient client;

    PointSearchTask(final PointSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Получение ответа сервера со списком адресов
     */
    @Override
    protected String doInBackground(RequestParams... request) {
        client = new ApiClient();
        return client.execute2(request[0]);
    }

    /**
     * Прекращение поиска
     */
    public void cancelSearch() {
        // Once cancelled, the AsyncTask does not call onPostExecute, so this page is never
        // appended to the results of a newer search.
        cancel(true);
        if (client != null) {
            client.close();
        }
        activity.hideLoading();
    }

    /**
     * Разбор ответа сервера
     *
     * @param result текстовый JSON, присланный сервером
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        activity.hideLoading();

        String error;
        try {
            if (result != null) {
                PointsResponse response = activity.gson.fromJson(result, PointsResponse.class);
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && response.getData().getPoints() != null &&
                                response.getData().getPoints().size() != 0) {
                            // Compared below with the accumulated list size, so it is used as the
                            // total number of matches across all pages.
                            int count = response.getData().getCount();
                            for (RoutePoint point : response.getData().getPoints()) {
                                activity.appState.pointSearch.foundPoints.add(point);
                            }
                            activity.pointsAdapter.notifyDataSetChanged();
                            // Paging ends once the accumulated list reaches count. For example,
                            // with count 45 and 20 points per page, the size goes 20, 40, 45, and
                            // hasMore turns false after the third page. A count of 0 ends paging
                            // after the first page.
                            if (activity.appState.pointSearch.foundPoints.size() >= count) {
                                activity.appState.pointSearch.hasMore = false;
                            }
                            // Advances only after a non-empty page has been added; error replies
                            // leave page unchanged.
                            activity.appState.pointSearch.page++;
                            error = "";
                        } else {
                            // Its message matches neither "json" nor "response", so an empty page
                            // ends in the err_empty branch. An empty page also ends the paging.
                            activity.appState.pointSearch.hasMore = false;
                            throw new Exception("Point not found");
                        }
                    } else {
                        // A server-reported failure shows its state text and leaves hasMore and
                        // page as they were.
                        error = response.getState();
                    }
                } else {
                    throw new Exception("response");
                }
            } else {
                throw new Exception("json");
            }
        } catch (JsonSyntaxException e) {
            error = activity.context.getResources().getString(R.string.err_loading);
        } catch (final Exception e) {
            if ("json".equals(e.getMessage())) {
                error = activity.getResources().getString(R.string.err_connect);
            } else if ("response".equals(e.getMessage())) {
                error = activity.getResources().getString(R.string.err_update);
            } else {
                error = activity.getResources().getString(R.string.err_empty);
            }
        }
        if (!error.isEmpty()) {
            activity.helper.showMessage(error);
        }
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
