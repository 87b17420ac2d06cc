package uk.co.senab.actionbarpulltorefresh.a;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.a.a.b;
import uk.co.senab.actionbarpulltorefresh.a.c.e;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Stand-in for ActionBar-PullToRefresh's setup chain (ActionBarPullToRefresh.from(...)...setup).
 * The library's header over the action bar is not drawn here.
 */
public final class a_2 {
    private b listener;

    private a_2() {
    }

    /** from */
    public static a_2 a(Activity activity) {
        return new a_2();
    }

    /** allChildrenArePullable: every child of the layout is pullable, the only mode here */
    public a_2 a() {
        return this;
    }

    /** listener */
    public a_2 a(b refreshListener) {
        listener = refreshListener;
        return this;
    }

    /** setup */
    public void a(PullToRefreshLayout layout) {
        layout.a(listener);
    }

    /** The delegate for a pulled view, from the package-private h; null for an unknown view type. */
    public static e b(View view) {
        return h.a(view);
    }
}
