package com.tornerel.tax.ads;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.Omid;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.AdSessionConfiguration;
import com.iab.omid.library.taurusx.adsession.AdSessionContext;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.Partner;
import com.tornerel.tax.config.response.AdConfigResponse;

/**
 * 创建 OM (可见性测量) 会话：有 WebView 时是 HTML 广告的会话，否则是原生广告的会话
 */
public class OmidHelper {

    public static final String PARTNER_NAME = "Tornerel";
    public static final String PARTNER_VERSION = "1.0";

    public static AdSession createAdSession(Context context, WebView webView, CreativeType creativeType,
                                            AdConfigResponse.AdUnit adUnit) {
        if (!Omid.isActive()) {
            Omid.activate(context);
        }
        if (!Omid.isActive()) {
            return null;
        }
        Partner partner = Partner.createPartner(PARTNER_NAME, PARTNER_VERSION);
        AdSessionContext sessionContext = webView != null
                ? AdSessionContext.createHtmlAdSessionContext(partner, webView)
                : AdSessionContext.createNativeAdSessionContext(partner);
        return AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(creativeType), sessionContext);
    }
}
