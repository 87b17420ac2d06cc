/*
 * Sends a cancel request off the UI thread and reports the outcome. A progress message shows
 * before the call, and afterwards the server's state text or an error text replaces it. The order
 * list itself is not touched by this task; the order id is read from the request parameters during
 * the background step.
 */
package com.mivario.taxi.adapter2;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class CancelOrderTask extends AsyncTask<RequestParams, Void, String>
{
    final OrderListController controller;
    int orderId;
    
    CancelOrderTask(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    protected void onPreExecute()
    {   
        super.onPreExecute();
        controller.messenger.showProgress(R.string.execute_still);
    }
    
    @Override
    protected String doInBackground(RequestParams... params)
    {
        orderId = Integer.valueOf(params[0].getParam("orderId"));
        ApiClient api = new ApiClient();
        return api.execute2(params[0]);
    }
    
    @Override
    protected void onPostExecute(String data)
    {
        super.onPostExecute(data);
        
        String message = "";
        try
        {
            // The thrown texts "json" and "response" are markers. The generic catch maps them to
            // the connection and empty-response messages, and any other exception becomes
            // err_update.
            if(data == null) throw new Exception("json");
            StatusResponse responseData = controller.gson.fromJson(data, StatusResponse.class);
            if(responseData == null) throw new Exception("response");
            message = responseData.getState();
        }
        catch(JsonSyntaxException jsonErr)
        {
            // Gson reports malformed JSON here. This catch must stay above the generic one,
            // because JsonSyntaxException is itself an Exception and would otherwise be swallowed
            // there.
            message = controller.context.getResources().getString(R.string.err_loading);
        }
        catch(Exception err)
        {
            if("json".equals(err.getMessage()))
                message = controller.context.getResources().getString(R.string.err_connect);
            else if("response".equals(err.getMessage()))
                message = controller.context.getResources().getString(R.string.err_empty);
            else
                message = controller.context.getResources().getString(R.string.err_update);
        }
        
        controller.messenger.hideProgress();
        controller.messenger.showMessage(message);
    }
}
