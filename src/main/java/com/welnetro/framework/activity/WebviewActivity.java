/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript, wide-viewport
 * fitting, zoom, a fixed user agent and cache-first loading, and hands navigation to
 * ArchiveWebViewClient. A missing or empty URL shows a toast and finishes before the WebView is
 * looked up. The back key steps through the WebView's history before falling back to the normal
 * back behavior.
 */
package com.welnetro.framework.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnetro.framework.util.ToastUtils;
import com.welnetro.guancha.R;

public class WebviewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty is true for both null and "", and the return skips all WebView setup.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showText("网页地址错误");
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 5.2) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.2.149.27 Safari/525.13");
        // Cached copies are used even when expired, and the network is used only when nothing is
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new ArchiveWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is never created when the activity finishes early on a missing URL
        if (webView != null) {
            webView.loadUrl("");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true only while the WebView has history; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
