/*
 * Caches a list row's three text views so the adapter skips repeated lookups.
 */
package com.mivario.taxi.adapter;

import android.widget.TextView;

class PointViewHolder {
    TextView nameView;
    TextView extraView;
    TextView addressView;
}
