/*
 * Shuts down an ApiClient's connection manager on a background thread. close starts this task only
 * when httpClient is non-null.
 */
package com.mivario.taxi.net;

import android.os.AsyncTask;

class ShutdownTask extends AsyncTask<Void, Void, Void> {

    final ApiClient owner;

    ShutdownTask(ApiClient owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.httpClient.getConnectionManager().shutdown();
        return null;
    }
}
