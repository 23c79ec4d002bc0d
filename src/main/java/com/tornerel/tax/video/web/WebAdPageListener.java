package com.tornerel.tax.video.web;

import com.tornerel.tax.report.ReportData;
import com.tornerel.tax.report.TouchInfo;
import com.tornerel.tax.video.BaseWebView;

/**
 * Listener of the page's web view: links load inside the page, and the page closes with the web view.
 */
public class WebAdPageListener implements BaseWebView.WebViewListener {
    public final WebAdPage page;

    public WebAdPageListener(WebAdPage page) {
        this.page = page;
    }

    @Override
    public void onClick(ReportData reportData, TouchInfo touchInfo) {
    }

    @Override
    public boolean onUrlLoad(String url) {
        return false;
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onClose() {
        page.closePage();
    }
}
