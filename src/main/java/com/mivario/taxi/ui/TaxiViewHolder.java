/*
 * Caches the six views of one taxi row for TaxiListAdapter.
 */
package com.mivario.taxi.ui;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

class TaxiViewHolder {
    CheckBox enabledBox;
    TextView nameView, phoneView, cityView;

    LinearLayout ratingContainer;
    RatingBar ratingBar;
}
