package com.tornerel.tax.identity;

// 事件追踪器持有的设备标识来源
public interface AppConfig {
}
