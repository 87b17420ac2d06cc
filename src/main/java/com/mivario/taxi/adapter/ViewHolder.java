/*
 * Caches a list row's four child views so they are looked up only once.
 */
package com.mivario.taxi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    ImageView icon;
    TextView name;
    TextView description;
    TextView price;

}
