/*
 * Handles the outcome of one tracking-URL request. A status outside 200–399 is logged with the
 * URL, and the request's JSON parameters are saved to the report cache. A success is logged and
 * prompts the cache to schedule a retry. In both cases the result is then passed to an AdEventType
 * report together with the start time and request id captured at construction.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cipher.StringDecryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;

import org.json.JSONObject;

/**
 * Handles the response to one tracking-URL request and keeps its payload so a failed hit can be
 * cached.
 */
public class TrackUrlCallback implements HttpClient.ResponseListener {
    /**
     * Prepended to every log message so the log lines show which caller issued the request.
     */
    public final String prefix;
    public final Context context;
    public final String url;
    /**
     * Its string form is the cached entry, so it must be non-null when a failure arrives.
     */
    public final JSONObject params;
    public final long startTime;
    public final String requestId;

    public TrackUrlCallback(String prefix, Context context, String url, JSONObject params, long startTime, String requestId) {
        this.prefix = prefix;
        this.context = context;
        this.url = url;
        this.params = params;
        this.startTime = startTime;
        this.requestId = requestId;
    }

    @Override
    public void onResult(int code, String message, String response) {
        // Any 2xx or 3xx counts as success, so 302 takes the else branch while 404, 500 or a code
        // of 0 are cached.
        if (code < 200 || code >= 400) {
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{31, -126, 30, -111, 30, -112, 19, -50, 25, -122, 7, -122, 10, -112, 14}, new byte[]{107, -29}),
                    prefix + StringDecryptor.decrypt(new byte[]{25, 25, 4, 24, 74, 8, 24, 29, 9, 23, 74, 14, 15, 15, 31, 16, 30, 92, 9, 19, 14, 25, 74, 70, 74, 39}, new byte[]{106, 124})
                            + code + StringDecryptor.decrypt(new byte[]{-14, 46, -113, 111, -36, 101, -113, 56, -113}, new byte[]{-81, 2})
                            + message + StringDecryptor.decrypt(new byte[]{-77, 19, -77, 74, -31, 83, -77, 5, -77}, new byte[]{-109, 63})
                            + url);
            // Keep the failed report so it can be sent again later
            if (context != null) {
                ReportCache.getInstance(context).saveEntry(params.toString());
            } else {
                // Falls back to the SDK-wide context when none was given, so the entry still
                // reaches the cache.
                ReportCache.getInstance(TorneRelAds.getContext()).saveEntry(params.toString());
            }
        } else {
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{4, 31, 5, 12, 5, 13, 8, 83, 2, 27, 28, 27, 17, 13, 21}, new byte[]{112, 126}),
                    prefix + StringDecryptor.decrypt(new byte[]{115, 37, 110, 36, 32, 52, 114, 33, 99, 43, 32, 50, 101, 51, 117, 44, 116, 96, 99, 47, 100, 37, 32, 122, 32, 27}, new byte[]{0, 64})
                            + code + StringDecryptor.decrypt(new byte[]{-8, -14, -123, -77, -42, -71, -123, -28, -123}, new byte[]{-91, -34})
                            + message);
            // A working connection is taken as the cue for the cache to retry stored entries.
            ReportCache.getInstance(context).scheduleRetry();
        }

        // Runs after either branch, so every response is reported once with its elapsed-time basis
        // and request id.
        new AdEventType().reportTrackResult(url, code, message, response, startTime, requestId);
    }
}
