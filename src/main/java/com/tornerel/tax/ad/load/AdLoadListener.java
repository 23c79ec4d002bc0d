package com.tornerel.tax.ad.load;

import com.tornerel.tax.api.TorneRelAdError;

/**
 * 广告回调，开发者按需覆写
 */
public class AdLoadListener {

    public void onAdLoaded() {
    }

    public void onAdLoadFailed(TorneRelAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdVideoStart() {
    }

    public void onAdVideoEnd() {
    }

    public void onAdReward() {
    }

    public void onAdRewardFailed() {
    }
}
