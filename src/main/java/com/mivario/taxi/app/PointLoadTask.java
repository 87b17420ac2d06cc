/*
 * Fetches a list of addresses once, without paging, and appends it to PointSelectActivity's search
 * results. A new ApiClient runs the request on a background thread. onPostExecute hides the
 * loading view, parses a PointsResponse and updates appState.pointSearch and the list adapter.
 * cancelLoad stops the task, closes the client and clears activity.locationTask. Errors are mapped
 * to string resources and shown through the activity helper.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.PointsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * Задача однократной загрузки списка адресов
 */
class PointLoadTask extends AsyncTask<RequestParams, Void, String> {
    final PointSelectActivity activity;
    /**
     * Created in doInBackground, so it is still null if the task is cancelled before the
     * background step starts; cancelLoad checks for that.
     */
    private ApiClient client;

    PointLoadTask(final PointSelectActivity activity) {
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
     * Прекращение загрузки
     */
    public void cancelLoad() {
        // Once cancelled, the AsyncTask does not call onPostExecute, so no points from this reply
        // are added.
        cancel(true);
        if (client != null) {
            client.close();
        }
        activity.locationTask = null;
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

        // Hidden before parsing, so the loading view goes away on every outcome, including errors.
        activity.hideLoading();

        String error;
        try {
            if (result != null) {
                PointsResponse response = activity.gson.fromJson(result, PointsResponse.class);
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && response.getData().getPoints() != null &&
                                response.getData().getPoints().size() != 0) {
                            for (RoutePoint point : response.getData().getPoints()) {
                                activity.appState.pointSearch.foundPoints.add(point);
                            }
                            activity.pointsAdapter.notifyDataSetChanged();
                            // With hasMore false, PointScrollListener does not ask for another
                            // page of this list.
                            activity.appState.pointSearch.hasMore = false;
                            activity.appState.pointSearch.page++;
                            error = "";
                        } else {
                            // An empty or missing list ends in the err_empty branch, because its
                            // message is neither "json" nor "response".
                            throw new Exception("Point not found");
                        }
                    } else {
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
        // On success, error is empty and no message is shown.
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
