package com.tornerel.tax.oaid;

import android.content.Context;

// 各厂商 OAID 读取方式的基类
public abstract class OaidProvider {
    public Context context;

    public OaidProvider(Context context) {
        this.context = context;
    }

    public AdInfo fetchOaidInfo() {
        return fetchIdentifier();
    }

    public AdInfo fetchIdentifier() {
        return null;
    }
}
