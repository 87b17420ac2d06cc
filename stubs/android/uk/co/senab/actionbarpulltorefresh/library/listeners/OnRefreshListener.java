package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (library not served).
 */
public interface OnRefreshListener {

    /** The pulled view. */
    void onRefreshStarted(View view);
}
