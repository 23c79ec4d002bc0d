package com.tornerel.tax.intent;

/**
 * 点击跳转的设置：落地页用系统浏览器打开 (true) 还是用 SDK 内的 TaxWebViewActivity 打开 (false)
 */
public class IntentConfig {

    public static boolean openInBrowser = false;
}
