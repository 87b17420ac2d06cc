package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * Stand-in for android-spinnerwheel's wheel view (library not served), usable in XML as is: a
 * vertical column of the adapter's items around the current one, which is shown in full. A drag
 * moves the current item by one per item height; a tap on an item makes it current. Listeners hear
 * the old and the new index on every change.
 */
public class AbstractWheel extends LinearLayout {
    private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int current;
    private float downY;
    private boolean dragged;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        fill();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        fill();
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == current) return;
        int old = current;
        current = index;
        fill();
        for (OnWheelChangedListener listener : listeners) listener.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    // Slots without an item hold an invisible copy of the current one, to keep the column even.
    private void fill() {
        removeAllViews();
        for (int slot = 0; adapter != null && slot < visibleItems; slot++) {
            int index = current - visibleItems / 2 + slot;
            boolean shown = index >= 0 && index < adapter.getItemsCount();
            View item = adapter.getItem(shown ? index : current, null, this);
            item.setVisibility(shown ? VISIBLE : INVISIBLE);
            item.setAlpha(index == current ? 1f : 0.4f);
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || getHeight() == 0) return false;
        float itemHeight = (float) getHeight() / visibleItems;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging up brings the next items in, as on a turning wheel.
            int steps = (int) ((downY - ev.getY()) / itemHeight);
            if (steps != 0) {
                setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, current + steps)));
                downY -= steps * itemHeight;
                dragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragged) setCurrentItem(current + (int) (ev.getY() / itemHeight) - visibleItems / 2);
            break;
        }
        return true;
    }
}
