package uk.co.senab.actionbarpulltorefresh.a.c;

import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for ActionBar-PullToRefresh's ScrollYDelegate (views scrolled by their scroll Y).
 */
public class d implements e {
    public static final Class[] a = {ScrollView.class};

    @Override
    public boolean a(View view) {
        return view.getScrollY() <= 0;
    }
}
