package uk.co.senab.actionbarpulltorefresh.a.c;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's ViewDelegate: tells whether a view is scrolled to its top,
 * so a pull down on it starts a refresh.
 */
public interface e {

    boolean a(View view);
}
