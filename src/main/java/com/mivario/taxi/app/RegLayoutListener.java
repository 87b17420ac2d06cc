/*
 * Hides the registration screen's footer while the soft keyboard appears to be open and shows it
 * again otherwise. It decides by comparing view heights on each global layout pass.
 */
package com.mivario.taxi.app;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Слушатель изменения размера представления контента при появлении/скрытии клавиатуры
 */
class RegLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final RegActivity activity;

    RegLayoutListener(final RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Window height minus content height, in pixels. For example, 1920 - 1150 = 770, which is
        // above 100, so the footer is hidden.
        int hidden = activity.rootView.getRootView().getHeight() - activity.rootView.getHeight();
        if (hidden > 100) { // клавиатура видна
            activity.footerView.setVisibility(View.GONE);
        } else { // клавиатуры не видно
            activity.footerView.setVisibility(View.VISIBLE);
        }
    }
}
