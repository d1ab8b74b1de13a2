/*
 * Shows the page given by the intent's "url" extra in a WebView that fills the screen, with
 * JavaScript enabled.
 */
package com.valmefen.jobexpress.page;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** A company's pages on the school's site: shows the "url" extra. */
public class CompanyWebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
