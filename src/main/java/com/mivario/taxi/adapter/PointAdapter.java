/*
 * Binds RoutePoint items to list rows and reuses each row's views through a PointViewHolder kept
 * as the row's tag. The text views are looked up by id only when a row is first inflated. Each row
 * shows the point name, an optional extra name, and an address built from the city plus the point
 * value for company points.
 */
package com.mivario.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.RoutePoint;

import java.util.ArrayList;

public class PointAdapter extends ArrayAdapter<RoutePoint> {

    private final Context context;
    /**
     * This is the same list given to the superclass, so getView reads the items the adapter was
     * built with.
     */
    private final ArrayList<RoutePoint> points;

    public PointAdapter(Context context, ArrayList<RoutePoint> items) {
        super(context, R.layout.activity_point_select_listitem, items);
        this.context = context;
        this.points = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointViewHolder holder;

        // A null convertView means no row can be recycled, so one is inflated and its three views
        // are cached in a new holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_point_select_listitem, parent, false);
            holder = new PointViewHolder();
            if (convertView != null) {
                holder.nameView = (TextView) convertView.findViewById(R.id.pointName);
                holder.extraView = (TextView) convertView.findViewById(R.id.extraName);
                holder.addressView = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            }
        } else {
            holder = (PointViewHolder) convertView.getTag();
        }

        RoutePoint point = points.get(position);

        holder.nameView.setText(point.getPointName());

        // A null or empty extra name hides the view with GONE. Visibility is set in both branches
        // because a recycled row would otherwise keep the previous point's state.
        if (point.getExtraName() != null && !point.getExtraName().isEmpty()) {
            holder.extraView.setText(point.getExtraName());
            holder.extraView.setVisibility(View.VISIBLE);
        } else {
            holder.extraView.setVisibility(View.GONE);
        }

        // With city "A", type "company" and point "B", this shows "A, B"; any other type shows
        // just "A". getType() must not be null here.
        holder.addressView.setText(
                point.getCityName() +
                        (point.getType().equals("company") ? ", " + point.getPoint() : ""));

        return convertView;
    }
}
