package com.tornerel.tax.ads.config;

/**
 * 原生广告素材：NativeWebAd 从广告内容 JSON 解析得到，宿主用它填充自己的视图
 */
public class NativeAdContent {
    public String title;
    public String description;
    public String clickUrl;
    public String callToAction;
    public String icon;
    public String image;
}
