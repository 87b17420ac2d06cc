package com.mivario.taxi.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mivario.taxi.app.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the taxi bitmap for the order at one list position. A failed download returns null.
 */
class LoadImageTask extends AsyncTask<String, String, Bitmap> {

    final OrderHistory owner;

    int position;

    String urlStr;

    public LoadImageTask(OrderHistory o, int pos) {
        super();
        owner = o;
        position = pos;
    }

    protected Bitmap doInBackground(String... params) {
        urlStr = params[0];
        Bitmap bitmap = null;
        try (InputStream is = new URL(urlStr).openStream()) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            // Told in onPostExecute: a toast needs the main thread.
        }

        return bitmap;
    }

    protected void onPostExecute(Bitmap bitmap) {
        // A failed download is told here and not redrawn, so an open row does not ask again at once.
        // The list may have shrunk, been cleared or reloaded during the download, so the position
        // and the image address are checked again before use.
        if (bitmap == null) owner.toaster.showToast(R.string.err_image);
        else if (owner.appState.history != null && owner.appState.history.orders.size() > position
                && urlStr.equals(owner.appState.history.orders.get(position).getTaxi().getImage())) {
            owner.appState.history.orders.get(position).getTaxi().setImageBitmap(bitmap);
            owner.updateViews((byte) 1);
        }
    }

}
