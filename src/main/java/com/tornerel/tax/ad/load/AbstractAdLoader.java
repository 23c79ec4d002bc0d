/*
 * Shared load sequence for ad loaders. load() makes sure a listener exists, derives the event type
 * from the placement and takes the placement's ad unit as the response. It hands off to the
 * subclass's doLoad() only when that unit has a non-empty name. Otherwise, or when any step
 * throws, the failure goes to the listener as a parsed error and is not propagated.
 */
package com.tornerel.tax.ad.load;

import android.text.TextUtils;

import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.crypto.CipherUtil;
import com.tornerel.tax.log.LogUtil;

/**
 * 负责所有类型广告加载的公共方法和属性
 */
public abstract class AbstractAdLoader {


    public AdConfigResponse.AdUnit response;
    public AdConfigResponse placement;
    public AdLoadListener listener;
    public String adUnitId;
    public AdEventType eventType;

    static {
        CipherUtil.decrypt(new byte[]{}, new byte[]{});
    }

    public AbstractAdLoader(String adUnitId, AdConfigResponse placement) {
        this.placement = placement;
        this.adUnitId = adUnitId;
    }

    public void load() {
        LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{-122, -78}));
        try {
            // A listener set by the caller before load() is kept; otherwise a default one is
            // created so the failure branches below have somewhere to report.
            if (listener == null) {
                listener = new AdLoadListener();
            }
            eventType = AdEventType.fromConfig(placement);

            // With a null placement this line throws, so the catch branch reports the failure.
            response = placement.adUnit;

            if (response != null && !TextUtils.isEmpty(response.name)) {
                doLoad();
            } else {
                listener.onAdLoadFailed(TorneRelAdError.parseError(CipherUtil.decrypt(new byte[]{}, new byte[]{81, -116})));
            }
        } catch (Exception e) {
            listener.onAdLoadFailed(TorneRelAdError.parseError(CipherUtil.decrypt(new byte[]{}, new byte[]{65, 126})));
        }

    }


    /**
     * Called only once response holds an ad unit with a non-empty name; implementations read
     * response, placement and eventType as set by load().
     */
    public abstract void doLoad();
}
