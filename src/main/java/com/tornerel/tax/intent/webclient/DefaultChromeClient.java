package com.tornerel.tax.intent.webclient;

import android.webkit.WebChromeClient;

/**
 * SDK 页面 WebView 的 WebChromeClient：按系统默认行为处理
 */
public class DefaultChromeClient extends WebChromeClient {
}
