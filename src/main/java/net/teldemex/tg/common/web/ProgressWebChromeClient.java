/*
 * Mirrors a WebView's load progress onto two optional progress bars, either of which may be null
 * and is then skipped.
 */
package net.teldemex.tg.common.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows a page's load progress on a page bar and the title-bar spinner; both hide at 100.
 */
public class ProgressWebChromeClient extends WebChromeClient {

	private final ProgressBar pageBar;
	private final ProgressBar headerBar;

	public ProgressWebChromeClient(ProgressBar pageBar, ProgressBar headerBar) {
		this.pageBar = pageBar;
		this.headerBar = headerBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Both bars show while progress is under 100 and are removed from layout (GONE) at 100;
		// for example, 99 still keeps them visible.
		int visibility = newProgress < 100 ? View.VISIBLE : View.GONE;
		if (pageBar != null) {
			pageBar.setProgress(newProgress);
			pageBar.setVisibility(visibility);
		}
		if (headerBar != null) {
			headerBar.setVisibility(visibility);
		}
		super.onProgressChanged(view, newProgress);
	}
}
