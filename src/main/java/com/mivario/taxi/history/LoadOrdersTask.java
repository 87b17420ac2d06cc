/*
 * Fetches one history page in the background through ApiClient, then parses the JSON on the main
 * thread with the owner's Gson and merges the orders into the shared history. Every outcome,
 * failures included, reaches one tail that stamps lastUpdate, stores the message, ends a
 * pull-to-refresh and calls onLoadFinished.
 */
package com.mivario.taxi.history;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.OrdersResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

/**
 * Runs one history request. onPreExecute shows loading, and onPostExecute merges the orders and
 * always finishes through onLoadFinished, which hides loading.
 */
class LoadOrdersTask extends AsyncTask<RequestParams, String, String> {

    final OrderHistory owner;

    LoadOrdersTask(OrderHistory o) {
        super();
        owner = o;
    }

    protected String doInBackground(RequestParams... params) {
        ApiClient api = new ApiClient();
        return api.execute2(params[0]);
    }

    protected void onPostExecute(String json) {
        super.onPostExecute(json);

        // An empty message means success; onLoadFinished shows a message only when it is
        // non-empty.
        String message = "";
        try {
            if (json == null) {
                throw new Exception("json");
            }
            OrdersResponse response = owner.gson.fromJson(json, OrdersResponse.class);
            if (response == null) {
                throw new Exception("response");
            }

            if (response.isSuccess()) {
                if (response.getData() != null && response.getData().getOrders() != null && response.getData().getOrders().size() > 0) {

                    ArrayList<OrderCard> orders = response.getData().getOrders();
                    // count is the server's total, so once the local list holds that many orders
                    // (for example 40 of 40), hasMore turns off and scrolling stops asking.
                    int totalCount = response.getData().getCount();

                    owner.addOrders(orders,owner.refreshing);

                    if (owner.appState.history.orders.size() >= totalCount) {
                        owner.appState.history.hasMore = false;
                    }
                    // A refresh re-reads page 1 and does not advance paging; only a normal load
                    // moves page on.
                    if (!owner.refreshing) {
                        owner.appState.history.page++;
                    }

                }
            } else {
                message = response.getState();
            }

        } catch (JsonSyntaxException e) {
            // This catch comes before the one for Exception because JsonSyntaxException is a
            // subclass of it; it means the body did not parse as OrdersResponse.
            message = owner.context.getResources().getString(R.string.err_loading);
        } catch (Exception e) {
            // The marker messages thrown above pick the text: no body, no parsed response, or any
            // other exception.
            if ("json".equals(e.getMessage())) {
                message = owner.context.getResources().getString(R.string.err_connect);
            } else if ("response".equals(e.getMessage())) {
                message = owner.context.getResources().getString(R.string.err_update);
            } else {
                message = owner.context.getResources().getString(R.string.err_empty);
            }

        }

        // lastUpdate is set even on failure, so bindViews does not start another load for this
        // history.
        owner.appState.history.lastUpdate = System.currentTimeMillis();
        owner.appState.history.message = message;
        if (owner.refreshing) {
            owner.refreshLayout.setRefreshComplete();
            owner.refreshing = false;
        }
        owner.onLoadFinished(message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        owner.showLoading();
    }

}
