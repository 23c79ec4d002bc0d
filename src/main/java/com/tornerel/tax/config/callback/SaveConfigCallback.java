/*
 * Handles a fetched config. When data is present, a global context exists and ConfigStore gives a
 * file path, it encrypts the data with ConfigStore's key, writes it over that file and marks the
 * config as saved. Each check that fails and any write error is only logged. On every path it then
 * calls ConfigStore.loadConfig with the stored callback, followed by checkConfig.
 */
package com.tornerel.tax.config.callback;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ByteStrings;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CryptoUtil;
import com.tornerel.tax.config.ConfigProvider;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.ConfigRequest;

import java.io.FileOutputStream;

public class SaveConfigCallback implements ConfigRequest.Callback {

    public final Context context;
    public final ConfigProvider.ConfigCallback callback;

    public SaveConfigCallback(Context context, ConfigProvider.ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        // The checks run in order, and the first that fails stops the save, though the load below
        // still runs.
        if (TextUtils.isEmpty(data)) {
            LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                    ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}));
        } else if (TorneRelAds.getContext() == null) {
            LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                    ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}));
        } else {
            String filePath = ConfigStore.getConfigFilePath();
            if (TextUtils.isEmpty(filePath)) {
                LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                        ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}));
            } else {
                try {
                    // The key bytes come from getBytes with the platform default charset, and so
                    // does the data.
                    String globalKey = ConfigStore.encryptKey;
                    String encrypted = null;
                    try {
                        encrypted = CryptoUtil.encodeToString(
                                CryptoUtil.encrypt(CryptoUtil.toKey(globalKey.getBytes()), data.getBytes()));
                    } catch (Exception e) {
                        // a failed encryption makes the write below fail, which is logged
                    }
                    // Opening without append replaces any earlier file, and try-with-resources
                    // closes the stream even when write throws.
                    try (FileOutputStream out = new FileOutputStream(filePath)) {
                        out.write(encrypted.getBytes());
                    }
                    // Reached only after a write that did not throw, so the saved flag is never
                    // set after a failed write.
                    ConfigStore.setConfigSaved(true);

                    LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-8, 23}),
                            ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}));
                } catch (Exception e) {
                    LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-23, -2}),
                            ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + e);
                }
            }
        }

        // Runs after success and after every failure case, so loading and checking happen whether
        // or not a new file was written.
        ConfigStore.loadConfig(context, callback);
        ConfigStore.checkConfig(context);
    }
}
