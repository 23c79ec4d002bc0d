package com.tornerel.tax.core;

import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.tracking.EventTracker;

/**
 * SDK 全局状态：事件追踪器与上报附加信息
 */
public class AdManager {

    private static volatile AdManager instance;

    public final EventTracker eventTracker = new EventTracker();
    public String requestId;
    public String reportExtra;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return RemoteConfig.getAppId();
    }

    public String getAppKey() {
        return eventTracker.getAppKey();
    }

    public String getSdkVersion() {
        return eventTracker.getVersion();
    }

    public String getPlatform() {
        return "android";
    }

    public String getChannel() {
        return RemoteConfig.getValue("channel", "");
    }
}
