package uk.co.senab.actionbarpulltorefresh.a.c;

import android.webkit.WebView;

/**
 * Stand-in for ActionBar-PullToRefresh's WebViewDelegate: a web view is at its top at scroll Y 0.
 */
public class f extends d {
    public static final Class[] a = {WebView.class};
}
