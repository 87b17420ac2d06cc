/*
 * Keeps link navigation inside the HelpActivity WebView and shows the activity's loading view from
 * page start until page finish.
 */
package com.mivario.taxi.app;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
	
	HelpActivity activity;
	
	HelpWebViewClient(HelpActivity parent) {
		activity = parent;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link in the same view and returning true keeps the system from handing it to
        // another app.
        view.loadUrl(url);
        return true;
    }
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadingView.setVisibility(View.VISIBLE);
    }
	
	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.loadingView.setVisibility(View.GONE);
    }

}
