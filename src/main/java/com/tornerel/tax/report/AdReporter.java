/*
 * Sends ad tracking and reporting HTTP requests and logs each outcome; JSON keys and log text all
 * come from StringDecryptor.decrypt. trackUrl and trackUrls first check each URL against two
 * decrypted prefixes, case-insensitively, and then fire a request. A failed track request is saved
 * in ReportCache so it can be sent again, while a successful one asks the cache to schedule a
 * retry. reportEvent and reportEventWithExtras post a JSON body built from an AdConfigResponse.
 * postReport sends an event to the server URL that RemoteConfig supplies.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.CipherUtil;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.crypto.StringDecryptor;
import com.tornerel.tax.loader.AdLoader.LoadCallback;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.model.request.RequestModels.ReportBody;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpExecutor;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.net.http.HttpConstants;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReporter {
    /**
     * Log tag shared by every LogUtil.iv call in this class, including the anonymous response
     * listeners.
     */
    public static final String TAG = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{});

    /**
     * Returns silently when the URL is null or empty. trackCallback must be a LoadCallback,
     * because the response handler reaches its listener only through that cast.
     */
    public static void trackUrl(final Context context, final String trackUrl, final String requestId, final TrackCallback trackCallback) {
        if (TextUtils.isEmpty(trackUrl)) return;

        // With a null or empty requestId the prefix is "", so the log lines show only the URL.
        // Otherwise the requestId is placed between two decrypted pieces.
        final String prefix = TextUtils.isEmpty(requestId) ? "" : StringDecryptor.decrypt(
                new byte[]{-97},
                new byte[]{}) + requestId + StringDecryptor.decrypt(new byte[]{59, 96}, new byte[]{});
        // The URL is lower-cased before the prefix test, so a URL in any letter case passes. A URL
        // matching neither prefix is logged and dropped, and no request or cache entry is made for
        // it.
        if (!trackUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{-107, 69})) && !trackUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, 113}) + trackUrl);
            return;
        }
        LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + trackUrl);

        // This snapshot of the request is written to ReportCache if the call fails. startTime is
        // in milliseconds and is also passed to reportTrackResult.
        final JSONObject archiveData = new JSONObject();
        final long startTime = System.currentTimeMillis();
        try {
            archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{43, -11}), trackUrl);
            archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{22, -117}), StringDecryptor.decrypt(new byte[]{}, new byte[]{115, -6}));
            archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{92, -42}), startTime);
            archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{86, -40}), requestId);
        } catch (JSONException e) {
            // A JSONException here only prints a stack trace, so the request still goes out with
            // whatever fields were already added.
            e.printStackTrace();
        }

        HttpClient.request(trackUrl, 2, null, new HttpClient.ResponseListener() {
            @Override
            public void onResult(int code, String message, String response) {
                // Only codes from 200 to 399 count as success. For example, 302 succeeds, while
                // 404 or a code of 0 takes the failure path.
                if (code < 200 || code >= 400) {
                    LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringDecryptor.decrypt(new byte[]{}, new byte[]{-83, 31}) + message + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + trackUrl);
                    // Keep the failed request so it can be sent again later
                    if (context != null) {
                        // When context is null, the failure path falls back to
                        // TorneRelAds.getContext() to reach the cache.
                        ReportCache.getInstance(context).saveEntry(archiveData.toString());
                    } else {
                        ReportCache.getInstance(TorneRelAds.getContext()).saveEntry(archiveData.toString());
                    }
                    ((LoadCallback) trackCallback).listener.onFailure(0, "");
                } else {
                    LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + message);
                    ReportCache.getInstance(context).scheduleRetry();
                    ((LoadCallback) trackCallback).listener.onSuccess("");
                }
                // Runs after either branch, so the track result is reported for both success and
                // failure.
                new AdEventType().reportTrackResult(trackUrl, code, message, response, startTime, requestId);
            }
        });
    }

    /**
     * Does the same work as trackUrl for each list element, except that the response goes to a
     * TrackUrlCallback. A null list returns at once, and an empty list sends nothing.
     */
    public static void trackUrls(final Context context, final List<String> trackUrls, final String requestId) {
        if (trackUrls == null) return;

        for (String trackUrl : trackUrls) {
            // Empty or badly prefixed entries are skipped with continue, so one bad URL does not
            // stop the rest of the list.
            if (TextUtils.isEmpty(trackUrl)) continue;
            final String prefix = TextUtils.isEmpty(requestId) ? "" : StringDecryptor.decrypt(
                    new byte[]{-115},
                    new byte[]{-42, -10}) + requestId + StringDecryptor.decrypt(new byte[]{-14, -100}, new byte[]{-81, -68});
            if (!trackUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{52, 56})) && !trackUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{-76, 94}))) {
                LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{-102, -18}) + trackUrl);
                continue;
            }
            LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + requestId + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + trackUrl);

            // Each URL gets its own archive object and start time. This keeps a cached failure
            // tied to the exact request that failed.
            final JSONObject archiveData = new JSONObject();
            final long startTime = System.currentTimeMillis();
            try {
                archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-14, 42}), trackUrl);
                archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{101, 47}), StringDecryptor.decrypt(new byte[]{}, new byte[]{-4, 123}));
                archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{123, 14}), startTime);
                archiveData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{3, 28}), requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClient.request(trackUrl, 2, null, new TrackUrlCallback(prefix, context, trackUrl, archiveData, startTime, requestId));
        }
    }

    /**
     * Returns with no request when reportUrl is empty or adConfigResponse is null. The URL prefix
     * rule is the same as in trackUrl.
     */
    public static void reportEvent(final Context context, final String reportUrl, final String requestId, final long adDuration, final AdConfigResponse adConfigResponse) {
        if (TextUtils.isEmpty(reportUrl)) return;
        if (adConfigResponse == null) return;

        final String prefix = TextUtils.isEmpty(requestId) ? "" : StringDecryptor.decrypt(
                new byte[]{69},
                new byte[]{30, 44}) + requestId + StringDecryptor.decrypt(new byte[]{-113, 40}, new byte[]{-46, 8});
        if (!reportUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{-112, 59})) && !reportUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{-13, 109}) + reportUrl);
            return;
        }

        LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + requestId + StringDecryptor.decrypt(new byte[]{}, new byte[]{-14, 47}) + reportUrl);

        final JSONObject params = new JSONObject();
        try {
            params.put(StringDecryptor.decrypt(new byte[]{15}, new byte[]{110, -77}), adConfigResponse.requestId);
            params.put(StringDecryptor.decrypt(new byte[]{-39}, new byte[]{-69, 27}), adConfigResponse.message);
            params.put(StringDecryptor.decrypt(new byte[]{96}, new byte[]{16, -124}), adConfigResponse.adType);
            // buildExtraJson is given an empty extraInfo, so only adDuration matters. When
            // adDuration is 0 or less it returns null, and org.json's put with a null value leaves
            // the key out.
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-101, -70}), buildExtraJson(adDuration, ""));
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-94, 29}), requestId);
            // Seconds, not milliseconds. For example, 12,345 ms becomes 12.
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-26, -125}), System.currentTimeMillis() / 1000);
            // The AdManager extra field is added only when it is non-empty.
            if (!TextUtils.isEmpty(AdManager.getInstance().reportExtra)) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{59, 52}), AdManager.getInstance().reportExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends params as the request body. ReportCallback gets the same params object, which it
        // can use to handle the outcome.
        HttpClient.request(reportUrl, 2, null, params.toString(), new ReportCallback(prefix, context, reportUrl, params));
    }

    /**
     * Builds the same body as reportEvent but without the AdManager extra, merges in extras, and
     * hands rewardCallback to a RewardCallback. extras is read with no null check.
     */
    public static void reportEventWithExtras(final Context context, final String reportUrl, final String requestId, final long adDuration, final AdConfigResponse adConfigResponse, JSONObject extras, ReportListener rewardCallback) {
        if (TextUtils.isEmpty(reportUrl)) return;
        if (adConfigResponse == null) return;

        final String prefix = TextUtils.isEmpty(requestId) ? "" : StringDecryptor.decrypt(
                new byte[]{32},
                new byte[]{}) + requestId + StringDecryptor.decrypt(new byte[]{104, -15}, new byte[]{});
        if (!reportUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{-109, 101})) && !reportUrl.toLowerCase().startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{10, 103}) + reportUrl);
            return;
        }

        final JSONObject params = new JSONObject();
        try {
            params.put(StringDecryptor.decrypt(new byte[]{-18}, new byte[]{-113, -5}), adConfigResponse.requestId);
            params.put(StringDecryptor.decrypt(new byte[]{-98}, new byte[]{-4, -128}), adConfigResponse.message);
            params.put(StringDecryptor.decrypt(new byte[]{84}, new byte[]{36, 29}), adConfigResponse.adType);
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-64, -42}), buildExtraJson(adDuration, ""));
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{81, 8}), requestId);
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{115, 105}), System.currentTimeMillis() / 1000);

            // Merge the caller's extra fields into the report
            Iterator<String> iterator = extras.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, extras.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.request(reportUrl, 2, null, params.toString(), new RewardCallback(prefix, rewardCallback, context, reportUrl, params));
    }

    /**
     * Returns JSON text only when at least one field was added, and null otherwise. For example,
     * (1500, "") gives a one-key object, and (0, "") gives null. Any exception also yields null.
     */
    public static String buildExtraJson(long adDuration, String extraInfo) {
        try {
            JSONObject json = new JSONObject();
            if (adDuration > 0) {
                json.put(StringDecryptor.decrypt(new byte[]{97}, new byte[]{21, 107}), adDuration);
            }
            if (!TextUtils.isEmpty(extraInfo)) {
                json.put(StringDecryptor.decrypt(new byte[]{-120}, new byte[]{-6, 11}), extraInfo);
            }
            if (json.length() > 0) {
                return json.toString();
            }
            return null;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Copies seven touch and size fields from ReportData. It always returns a non-null object,
     * which may be partly filled if a put throws.
     */
    public static JSONObject toJson(final ReportData data) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{123, 112}), data.downX);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-123, 114}), data.downY);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-119, 33}), data.upX);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{116, 70}), data.upY);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-89, -97}), data.height);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-36, 126}), data.width);
            json.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{46, 65}), data.timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The body comes from CipherUtil.buildReportBody. Its eventPayload is then replaced with an
     * object holding a one-element array that carries appId, sdkVersion, netType and dataType.
     */
    public static void postReport(final Context context, final String appId, final String sdkVersion, final String netType, final String dataType, final String eventId, final String eventData) {
        HttpRequest httpRequest = new HttpRequest(HttpConstants.HttpMethod.POST);
        httpRequest.url = RemoteConfig.getServerUrl();
        httpRequest.headers = CipherUtil.getHeaders();
        ReportBody reportBody = CipherUtil.buildReportBody(context, eventId, eventData);
        try {
            JSONObject appEventData = new JSONObject();
            appEventData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-50, 67}), appId);
            appEventData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{0, -28}), sdkVersion);
            appEventData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-118, -79}), netType);
            appEventData.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{26, 59}), dataType);
            JSONObject appMapPayload = new JSONObject();
            JSONArray appEvent = new JSONArray();
            appEvent.put(appEventData);
            appMapPayload.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{108, 10}), appEvent);
            reportBody.eventPayload = appMapPayload;
        } catch (Exception ignored) {
        }
        httpRequest.body = reportBody;
        httpRequest.requestName = StringDecryptor.decrypt(new byte[]{}, new byte[]{-73, 95});

        // The response is only logged, so a failed post is neither retried nor cached here.
        HttpExecutor.execute(httpRequest, 2, new HttpClient.ResponseListener() {
            @Override
            public void onResult(int code, String message, String value) {
                LogUtil.iv(TAG, StringDecryptor.decrypt(new byte[]{}, new byte[]{55, 118}) + code + StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, 65}) + message);
            }
        });
    }

    /**
     * Declares no methods; reportEventWithExtras only passes it on to RewardCallback.
     */
    public interface ReportListener {

    }

    /**
     * Declares no methods; trackUrl casts it to LoadCallback to reach a listener.
     */
    public interface TrackCallback {

    }

}
