package com.tornerel.tax.api;

import android.content.Context;

/**
 * SDK 入口
 */
public class TorneRelAds {

    private static Context context;

    public static void init(Context context) {
        TorneRelAds.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
