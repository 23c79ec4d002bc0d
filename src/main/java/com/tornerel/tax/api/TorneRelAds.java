package com.tornerel.tax.api;

import android.content.Context;

import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.tracking.EventTracker;

/**
 * SDK 入口
 */
public class TorneRelAds {

    private static Context context;

    /**
     * 保存应用 Context，读取本地配置并启动事件上报
     */
    public static void init(Context context) {
        TorneRelAds.context = context.getApplicationContext();
        try {
            RemoteConfig.loadConfig(true);
            RemoteConfig.initialize(TorneRelAds.context, AdManager.getInstance().eventTracker);
        } catch (Exception e) {
            // 启动失败不影响宿主应用：事件上报保持未初始化
            LogUtil.e(EventTracker.TAG, "init failed: " + e);
        }
    }

    public static Context getContext() {
        return context;
    }
}
