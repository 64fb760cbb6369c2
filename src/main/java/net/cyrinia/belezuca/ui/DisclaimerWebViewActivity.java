package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import net.cyrinia.belezuca.R;

/**
 * Shows an HTML file of the app's assets ("infoFile") under the given "title". With "showFooter"
 * the screen asks the user to accept it: accepting returns RESULT_OK, declining or leaving returns
 * RESULT_CANCELED.
 */
public class DisclaimerWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        WebView webView = (WebView) findViewById(R.id.disclaimer_webview);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("infoFile"));

        boolean showFooter = getIntent().getBooleanExtra("showFooter", false);
        findViewById(R.id.disclaimer_footer).setVisibility(showFooter ? View.VISIBLE : View.GONE);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    public void onAcceptClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void onDeclineClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
