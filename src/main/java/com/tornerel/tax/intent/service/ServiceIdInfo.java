package com.tornerel.tax.intent.service;

// 远程服务读到的标识和开关
public class ServiceIdInfo {
    public String id;

    public boolean enabled;

    public ServiceIdInfo(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
