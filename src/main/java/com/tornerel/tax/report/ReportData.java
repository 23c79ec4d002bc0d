package com.tornerel.tax.report;

/**
 * 一次点击的触摸坐标和广告视图尺寸（按下/抬起位置、宽高、时间），随点击上报。
 */
public class ReportData {
    public String downX;
    public String downY;
    public String upX;
    public String upY;
    public String height;
    public String width;
    public String timestamp;
}
