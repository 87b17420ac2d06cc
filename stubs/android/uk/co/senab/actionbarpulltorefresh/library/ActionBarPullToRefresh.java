package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Stand-in for ActionBar-PullToRefresh's setup chain (ActionBarPullToRefresh.from(...)...setup).
 * The library's header over the action bar is not drawn here.
 */
public final class ActionBarPullToRefresh {
    private OnRefreshListener listener;

    private ActionBarPullToRefresh() {
    }

    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    /** Every child of the layout is pullable, the only mode here. */
    public ActionBarPullToRefresh allChildrenArePullable() {
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener refreshListener) {
        listener = refreshListener;
        return this;
    }

    public void setup(PullToRefreshLayout layout) {
        layout.setOnRefreshListener(listener);
    }

    /**
     * The delegate for a pulled view, from the package-private InstanceCreationUtils; null for an
     * unknown view type.
     */
    public static ViewDelegate getBuiltInViewDelegate(View view) {
        return InstanceCreationUtils.getBuiltInViewDelegate(view);
    }
}
