package com.tornerel.tax.device;

import com.tornerel.tax.core.AdManager;

import org.json.JSONObject;

/**
 * 按键读取初始化时采集的设备信息（DeviceInfo.collect）
 */
public class DeviceInfoProvider {

    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    public String getValue(String key) {
        JSONObject info = AdManager.getInstance().eventTracker.deviceInfo;
        return info == null ? "" : info.optString(key);
    }
}
