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
        ServiceIdInfo load = load(context);
        if (load != null && !TextUtils.isEmpty(load.id)) {
            byte[] bArr = new byte[]{};
            byte[] bArr2 = new byte[]{};
            byte[] bArr3 = new byte[]{-87, -17};
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(bArr, bArr2), CipherUtil.StringDecryptor.decrypt(bArr, bArr3));
            return load.id;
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
            byte[] bArr = new byte[]{};
            byte[] bArr2 = new byte[]{-120, -18};
            byte[] bArr3 = new byte[]{};
            byte[] bArr4 = new byte[]{8, 55};
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(bArr, bArr2),
                    CipherUtil.StringDecryptor.decrypt(bArr, bArr3) + info.id + CipherUtil.StringDecryptor.decrypt(bArr, bArr4) + info.enabled);
            cached = info;
        }
        return cached;
    }

    public static boolean isEnabled(Context context) {
        ServiceIdInfo load = load(context);
        if (load != null) {
            byte[] bArr = new byte[]{};
            byte[] bArr2 = new byte[]{};
            byte[] bArr3 = new byte[]{83, 123};
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(bArr, bArr2), CipherUtil.StringDecryptor.decrypt(bArr, bArr3));
            return load.enabled;
        }
        return false;
    }

    public static String getCountry() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception unused) {
            return "";
        }
    }
}
