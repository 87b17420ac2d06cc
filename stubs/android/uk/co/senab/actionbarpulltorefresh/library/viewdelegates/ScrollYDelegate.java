package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for ActionBar-PullToRefresh's ScrollYDelegate (views scrolled by their scroll Y).
 */
public class ScrollYDelegate implements ViewDelegate {
    public static final Class[] SUPPORTED_VIEW_CLASSES = {ScrollView.class};

    @Override
    public boolean isReadyForPull(View view) {
        return view.getScrollY() <= 0;
    }
}
