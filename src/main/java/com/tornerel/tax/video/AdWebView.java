package com.tornerel.tax.video;

import android.content.Context;

/**
 * 加载广告 HTML 或网页 url 的 WebView (横幅广告和网页广告页)
 */
public class AdWebView extends BaseWebView {

    public AdWebView(Context context) {
        this(context, false);
    }

    public AdWebView(Context context, boolean priorityMode) {
        super(context, priorityMode);
    }
}
