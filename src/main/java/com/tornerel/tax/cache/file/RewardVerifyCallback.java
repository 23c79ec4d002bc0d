/*
 * Handles the HTTP result of a reward verification request. A status of 200–399 is treated as
 * success: the body is read as JSON, the rewarded ad's listener gets a reward or reward-failed
 * call, and the event cache is asked to schedule a retry. Any other status reports reward failure
 * and stores the request parameters, with the transaction id added, in the event cache.
 */
package com.tornerel.tax.cache.file;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ad.RewardAdListener;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.Decryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVerifyCallback implements ResultCallback {
    public final String adUnitId;
    public final RewardVerifier.RewardCallback callback;
    public final Context context;
    public final String transactionId;
    /**
     * Request body from the caller. The failure path adds entries to it in place before persisting
     * it.
     */
    public final JSONObject params;

    public RewardVerifyCallback(String adUnitId, RewardVerifier.RewardCallback callback, Context context, String transactionId, JSONObject params) {
        this.adUnitId = adUnitId;
        this.callback = callback;
        this.context = context;
        this.transactionId = transactionId;
        this.params = params;
    }

    @Override
    public void onResult(int responseCode, String networkType, String content) {
        // 3xx counts as success here: a 302 takes this branch, while a 404 or 500 goes to the else
        // branch.
        if (responseCode >= 200 && responseCode < 400) {
            LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{}), adUnitId + Decryptor.decrypt(new byte[]{}, new byte[]{-89, -23}) + responseCode + Decryptor.decrypt(new byte[]{}, new byte[]{-34, -8}) + networkType);
            if (callback != null) {
                // The cast requires the callback to be a RewardAdListener. Any other
                // implementation would throw ClassCastException here.
                RewardAdListener listener = (RewardAdListener) callback;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // The verify response tells whether the reward is granted
                        if (new JSONObject(content).optBoolean("is_valid")) {
                            listener.rewardedAd.listener.onAdReward();
                        } else {
                            listener.rewardedAd.listener.onAdRewardFailed();
                        }
                    } catch (JSONException e) {
                        // A malformed body is treated as a denied reward rather than rethrown.
                        listener.rewardedAd.listener.onAdRewardFailed();
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty body also counts as a failed reward.
                    listener.rewardedAd.listener.onAdRewardFailed();
                }
            }
            // This runs after every success status, whatever the verdict and even when the
            // callback is null.
            EventCacheManager.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(
                    Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    adUnitId + Decryptor.decrypt(new byte[]{}, new byte[]{}) + responseCode + Decryptor.decrypt(new byte[]{}, new byte[]{-71, -22}) + networkType + Decryptor.decrypt(new byte[]{}, new byte[]{}) + transactionId
            );

            if (callback != null) {
                ((RewardAdListener) callback).rewardedAd.listener.onAdRewardFailed();
            }

            // A JSONException is only logged, so the save below still runs with whatever entries
            // were added.
            try {
                params.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), transactionId);
                params.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{-7, 25}));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without a caller context, the SDK-wide context from TorneRelAds is used to reach the
            // cache.
            if (context != null) {
                EventCacheManager.getInstance(context).saveAsync(params.toString());
            } else {
                EventCacheManager.getInstance(TorneRelAds.getContext()).saveAsync(params.toString());
            }
        }
    }
}
