package com.tornerel.tax.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次 HTTP 请求：请求配置与发送
 */
public class Request {

    public String tag = "HttpRequest";
    public RequestConfig config;

    public interface RequestConfig {
        enum HttpMethod {
            GET, POST
        }
    }

    public void notifyFailure(HttpURLConnection conn) {
        ((PostRequest) config).handleResponse(conn, false);
    }

    public static void sendPost(Request request) {
        PostRequest post = (PostRequest) request.config;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(post.url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(post.timeoutSec * 1000);
            conn.setReadTimeout(post.timeoutSec * 1000);
            conn.setDoOutput(true);
            if (post.headers != null) {
                for (String key : post.headers.keySet()) {
                    conn.setRequestProperty(key, post.headers.get(key));
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(post.body);
            }
            int code = conn.getResponseCode();
            post.handleResponse(conn, code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST);
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            request.notifyFailure(null);
        }
    }

    public static InputStream getStream(HttpURLConnection conn) throws java.io.IOException {
        return conn.getInputStream();
    }
}
