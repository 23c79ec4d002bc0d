/*
 * Sends ad tracking pings and event reports over HTTP, and hands failed tracking pings to
 * EventCacheManager so they can be sent again. trackUrl, trackUrls, reportEvent and
 * reportEventWithCallback each check the URL first. An empty URL is dropped, and a URL whose
 * lower-cased form starts with neither of two prefixes from ByteStrings.Decryptor is only logged.
 * Each of them builds a JSON record before sending. trackUrl handles the response in an inline
 * callback, while the other three pass the record to separate callback classes. buildParamsJson
 * and toJson are shared serializers, and postReport sends one event through RequestExecutor rather
 * than HttpHelper.
 */
package com.tornerel.tax.cache.file;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ByteStrings;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.SdkState;
import com.tornerel.tax.cache.TrackerHub;
import com.tornerel.tax.config.callback.RemoteConfig;
import com.tornerel.tax.cache.model.AppConfig;
import com.tornerel.tax.data.request.ReportRequest;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.net.RequestExecutor;
import com.tornerel.tax.net.http.HttpConnection;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to send ad tracking and report requests. Tracking calls that fail are stored in the
 * {@link EventCacheManager} so they can be sent again later.
 */
public class TrackingReporter {
    /**
     * Log tag used by most log calls in this class; the response callbacks in trackUrl and
     * postReport decrypt their own tag instead.
     */
    public static final String logTag = ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * Execute a tracking call to the provided URL. Nothing is sent if the tracking url is
     * null or empty or does not pass the prefix check.
     *
     * @param context   The {@link Context} used to instantiate the cache.
     * @param destinationUrl The url to perform the tracking request to.
     */
    public static void trackUrl(final Context context,
                                final String destinationUrl,
                                final String requestId,
                                final TrackCallback callback) {
        // Nothing is logged or cached for an empty URL, so the call disappears silently and the
        // callback is never invoked.
        if (TextUtils.isEmpty(destinationUrl)) {

            return;
        }

        // Prefix put in front of every log message for this call so entries for the same requestId
        // share it; it stays empty when there is no requestId.
        final String tag;
        if (!TextUtils.isEmpty(requestId)) {
            tag = new StringBuilder().append(ByteStrings.Decryptor.decrypt(new byte[]{-97}, new byte[]{})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{59, 96}, new byte[]{})).toString();
        } else {
            tag = "";
        }
        // The URL is lower-cased only for the comparison, so mixed-case schemes still pass, and
        // the original string is what gets sent and cached.
        if (!destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-107, 69}))
                && !destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-124, 113})).append(destinationUrl).toString());
            // A rejected URL is neither sent nor cached, and the callback is not called on this
            // path either.
            return;
        }
        LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(destinationUrl).toString());

        // The record is built before sending because the failure branch of the callback captures
        // it and hands it to the cache; the timestamp is also reused for the detail report.
        final JSONObject json = new JSONObject();
        final long startTime = System.currentTimeMillis();
        try {
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), destinationUrl);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}));
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), startTime);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), requestId);
        } catch (JSONException e) {
            // A JSONException only prints a trace; the request is still sent, and on failure the
            // partially filled record is what gets cached.
            e.printStackTrace();
        }
        HttpHelper.send(destinationUrl, 2, null, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(int code, String msg, String data) {
                // Any status from 200 to 399 counts as delivered, so a 302 redirect is a success,
                // while 404 or 500 takes the failure branch.
                if (code >= 200 && code < 400) {
                    LogUtil.iv(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(code).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(msg).toString());
                    // After a successful ping the cache manager is asked to schedule a retry, so
                    // cached events are only pushed again once the network has just worked.
                    EventCacheManager.getInstance(context).scheduleRetry();
                    callback.onSuccess("");
                } else {
                    LogUtil.iv(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(code).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-83, 31})).append(msg).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(destinationUrl).toString());
                    // A null context falls back to the SDK-wide context from TorneRelAds, so a
                    // failed ping is still cached when the caller passed none.
                    if (context != null) {
                        EventCacheManager.getInstance(context).saveAsync(json.toString());
                    } else {
                        EventCacheManager.getInstance(TorneRelAds.getContext()).saveAsync(json.toString());
                    }
                    // The failure callback always receives code 0 and an empty message, not the
                    // HTTP status; the real code only reaches the log and reportDetail.
                    callback.onFailure(0, "");
                }
                // Runs for both outcomes after the callback, passing the start time taken before
                // sending along with the status, message and response body.
                new EventLogger().reportDetail(destinationUrl, code, msg, data, startTime, requestId);
            }
        });
    }

    /**
     * Batch form of trackUrl without a caller callback; a null list is ignored and each URL is
     * validated, logged and sent on its own.
     */
    public static void trackUrls(final Context context,
                                final List<String> destinationUrls,
                                final String requestId) {
        if (destinationUrls == null) {
            return;
        }
        // Each iteration builds its own record and timestamp, so the URLs are sent as independent
        // requests and one rejected URL only skips itself.
        for (String destinationUrl : destinationUrls) {
            if (TextUtils.isEmpty(destinationUrl)) {
                continue;
            }
            if (TextUtils.isEmpty(destinationUrl)) {
                continue;
            }

            String tag = "";
            if (!TextUtils.isEmpty(requestId)) {
                tag = new StringBuilder().append(ByteStrings.Decryptor.decrypt(new byte[]{-115}, new byte[]{-42, -10})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{-14, -100}, new byte[]{-81, -68})).toString();
            }
            if (!destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{52, 56}))
                    && !destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-76, 94}))) {
                LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-102, -18})).append(destinationUrl).toString());
                continue;
            }
            LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(destinationUrl).toString());

            final JSONObject json = new JSONObject();
            final long startTime = System.currentTimeMillis();
            try {
                json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-14, 42}), destinationUrl);
                json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-4, 123}));
                json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), startTime);
                json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{3, 28}), requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Response handling, including any caching, is left to UrlTrackResultCallback, which
            // receives the same tag, record and start time that trackUrl's inline callback would
            // use.
            HttpHelper.send(destinationUrl, 2, null, new UrlTrackResultCallback(tag, context, destinationUrl, json, startTime, requestId));
        }
    }

    /**
     * Posts a JSON body describing the ad config rather than a bare ping; it returns without
     * sending when the URL is empty or config is null.
     */
    public static void reportEvent(final Context context,
                                   final String destinationUrl,
                                   final String requestId,
                                   long playTimeMillis,
                                   AppConfig config) {
        if (TextUtils.isEmpty(destinationUrl)
            || config == null
            || TextUtils.isEmpty(destinationUrl)) {
            return;
        }

        String tag = "";
        if (!TextUtils.isEmpty(requestId)) {
            tag = new StringBuilder().append(ByteStrings.Decryptor.decrypt(new byte[]{69}, new byte[]{30, 44})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{-113, 40}, new byte[]{-46, 8})).toString();
        }
        if (!destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-112, 59}))
                && !destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-13, 109})).append(destinationUrl).toString());
            return;
        }
        LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-14, 47})).append(destinationUrl).toString());

        JSONObject json = new JSONObject();
        try {
            // The id, name and type come straight from the AppConfig, and a nested params string
            // is added below.
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{15}, new byte[]{}), config.id);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{-39}, new byte[]{-69, 27}), config.name);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{96}, new byte[]{}), config.type);
            // Duration is always passed as empty, so the params value holds only the play time, or
            // is null when playTimeMillis is 0 or negative.
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-101, -70}), buildParamsJson(playTimeMillis, ""));
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-94, 29}), requestId);
            // Time is sent in whole seconds by integer division, so 12345678 ms becomes 12345.
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            // The custom id from SdkState is added only when it is non-empty, so the key is absent
            // rather than blank otherwise.
            if (!TextUtils.isEmpty(SdkState.getInstance().customId)) {
                json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), SdkState.getInstance().customId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the tracking pings, the serialized record is sent as the request body, and
        // ReportResultCallback handles the response.
        HttpHelper.send(destinationUrl, 2, null, json.toString(), new ReportResultCallback(tag, context, destinationUrl, json));
    }

    /**
     * Same body as reportEvent, without the custom id, plus every key from placementParam; the
     * result goes to callBack through RewardVerifyCallback.
     */
    public static void reportEventWithCallback(final Context context,
                                                final String destinationUrl,
                                                final String requestId,
                                                long playTimeMillis,
                                                AppConfig config,
                                                JSONObject placementParam,
                                                ReportCallback callBack) {
        if (TextUtils.isEmpty(destinationUrl)
            || config == null
            || TextUtils.isEmpty(destinationUrl)) {

            return;
        }

        String tag = "";
        if (!TextUtils.isEmpty(requestId)) {
            tag = new StringBuilder().append(ByteStrings.Decryptor.decrypt(new byte[]{32}, new byte[]{})).append(requestId).append(ByteStrings.Decryptor.decrypt(new byte[]{104, -15}, new byte[]{})).toString();
        }
        if (!destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-109, 101}))
                && !destinationUrl.toLowerCase().startsWith(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(logTag, new StringBuilder().append(tag).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{10, 103})).append(destinationUrl).toString());
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{-18}, new byte[]{-113, -5}), config.id);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{-98}, new byte[]{}), config.name);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{84}, new byte[]{}), config.type);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-64, -42}), buildParamsJson(playTimeMillis, ""));
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), requestId);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            // Placement keys are copied after the standard fields, so a key with the same name
            // replaces the standard value, since JSONObject.put overwrites.
            Iterator<String> iterator = placementParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                json.put(key, placementParam.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.send(destinationUrl, 2, null, json.toString(), new RewardVerifyCallback(tag, callBack, context, destinationUrl, json));
    }

    /**
     * Returns a JSON string only when at least one field is present: (0, "") gives null, and
     * (1500, "") gives an object holding just the play time.
     */
    public static String buildParamsJson(long playTimeMillis, String videoDuration) {
        try {
            JSONObject ext = new JSONObject();
            if (playTimeMillis > 0) {
                ext.put(ByteStrings.Decryptor.decrypt(new byte[]{97}, new byte[]{21, 107}), playTimeMillis);
            }
            if (!TextUtils.isEmpty(videoDuration)) {
                ext.put(ByteStrings.Decryptor.decrypt(new byte[]{-120}, new byte[]{-6, 11}), videoDuration);
            }
            // An empty object is turned into null, so callers putting the result into a JSONObject
            // leave that key out instead of sending "{}".
            if (ext.length() > 0) {
                return ext.toString();
            }
        } catch (Exception ignore) {
        }
        // Any exception, and any empty result, ends here, so callers must accept null.
        return null;
    }

    /**
     * Copies all seven EventRecord fields into a new object; an exception stops the copying but
     * the partially filled object is still returned, never null.
     */
    public static JSONObject toJson(EventRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), record.eventId);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-123, 114}), record.eventName);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-119, 33}), record.adType);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), record.placementId);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), record.requestId);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-36, 126}), record.platform);
            json.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{46, 65}), record.extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends a single event record as a POST to the URL from RemoteConfig, with headers and app
     * payload from TrackerHub, bypassing the URL prefix check.
     */
    public static void postReport(final Context context,
                                  String event,
                                  String adPlatform,
                                  String placementID,
                                  String adnEvent,
                                  String appId,
                                  String appKey) {
        HttpRequest request = new HttpRequest(HttpConnection.Method.POST);
        request.url = RemoteConfig.getEventUrl();

        request.headers = TrackerHub.buildHeaders();
        ReportRequest.Payload appInfo = TrackerHub.buildPayload(context, appId, appKey);
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-50, 67}), event);
            eventJson.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), adPlatform);
            eventJson.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-118, -79}), placementID);
            eventJson.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{26, 59}), adnEvent);

            // The event is wrapped in a one-element array under a single key, and that wrapper
            // becomes the payload's extra field.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(eventJson);
            jsonObject.put(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), jsonArray);
            appInfo.extra = jsonObject;
        } catch (Exception e) {
        }
        request.body = appInfo;
        request.label = ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-73, 95});
        // The callback only logs the status and message; nothing on this path is cached or
        // retried.
        RequestExecutor.execute(request, 2, new RequestExecutor.Callback(){
            @Override
            public void onResult(int httpCode, String httpMsg, String data) {
                LogUtil.iv(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{}), new StringBuilder().append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{55, 118})).append(httpCode).append(ByteStrings.Decryptor.decrypt(new byte[]{}, new byte[]{-99, 65})).append(httpMsg).toString());
            }
        });
    }

    public interface ReportCallback {
    }

}
