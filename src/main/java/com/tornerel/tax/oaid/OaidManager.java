/*
 * Picks a per-manufacturer OAID provider from the upper-cased Build.MANUFACTURER, asks it once for
 * an AdInfo and keeps the result in a static field for later calls. Each branch compares the
 * manufacturer against a string from CipherUtil.StringDecryptor.decrypt, and the first match wins.
 * A manufacturer that matches no branch is only logged. If the chosen provider returns null, the
 * cache stays empty, so the next call runs the whole selection and lookup again.
 */
package com.tornerel.tax.oaid;

import android.content.Context;
import android.os.Build;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.oaid.aidl.ServiceOaidProvider;
import com.tornerel.tax.oaid.aidl.AidlIdProvider;
import com.tornerel.tax.oaid.direct.DirectIdProvider;
import com.tornerel.tax.oaid.reflect.ReflectionIdReader;
import com.tornerel.tax.oaid.provider.ProviderIdReader;
import com.tornerel.tax.log.LogUtil;

public class OaidManager {

    /**
     * Holds the first non-null AdInfo. Once it is set, getInfo returns it without touching the
     * context or any provider.
     */
    public static AdInfo cachedInfo;

    public static AdInfo getInfo(Context context) {
        if (cachedInfo == null) {

            // Upper-casing makes the comparisons below independent of the case in which the device
            // reports its maker.
            String manufacturer = Build.MANUFACTURER.toUpperCase();

            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + manufacturer);

            OaidProvider oaidProvider = null;

            if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-126, -48}).equals(manufacturer)) {
                oaidProvider = new ServiceOaidProvider(context);
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-67, 120}).equals(manufacturer)) {
                oaidProvider = new ProviderIdReader(context);
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                oaidProvider = new AidlIdProvider(context);
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{8, 14}).equals(manufacturer)) {
                oaidProvider = new ReflectionIdReader(context);
            } else if (CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-74, 26}).equals(manufacturer)) {
                oaidProvider = new DirectIdProvider(context);
            } else {
                // No provider is chosen on this path, so oaidProvider stays null and the method
                // returns the still-empty cache.
                LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + manufacturer);
            }

            if (oaidProvider != null) {
                // The provider's result goes straight into the cache, so a null here leaves the
                // next call free to try again.
                cachedInfo = oaidProvider.fetchOaidInfo();
                if (cachedInfo != null) {
                    LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{61, 122}),
                            CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{})
                                    + cachedInfo.id
                                    + CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-62, 119})
                                    + cachedInfo.enabled);
                }
            }
        }
        return cachedInfo;
    }
}
