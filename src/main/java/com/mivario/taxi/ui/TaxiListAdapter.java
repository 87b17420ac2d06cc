/*
 * Binds Taxi entries to rows that show an enabled checkbox, name, short phone, city and rating.
 * Only active taxis show the checkbox and rating. The checkbox is tagged with the taxi id and the
 * rating container with the Taxi itself, so click handlers can tell which taxi a view belongs to.
 * Rows are recycled through a TaxiViewHolder kept in the row's tag.
 */
package com.mivario.taxi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.Taxi;

import java.util.ArrayList;

public class TaxiListAdapter extends ArrayAdapter<Taxi> {
    private final Context context;
    private final ArrayList<Taxi> taxis;

    public TaxiListAdapter(Context context, ArrayList<Taxi> taxis) {
        super(context, R.layout.activity_main_fr_taxilist_listitem, taxis);
        this.context = context;
        this.taxis = taxis;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaxiViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_main_fr_taxilist_listitem, parent, false);

            holder = new TaxiViewHolder();

            if (convertView != null) {
                holder.enabledBox = (CheckBox) convertView.findViewById(R.id.taxiEnabled);
                holder.nameView = (TextView) convertView.findViewById(R.id.taxiName);
                holder.phoneView = (TextView) convertView.findViewById(R.id.taxiPhone);
                holder.cityView = (TextView) convertView.findViewById(R.id.taxiCity);
                holder.ratingContainer = (LinearLayout) convertView.findViewById(R.id.taxiRatingBar);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.taxiRating);

                convertView.setTag(holder);
            }
        } else holder = (TaxiViewHolder) convertView.getTag();

        Taxi taxi = taxis.get(position);

        // Inactive taxis make the checkbox INVISIBLE rather than GONE, so it keeps its space and
        // the rows stay aligned.
        if (taxi.isActive()) {
            holder.enabledBox.setVisibility(View.VISIBLE);
            holder.enabledBox.setChecked(taxi.isEnabled());

            // запоминаем Id машины, поэтому при нажатии на checkbox всё сработает правильно. Это важно.
            holder.enabledBox.setTag(taxi.getTaxiId());
        } else {
            holder.enabledBox.setVisibility(View.INVISIBLE);
            // The check is cleared because a recycled row may still show the previous taxi's
            // state.
            holder.enabledBox.setChecked(false);
        }

        holder.nameView.setText(taxi.getName());
        holder.phoneView.setText(taxi.getPhoneShort());
        holder.cityView.setText(taxi.getCity());

        if (taxi.isActive()) {
            holder.ratingContainer.setVisibility(View.VISIBLE);
            // This tag holds the whole Taxi, while the checkbox tag holds only its id.
            holder.ratingContainer.setTag(taxi);
            holder.ratingBar.setRating(taxi.getRating());
        } else {
            holder.ratingContainer.setVisibility(View.GONE);
            // The rating is reset so a recycled row does not keep the previous taxi's stars.
            holder.ratingBar.setRating(0);
        }

        return convertView;
    }
}
