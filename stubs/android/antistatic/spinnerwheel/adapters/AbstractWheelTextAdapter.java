package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for android-spinnerwheel's AbstractWheelTextAdapter (library not served): each item is
 * the item layout with the item's text put into its text view.
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Id of the text view inside the item layout. */
    public void setItemTextResource(int textViewId) {
        itemTextResource = textViewId;
    }

    public abstract int getItemsCount();

    /** A new item view (the wheel here does not hand back views to reuse). */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(getItemText(index));
        return view;
    }

    protected abstract CharSequence getItemText(int index);
}
