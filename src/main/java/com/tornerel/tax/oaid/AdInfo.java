package com.tornerel.tax.oaid;

// 厂商服务读到的 OAID 和限制开关
public class AdInfo {
    public String id;

    public boolean enabled;

    public AdInfo(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
