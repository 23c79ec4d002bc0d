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
            List<String> startList = JsonHelper.toStringList(video.optJSONArray(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
            if (startList != null && !startList.isEmpty()) {
                adUnit.startList.addAll(startList);
            }
            List<String> skipList = JsonHelper.toStringList(video.optJSONArray(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
            if (skipList != null && !skipList.isEmpty()) {
                adUnit.skipList.addAll(skipList);
            }
            List<String> endList = JsonHelper.toStringList(video.optJSONArray(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{6, 91})));
            if (endList != null && !endList.isEmpty()) {
                adUnit.endList.addAll(endList);
            }
            List<String> clickList = JsonHelper.toStringList(video.optJSONArray(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-109, -25})));
            if (clickList != null && !clickList.isEmpty()) {
                adUnit.clickList.addAll(clickList);
            }
            json.optString(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            JSONObject adConfig = JsonHelper.optJSONObject(json, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.type = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{60, 96}));
            // The type decides which key holds the selected value
            if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adUnit.type)) {
                adUnit.selectedValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-22, 27}));
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-20, -12}).equalsIgnoreCase(adUnit.type)) {
                adUnit.selectedValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-66, -43}));
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-48, 93}).equalsIgnoreCase(adUnit.type)) {
                adUnit.selectedValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{96, 97}));
            }
            JSONObject adExtra = JsonHelper.optJSONObject(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-80, -69}));
            if (adExtra != null) {
                adUnit.adExtra = new AdUnit.AdExtra();
                JSONObject extraDetail = JsonHelper.optJSONObject(adExtra, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-26, 58}));
                if (extraDetail != null) {
                    adUnit.adExtra.detail = new AdUnit.AdExtra.ExtraDetail();
                    String name = JsonHelper.optString(extraDetail, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{33, 86}));
                    String numKey = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-14, 119});
                    int num = 0;
                    try {
                        num = extraDetail.getInt(numKey);
                    } catch (Exception e){
                        // missing or invalid value keeps 0
                    }
                    adUnit.adExtra.detail.name = name;
                    adUnit.adExtra.detail.num = num;
                }
                String str = JsonHelper.optString(adExtra, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(str)) {
                    adUnit.adExtra.value = str;
                }
            }
            adUnit.firstConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-44, 38}));
            adUnit.secondConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.thirdConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-6, 109}));
            adUnit.fourthConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            adUnit.fifthConfigValue = JsonHelper.optString(adConfig, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            String priorityKey = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, -80});
            int asDefaultPriority = 0;
            try {
                asDefaultPriority = adConfig.getInt(priorityKey);
            } catch (Exception e){
                // missing or invalid value keeps 0
            }
            adUnit.asDefaultPriority = asDefaultPriority;
            LogUtil.iv(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-70, 31}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{81, 111}) + adUnit.selectedValue);
            ret.adUnit = adUnit;
        }
        ret.displayConfig = DisplayConfig.fromJson(json);
        return ret;
    }

    public static class AdUnit implements Serializable {
        public String selectedValue;
        public String firstConfigValue;
        public String secondConfigValue;
        public String thirdConfigValue;
        public String type;
        public String rootValue;
        public ArrayList<String> startList = new ArrayList<>();
        public ArrayList<String> endList = new ArrayList<>();
        public ArrayList<String> skipList = new ArrayList<>();
        public ArrayList<String> clickList = new ArrayList<>();
        public String fourthConfigValue;
        public String fifthConfigValue;
        public int asDefaultPriority;
        public AdExtra adExtra;

        public static class AdExtra implements Serializable {
            public ExtraDetail detail;
            public String value;

            public static class ExtraDetail implements Serializable {
                public String name;
                public int num;

                public ExtraDetail() {
                }
            }

            public AdExtra() {
            }
        }
    }

    public static class DisplayConfig implements Serializable {
        public AdConfigResponse.DisplayConfig.TimeConfig timeConfig;
        public AdConfigResponse.DisplayConfig.SwitchConfig switchConfig;

        public static AdConfigResponse.DisplayConfig fromJson(JSONObject json) {
            AdConfigResponse.DisplayConfig ret = new AdConfigResponse.DisplayConfig();

            AdConfigResponse.DisplayConfig.TimeConfig t = new AdConfigResponse.DisplayConfig.TimeConfig();
            try {
                JSONObject displayJson = json.optJSONObject(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{60, -95}));
                if (displayJson != null) {
                    JSONObject put = displayJson.optJSONObject(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-6, 90}));
                    if (put != null) {
                        if (put.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-20, -10}))) {
                            t.percent = (int) (new BigDecimal(String.valueOf(put.getDouble(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-64, 108})))).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        } else {
                            t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        }

                        if (put.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{5, 39}))) {
                            t.firstDurationSeconds = (int)(put.optLong(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-58, 39})) / 1000L);
                        } else {
                            t.firstDurationSeconds = (int)(RemoteConfig.defaultFirstDuration() / 1000L);
                        }

                        if (put.has(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{76, -57}))) {
                            t.secondDurationSeconds = (int)(put.optLong(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-75, -45})) / 1000L);
                        } else {
                            t.secondDurationSeconds = (int)(RemoteConfig.defaultSecondDuration() / 1000L);
                        }
                    } else {
                        t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                        t.firstDurationSeconds = (int)(RemoteConfig.defaultFirstDuration() / 1000L);
                        t.secondDurationSeconds = (int)(RemoteConfig.defaultSecondDuration() / 1000L);
                    }
                } else {
                    t.percent = (int) (new BigDecimal(String.valueOf(RemoteConfig.defaultRatio())).multiply(new BigDecimal(String.valueOf(100)))).doubleValue();
                    t.firstDurationSeconds = (int)(RemoteConfig.defaultFirstDuration() / 1000L);
                    t.secondDurationSeconds = (int)(RemoteConfig.defaultSecondDuration() / 1000L);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ret.timeConfig = t;
            ret.switchConfig = AdConfigResponse.DisplayConfig.SwitchConfig.fromJson(json);
            return ret;
        }

        public DisplayConfig() {
        }

        public static class SwitchConfig implements Serializable {
            public int firstInt;
            public int secondInt;
            public float firstFloat;
            public String text;
            public int thirdInt;
            public long firstLong;
            public long secondLong = 0L;
            public long thirdLong;
            public int mode;
            public boolean firstFlag;
            public boolean secondFlag;
            public int fourthInt;
            public boolean thirdFlag;
            public boolean fourthFlag;
            public boolean fifthFlag;
            public float secondFloat;

            public long fourthLong = 0L;
            public long fifthLong = 0L;

            public boolean sixthFlag;

            public long sixthLong = 0L;
            public boolean seventhFlag;

            public static AdConfigResponse.DisplayConfig.SwitchConfig fromJson(JSONObject json) {
                AdConfigResponse.DisplayConfig.SwitchConfig ret = new AdConfigResponse.DisplayConfig.SwitchConfig();
                JSONObject switchJson = json.optJSONObject(CipherUtil.decode(new byte[]{}, new byte[]{}));
                if (switchJson != null) {
                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.firstInt = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.firstInt = (int)RemoteConfig.defaultFirstInt();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.secondInt = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.secondInt = (int)RemoteConfig.defaultSecondInt();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.firstFloat = (float)switchJson.optDouble(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.firstFloat = RemoteConfig.defaultFirstFloat();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.text = switchJson.optString(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.text = RemoteConfig.defaultText();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.thirdInt = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.thirdInt = RemoteConfig.defaultThirdInt();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.firstLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.firstLong = RemoteConfig.defaultFirstLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.secondLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.secondLong = RemoteConfig.defaultSecondLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.thirdLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.thirdLong = RemoteConfig.defaultThirdLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.mode = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.mode = RemoteConfig.defaultMode();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.firstFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.firstFlag = RemoteConfig.defaultFirstFlag();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.secondFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fourthInt = switchJson.optInt(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.thirdFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fourthFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fifthFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.fifthFlag = RemoteConfig.defaultFifthFlag();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.secondFloat = (float)switchJson.optDouble(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.secondFloat = RemoteConfig.defaultSecondFloat();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fourthLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.fourthLong = RemoteConfig.defaultFourthLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.fifthLong = switchJson.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.fifthLong = RemoteConfig.defaultFifthLong();
                    }

                    if (switchJson.has(CipherUtil.decode(new byte[]{}, new byte[]{}))) {
                        ret.sixthFlag = switchJson.optBoolean(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    } else {
                        ret.sixthFlag = RemoteConfig.defaultSixthFlag();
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
                    ret.firstInt = (int)RemoteConfig.defaultFirstInt();
                    ret.secondInt = (int)RemoteConfig.defaultSecondInt();
                    ret.firstFloat = RemoteConfig.defaultFirstFloat();
                    ret.text = RemoteConfig.defaultText();
                    ret.thirdInt = RemoteConfig.defaultThirdInt();
                    ret.firstLong = RemoteConfig.defaultFirstLong();
                    ret.secondLong = RemoteConfig.defaultSecondLong();
                    ret.thirdLong = RemoteConfig.defaultThirdLong();
                    ret.mode = RemoteConfig.defaultMode();
                    ret.firstFlag = RemoteConfig.defaultFirstFlag();
                    ret.fourthFlag = RemoteConfig.defaultFourthFlag();
                    ret.fifthFlag = RemoteConfig.defaultFifthFlag();
                    ret.secondFloat = RemoteConfig.defaultSecondFloat();
                    ret.fourthLong = RemoteConfig.defaultFourthLong();
                    ret.fifthLong = RemoteConfig.defaultFifthLong();
                    ret.sixthFlag = RemoteConfig.defaultSixthFlag();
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
            public int firstDurationSeconds;
            public int secondDurationSeconds;

            public TimeConfig() {
            }
        }
    }
}
