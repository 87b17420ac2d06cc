/*
 * Dials the tapped taxi's long phone number through UiHelper. It ignores the tap when the list or
 * its entries are missing, or when the position is at or past the last entry.
 */
package com.mivario.taxi.ui;

import android.view.View;
import android.widget.AdapterView;

class TaxiItemClickListener implements AdapterView.OnItemClickListener {
    final TaxiListController controller;

    TaxiItemClickListener(TaxiListController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (controller.app.taxiList == null) return;
        if (controller.app.taxiList.entries == null) return;
        if (controller.app.taxiList.entries.size() <= position) return;

        controller.messages.dialPhone(controller.app.taxiList.entries.get(position).getPhoneLong());
    }
}
