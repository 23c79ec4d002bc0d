package com.tornerel.tax.net;

import com.tornerel.tax.intent.StreamUtil;
import com.tornerel.tax.intent.ThreadUtil;
import com.tornerel.tax.intent.executor.ThreadPoolConfig;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 在后台线程执行请求，结果（状态码、状态信息、响应内容）回到主线程；连不上时状态码为 -1
 */
public class HttpExecutor {
    public static final ExecutorService executor = ThreadPoolConfig.createExecutor();

    public static void execute(final HttpRequest request, final int timeoutSec, final HttpClient.ResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message = null;
                String response = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setRequestMethod(request.method.name());
                    conn.setConnectTimeout(timeoutSec * 1000);
                    conn.setReadTimeout(timeoutSec * 1000);
                    if (request.headers != null) {
                        for (Map.Entry<String, String> header : request.headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (request.body != null) {
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        out.write(String.valueOf(request.body).getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        response = StreamUtil.readStreamToString(in, StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    LogUtil.iv("HttpExecutor", request.requestName + " " + request.url + " " + e);
                    message = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int status = code;
                final String statusMessage = message;
                final String body = response;
                ThreadUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(status, statusMessage, body);
                    }
                });
            }
        });
    }
}
