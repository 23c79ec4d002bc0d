/*
 * Builds analytics events for one ad session and hands each one to
 * AdManager.getInstance().eventTracker.track as a JSONObject. An instance carries a random
 * sessionId, plus a requestId and adType taken from an AdConfigResponse. Each report method first
 * calls isExcluded with its event name and returns silently when the remotely configured list
 * names that event. Except for reportTrackResult, each payload holds the event name, the current
 * time, requestId, sessionId, the method's own extra fields and adType, with the JSON keys and
 * event names taken from CipherUtil.StringDecryptor.decrypt. A JSONException while building is
 * rethrown as a RuntimeException, except in reportTouchEvent, which catches and prints any
 * exception.
 */
package com.tornerel.tax.report;

import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.config.response.AdConfigResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventType {
    public static final String TAG = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-85, -32}
    );
    /**
     * Created once per instance, so all events reported through the same object share this value,
     * and a new instance starts a new session.
     */
    public String sessionId = UUID.randomUUID().toString();
    /**
     * Stays empty unless the constructor receives a non-null value, and the same rule holds for
     * adType.
     */
    public String requestId = "";

    public String adType = "";

    /**
     * Each EVENT_ constant serves twice: as the value stored under the event-name key and as the
     * name matched against the exclusion list in isExcluded.
     */
    public static final String EVENT_INIT = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    // Decrypted during class initialization; the results are not kept.
    static {
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{21, 113});
    }

    public static final String EVENT_SHOW = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-127, -53}
    );

    public static final String EVENT_SHOW_RESULT = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-121, 2}
    );

    public static final String EVENT_TOUCH = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-19, 93}
    );

    public static final String EVENT_DURATION = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{28, 51}
    );

    // Decrypted during class initialization; the result is not kept.
    static {
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-95, -64});
    }

    public static final String EVENT_6 = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-115, 82}
    );

    public static final String EVENT_TRACK_RESULT = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    public static final String EVENT_PAGE_ATTACHED = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    public static final String EVENT_PAGE_DETACHED = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    public static final String EVENT_10 = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{25, 98}
    );

    public static final String EVENT_11 = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    public static final String EVENT_CLICK = CipherUtil.StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{-103, 70}
    );

    /**
     * A null config yields an instance whose requestId and adType stay empty, and either way the
     * new instance gets its own sessionId.
     */
    public static AdEventType fromConfig(AdConfigResponse config) {
        if (config != null)
            return new AdEventType(
                    config.requestId,
                    config.adType
            );
        else
            return new AdEventType();
    }

    /**
     * A null argument leaves the matching field at its empty default, so this path never puts a
     * null requestId or adType into a payload.
     */
    public AdEventType(String requestId, String adType) {
        if(requestId != null)
            this.requestId = requestId;
        if(adType != null)
            this.adType = adType;
    }

    public AdEventType() {
    }

    // True when the event type appears in the remotely configured list.
    public final boolean isExcluded(String eventType) {
        // The list is read on every call, so a change in remote config takes effect at the next
        // report. With an empty list the loop never runs and nothing is excluded.
        JSONArray blackList = RemoteConfig.getPackageList();
        for (int i = 0; i < blackList.length(); i++) {
            try {
                // Matching ignores case, so an entry that differs from the event name only in
                // letter case still excludes it. eventType must be non-null whenever the list has
                // entries.
                if (eventType.equalsIgnoreCase(blackList.getString(i))) {
                    return true;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Sends the show event with the common fields and adType and nothing else.
     */
    public void reportShow() {
        if (isExcluded(EVENT_SHOW)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{67, 49}), EVENT_SHOW);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-66, 106}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{18, -109}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{0, 76}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-114}, new byte[]{-2, -24}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event name comes from the caller, so any type can be sent here and passes through the
     * same exclusion check. For example, a startTime of 10000 with the clock reading 12500 puts
     * 2500 under the elapsed key.
     */
    public void reportTimed(String eventType, int status, String resultCode, long startTime) {
        if (isExcluded(eventType)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{99, -113}), eventType);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{13, -102}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{103, 25}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{8, -88}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-63, 17}), resultCode);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{35, -113}), status);
            // Elapsed time comes from a second clock read, so it can differ by a millisecond from
            // the timestamp stored earlier.
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{15, -64}), System.currentTimeMillis() - startTime);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-30}, new byte[]{-110, 109}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds only the caller's integer status to the common fields, and the meaning of each status
     * value is set by the caller.
     */
    public void reportShowResult(int status) {
        if (isExcluded(EVENT_SHOW_RESULT)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-57, -85}), EVENT_SHOW_RESULT);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{85, 44}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-43, 82}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{99, -127}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-110, -87}), status);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{99}, new byte[]{19, 26}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The two floats go into the payload as given, with no range check, so callers decide their
     * scale.
     */
    public void reportTouch(float xPercentage, float yPercentage) {
        if (isExcluded(EVENT_TOUCH)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, 61}), EVENT_TOUCH);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-66, 124}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{41, 58}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{79, 79}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{114}, new byte[]{10, -31}), xPercentage);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{118}, new byte[]{15, 18}), yPercentage);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{59}, new byte[]{75, -15}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same payload shape as reportShow, sent under EVENT_6.
     */
    public void reportSimple() {
        if (isExcluded(EVENT_6)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{22, 111}), EVENT_6);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{65, 115}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-70, 55}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{1, -44}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-105}, new byte[]{-25, -32}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other report methods, this payload has no sessionId or adType. Its request id
     * comes from the parameter, which shadows the field, and startTime is stored raw rather than
     * turned into an elapsed time.
     */
    public void reportTrackResult(String url, int code, String message,
                                        String response, long startTime, String requestId) {
        if (isExcluded(EVENT_TRACK_RESULT)) return;
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-30, -91}), EVENT_TRACK_RESULT);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-48, 10}), System.currentTimeMillis());
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-65, -66}), url);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-92, 87}), code);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-93, -77}), message);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{103, 121}), response);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-71, 97}), startTime);
            extraParams.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-121, -108}), requestId);
            AdManager.getInstance().eventTracker.track(extraParams);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Elapsed time is computed before the timestamp is read: a startTime of 1000 and a clock of
     * 1750 give 750.
     */
    public void reportDuration(long startTime) {
        if (isExcluded(EVENT_DURATION)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{80, -36}), EVENT_DURATION);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{50, 97}), System.currentTimeMillis() - startTime);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{47, 24}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{8, -26}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{45, -26}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{124}, new byte[]{12, 24}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null or empty message returns before the exclusion check, so nothing is sent and the
     * remote list is not read.
     */
    public void reportFlag(String logMessage, boolean flagStatus) {
        if (TextUtils.isEmpty(logMessage)) {
            return;
        }
        if (isExcluded(EVENT_11)) return;
        JSONObject data = new JSONObject();
        try {
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-58, 10}), EVENT_11);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-17, 97}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{70, 28}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-4, -87}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-80, -10}), logMessage);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{88, -118}), flagStatus);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-73}, new byte[]{-57, -18}), adType);
            AdManager.getInstance().eventTracker.track(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Combines pointer coordinates from ReportData with timing and device details from TouchInfo,
     * and sends nothing if either argument is null.
     */
    public void reportTouchEvent(ReportData report, TouchInfo touchInfo) {
        if (report == null || touchInfo == null) return;
        if (isExcluded(EVENT_CLICK)) return;
        try {
            JSONObject data = new JSONObject();
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{55, -125}), EVENT_CLICK);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{35, 69}), System.currentTimeMillis());
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-113, -121}), requestId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-66, 65}), sessionId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{91, 58}), touchInfo.deviceName);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{112, -87}), touchInfo.deviceId);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{68, -34}), touchInfo.downTimestamp);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{88, -69}), touchInfo.upTimestamp);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{39, -22}), touchInfo.eventTime);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-100, -80}), touchInfo.downTime);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-82, -106}), report.downX);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{14, 83}), report.downY);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{74, 85}), report.upX);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{112, 37}), report.upY);
            data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{-71}, new byte[]{-55, 97}), adType);
            // Writes the TouchInfo text form to the debug log before the payload is tracked.
            Log.d(TAG,CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{68,-128}) + touchInfo);
            AdManager.getInstance().eventTracker.track(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
