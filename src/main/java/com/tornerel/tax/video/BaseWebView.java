package com.tornerel.tax.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.report.ReportData;
import com.tornerel.tax.report.TouchInfo;

/**
 * 广告用的 WebView：加载广告 HTML，把用户的点击（坐标和触摸记录）、页面跳转、首次布局和关闭交给 WebViewListener
 */
public class BaseWebView extends WebView {

    public interface WebViewListener {
        void onClick(ReportData reportData, TouchInfo touchInfo);

        // 返回 true 表示跳转已处理，WebView 不再加载该 url
        boolean onUrlLoad(String url);

        void onLayoutReady();

        void onClose();
    }

    public WebViewListener listener;
    // WebViewAd 传入：广告的 priority 是否为 7
    public final boolean priorityMode;
    public boolean layoutReady;
    public ReportData reportData = new ReportData();
    public TouchInfo touchInfo = new TouchInfo();

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, boolean priorityMode) {
        super(context);
        this.priorityMode = priorityMode;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return listener != null && listener.onUrlLoad(url);
            }
        });
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutReady) {
            layoutReady = true;
            if (listener != null) {
                listener.onLayoutReady();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reportData = new ReportData();
            touchInfo = new TouchInfo();
            touchInfo.downTimestamp = System.currentTimeMillis();
            reportData.downX = String.valueOf((int) event.getX());
            reportData.downY = String.valueOf((int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.upTimestamp = System.currentTimeMillis();
            touchInfo.downTime = event.getDownTime();
            touchInfo.eventTime = event.getEventTime();
            touchInfo.setDevice(event);
            reportData.upX = String.valueOf((int) event.getX());
            reportData.upY = String.valueOf((int) event.getY());
            reportData.width = String.valueOf(getWidth());
            reportData.height = String.valueOf(getHeight());
            reportData.timestamp = String.valueOf(touchInfo.upTimestamp);
            if (listener != null) {
                listener.onClick(reportData, touchInfo);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        if (listener != null) {
            listener.onClose();
        }
        super.destroy();
    }
}
