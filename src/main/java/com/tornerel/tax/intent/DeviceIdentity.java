package com.tornerel.tax.intent;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * SDK 自己生成并保存的设备标识，首次读取时生成
 */
public class DeviceIdentity {

    public static final String KEY = "tornerel_device_uuid";

    public static synchronized String getId(Context context) {
        String id = PrefManager.getInstance().getString(context, KEY);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefManager.getInstance().putString(context, KEY, id);
        }
        return id;
    }
}
