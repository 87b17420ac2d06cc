/*
 * Preloads the address list that PointSelectActivity shows while the search field is empty. A
 * successful reply is stored in appState.pointSearch.cachedPoints, which PointSearchWatcher copies
 * into foundPoints when the field is cleared. The reply is also shown at once if foundPoints is
 * empty when it arrives. cancelMore stops the task, closes the client and clears
 * activity.popularTask. Errors become string resources shown through the activity helper.
 */
package com.mivario.taxi.app;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.PointsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

/**
 * Задача предварительной загрузки списка адресов, показываемого при пустой строке поиска
 */
class PopularPointsTask extends AsyncTask<RequestParams, Void, String> {
    final PointSelectActivity activity;
    private ApiClient client;

    PopularPointsTask(final PointSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Получение ответа сервера о списке доступных адресов
     */
    @Override
    protected String doInBackground(RequestParams... request) {
        client = new ApiClient();
        return client.execute2(request[0]);
    }

    /**
     * Прекращение загрузки
     */
    public void cancelMore() {
        // Once cancelled, the AsyncTask does not call onPostExecute, so neither the cache nor the
        // shown list is changed by this reply.
        cancel(true);
        if (client != null) {
            client.close();
        }
        activity.popularTask = null;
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
                        // The cache is replaced on every successful reply, even one with no
                        // points. An empty reply therefore leaves an empty cache rather than the
                        // previous list.
                        activity.appState.pointSearch.cachedPoints = new ArrayList<RoutePoint>(0);
                        // Checked before anything is added: if foundPoints already holds results,
                        // they are left in place and only the cache is filled.
                        boolean empty = activity.appState.pointSearch.foundPoints.size() == 0;

                        ArrayList<RoutePoint> newItems = response.getData() != null ? response.getData().getPoints() : null;
                        if (newItems != null && newItems.size() > 0) {
                            /* Если список найденных адресов пуст, загруженные адреса показываются сразу */

                            for (RoutePoint newItem : newItems) {
                                activity.appState.pointSearch.cachedPoints.add(newItem);

                                if (empty) {
                                    activity.appState.pointSearch.foundPoints.add(newItem);
                                }
                            }
                            if (empty) {
                                /* Обновление списка адресов */
                                activity.pointsAdapter.notifyDataSetChanged();
                            }
                        }
                        // Unlike the two search tasks, an empty list is not an error here, so no
                        // message is shown.
                        error = "";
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
                // Reached only by an exception other than the two thrown above.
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
