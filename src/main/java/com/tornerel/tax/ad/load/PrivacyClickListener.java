package com.tornerel.tax.ad.load;

import android.view.View;

/**
 * 广告隐私图标的点击：打开 AdChoices 的隐私说明页 (浏览器或 TaxWebViewActivity，见 IntentConfig)
 */
public class PrivacyClickListener implements View.OnClickListener {

    public static final String PRIVACY_URL = "https://optout.aboutads.info/";

    public final AbstractWebAd ad;

    public PrivacyClickListener(AbstractWebAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        ad.openLandingPage(v.getContext(), PRIVACY_URL);
    }
}
