package com.tornerel.tax.analytics.identity;

import android.content.Context;

import com.tornerel.tax.identity.DeviceIdProvider;

/**
 * 在子线程中预先读取广告 ID 与 OAID（二者都不能在主线程读取）
 */
public class DeviceIdTask implements Runnable {

    private final DeviceIdProvider provider;
    private final Context context;

    public DeviceIdTask(DeviceIdProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        provider.getProviderId(context);
        provider.getLocalId(context);
    }
}
