package com.tornerel.tax.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取宿主应用在 AndroidManifest 的 meta-data 中保存的配置值；没有保存时返回 ""
 */
public class ConfigReader {

    public static String read(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String value = info.metaData.getString(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
