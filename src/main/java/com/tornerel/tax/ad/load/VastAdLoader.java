/*
 * Loads a VAST video ad and later shows it. doLoad() creates a VastManager for the placement and
 * passes it a VastLoadListener, which fills in vastConfig and downloaded when preparation
 * finishes. openAdActivity() then copies the loader's state and the placement's switch settings
 * into an AdCacheEntry and stores it in the shared AdConfigCache under adUnitId. It then starts
 * one of two activities, chosen by adFormat, passing only the ad unit id.
 */
package com.tornerel.tax.ad.load;

import com.tornerel.tax.config.response.AdCacheEntry;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.CipherUtil;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import java.util.HashMap;
import java.util.Map;

public class VastAdLoader extends AbstractAdLoader{


    public boolean downloaded;

    public VastConfig vastConfig;

    public String adKey;
    //加载次数
    public int loadCount;
    //是否自动播放
    public boolean autoPlay = false;


    public String adFormat;


    public VastAdLoader(String adUnitId, AdConfigResponse placement) {
        super(adUnitId, placement);
    }

    // Sets the downloaded flag and returns the value that was set
    public static boolean setDownloaded(VastAdLoader adLoader, boolean downloaded) {
        adLoader.downloaded = downloaded;
        return adLoader.downloaded;
    }


    @Override
    public void doLoad()  {


        LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{23, 100}), CipherUtil.decrypt(new byte[]{}, new byte[]{}));

        // Captured before preparation starts so the listener can report how long preparation took.
        long startTime = System.currentTimeMillis();
        VastManager vastManager = new VastManager(TorneRelAds.getContext(), true, placement);
        vastManager.prepareVastVideoConfiguration(response.name, new VastLoadListener(this, vastManager, startTime, response), TorneRelAds.getContext());



    }

    public void openAdActivity(){



        AdCacheEntry entry = new AdCacheEntry();
        entry.adUnitId = adUnitId;
        entry.response = response;
        entry.vastConfig = vastConfig;
        entry.autoPlay = autoPlay;
        entry.loadCount = loadCount;
        entry.downloaded = downloaded;
        entry.eventType = eventType;

        entry.placement = placement;
        entry.adKey = adKey;
        entry.listener = listener;

        // Without the full placement, display config and switches chain, the entry keeps its
        // default timing values. When the chain is present, values divided by 1000 are truncated,
        // so 5500 becomes 5. maxRetries is fixed at 5 whatever the config says, and startDelay is
        // copied without division.
        if (placement != null && placement.displayConfig != null && placement.displayConfig.switches != null) {
            AdConfigResponse.DisplayConfig.SwitchConfig sw = placement.displayConfig.switches;

            entry.skipSecondsPrimary = sw.skipTimePrimary / 1000;
            entry.maxRetries = 5;
            entry.timeout = sw.timeoutMs / 1000;
            entry.allowSkip = sw.allowSkip;
            entry.skipSecondsSecondary = sw.skipTimeSecondary / 1000;
            entry.switchAutoPlay = sw.autoPlay;
            entry.preload = sw.preload;
            entry.vibrate = sw.vibrate;
            entry.startDelay = sw.startDelay;
            entry.endDelay = (int) (sw.endDelay / 1000L);
            entry.maxDuration = (int) (sw.maxDuration / 1000L);
            entry.volume = sw.volume;
        }
        // The activities receive only adUnitId, so this key links them to the entry; a later call
        // for the same id replaces the earlier entry.
        AdConfigCache.Holder.INSTANCE.configs.put(adUnitId, entry);
        // Calling equals on the decrypted constant means a null adFormat takes the else branch.
        if (CipherUtil.decrypt(new byte[]{}, new byte[]{-38, 62}).equals(adFormat)){
            AppOpenAdActivity.start(adUnitId);
        } else {
            TaxVideoActivity.start(adUnitId);
        }

    }

    // 单例持有配置数据
    public static class AdConfigCache {
        /**
         * One map shared by all loaders, keyed by ad unit id, with no synchronisation around it.
         */
        public Map<String, AdCacheEntry> configs = new HashMap<String, AdCacheEntry>(2);

        // 单例持有者
        public static class Holder {
            /**
             * Holder idiom: INSTANCE is created when Holder is first accessed.
             */
            public static final AdConfigCache INSTANCE = new AdConfigCache();
        }

    }



}
