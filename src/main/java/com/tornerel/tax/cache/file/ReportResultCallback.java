/*
 * Handles the result of one report request. A 2xx or 3xx code is logged and triggers
 * EventCacheManager.scheduleRetry, so cached files are tried again once a send has succeeded. Any
 * other code adds the endpoint and a fixed marker to the payload and caches it through saveAsync
 * so a later retry can replay it.
 */
package com.tornerel.tax.cache.file;

import android.content.Context;

import com.tornerel.tax.ByteStrings;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResultCallback implements HttpRequest.ResultCallback {

    public final String reportId;
    public final Context context;
    public final String endpoint;
    /**
     * This object is the one the caller passed in, and the failure path writes into it.
     */
    public final JSONObject json;

    public ReportResultCallback(String reportId,
                                Context context,
                                String endpoint,
                                JSONObject json) {
        this.reportId = reportId;
        this.context = context;
        this.endpoint = endpoint;
        this.json = json;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        if (code >= 200 && code < 400) {
            LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                    reportId + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + code + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-85, -61}) + msg);
            EventCacheManager.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                    reportId + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + code + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-81, 9}) + msg + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + endpoint);
            try {
                // The JSON is changed in place before it is serialized for the cache, so the
                // stored copy carries the endpoint.
                json.put(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}), endpoint);
                json.put(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                        ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-73, -20}));
            } catch (JSONException e) {
                // A failed put is only printed, and the payload is still cached as it stands.
                e.printStackTrace();
            }

            // A null context falls back to the global one here; getInstance does the same only
            // when it first creates the manager.
            if (context != null) {
                EventCacheManager.getInstance(context).saveAsync(json.toString());
            } else {
                EventCacheManager.getInstance(TorneRelAds.getContext()).saveAsync(json.toString());
            }
        }
    }


}
