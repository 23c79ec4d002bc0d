package com.tornerel.tax.utils.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.crypto.StringDecryptor;
import com.tornerel.tax.intent.IntentHelper;

/**
 * 应用内浏览器：IntentHelper.openInAppBrowser 打开，用 WebView 加载传入的 URL
 */
public class TaxBrowserActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        IntentHelper.setDefaultChromeClient(webView);
        setContentView(webView);

        String url = readUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    // 与 IntentHelper.openInAppBrowser 放入 URL 时同一个 key
    protected String readUrl() {
        return getIntent().getStringExtra(StringDecryptor.decrypt(new byte[0], new byte[0]));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
