/*
 * Shows a web page with JavaScript and zoom enabled, keeping the window hidden and a loading
 * dialog up until BlogWebViewClient reports that the page has finished. The address comes from
 * saved state, then the targetUrl intent extra, then a fixed default.
 */
package net.cyrinia.belezuca.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.cyrinia.belezuca.R;

public class WebViewActivity extends BaseActivity {

	private WebView webView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.webview);
		webView.setInitialScale(100);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewActivity$BlogWebViewClient(this));
		
		setVisible(false);
		
		String targetUrl = null;
		if (savedInstanceState != null) {
			targetUrl = savedInstanceState.getString("targetUrl");
		}

		// An empty saved value counts as missing; when extras exist but lack targetUrl, the
		// default is used.
		if (targetUrl == null || targetUrl.equals("")) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				targetUrl = extras.getString("targetUrl");
			}
			if (targetUrl == null) {
				targetUrl = "http://www.rewards-app.example";
			}
		}

		webView.loadUrl(targetUrl);
		
		progressDialog = DialogCreator.create(this, getResources().getString(R.string.loading));
		progressDialog.show();
	}
}
