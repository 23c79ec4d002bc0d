package com.tornerel.tax.config.response;

import com.tornerel.tax.ad.load.AdLoadListener;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.vast.VastConfig;

/**
 * 视频广告打开播放页前缓存的数据：广告、VAST 结果、回调和展示开关（时间已换算为秒）
 */
public class AdCacheEntry {
    public String adUnitId;
    public AdConfigResponse.AdUnit response;
    public VastConfig vastConfig;
    public boolean autoPlay;
    public int loadCount;
    public boolean downloaded;
    public AdEventType eventType;
    public AdConfigResponse placement;
    public String adKey;
    public AdLoadListener listener;

    public int skipSecondsPrimary;
    public int maxRetries;
    public int timeout;
    public boolean allowSkip;
    public int skipSecondsSecondary;
    public boolean switchAutoPlay;
    public boolean preload;
    public boolean vibrate;
    public int startDelay;
    public int endDelay;
    public int maxDuration;
    public float volume;
}
