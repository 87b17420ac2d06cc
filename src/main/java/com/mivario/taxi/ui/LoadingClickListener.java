/*
 * Retries the current page when the error holder's action is tapped, unless a request is already
 * running.
 */
package com.mivario.taxi.ui;

import android.view.View;

class LoadingClickListener implements View.OnClickListener {
    final TaxiListController controller;

    LoadingClickListener(TaxiListController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (!controller.loading) controller.loadTaxis(controller.app.taxiList.page);
    }
}
