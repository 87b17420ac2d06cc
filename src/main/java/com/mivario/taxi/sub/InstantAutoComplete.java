package com.mivario.taxi.sub;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete field that offers its suggestions at once: any text, the empty one included, is
 * enough to filter, and focus or a tap opens the list.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The filter result opens the list itself, but only while the window has focus.
        if (focused && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A field focused as the screen opens gets the window focus later, so the list opens then.
        if (hasWindowFocus && hasFocus() && getAdapter() != null) {
            showDropDown();
        }
    }

    @Override
    public boolean performClick() {
        if (getAdapter() != null) {
            showDropDown();
        }
        return super.performClick();
    }
}
