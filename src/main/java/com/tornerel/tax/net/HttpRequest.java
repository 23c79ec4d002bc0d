package com.tornerel.tax.net;

import com.tornerel.tax.net.http.HttpConstants;

import java.util.Map;

/**
 * 一次 HTTP 请求：方法、地址、请求头和请求体（字符串或请求模型，按其 toString 发送）
 */
public class HttpRequest {
    public final HttpConstants.HttpMethod method;
    public String url;
    public Map<String, String> headers;
    public Object body;
    public String requestName;

    public HttpRequest(HttpConstants.HttpMethod method) {
        this.method = method;
    }
}
