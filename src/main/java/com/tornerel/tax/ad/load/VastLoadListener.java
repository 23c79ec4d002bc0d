/*
 * Receives the VastManager's results for one VastAdLoader. When preparation ends it may report a
 * timed event and then decides between success and failure. A config with a disk media file URL
 * succeeds; without one, the ad unit name decides whether to fail with a download error or to mark
 * the loader as downloaded and still succeed. On success the config is stored on the loader before
 * onAdLoaded() is called. When a download starts it sends a tracking event carrying the request
 * id, session id and ad type.
 */
package com.tornerel.tax.ad.load;

import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.crypto.CipherUtil;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VastLoadListener implements VastManager.VastManagerListener {


    public final AdConfigResponse.AdUnit response;
    public final VastAdLoader adLoader;
    public final VastManager vastManager;
    public final long startTime;

    public VastLoadListener(VastAdLoader adLoader, VastManager vastManager, long startTime, AdConfigResponse.AdUnit response) {
        this.adLoader = adLoader;
        this.vastManager = vastManager;
        this.startTime = startTime;
        this.response = response;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig vastConfig, String resultCode) {
        LogUtil.v(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}) + (vastConfig == null ? CipherUtil.decrypt(new byte[]{}, new byte[]{}) : vastConfig.toJsonString()));
        // Status 1 is reported when a local media file exists. Status 2 is reported only when the
        // manager had started a download, so a failure before any download sends no timing event.
        if (vastConfig != null && vastConfig.getDiskMediaFileUrl() != null) {
            if (adLoader.eventType != null) {
                adLoader.eventType.reportTimed(CipherUtil.decrypt(new byte[]{}, new byte[]{}), 1, resultCode, startTime);
            }
        } else {
            if (adLoader.eventType != null && vastManager.isStartDownload()) {
                adLoader.eventType.reportTimed(CipherUtil.decrypt(new byte[]{}, new byte[]{}), 2, resultCode, startTime);
            }
            // The name checks run in order: a name that passes this contains test fails here even
            // if it would also match the next branch.
            if (response.name.contains(CipherUtil.decrypt(new byte[]{}, new byte[]{}))) {
                if (adLoader.listener != null) {
                    adLoader.listener.onAdLoadFailed(TorneRelAdError.downloadError(resultCode));
                }
                return;
            }
            else if ((response.name.startsWith(CipherUtil.decrypt(new byte[]{1}, new byte[]{61, 126})) || response.name.contains(CipherUtil.decrypt(new byte[]{}, new byte[]{-73, 53})))) {
                // In this branch vastConfig may be null or lack a disk file, yet it is still
                // stored below and onAdLoaded() still fires, with downloaded set to true.
                VastAdLoader.setDownloaded(adLoader, true);
            } else {
                if (adLoader.listener != null) {
                    adLoader.listener.onAdLoadFailed(TorneRelAdError.downloadError(resultCode));
                }
                return;
            }

        }
        // Only the success paths reach this point, because both failure branches return first.
        adLoader.vastConfig = vastConfig;

        if (adLoader.listener != null) {
            adLoader.listener.onAdLoaded();
        }
    }

    @Override
    public void onVastVideoDownloadStart() {

        AdEventType eventType = adLoader.eventType;
        String eventName = CipherUtil.decrypt(new byte[]{}, new byte[]{-96, -41});
        // Event names that the event type excludes send nothing.
        if (eventType.isExcluded(eventName)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(CipherUtil.decrypt(new byte[]{}, new byte[]{-67, -114}), eventName);
            // Wall-clock time at the moment the download starts, not an elapsed duration.
            json.put(CipherUtil.decrypt(new byte[]{}, new byte[]{-20, 61}), System.currentTimeMillis());
            json.put(CipherUtil.decrypt(new byte[]{}, new byte[]{10, 99}), eventType.requestId);
            json.put(CipherUtil.decrypt(new byte[]{}, new byte[]{-50, -5}), eventType.sessionId);
            json.put(CipherUtil.decrypt(new byte[]{42}, new byte[]{90, 71}), eventType.adType);
            AdManager.getInstance().eventTracker.track(json);
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked, so it propagates to whoever invoked this
            // callback.
            throw new RuntimeException(e);
        }
    }



}
