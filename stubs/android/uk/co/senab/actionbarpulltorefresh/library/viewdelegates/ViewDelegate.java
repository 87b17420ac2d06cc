package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's ViewDelegate: tells whether a view is scrolled to its top,
 * so a pull down on it starts a refresh.
 */
public interface ViewDelegate {

    boolean isReadyForPull(View view);
}
