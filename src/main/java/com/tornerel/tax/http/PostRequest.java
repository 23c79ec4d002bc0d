/*
 * Holds the settings of one request and turns its HTTP result into a callback outcome. Every field
 * is final and set only by the constructor. handleResponse reads the status code: 200 drains the
 * response body, whose text is not kept, and reports success, and 204 also reports success. Any
 * other code reports failure, and so does a null connection or an exception, which leave the code
 * at -1. In those cases the code is also passed to ReportUploader.reportFailure. A non-null
 * callback must be a ListenerCallback whose listener is a ReportUploader.ResultListener, because
 * both are cast without checks.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.StreamUtil;
import com.tornerel.tax.upload.ListenerCallback;
import com.tornerel.tax.upload.ReportUploader;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class PostRequest implements Request.RequestConfig {
    public final HttpMethod method;
    public final String url;
    public final byte[] body;
    public final Map<String, String> headers;
    public final int timeoutSec;
    public final HttpClient.Callback callback;

    public PostRequest(HttpMethod method, String url, byte[] body, Map<String, String> headers, int timeoutSec, HttpClient.Callback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.timeoutSec = timeoutSec;
        this.callback = callback;
    }

    public void handleResponse(HttpURLConnection conn, boolean success) {
        // -1 stays in place when conn is null or getResponseCode throws, and it is then what
        // reportFailure receives.
        int code = -1;
        try {
            if (conn != null) {
                code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    StreamUtil.readStreamToString(Request.getStream(conn), Charset.forName(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{96, -51})));
                    if (callback != null) {
                        ((ReportUploader.ResultListener) ((ListenerCallback) callback).listener).onResult(true);
                    }
                    // Returning here keeps the shared handling below from reporting a second
                    // outcome for the same 200 response.
                    return;
                }
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        // Also reached after a 200 whose body read threw: code is still 200, so the else branch
        // reports failure with 200 and calls onResult(false).
        if (callback != null) {
            ListenerCallback listenerCallback = (ListenerCallback) callback;
            // For example, 204 gives onResult(true) without reading a body, while 500 gives
            // reportFailure with 500 and then onResult(false).
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                ((ReportUploader.ResultListener) listenerCallback.listener).onResult(true);
            } else {
                ReportUploader.reportFailure(listenerCallback.uploader, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + code);
                ((ReportUploader.ResultListener) listenerCallback.listener).onResult(false);
            }
        }
    }
}
