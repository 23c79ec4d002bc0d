package com.tornerel.tax.config.response;

import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.config.JsonHelper;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.intent.IntentMode;
import com.tornerel.tax.log.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigResponse implements Serializable {

    public String adType;
    public String requestId;
    public String message;
    public AdUnit adUnit;
    public DisplayConfig displayConfig;

    public static AdConfigResponse fromJson(JSONObject json) {
        AdConfigResponse ret = new AdConfigResponse();
        if (json.has(CipherUtil.StringDecryptor.decrypt(new byte[]{85}, new byte[]{}))) {
            ret.requestId = json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{18}, new byte[]{}));
        }
        if (json.has(CipherUtil.StringDecryptor.decrypt(new byte[]{83}, new byte[]{}))) {
            ret.message = json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{-58}, new byte[]{-92, -56}));
        }
        if (json.has(CipherUtil.StringDecryptor.decrypt(new byte[]{7}, new byte[]{}))) {
            ret.adType = json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{42}, new byte[]{}));
        }
        if (json.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
            AdUnit adUnit = new AdUnit();
            adUnit.rootValue = json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{29, 85}));
            Double d = json.optDouble(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{25, 29}));
            if (d != null) {
                d.floatValue();
            }
            JSONObject video = json.optJSONObject(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, 23}));
            List<String> startList = JsonHelper.toStringList(JsonHelper.optJSONArray(video, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
            if (startList != null && !startList.isEmpty()) {
                adUnit.impressionUrls.addAll(startList);
            }
            List<String> skipList = JsonHelper.toStringList(JsonHelper.optJSONArray(video, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
            if (skipList != null && !skipList.isEmpty()) {
                adUnit.skipList.addAll(skipList);
            }
            List<String> endList = JsonHelper.toStringList(JsonHelper.optJSONArray(video, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{6, 91})));
            if (endList != null && !endList.isEmpty()) {
                adUnit.viewableUrls.addAll(endList);
            }
            List<String> clickList = JsonHelper.toStringList(JsonHelper.optJSONArray(video, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-109, -25})));
            if (clickList != null && !clickList.isEmpty()) {
                adUnit.trackingUrls.addAll(clickList);
            }
            json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            JSONObject adConfig = JsonHelper.optJSONObject(json, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.type = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{60, 96}));
            // The type decides which key holds the selected value
            if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adUnit.type)) {
                adUnit.name = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-22, 27}));
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-20, -12}).equalsIgnoreCase(adUnit.type)) {
                adUnit.name = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-66, -43}));
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-48, 93}).equalsIgnoreCase(adUnit.type)) {
                adUnit.name = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{96, 97}));
            }
            JSONObject adExtra = JsonHelper.optJSONObject(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-80, -69}));
            if (adExtra != null) {
                adUnit.extra = new AdUnit.AdExtra();
                JSONObject extraDetail = JsonHelper.optJSONObject(adExtra, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-26, 58}));
                if (extraDetail != null) {
                    adUnit.extra.details = new AdUnit.AdExtra.ExtraDetail();
                    String name = JsonHelper.optString(extraDetail, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{33, 86}));
                    String numKey = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-14, 119});
                    int num = 0;
                    try {
                        num = extraDetail.getInt(numKey);
                    } catch (Exception e){
                        // missing or invalid value keeps 0
                    }
                    adUnit.extra.details.text = name;
                    adUnit.extra.details.code = num;
                }
                String description = JsonHelper.optString(adExtra, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(description)) {
                    adUnit.extra.description = description;
                }
            }
            adUnit.pkg = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-44, 38}));
            adUnit.label = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.platform = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-6, 109}));
            adUnit.fourthConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.fifthConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            String priorityKey = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, -80});
            int priority = 0;
            try {
                priority = adConfig.getInt(priorityKey);
            } catch (Exception e){
                // missing or invalid value keeps 0
            }
            adUnit.priority = priority;
            LogUtil.iv(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-70, 31}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{81, 111}) + adUnit.name);
            ret.adUnit = adUnit;
        }
        ret.displayConfig = DisplayConfig.fromJson(json);
        return ret;
    }

    public static class AdUnit implements Serializable {
        public String name;
        public String pkg;
        public String label;
        public String platform;
        public String type;
        public String rootValue;
        public ArrayList<String> impressionUrls = new ArrayList<>();
        public ArrayList<String> viewableUrls = new ArrayList<>();
        public ArrayList<String> skipList = new ArrayList<>();
        public ArrayList<String> trackingUrls = new ArrayList<>();
        public String fourthConfigValue;
        public String fifthConfigValue;
        public int priority;
        public AdExtra extra;

        public static class AdExtra implements Serializable {
            public ExtraDetail details;
            public String description;

            public static class ExtraDetail implements Serializable {
                public String text;
                public int code;

                public ExtraDetail() {
                }
            }

            public AdExtra() {
            }
        }
    }

    public static class DisplayConfig implements Serializable {
        public AdConfigResponse.DisplayConfig.TimeConfig limits;
        public AdConfigResponse.DisplayConfig.SwitchConfig switches;

        public static AdConfigResponse.DisplayConfig fromJson(JSONObject json) {
            AdConfigResponse.DisplayConfig ret = new AdConfigResponse.DisplayConfig();

            AdConfigResponse.DisplayConfig.TimeConfig t = new AdConfigResponse.DisplayConfig.TimeConfig();
            try {
                JSONObject displayJson = json.optJSONObject(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{60, -95}));
                if (displayJson != null) {
                    JSONObject limitsJson = displayJson.optJSONObject(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-6, 90}));
                    if (limitsJson != null) {
                        if (limitsJson.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-20, -10}))) {
                            t.percent = (int) (new BigDecimal(String.valueOf(limitsJson.getDouble(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-64, 108})))).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        } else {
                            t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        }

                        if (limitsJson.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{5, 39}))) {
                            t.expireSeconds = (int)(limitsJson.optLong(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-58, 39})) / 1000L);
                        } else {
                            t.expireSeconds = (int)(RemoteConfig.defaultVisibleDuration() / 1000L);
                        }

                        if (limitsJson.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{76, -57}))) {
                            t.cacheSeconds = (int)(limitsJson.optLong(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-75, -45})) / 1000L);
                        } else {
                            t.cacheSeconds = (int)(RemoteConfig.defaultThresholdDuration() / 1000L);
                        }
                    } else {
                        t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        t.expireSeconds = (int)(RemoteConfig.defaultVisibleDuration() / 1000L);
                        t.cacheSeconds = (int)(RemoteConfig.defaultThresholdDuration() / 1000L);
                    }
                } else {
                    t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                    t.expireSeconds = (int)(RemoteConfig.defaultVisibleDuration() / 1000L);
                    t.cacheSeconds = (int)(RemoteConfig.defaultThresholdDuration() / 1000L);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ret.limits = t;
            ret.switches = AdConfigResponse.DisplayConfig.SwitchConfig.fromJson(json);
            return ret;
        }

        public DisplayConfig() {
        }

        public static class SwitchConfig implements Serializable {
            public int skipTimePrimary;
            public int timeoutMs;
            public float volume;
            public String text;
            public int skipTimeSecondary;
            public long endDelay;
            public long maxDuration = 0L;
            public long closeTimePrimary;
            public int mode;
            public boolean allowSkip;
            public boolean autoPlay;
            public int startDelay;
            public boolean preload;
            public boolean vibrate;
            public boolean clickable;
            public float secondFloat;

            public long closeTimeSecondary = 0L;
            public long fifthLong = 0L;

            public boolean spendTimeEnabled;

            public long sixthLong = 0L;
            public boolean seventhFlag;

            public static AdConfigResponse.DisplayConfig.SwitchConfig fromJson(JSONObject json) {
                AdConfigResponse.DisplayConfig.SwitchConfig ret = new AdConfigResponse.DisplayConfig.SwitchConfig();
                JSONObject switchJson = json.optJSONObject(CipherUtil.decode(new byte[]{}, new byte[]{}));
                if (switchJson != null) {
                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.skipTimePrimary = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.skipTimePrimary = RemoteConfig.getMaxRetries();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.timeoutMs = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.timeoutMs = RemoteConfig.getNetworkTimeout();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.volume = (float)switchJson.optDouble(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.volume = RemoteConfig.defaultVolume();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.text = switchJson.optString(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.text = RemoteConfig.defaultText();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.skipTimeSecondary = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.skipTimeSecondary = RemoteConfig.getPriority();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.endDelay = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.endDelay = RemoteConfig.defaultEndDelay();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.maxDuration = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.maxDuration = RemoteConfig.defaultMaxDuration();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.closeTimePrimary = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.closeTimePrimary = RemoteConfig.defaultCloseTime();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.mode = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.mode = RemoteConfig.defaultMode();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.allowSkip = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.allowSkip = RemoteConfig.defaultAllowSkip();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.autoPlay = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.startDelay = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.preload = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.vibrate = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.vibrate = RemoteConfig.defaultVibrate();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.clickable = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.clickable = RemoteConfig.defaultClickable();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.secondFloat = (float)switchJson.optDouble(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.secondFloat = RemoteConfig.defaultScale();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.closeTimeSecondary = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.closeTimeSecondary = RemoteConfig.defaultCloseTimeSecondary();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fifthLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.fifthLong = RemoteConfig.defaultFifthLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.spendTimeEnabled = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.spendTimeEnabled = RemoteConfig.defaultSpendTime();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.sixthLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.sixthLong = RemoteConfig.defaultSixthLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.seventhFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.seventhFlag = RemoteConfig.defaultSeventhFlag();
                    }
                } else {
                    ret.skipTimePrimary = RemoteConfig.getMaxRetries();
                    ret.timeoutMs = RemoteConfig.getNetworkTimeout();
                    ret.volume = RemoteConfig.defaultVolume();
                    ret.text = RemoteConfig.defaultText();
                    ret.skipTimeSecondary = RemoteConfig.getPriority();
                    ret.endDelay = RemoteConfig.defaultEndDelay();
                    ret.maxDuration = RemoteConfig.defaultMaxDuration();
                    ret.closeTimePrimary = RemoteConfig.defaultCloseTime();
                    ret.mode = RemoteConfig.defaultMode();
                    ret.allowSkip = RemoteConfig.defaultAllowSkip();
                    ret.vibrate = RemoteConfig.defaultVibrate();
                    ret.clickable = RemoteConfig.defaultClickable();
                    ret.secondFloat = RemoteConfig.defaultScale();
                    ret.closeTimeSecondary = RemoteConfig.defaultCloseTimeSecondary();
                    ret.fifthLong = RemoteConfig.defaultFifthLong();
                    ret.spendTimeEnabled = RemoteConfig.defaultSpendTime();
                    ret.sixthLong = RemoteConfig.defaultSixthLong();
                    ret.seventhFlag = RemoteConfig.defaultSeventhFlag();
                }

                IntentMode.setEnabled(ret.mode == 2);
                return ret;
            }

            public SwitchConfig() {
            }
        }

        public static class TimeConfig implements Serializable {
            // configured ratio multiplied by 100
            public int percent;
            // configured milliseconds converted to seconds
            public int expireSeconds;
            public int cacheSeconds;

            public TimeConfig() {
            }
        }
    }
}
