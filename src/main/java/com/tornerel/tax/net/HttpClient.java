package com.tornerel.tax.net;

import com.tornerel.tax.config.CipherUtil;
import com.tornerel.tax.net.http.HttpConstants;

import java.util.Map;

/**
 * 上报和追踪用的 HTTP 请求：无请求体时 GET，有请求体时 POST（JSON）
 */
public class HttpClient {

    public interface ResponseListener {
        void onResult(int code, String message, String response);
    }

    public static void request(String url, int timeoutSec, Map<String, String> headers, ResponseListener listener) {
        HttpRequest request = new HttpRequest(HttpConstants.HttpMethod.GET);
        request.url = url;
        request.headers = headers;
        HttpExecutor.execute(request, timeoutSec, listener);
    }

    public static void request(String url, int timeoutSec, Map<String, String> headers, String body, ResponseListener listener) {
        HttpRequest request = new HttpRequest(HttpConstants.HttpMethod.POST);
        request.url = url;
        request.headers = headers != null ? headers : CipherUtil.getHeaders();
        request.body = body;
        HttpExecutor.execute(request, timeoutSec, listener);
    }
}
