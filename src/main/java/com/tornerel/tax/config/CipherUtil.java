package com.tornerel.tax.config;

import android.content.Context;

import com.tornerel.tax.model.request.RequestModels.ReportBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报请求的请求头和请求体（不是字符串解码器）
 */
public class CipherUtil {

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    public static ReportBody buildReportBody(Context context, String eventId, String eventData) {
        ReportBody body = new ReportBody();
        body.packageName = context.getPackageName();
        body.eventId = eventId;
        body.eventData = eventData;
        return body;
    }
}
