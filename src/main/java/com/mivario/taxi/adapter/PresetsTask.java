/*
 * Loads the user's presets from the server and applies them through the notifier's applyProfile.
 * The load is bracketed by presetsLoading and the title progress indicator. After a successful
 * load it warns about an invalid status or rating, and shows a dialog when the discount rose. At
 * the end it clears presetsLoading, stores the resulting message as pendingMessage and shows it.
 */
package com.mivario.taxi.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.PresetsResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;
import com.mivario.taxi.sub.DialogBuilder;

class PresetsTask
        extends AsyncTask<RequestParams, Void, String> {

    final OrderForm form;

    PresetsTask( OrderForm form ) {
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

        // onPreExecute runs before the background work, so presetsLoading is already true when
        // execute() returns and loadPresets starts no second load.
        form.state.presetsLoading = true;
        ( (MainActivity) form.context )
                .showTitleProgress();
    }

    protected void onPostExecute( final String json ) {
        super.onPostExecute( json );
        // Stays empty on success, so pendingMessage becomes empty rather than null.
        String message = "";
        try {
            if ( json == null ) {
                throw new Exception( "json" );
            }
            PresetsResponse response = form.gson.fromJson(
                    json, PresetsResponse.class
            );
            if ( response == null ) {
                throw new Exception( "response" );
            }

            if ( response.isSuccess() ) {
                if ( response.getData() == null ) {
                    throw new Exception( "presets is null" );
                }
                // The discount is read before applyProfile so it can be compared with the value
                // afterwards. For example, 0.05 before and 0.1 after produces a dialog saying 5 to
                // 10%.
                float currentDiscount = form.state.userState == null ?
                        0 : form.state.userState.discount;

                form.notifier.applyProfile( response.getData() );
                // notify status / rating messages
                if ( !form.state.userState.isStatusValid() ) {
                    form.notifier.showToastWithDuration( R.string.order_err_user_status, Toast.LENGTH_LONG );
                } else if ( !form.state.userState.isRatingValid() ) {
                    form.notifier.showToastWithDuration( R.string.order_err_user_rating, Toast.LENGTH_LONG );
                }
                // notify about a raised discount
                if ( form.state.userState != null && currentDiscount < form.state.userState.discount ) {
                    DialogBuilder dialog = new DialogBuilder( form.context );
                    dialog.setTitle( R.string.order_discount_up_title );
                    dialog.setMessage(
                            "Ваша скидка увеличилась с " +
                                    Math.round( currentDiscount * 100 ) + " до " +
                                    Math.round( form.state.userState.discount * 100 ) + "%."
                    );
                    dialog.setCancelable( true );
                    dialog.setCanceledOnTouchOutside( true );
                    dialog.setPositiveButton( R.string.d_ok, null );
                    (dialog.create())
                            .show();
                }
            } else {
                // A failed reply's state text becomes the message shown at the end.
                message = response.getState();
            }
        } catch ( JsonSyntaxException e ) {
            message = form.context.getResources()
                                 .getString( R.string.err_loading );
        } catch ( Exception e ) {
            // Failures are told apart by message text. A JsonSyntaxException gets the loading error
            // instead.
            if ( "json".equals( e.getMessage() ) ) {
                message = form.context.getResources()
                                     .getString( R.string.err_connect );
            } else if ( "response".equals( e.getMessage() ) ) {
                message = form.context.getResources()
                                     .getString( R.string.err_update );
            } else if ( "presets is null".equals( e.getMessage() ) ) {
                message = form.context.getResources()
                                     .getString( R.string.err_user_rating );
            } else {
                message = form.context.getResources()
                                     .getString( R.string.err_empty );
            }
        }
        form.state.presetsLoading = false;
        // OrderForm's constructor skips loading presets while pendingMessage is non-null.
        form.state.pendingMessage = message;
        // notify user
        ( (MainActivity) form.context )
                .hideTitleProgress();
        form.notifier.showMessage( message );
    }
}
