/*
 * Stand-in for the Open Measurement (viewability) SDK build that this ad SDK links
 * (com.iab.omid.library.taurusx), which no public repository serves. Only the types and members
 * the ad SDK calls; an ad session records its state (registered view, friendly obstructions,
 * started, events) so a run can read it. It measures nothing.
 */
package com.iab.omid.library.taurusx.adsession;

import android.webkit.WebView;

public class AdSessionContext {

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView) {
        return new AdSessionContext();
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner) {
        return new AdSessionContext();
    }
}
