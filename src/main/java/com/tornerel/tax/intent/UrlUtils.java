package com.tornerel.tax.intent;

import com.tornerel.tax.report.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击监测链接的宏替换：把点击的坐标、广告尺寸和时间填进链接
 */
public class UrlUtils {

    public static final String[] MACROS = {"__DOWN_X__", "__DOWN_Y__", "__UP_X__", "__UP_Y__",
            "__WIDTH__", "__HEIGHT__", "__TS__"};

    public static List<String> expandMacros(List<String> urls, ReportData data) {
        if (urls == null || data == null) {
            return urls;
        }
        String[] values = {data.downX, data.downY, data.upX, data.upY, data.width, data.height, data.timestamp};
        List<String> result = new ArrayList<>(urls.size());
        for (String url : urls) {
            for (int i = 0; url != null && i < MACROS.length; i++) {
                if (values[i] != null) {
                    url = url.replace(MACROS[i], values[i]);
                }
            }
            result.add(url);
        }
        return result;
    }
}
