package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.webkit.WebView;

/**
 * Stand-in for ActionBar-PullToRefresh's WebViewDelegate: a web view is at its top at scroll Y 0.
 */
public class WebViewDelegate extends ScrollYDelegate {
    public static final Class[] SUPPORTED_VIEW_CLASSES = {WebView.class};
}
