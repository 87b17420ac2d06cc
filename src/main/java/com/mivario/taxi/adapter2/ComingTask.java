/*
 * Tells the server that the user is coming out to the car, doing the call off the UI thread. On
 * success it marks the matching order in session.statusList as coming and redraws the list.
 * Otherwise it shows the server's state text or an error text in place of the progress message.
 */
package com.mivario.taxi.adapter2;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

class ComingTask extends AsyncTask<RequestParams, Void, String>
{
    final OrderListController controller;
    int orderId = 0;
    
    ComingTask(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    protected void onPreExecute()
    {   
        super.onPreExecute();
        controller.messenger.showProgress(R.string.send_still);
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
            // As in the other status tasks, "json" and "response" are marker texts. The generic
            // catch turns them into the connection and empty-response messages.
            if(data == null) throw new Exception("json");
            StatusResponse responseData = controller.gson.fromJson(data, StatusResponse.class);
            if(responseData == null) throw new Exception("response");
            // orderId is only set in doInBackground, so 0 here means it was never parsed. The
            // generic catch then shows err_update.
            if(orderId == 0) throw new Exception("orderId not set");
            if(responseData.isSuccess())
            {
                // If the order left the list while the request ran, indexOfOrder gives -1 and get
                // throws. That also ends in err_update.
                int pos = controller.indexOfOrder(orderId);
                controller.session.statusList.orders.get(pos).getOrder().setUserComing("yes");
                controller.adapter.notifyDataSetChanged();
            }
            else
                message = responseData.getState();
        }
        catch(JsonSyntaxException jsonErr)
        {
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
