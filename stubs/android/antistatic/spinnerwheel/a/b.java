package antistatic.spinnerwheel.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for android-spinnerwheel's AbstractWheelTextAdapter (library not served): each item is
 * the item layout with the item's text put into its text view.
 */
public abstract class b {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;

    protected b(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** setItemTextResource: id of the text view inside the item layout */
    public void a(int textViewId) {
        itemTextResource = textViewId;
    }

    /** getItemsCount */
    public abstract int a();

    /** getItem: a new item view (the wheel here does not hand back views to reuse) */
    public View a(int index, View cachedView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(b(index));
        return view;
    }

    /** getItemText */
    protected abstract CharSequence b(int index);
}
