/*
 * Runnable that carries out the network call for one Request on a pool thread. It reads the method
 * from the request's config, which it casts to PostRequest each time it is used. For GET it opens
 * an HttpURLConnection itself, applies the same timeout to connect and read, and copies the
 * headers. It then passes the connection to PostRequest.handleResponse with a flag telling whether
 * the status is in 200–399. Any exception or error along that path ends in
 * Request.notifyFailure(null). POST is handed whole to Request.sendPost, and any other method
 * value does nothing.
 */
package com.tornerel.tax.http;

import android.util.Log;

import com.tornerel.tax.CipherUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequestTask implements Runnable {
    public final Request request;

    public HttpRequestTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        Request.RequestConfig.HttpMethod method = ((PostRequest) request.config).method;
        if (method == Request.RequestConfig.HttpMethod.GET) {
            try {
                String urlString = ((PostRequest) request.config).url;
                Log.d(request.tag, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-118, 53}) + urlString);
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{91, 105}));
                // timeoutSec is in seconds but HttpURLConnection takes milliseconds, so 15 becomes
                // 15000; a value of 0 means no timeout.
                conn.setConnectTimeout(((PostRequest) request.config).timeoutSec * 1000);
                conn.setReadTimeout(((PostRequest) request.config).timeoutSec * 1000);
                Map<String, String> headers = ((PostRequest) request.config).headers;
                // A null or empty map leaves the connection's default request properties
                // untouched.
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }
                conn.connect();
                // getResponseCode blocks until the status line arrives; by the range check below,
                // 204 and 302 count as success, 404 and 500 do not.
                int code = conn.getResponseCode();
                // Check for normal HTTP response code range
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
                    ((PostRequest) request.config).handleResponse(conn, true);
                } else {
                    ((PostRequest) request.config).handleResponse(conn, false);
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                // The catch covers Error as well as Exception, and the failure is reported with
                // null, so it carries no cause.
                request.notifyFailure(null);
            }
        } else if (method == Request.RequestConfig.HttpMethod.POST) {
            Request.sendPost(request);
        }
    }
}
