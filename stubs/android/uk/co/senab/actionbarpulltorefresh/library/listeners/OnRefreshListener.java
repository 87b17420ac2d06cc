package uk.co.senab.actionbarpulltorefresh.a.a;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (library not served).
 */
public interface b {

    /** onRefreshStarted: the pulled view */
    void a(View view);
}
