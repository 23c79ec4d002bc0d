/*
 * Supplies device identifiers from three sources. Where a source has nothing, each method returns
 * an empty string or false rather than null. getSettingsId reads a value from Settings.System and
 * caches it in the static DeviceInfo.settingsId, so every instance shares it. A null or empty
 * cached value causes a fresh read on the next call. getProviderId and isProviderEnabled load a
 * ServiceIdInfo through ServiceHelper on each call, and getLocalId and isLocalEnabled do the same
 * with an AdInfo from OaidManager. None of these four caches anything.
 */
package com.tornerel.tax.identity;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.intent.service.ServiceHelper;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.oaid.OaidManager;
import com.tornerel.tax.intent.service.ServiceIdInfo;
import com.tornerel.tax.log.LogUtil;

public class DeviceIdProvider implements AppConfig {

    public String getSettingsId(Context context) {
        if (TextUtils.isEmpty(DeviceInfo.settingsId)) {
            DeviceInfo.settingsId = Settings.System.getString(context.getContentResolver(), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            // Runs only on a read, not on cached calls, so it logs each fresh lookup once.
            Log.d(DeviceInfo.TAG, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + DeviceInfo.settingsId);
        }
        return DeviceInfo.settingsId;
    }

    public String getProviderId(Context context) {
        ServiceIdInfo info = ServiceHelper.load(context);
        // An info whose id is empty yields "" even if it is enabled.
        if (info != null && !TextUtils.isEmpty(info.id)) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-64, 2}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-22, 86}));
            return info.id;
        }
        return "";
    }

    public boolean isProviderEnabled(Context context) {
        ServiceIdInfo info = ServiceHelper.load(context);
        if (info != null) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-98, 47}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-11, 114}));
            // The enabled flag is returned whatever the id holds, so this can be true while
            // getProviderId returns "".
            return info.enabled;
        }
        return false;
    }

    public String getLocalId(Context context) {
        AdInfo adInfo = OaidManager.getInfo(context);
        // As with the provider source, an AdInfo with an empty id gives "" here while
        // isLocalEnabled may still report true.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.id)) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return adInfo.id;
        }
        return "";
    }

    public boolean isLocalEnabled(Context context) {
        AdInfo adInfo = OaidManager.getInfo(context);
        if (adInfo != null) {
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return adInfo.enabled;
        }
        return false;
    }
}
