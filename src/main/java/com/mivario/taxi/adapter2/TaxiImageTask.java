package com.mivario.taxi.adapter2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mivario.taxi.app.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a bitmap from the given address and stores it on the taxi of the order at the given
 * position.
 */
class TaxiImageTask extends AsyncTask<String, Void, Bitmap>
{
    final OrderListController controller;
    int position;
    String url;
    
    public TaxiImageTask(OrderListController controller, int position) 
    {
        this.controller = controller;
        this.position = position;
    }
    
    @Override
    protected Bitmap doInBackground(String... params)
    {
        Bitmap bm = null;
        url = params[0];
        try(InputStream in = new URL(url).openStream())
        {
            // Any failure leaves bm null, told in onPostExecute: a toast needs the main thread.
            bm = BitmapFactory.decodeStream(in);
        }
        catch(Exception ex)
        {
        }
        
        return bm;
    }
    
    @Override
    protected void onPostExecute(Bitmap result)
    {
        // Checked against the current size and image address, since mergeOrders can remove or move
        // entries while the download runs. A failed download is not stored, so the row does not
        // ask again at once.
        if(result == null) controller.messenger.showToast(R.string.err_image);
        else if(controller.session.statusList != null && controller.session.statusList.orders.size() > this.position
                && url.equals(controller.session.statusList.orders.get(this.position).getTaxi().getImage()))
        {
            controller.session.statusList.orders.get(this.position).getTaxi().setImageBitmap(result);
            controller.refreshViews((byte)1);
        }
    }
}
