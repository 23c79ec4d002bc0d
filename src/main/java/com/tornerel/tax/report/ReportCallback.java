/*
 * Handles the answer to a report request. A status from 200 to 399 counts as delivered and
 * triggers a resend pass over earlier cached failures. Any other status adds the url and one more
 * field to the payload and stores it in ReportCache for a later retry.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCallback implements HttpClient.ResponseListener {
    public final String prefix;
    public final Context context;
    public final String url;
    public final JSONObject payload;

    public ReportCallback(String prefix, Context context, String url, JSONObject payload) {
        this.prefix = prefix;
        this.context = context;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void onResult(int status, String message, String response) {
        if (status >= 200 && status < 400) { // 只要在200~399继续上报
            LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}), prefix + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-85, -61}) + message);
            // A success shows requests go through again, so cached failures get a chance to go
            // out, subject to the 15-second throttle in scheduleRetry.
            ReportCache.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}), prefix + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-81, 9}) + message + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + url);

            try {
                // The payload object is changed in place. If a put throws, the exception is
                // printed and the payload is still saved with whatever fields it has.
                payload.put(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{105, 63}), url);
                payload.put(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{47, -123}), CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-73, -20}));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (context != null) {
                ReportCache.getInstance(context).saveEntry(payload.toString());
            } else {
                ReportCache.getInstance(TorneRelAds.getContext()).saveEntry(payload.toString());
            }

        }
    }

}
