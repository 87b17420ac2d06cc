/*
 * A list or grid counts as ready for a pull when it is empty or scrolled fully to its top.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;
import android.widget.AbsListView;

/**
 * Stand-in for ActionBar-PullToRefresh's AbsListViewDelegate (lists and grids).
 */
public class AbsListViewDelegate implements ViewDelegate {
    public static final Class[] SUPPORTED_VIEW_CLASSES = {AbsListView.class};

    @Override
    public boolean isReadyForPull(View view) {
        AbsListView list = (AbsListView) view;
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
