package com.tornerel.tax.ad.load;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.ads.OmidHelper;
import com.tornerel.tax.api.TorneRelAds;

/**
 * 横幅广告首次布局后开启 OM 会话：登记 WebView，开始会话并发出 loaded
 */
public class SessionStarter implements Runnable {

    public final WebViewAd ad;

    public SessionStarter(WebViewAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            ad.adSession = OmidHelper.createAdSession(TorneRelAds.getContext(),
                                                      ad.webView,
                                                      CreativeType.HTML_DISPLAY, ad.response);
            if (ad.adSession != null) {
                ad.adEvents = AdEvents.createAdEvents(ad.adSession);
                ad.adSession.registerAdView(ad.webView);
                ad.adSession.start();
                ad.adEvents.loaded();
            }
        } catch (Throwable t) {
            Log.d("SessionStarter", "OM session not started", t);
        }
    }
}
