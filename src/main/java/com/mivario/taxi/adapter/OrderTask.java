/*
 * Sends a finished order to the server off the main thread and handles the reply on it.
 * onPreExecute shows progress, and doInBackground posts through ApiClient. onPostExecute hides
 * progress and then either records the order id, passes the order to the status controller, resets
 * the form and switches tab, or reports an error. The form's context must be a MainActivity.
 */
package com.mivario.taxi.adapter;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.CountResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class OrderTask
        extends AsyncTask<RequestParams, Void, String> {

    final OrderForm form;

    OrderTask( OrderForm form ) {
        super();
        this.form = form;
    }

    @Override
    protected String doInBackground( final RequestParams... params ) {
        ApiClient apiClient = new ApiClient();
        return apiClient.execute2( params[0] );
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        form.notifier.showProgress( R.string.send_still );
    }

    protected void onPostExecute( final String json ) {
        super.onPostExecute( json );
        CountResponse response = null;
        try {
            if ( json == null ) {
                throw new JsonSyntaxException( "json" );
            }
            response = form.gson.fromJson(
                    json, CountResponse.class
            );
            if ( response == null ) {
                throw new JsonSyntaxException( "response" );
            }

            // A success reply must carry an order id above 0. A failed reply skips this check and
            // shows its state text below.
            if ( response.isSuccess() && response.getData() <= 0 ) {
                throw new JsonSyntaxException( "orderId" );
            }
        } catch ( JsonSyntaxException e ) {
            form.notifier.hideProgress();
            // A null reply is the connection error. A parse error thrown by Gson itself carries
            // another message and falls through to the generic loading error.
            if ( "json".equals( e.getMessage() ) ) {
                form.notifier.showToast( R.string.err_connect );
            } else if ( "response".equals( e.getMessage() ) ) {
                form.notifier.showToast( R.string.err_empty );
            } else if ( "orderId".equals( e.getMessage() ) ) {
                form.notifier.showToast( R.string.err_add );
            } else {
                form.notifier.showToast( R.string.err_loading );
            }
            return;
        }
        form.notifier.hideProgress();
        if ( response.isSuccess() ) {
            // process response data
            form.state.orderForm.order.setOrderId( response.getData() );

            if ( ( (MainActivity) form.context ).statusController != null ) {
                ( (MainActivity) form.context ).statusController
                        .addOrder(
                                form.state.orderForm.order.toJson()
                        );
            }
            // The order is serialized with its new id before restoreOrder("", 0) replaces it with
            // an empty order, so this order of steps must be kept.
            form.restoreOrder( "", 0 );
            form.updateViews( (byte) 63 );
            ( (MainActivity) form.context ).selectTab( 1 );
        } else {
            form.notifier.showMessage( response.getState() );
        }
    }
}
