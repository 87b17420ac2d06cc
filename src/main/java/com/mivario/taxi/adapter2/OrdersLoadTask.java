/*
 * Loads the status of the user's orders off the UI thread and merges any returned orders into the
 * list. The loading view brackets the whole request. Afterwards the task records when it finished
 * and the outcome text, which the placeholder reads. It also ends a pull gesture if one started
 * the load.
 */
package com.mivario.taxi.adapter2;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.OrdersResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

class OrdersLoadTask extends AsyncTask<RequestParams, Void, String>
{
    final OrderListController controller;
    
    OrdersLoadTask(OrderListController controller) 
    {
        this.controller = controller;
    }
    
    @Override
    protected void onPreExecute()
    {   
        super.onPreExecute();
        // Sets controller.loading on the UI thread before the background call, so loadOrders
        // rejects overlapping loads.
        controller.showLoading();
    }
    
    @Override
    protected String doInBackground(RequestParams... params)
    {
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
            if(data == null) throw new Exception("json");
            OrdersResponse responseData = controller.gson.fromJson(data, OrdersResponse.class);
            if(responseData == null) throw new Exception("response");
            // A success with no orders leaves the list unchanged; orders missing from the response
            // are not removed.
            if(responseData.isSuccess())
            {
                if(responseData.getData() != null
                    && responseData.getData().getOrders() != null
                    && responseData.getData().getOrders().size() > 0)
                {
                    ArrayList<OrderCard> items = responseData.getData().getOrders();
                    // isFirst false appends orders not yet in the list to the end.
                    controller.mergeOrders(items, false);
                    // lastUpdate is still 0 only during the first load, so only the first load
                    // that returns orders selects tab 1.
                    if(controller.session.statusList.lastUpdate == 0)
                        ((MainActivity)controller.context).selectTab(1);
                }
            }
            else message = responseData.getState();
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
    
        // Stamped whether or not the load succeeded, so bindViews does not start the initial load
        // again.
        controller.session.statusList.lastUpdate = System.currentTimeMillis();
        // Empty after a clean load and an error or state text otherwise; refreshViews mode 2 picks
        // the placeholder text from it.
        controller.session.statusList.statusMessage = message;
        
        // If a pull started while another load was running, that pull's loadOrders call was
        // dropped, and this earlier load ends the gesture instead.
        if(controller.refreshing)
        {
            //завершаем ручное обновление (pull-to-refresh)
            controller.pullLayout.setRefreshComplete();
            controller.refreshing = false;
        }
        // Clears the loading flag, hides the loading view and shows the message only if it is not
        // empty.
        controller.hideLoading(message);
    }
}
