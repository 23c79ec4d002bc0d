package com.tornerel.tax.intent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tornerel.tax.cipher.StringDecryptor;
import com.tornerel.tax.config.ConfigReader;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ConfigLoader {
    static {
        StringDecryptor.decrypt(new byte[]{},new byte[]{-101, -61});
    }

    public static final String storedConfigKey = StringDecryptor.decrypt(new byte[]{},new byte[]{62, 107});
    public static final String primaryIdKey = StringDecryptor.decrypt(new byte[]{},new byte[]{});
    public static final String primaryValueKey = StringDecryptor.decrypt(new byte[]{},new byte[]{-101, -48});
    public static final String secondaryIdKey = StringDecryptor.decrypt(new byte[]{},new byte[]{-61, 93});
    public static final String secondaryValueKey = StringDecryptor.decrypt(new byte[]{},new byte[]{-123, 85});
    public static final String tertiaryIdKey = StringDecryptor.decrypt(new byte[]{},new byte[]{-123, 115});
    public static final String tertiaryValueKey = StringDecryptor.decrypt(new byte[]{},new byte[]{-17, -4});
    public static Context appContext;

    public static void loadConfig(Context context) {
        appContext = context;
        String stored = ConfigReader.read(context, storedConfigKey);
        byte[] binaryStored = Base64.decode(stored, Base64.DEFAULT);

        String json = StringDecryptor.decrypt(new byte[]{},new byte[]{});
        try {
            json = new String(binaryStored, StringDecryptor.decrypt(new byte[]{},new byte[]{-42, 104}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            String primaryId = jsonObj.optString(primaryIdKey, "");
            String primaryValue = jsonObj.optString(primaryValueKey, "");
            String secondaryId = jsonObj.optString(secondaryIdKey, "");
            String secondaryValue = jsonObj.optString(secondaryValueKey, "");
            String tertiaryId = jsonObj.optString(tertiaryIdKey, "");
            String tertiaryValue = jsonObj.optString(tertiaryValueKey, "");

            if (!TextUtils.isEmpty(primaryId) && !TextUtils.isEmpty(primaryValue)) {
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{-22, -39}), primaryIdKey, primaryId);
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{55, 109}), primaryValueKey, primaryValue);
            }
            if (!TextUtils.isEmpty(secondaryId) && !TextUtils.isEmpty(secondaryValue)) {
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{-122, 109}), secondaryIdKey, secondaryId);
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{-100, 11}), secondaryValueKey, secondaryValue);
            }
            if (!TextUtils.isEmpty(tertiaryId) && !TextUtils.isEmpty(tertiaryValue)) {
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{110, 22}), tertiaryIdKey, tertiaryId);
                PrefManager.getInstance().putString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{79, -86}), tertiaryValueKey, tertiaryValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPrimaryValue() {
        return readCachedValue(appContext, primaryValueKey);
    }

    public static String getSecondaryId() {
        return readCachedValue(appContext, secondaryIdKey);
    }

    public static String getSecondaryValue() {
        return readCachedValue(appContext, secondaryValueKey);
    }

    public static String getPrimaryId() {
        return readCachedValue(appContext, primaryIdKey);
    }

    public static String readCachedValue(Context context, String key) {
        String cached = PrefManager.getInstance().getString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{45, 87}), key);
        if (TextUtils.isEmpty(cached)) {
            loadConfig(context);
            cached = PrefManager.getInstance().getString(context, StringDecryptor.decrypt(new byte[]{},new byte[]{}), key);
        }
        return cached;
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        } else if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException(StringDecryptor.decrypt(new byte[]{},new byte[]{}));
        } else {
            int len = hex.length();
            byte[] result = new byte[len / 2];

            for(int i = 0; i < len; i += 2) {
                result[i / 2] = (byte)((hexDigitValue(hex.charAt(i)) << 4) | hexDigitValue(hex.charAt(i + 1)));
            }

            return result;
        }
    }

    public static int hexDigitValue(char c) {
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else if (c >= '0' && c <= '9') {
            return c - '0';
        } else {
            throw new IllegalArgumentException(StringDecryptor.decrypt(new byte[]{},new byte[]{-38, 83}));
        }
    }
}
