package uk.co.senab.actionbarpulltorefresh.a.c;

import android.view.View;
import android.widget.AbsListView;

/**
 * Stand-in for ActionBar-PullToRefresh's AbsListViewDelegate (lists and grids).
 */
public class a implements e {
    public static final Class[] a = {AbsListView.class};

    @Override
    public boolean a(View view) {
        AbsListView list = (AbsListView) view;
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
