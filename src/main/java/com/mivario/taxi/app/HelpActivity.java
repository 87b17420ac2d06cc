/*
 * Shows help pages in a WebView on a transparent background. The page address is a fixed base plus
 * an optional suffix from the intent's url extra. The back key steps back through pages already
 * visited before it leaves the screen.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class HelpActivity extends FragmentActivity {

	Context context;
	UiHelper toaster;

    LinearLayout loadingView;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

		context = this;
		toaster = new UiHelper(context);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_info);

        loadingView = (LinearLayout) findViewById(R.id.loading);

		webView = (WebView) findViewById(R.id.web);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new HelpWebViewClient(this));
        webView.getSettings().setAppCacheEnabled(true);

        String url = "http://cabs.example/help";

        Bundle b = getIntent().getExtras();
		// The extra is appended to the base as a suffix and is not used alone; without it the base
		// help page is loaded.
		if (b != null && b.getString("url") != null) {
            url += b.getString("url");
        }

        webView.loadUrl(url);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back is consumed only when the WebView has history; otherwise the default key handling
		// applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();  
	        return true;  
	    }
	    return super.onKeyDown(keyCode, event);
	}

	
}
