package com.tornerel.tax.intent.service;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.IntentHelper;
import com.tornerel.tax.log.LogUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceHelper {
    public static AtomicBoolean loading = new AtomicBoolean(false);

    public static ServiceIdInfo cached = null;

    public static String getId(Context context) {
        ServiceIdInfo info = load(context);
        if (info != null && !TextUtils.isEmpty(info.id)) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-87, -17}));
            return info.id;
        }
        return "";
    }

    public static ServiceIdInfo load(Context context) {
        ServiceIdInfo info = null;
        if (context == null) {
            return null;
        }
        // Only one caller fetches at a time; the result is kept once it has an id
        if (cached == null) {
            if (!loading.getAndSet(true)) {
                try {
                    info = IntentHelper.fetchServiceIdInfo(context);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                loading.set(false);
            }
        }
        if (info != null && !TextUtils.isEmpty(info.id)) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, -18}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + info.id + CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{8, 55}) + info.enabled);
            cached = info;
        }
        return cached;
    }

    public static boolean isEnabled(Context context) {
        ServiceIdInfo info = load(context);
        if (info != null) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{83, 123}));
            return info.enabled;
        }
        return false;
    }

    public static String getCountry() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception e) {
            return "";
        }
    }
}
