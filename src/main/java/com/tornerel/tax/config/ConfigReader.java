package com.tornerel.tax.config;

import android.content.Context;

import com.tornerel.tax.intent.PrefManager;

/**
 * 读取保存在本地的配置值（未保存时为空串）
 */
public class ConfigReader {

    public static String read(Context context, String key) {
        return PrefManager.getInstance().getString(context, key);
    }
}
