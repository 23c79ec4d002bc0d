/*
 * Stand-in for the Open Measurement (viewability) SDK build that this ad SDK links
 * (com.iab.omid.library.taurusx), which no public repository serves. Only the types and members
 * the ad SDK calls; an ad session records its state (registered view, friendly obstructions,
 * started, finished, events) so a run can read it. It measures nothing.
 */
package com.iab.omid.library.taurusx.adsession;

import android.webkit.WebView;

public class AdSessionContext {

    public final Partner partner;
    // the web view of an HTML ad; null for a native ad
    public final WebView webView;

    private AdSessionContext(Partner partner, WebView webView) {
        this.partner = partner;
        this.webView = webView;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView) {
        return new AdSessionContext(partner, webView);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner) {
        return new AdSessionContext(partner, null);
    }
}
