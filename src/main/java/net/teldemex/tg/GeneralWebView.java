/*
 * Opens a page in a JavaScript-enabled WebView under the common title bar. Page loading is
 * reported through ProgressWebChromeClient to the page's own progress bar and to the title bar's.
 * Back steps through the page history before it leaves the screen.
 */
package net.teldemex.tg;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.www91woju.www.R;

import net.teldemex.tg.common.web.ProgressWebChromeClient;

/**
 * Web page screen: shows EXTRA_TITLE and loads EXTRA_URL; links stay inside it.
 */
public class GeneralWebView extends BaseActivity {

	public static final String EXTRA_TITLE = "net.teldemex.tg.intent.extra.EXTRA_TITLE";
	public static final String EXTRA_URL = "net.teldemex.tg.intent.extra.EXTRA_URL";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.general_webview);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing title gives an empty title text.
		setTitleText(title != null ? title : "");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load in this view instead of handing them to another
		// app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ProgressWebChromeClient(
				(ProgressBar) findViewById(R.id.webview_progress), getHeaderProgressBar()));
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/** Back goes back in the page history first. */
	@Override
	protected void onKeyBack(int keyCode) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
