/*
 * Shows the server's refund form for one order in a WebView. onCreate reads the order id from the
 * intent and sets up progress reporting, link handling and JavaScript. It exposes a RefundBack
 * object to page scripts under the name "demo", then loads the refund page with the order id and
 * the repository's token as query parameters. The back key finishes the activity.
 */
package net.teldemex.tg.function.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.www91woju.www.R;

import desire.RefundBack;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.web.ProgressWebChromeClient;

public class RefundOrderActivity extends BaseActivity{
    
    private WebView webView;
    private ProgressBar headerProgressBar;
    private ProgressBar progressBar;

    private String orderId;
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refund_order);
        setTitleText(getString(R.string.request_refund));
        
        orderId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.ORDER");
        webView = (WebView) findViewById(R.id.webview);
        headerProgressBar = getHeaderProgressBar();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Clears cached content so the refund page is fetched anew each time.
        webView.clearCache(true);
        
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar, headerProgressBar));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the shop's own https pages load here, beside the "demo" interface; others go to the browser
                Uri uri = Uri.parse(url);
                // Both branches return true, so the WebView never follows a link on its own;
                // accepted links are loaded explicitly by loadUrl below.
                if (!"https".equals(uri.getScheme()) || !"www.groupbuy.example".equals(uri.getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                view.loadUrl(url);
                return true;
            };
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBuiltInZoomControls(true);
        
        // Page scripts can reach this object only because JavaScript is enabled above.
        webView.addJavascriptInterface(new RefundBack(this).getObj(), "demo");
        webView.loadUrl("https://www.groupbuy.example/index.php?mod=refund&appcode=YOUR_APP_CODE&oid="+orderId+"&token="+DataRepository.getInstance(this).getToken());
        
    };
    
    /**
     * Public, so that code holding a reference to this activity can close it.
     */
    public void closeActivity(){
        finish();
    }
    
    @Override
    protected void onKeyBack(int keyCode) {
        // Back leaves the screen directly instead of stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }
}
