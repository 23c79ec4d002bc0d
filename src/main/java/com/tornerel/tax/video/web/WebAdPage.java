/*
 * Hosts an ad web view that fills its container. If a URL is set, it loads that URL, first
 * appending device info from the event tracker's report uploader as a URL-encoded device_info
 * parameter. Attaching to and detaching from the window each send one event to the shared
 * AdManager event tracker, unless eventSender is null or excludes that event type. Both the close
 * and skip buttons close the page. The container and both buttons are dereferenced unconditionally
 * in onCreate, so they must be assigned before it runs.
 */
package com.tornerel.tax.video.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.tracking.EventTracker;
import com.tornerel.tax.upload.ReportUploader;
import com.tornerel.tax.video.AdWebView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdPage extends BaseAdPage {
    /**
     * Receives the web view in onCreate and must be non-null by then.
     */
    public FrameLayout webContainer;
    public View skipButton;
    public View closeButton;
    /**
     * Rewritten by onCreate when device info is appended, so afterwards it holds the URL that was
     * actually loaded.
     */
    public String url;


    /**
     * When null, neither window event is sent; otherwise its requestId and adType go into every
     * event.
     */
    public AdEventType eventSender;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An event is tracked only when eventSender exists and isExcluded(EVENT_PAGE_ATTACHED) returns
        // false.
        if (eventSender != null && !eventSender.isExcluded(AdEventType.EVENT_PAGE_ATTACHED)) {
            JSONObject event = new JSONObject();
            try {
                // Each event carries the type, the current time in milliseconds,
                // eventSender.requestId and eventSender.adType under field names built by
                // CipherUtil.StringDecryptor.
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{123, 45, 123, 53, 106, 4, 112, 58, 115, 62}, new byte[]{30, 91}), AdEventType.EVENT_PAGE_ATTACHED);
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-46, 124, -46, 100, -61, 85, -61, 99, -38, 111}, new byte[]{-73, 10}), System.currentTimeMillis());
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-31, 109, -11}, new byte[]{-111, 4}), eventSender.requestId);
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-58}, new byte[]{-74, 16}), eventSender.adType);
                // Sent through the AdManager singleton's tracker; a JSONException is rethrown
                // unchecked from the attach callback.
                AdManager.getInstance().eventTracker.track(event);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same rule as on attach: tracked only when isExcluded(EVENT_PAGE_DETACHED) returns false.
        if (eventSender != null && !eventSender.isExcluded(AdEventType.EVENT_PAGE_DETACHED)) {
            JSONObject event = new JSONObject();
            try {
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-96, -10, -96, -18, -79, -33, -85, -31, -88, -27}, new byte[]{-59, -128}), AdEventType.EVENT_PAGE_DETACHED);
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{50, 6, 50, 30, 35, 47, 35, 25, 58, 21}, new byte[]{87, 112}), System.currentTimeMillis());
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-43, 118, -63}, new byte[]{-91, 31}), eventSender.requestId);
                event.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-17}, new byte[]{-97, -1}), eventSender.adType);
                // A detach event is sent the same way and with the same failure behaviour as the
                // attach event.
                AdManager.getInstance().eventTracker.track(event);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public WebAdPage(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // A new web view, sized to match its parent in both dimensions, is created on each
        // onCreate.
        AdWebView webView = new AdWebView(context);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Web view callbacks go to a WebAdPageListener that holds this page.
        webView.setWebViewListener(new WebAdPageListener(this));
        // With a null or empty url nothing is loaded, but the buttons are still wired below.
        if (!TextUtils.isEmpty(url)) {
            String deviceInfoStr = "";
            // Any exception here, for example a missing tracker, is caught and printed;
            // deviceInfoStr then stays empty and the URL loads unchanged.
            try {
                EventTracker eventTracker = AdManager.getInstance().eventTracker;
                Activity activity = getHostActivity();
                ReportUploader reportUploader = eventTracker.reportUploader;
                JSONObject deviceInfo = null;
                // Device info is collected only when both the uploader and the host activity
                // exist; otherwise deviceInfo stays null and nothing is appended.
                if (reportUploader != null && activity != null) {
                    deviceInfo = new JSONObject();
                    reportUploader.fillDeviceInfo(activity, deviceInfo);
                }
                if (deviceInfo != null) {
                    // URL-encoding the JSON keeps its braces, quotes and any ampersands inside the
                    // one parameter value.
                    deviceInfoStr = URLEncoder.encode(deviceInfo.toString(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(deviceInfoStr)) {
                // "a?x=1" becomes "a?x=1&device_info=...", while
                // "a" becomes "a?device_info=...".
                String separator = url.contains("?") ? "&" : "?";
                url += separator;
                url += "device_info=";
                url += deviceInfoStr;
            }
            // The URL is loaded only after any device_info suffix has been added.
            webView.loadUrl(url);
        }

        // The close and skip buttons do exactly the same thing: each calls closePage.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }
}
