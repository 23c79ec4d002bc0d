package com.tornerel.tax.ads;

import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.ui.TaxVideoActivity;

/**
 * 激励视频的奖励校验回调：校验结果交给 rewardedAd 的 adListener（onAdReward / onAdRewardFailed）
 */
public class RewardVerifyListener implements AdReporter.ReportListener {
    public final TaxVideoActivity rewardedAd;

    public RewardVerifyListener(TaxVideoActivity rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
