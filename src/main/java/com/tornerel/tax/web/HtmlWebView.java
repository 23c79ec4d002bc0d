package com.tornerel.tax.web;

import android.content.Context;

import com.tornerel.tax.video.BaseWebView;

/**
 * 横幅广告的 HTML 带有 WebViewAd 所查标记时用的 WebView
 */
public class HtmlWebView extends BaseWebView {

    public HtmlWebView(Context context, boolean priorityMode) {
        super(context, priorityMode);
    }
}
