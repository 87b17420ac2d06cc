/*
 * Feeds one of DateTimeDialog's string lists into a wheel, inflating view_datetime_item for each
 * row and putting the string into that row's item text view.
 */
package com.mivario.taxi.sub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.taxi.app.R;

import java.util.ArrayList;

class DateWheelAdapter extends antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter {
	
	final DateTimeDialog owner;
	
	ArrayList<String> items;
    
	protected DateWheelAdapter(DateTimeDialog owner, Context context, ArrayList items) {
        // The 0 text resource is replaced by the id set through setItemTextResource on the next
        // line.
        super(context, R.layout.view_datetime_item, 0);
        setItemTextResource(R.id.item);
        this.owner = owner;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }
    
    @Override
    public CharSequence getItemText(int index) {
    	return items.get(index);
    }
}
