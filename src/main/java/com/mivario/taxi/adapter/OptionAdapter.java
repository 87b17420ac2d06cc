/*
 * Binds each OrderOption to a list row, reusing recycled rows through a ViewHolder kept in the
 * row's tag. Each row mirrors the option's enabled and selected flags, shows a drawable looked up
 * by the option code (with a fallback icon), hides an empty description, and builds a price label
 * from the flat addition and the multiplier.
 */
package com.mivario.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.OrderOption;

import java.util.ArrayList;

public class OptionAdapter extends ArrayAdapter<OrderOption> {

    private final Context context;
    /**
     * Holds the list passed to the constructor; getView reads items from it by position.
     */
    private final ArrayList<OrderOption> options;

    public OptionAdapter(Context context, ArrayList<OrderOption> values) {
        super(context, R.layout.activity_option_select_listitem, values);
        this.context = context;
        this.options = values;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four child views are cached in the tag once; a recycled
        // row reuses the holder from its tag.
        if (rowView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_option_select_listitem, parent, false);

            holder = new ViewHolder();
            if (rowView != null) {
                holder.icon = (ImageView) rowView.findViewById(R.id.optionIcon);
                holder.name = (TextView) rowView.findViewById(R.id.optionName);
                holder.description = (TextView) rowView.findViewById(R.id.optionDesc);
                holder.price = (TextView) rowView.findViewById(R.id.optionPrice);
                rowView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        OrderOption option = options.get(position);
        holder.icon.setEnabled(option.isEnabled());
        holder.name.setEnabled(option.isEnabled());
        holder.description.setEnabled(option.isEnabled());
        holder.price.setEnabled(option.isEnabled());

        String resourceName = "selector_icon_" + option.getCode();
        // getIdentifier returns 0 when no drawable is named "selector_icon_" plus the code, for
        // example "selector_icon_x" for code "x".
        int resId = context.getResources().getIdentifier(resourceName,
                "drawable", context.getPackageName());
        if (resId <= 0) {
            resId = R.drawable.ic_action_options;
        }
        holder.icon.setImageResource(resId);
        // The selected state lets a selector drawable show the chosen look for picked options.
        holder.icon.setSelected(option.isSelected());
        holder.name.setText(option.getName());

        if (option.getDesc() == null || option.getDesc().isEmpty()) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(option.getDesc());
            holder.description.setVisibility(View.VISIBLE);
        }

        String strPrice = "";
        // Example: add 50 and factor 1.2 give "+50 р., +20%"; add 0 and factor 1 give "+0 р.". The
        // non-breaking space keeps the number and its unit together.
        if (option.getAdd() > 0) {
            strPrice = "+" + Integer.toString(option.getAdd()) + "\u00A0р.";
        }

        if (option.getFactor() > 1) {
            if (!strPrice.isEmpty()) strPrice += ", ";
            // Math.round absorbs floating error, so 1.2 shows as 20 rather than a long fraction.
            strPrice += "+" + Integer.toString(Math.round((option.getFactor() - 1) * 100)) + "%";
        }

        if (strPrice.isEmpty()) strPrice = "+0\u00A0р.";
        holder.price.setText(strPrice);

        return rowView;
    }

}
