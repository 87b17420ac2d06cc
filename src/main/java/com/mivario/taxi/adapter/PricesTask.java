/*
 * Sends the price request in the background and, on success, stores the returned class prices in
 * the order, recalculates the order and refreshes the views. The discount in the reply is copied
 * to the user state and saved under "userDiscount" in the notifier's preferences, but only when it
 * differs from the cached value. Every outcome ends by clearing priceLoading, hiding the title
 * progress and passing the error string to the notifier; the string is empty on success.
 */
package com.mivario.taxi.adapter;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.PriceResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

/**
 * Loads class prices for the current order, recalculates its price and keeps the error and loading
 * state in owner.state.orderForm for the views.
 */
class PricesTask extends AsyncTask<RequestParams, Void, String> {

    private ApiClient client;
    final OrderForm owner;

    PricesTask(OrderForm owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(RequestParams... params) {
        // The client is held in a field so cancelRequest can close it while the request is in
        // flight.
        client = new ApiClient();
        return client.execute2(params[0]);
    }

    /**
     * Cancel suppresses onPostExecute, so the error and the loading flag are reset here or they
     * would stay as onPreExecute left them.
     */
    public void cancelRequest() {
        cancel(true);
        if (client != null) {
            client.close();
            client = null;
        }
        owner.state.orderForm.priceError = null;
        owner.state.orderForm.priceLoading = false;
        ((MainActivity) owner.context).hideTitleProgress();
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);

        PriceResponse response;
        String error = "";

        try {
            if (json == null) throw new Exception("json");
            response = owner.gson.fromJson(json, PriceResponse.class);
            if (response == null) throw new Exception("response");
            if (response.isSuccess()) {
                if (response.getData() == null) throw new Exception("Prices is null");
                // The prices must be set before calculatePrice runs, and the discount check below
                // reads them back from the order.
                owner.state.orderForm.order.setOrderClassPrice(response.getData());
                owner.state.orderForm.order.calculatePrice();

                // save to cache user discount
                if (owner.state.userState != null && owner.state.userState.discount != owner.state.orderForm.order.getOrderClassPrice().getDiscount()) {
                    owner.state.userState.discount = owner.state.orderForm.order.getOrderClassPrice().getDiscount();
                    SharedPreferences.Editor editor = owner.notifier.getPrefs().edit();
                    editor.putFloat("userDiscount", owner.state.userState.discount);
                    editor.apply();
                }

                owner.updateViews((byte) 40);

            } else {
                error = response.getState();
            }
        } catch (JsonSyntaxException e) {
            error = owner.context.getResources().getString(R.string.err_loading);
        } catch (Exception e) {
            // This uses the same mapping as the points task: "json" means no body, "response"
            // means a null parse result, and any other message gives the empty error.
            if ("json".equals(e.getMessage())) {
                error = owner.context.getResources().getString(R.string.err_connect);
            } else if ("response".equals(e.getMessage())) {
                error = owner.context.getResources().getString(R.string.err_update);
            } else {
                error = owner.context.getResources().getString(R.string.err_empty);
            }
        }
        // The error is stored in orderForm before loading is cleared. onPreExecute resets it to
        // null, so an old message is not shown while a new request runs.
        owner.state.orderForm.priceError = error;
        owner.state.orderForm.priceLoading = false;
        ((MainActivity) owner.context).hideTitleProgress();
        owner.notifier.showMessage(error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.state.orderForm.priceError = null;
        owner.state.orderForm.priceLoading = true;
        ((MainActivity) owner.context).showTitleProgress();
    }
}
