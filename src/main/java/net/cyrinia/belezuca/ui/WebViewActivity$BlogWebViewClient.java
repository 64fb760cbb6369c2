/*
 * Ends the loading phase of WebViewActivity on each finished page: it dismisses the progress
 * dialog unless the activity is finishing, then makes the window visible.
 */
package net.cyrinia.belezuca.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewActivity$BlogWebViewClient extends WebViewClient {

	final WebViewActivity activity;
	
	WebViewActivity$BlogWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if(!activity.isFinishing())activity.progressDialog.dismiss();
		activity.setVisible(true);
	}
	
}
