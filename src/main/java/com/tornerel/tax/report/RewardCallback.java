/*
 * Handles the answer to a reward verification request. On a status from 200 to 399 it reads the
 * response to decide whether the rewarded ad's listener gets onAdReward or onAdRewardFailed, then
 * triggers a resend pass over cached failures. On any other status it reports the reward as failed
 * and caches the payload, with the url added, for a later retry.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.ads.RewardVerifyListener;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardCallback implements HttpClient.ResponseListener {
    public final String prefix;
    /**
     * May be null, in which case no reward callback is made; when set it must be a
     * RewardVerifyListener, because both branches cast it.
     */
    public final AdReporter.ReportListener rewardListener;
    public final Context context;
    public final String url;
    public final JSONObject payload;

    public RewardCallback(String prefix, AdReporter.ReportListener listener, Context context, String url, JSONObject payload) {
        this.prefix = prefix;
        this.rewardListener = listener;
        this.context = context;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void onResult(int status, String message, String response) {
        if (status >= 200 && status < 400) { // 只要在200~399继续上报
            LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}), prefix + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-89, -23}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-34, -8}) + message);
            // 奖励广告的成功校验形式
            if (null != rewardListener) {
                RewardVerifyListener verifyListener = (RewardVerifyListener) rewardListener;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Only a JSON object with is_valid set to true grants the reward; false, a
                        // missing key, an empty response or unparsable JSON all end in
                        // onAdRewardFailed.
                        if (new JSONObject(response).optBoolean("is_valid")) {
                            verifyListener.rewardedAd.adListener.onAdReward();
                        } else {
                            verifyListener.rewardedAd.adListener.onAdRewardFailed();
                        }
                    } catch (JSONException e) {
                        verifyListener.rewardedAd.adListener.onAdRewardFailed();
                        e.printStackTrace();
                    }
                } else {
                    verifyListener.rewardedAd.adListener.onAdRewardFailed();
                }
            }
            // Runs whether or not the reward was granted, since the request itself got a 200 to
            // 399 answer.
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}), prefix + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-71, -22}) + message + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + url);
            if (null != rewardListener) {
                ((RewardVerifyListener) rewardListener).rewardedAd.adListener.onAdRewardFailed();
            }

            // Cached even though the failure was already reported to the listener; a later resend
            // from ReportCache only reaches the server and never calls the listener again.
            try {
                payload.put(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{106, 48}), url);
                payload.put(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-42, -107}), CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-7, 25}));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (context != null) {
                ReportCache.getInstance(context).saveEntry(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).saveEntry(payload.toString());
            }

        }
    }

}
