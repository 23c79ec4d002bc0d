package com.tornerel.tax.intent;

/**
 * 广告响应里的跳转方式 (SwitchConfig.mode)：开启时落地页用系统浏览器打开，即 IntentConfig.openInBrowser
 */
public class IntentMode {

    public static void setEnabled(boolean enabled) {
        IntentConfig.openInBrowser = enabled;
    }
}
