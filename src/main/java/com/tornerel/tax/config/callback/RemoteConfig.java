package com.tornerel.tax.config.callback;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.analytics.apps.PackageChecker;
import com.tornerel.tax.analytics.collect.DeviceProfile;
import com.tornerel.tax.analytics.collect.DeviceProfileLoader;
import com.tornerel.tax.analytics.core.AnalyticsSession;
import com.tornerel.tax.analytics.store.EventStore;
import com.tornerel.tax.analytics.store.db.EventDatabase;
import com.tornerel.tax.analytics.store.db.EventDbHelper;
import com.tornerel.tax.analytics.store.db.EventTable;
import com.tornerel.tax.analytics.upload.EventUploader;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigCipher;
import com.tornerel.tax.config.TrackerHub;
import com.tornerel.tax.cache.file.EventLogger;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.CrashHandler;
import com.tornerel.tax.util.DeviceUtils;
import com.tornerel.tax.util.EncodedConstants;
import com.tornerel.tax.util.FileUtils;
import com.tornerel.tax.util.PreferenceStore;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote configuration manager with node-based lookup and encrypted storage.
 */
public class RemoteConfig {
    public static JSONObject cachedConfig;

    public static final String configDirName;
    public static final String configKey;
    public static final String encryptionKey;
    public static final String configFileName;
    public static final String defaultValue;

    public static final String defaultUrl;
    public static final String defaultChannel;

    static {
        configKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{-128, 18});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{-93, -90});
        StringCipher.decrypt(new byte[]{}, new byte[]{-24, 57});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        configFileName = StringCipher.decrypt(new byte[]{}, new byte[]{});
        configDirName = StringCipher.decrypt(new byte[]{}, new byte[]{-102, 100});
        encryptionKey = StringCipher.decrypt(new byte[]{}, new byte[]{74, 109});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        defaultValue = StringCipher.decrypt(new byte[]{}, new byte[]{});
        defaultUrl = StringCipher.decrypt(new byte[]{}, new byte[]{-86, 38});
        defaultChannel = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{-123, 10});
    }

    // ---- Public API ----
    /**
     * Checks whether auto retry is enabled.
     *
     * @return true if auto retry is enabled
     */
    public static boolean isAutoRetryEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-96, 5}), false);
    }

    /**
     * Gets retry timeout from remote config.
     *
     * @return retry timeout in milliseconds
     */
    public static int getRetryTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 10000);
    }

    /**
     * Gets default config value.
     *
     * @return default config string
     */

    public static String getDefaultValue() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-35, 118}), defaultValue);
    }

    /**
     * Gets minimum interval from remote config.
     *
     * @return minimum interval in milliseconds
     */
    public static long getMinInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-26, 58}), 0);
    }

    /**
     * Checks whether preload is enabled.
     *
     * @return true if preload is enabled
     */
    public static boolean isPreloadEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), true);
    }

    /**
     * Gets sampling ratio from remote config.
     *
     * @return sampling ratio
     */
    public static float getSamplingRatio() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 1.0f);
    }

    /**
     * Gets poll interval from remote config.
     *
     * @return poll interval in milliseconds
     */
    public static long getPollInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-40, 42}), 5000);
    }

    /**
     * Checks whether report is enabled.
     *
     * @return true if report is enabled
     */
    public static boolean isReportEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-38, 13}), true);
    }

    /**
     * Gets report timeout from remote config.
     *
     * @return report timeout in milliseconds
     */
    public static long getReportTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-76, -51}), 10000);
    }

    /**
     * Gets idle timeout from remote config.
     *
     * @return idle timeout in milliseconds
     */
    public static long getIdleTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-103, -26}),
                TimeUnit.SECONDS.toMillis(3L)); // 3秒
    }

    /**
     * Gets retry delay from remote config.
     *
     * @return retry delay in milliseconds
     */
    public static long getRetryDelay() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                TimeUnit.SECONDS.toMillis(1L)); // 1秒
    }

    /**
     * Gets sampling rate from remote config.
     *
     * @return sampling rate
     */
    public static float getSamplingRate() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-98, 90}), 0.5f);
    }

    /**
     * Gets throttle ratio from remote config.
     *
     * @return throttle ratio
     */
    public static float getThrottleRatio() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-27, 9}), 1.0f);
    }

    /**
     * Gets expiry interval from remote config.
     *
     * @return expiry interval in milliseconds
     */
    public static long getExpiryInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                TimeUnit.SECONDS.toMillis(300L)); // 5分钟
    }

    /**
     * Checks whether debug mode is enabled.
     *
     * @return true if debug mode is enabled
     */
    public static boolean isDebugMode() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), false);
    }

    /**
     * Gets load timeout from remote config.
     *
     * @return load timeout in milliseconds
     */
    public static long getLoadTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-55, 85}), 3000); // 3秒
    }

    /**
     * Gets excluded list from remote config.
     *
     * @return excluded entries array
     */
    public static JSONArray getExcludedList() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-41, -29}), new JSONArray());
    }

    /**
     * Gets server URL from remote config or default.
     *
     * @return server URL string
     */
    public static String getServerUrl() {
        String value = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultUrl);
        return !TextUtils.isEmpty(value) ? value : defaultUrl;
    }

    /**
     * Gets write timeout from remote config.
     *
     * @return write timeout in milliseconds
     */
    public static long getWriteTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{30, 54}), 30000); // 30秒
    }

    /**
     * Gets max retries from remote config.
     *
     * @return maximum retry count
     */
    public static int getMaxRetries() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 2);
    }

    /**
     * Gets version tag from remote config.
     *
     * @return version tag string
     */
    public static String getVersionTag() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                StringCipher.decrypt(new byte[]{}, new byte[]{-45, 82}));
    }

    /**
     * Gets batch size from remote config.
     *
     * @return batch size
     */
    public static int getBatchSize() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 1);
    }

    /**
     * Gets socket timeout from remote config.
     *
     * @return socket timeout in milliseconds
     */
    public static long getSocketTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-19, 41}), 30000L); // 30秒
    }

    /**
     * Gets extended timeout from remote config.
     *
     * @return extended timeout in milliseconds
     */
    public static long getExtendedTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-7, 33}), 70000);
    }

    /**
     * Gets refresh interval from remote config.
     *
     * @return refresh interval in milliseconds
     */
    public static long getRefreshInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                TimeUnit.SECONDS.toMillis(1800L));
    }

    /**
     * Gets config string preview.
     *
     * @return config string
     */
    public static String getConfigString() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-46, 96}), "");
    }

    /**
     * Gets cached config file absolute path.
     *
     * @return file path
     */
    public static String getConfigFilePath() {
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-102, 126}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
        File baseDir = context.getFilesDir();
        File configDir = new File(baseDir, configDirName);
        configDir.mkdirs();
        return new File(configDir, configFileName).getAbsolutePath();
    }

    // ---- Config lookup ----
    /**
     * Gets a config value by key path; falls back to default when missing.
     *
     * @param key          separator-delimited path
     * @param defaultValue default value
     * @param <T>          value type
     * @return resolved value or default
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(String key, T defaultValue) {
        refreshCache(false);
        JSONObject currentConfig = cachedConfig;
        Object result = null; // 先占位

        if (TextUtils.isEmpty(key) || currentConfig == null) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + LogUtil.getCallClassAndMethod());
        } else {
            String[] keys = key.split(StringCipher.decrypt(new byte[]{114, -116}, new byte[]{}));
            if (keys != null && keys.length > 0) {
                JSONObject config = currentConfig;
                try {
                    for (int i = 0; i < keys.length; i++) {
                        if (config.has(keys[i])) {
                            if (i == keys.length - 1) {
                                if (defaultValue instanceof Boolean) {
                                    result = config.optBoolean(keys[i]);
                                } else if (defaultValue instanceof Long) {
                                    result = config.optLong(keys[i]);
                                } else if (defaultValue instanceof Float) {
                                    Double d = config.optDouble(keys[i]);
                                    if (d != null) {
                                        result = d.floatValue();
                                    }
                                } else if (defaultValue instanceof Integer) {
                                    result = config.optInt(keys[i]);
                                } else if (defaultValue instanceof String) {
                                    result = config.optString(keys[i]);
                                } else if (defaultValue instanceof Boolean) {
                                    result = config.optBoolean(keys[i]);
                                } else {
                                    result = config.opt(keys[i]);
                                }
                            } else {
                                // 非叶子节点，继续深入
                                config = config.getJSONObject(keys[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-62, 97}),
                            StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
                }
            }
        }
        // 最后统一返回
        return result != null ? (T) result : defaultValue;
    }

    // ---- Cache lifecycle ----
    public static boolean isCacheExpired(Context context) {
        try {
            long lastUpdateTime = PreferenceStore.getInstance().getLong(context,
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            long expiryInterval = getExpiryInterval();
            if (expiryInterval <= TimeUnit.SECONDS.toMillis(300)) {
                expiryInterval = TimeUnit.SECONDS.toMillis(300); // 最小5分钟
            }
            boolean isExpired = (System.currentTimeMillis() - lastUpdateTime) > expiryInterval;
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{33, 121}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + isExpired);
            return isExpired;
        } catch (Exception e) {
            return false;
        }
    }

    // Config cache lifecycle
    public static void refreshCache(boolean forceRefresh) {
        // 缓存为空或强制刷新时，从文件加载
        if (cachedConfig == null || forceRefresh) {
            JSONObject newCache = null;
            Context context = TorneRelAds.getContext();
            if (context == null) {
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}));
            } else {
                String filePath = getConfigFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-32, 27}),
                            StringCipher.decrypt(new byte[]{}, new byte[]{70, 99}));
                } else {
                    String data = FileUtils.readFile(filePath);
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            data = ConfigCipher.decrypt(encryptionKey, data);
                            newCache = new JSONObject(data);
                        }
                    } catch (Exception e) {
                        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-53, 19}),
                                StringCipher.decrypt(new byte[]{}, new byte[]{6, 49}) + e);
                    }
                }
            }
            cachedConfig = newCache;
        }
    }

    // ---- Config sync ----
    public static void syncInstalledApps(Context context) {
        try {
            JSONArray installedApps = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    new JSONArray());
            if (installedApps != null && installedApps.length() > 0) {
                String currentHash = "";
                for (int i = 0; i < installedApps.length(); i++) {
                    String packageName = installedApps.getString(i);
                    currentHash += packageName + StringCipher.decrypt(new byte[]{43}, new byte[]{});
                }

                boolean hashChanged = false;
                if (!TextUtils.isEmpty(currentHash)) {
                    String cachedHash = PreferenceStore.getInstance().getString(context,
                            StringCipher.decrypt(new byte[]{}, new byte[]{-24, 41}));
                    if (!currentHash.equals(cachedHash)) {
                        PreferenceStore.getInstance().putString(context,
                                StringCipher.decrypt(new byte[]{}, new byte[]{}), currentHash);
                        hashChanged = true;
                    }
                }

                long currentTime = System.currentTimeMillis();
                long lastCheckTime = PreferenceStore.getInstance().getLong(context,
                        StringCipher.decrypt(new byte[]{}, new byte[]{}));
                long twentyFourHoursInMs = 24 * 60 * 60 * 1000; // 24小时
                boolean shouldCheck = (currentTime - lastCheckTime) > twentyFourHoursInMs;

                if (hashChanged || shouldCheck) {
                    String installedString = "";
                    for (int i = 0; i < installedApps.length(); i++) {
                        String packageName = installedApps.getString(i);
                        boolean isInstalled = PackageChecker.isInstalled(context, packageName);
                        if (isInstalled) {
                            installedString += packageName + StringCipher.decrypt(new byte[]{22}, new byte[]{});
                        }
                    }
                    PreferenceStore.getInstance().putLong(context,
                            StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                    if (!TextUtils.isEmpty(installedString)) {
                        PreferenceStore.getInstance().putString(context,
                                StringCipher.decrypt(new byte[]{}, new byte[]{-97, 44}), installedString);
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isConfigEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-43, 59}), true);
    }

    public static void initialize(Context context, AnalyticsSession config) {
        String channel = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultChannel);
        config.channel = channel;

        String region = "";
        TrackerHub tracker = TrackerHub.getInstance();
        if(!TextUtils.isEmpty(tracker.region)) {
            region = tracker.region;
        }

        config.region = region;
        config.deviceInfo = DeviceUtils.getDeviceInfo(TorneRelAds.getContext());
        config.sourceId = 117;
        config.protocolId = StringCipher.decrypt(new byte[]{}, new byte[]{-127, 101});
        config.primaryValue = EncodedConstants.decode(EncodedConstants.KEY, EncodedConstants.PRIMARY);
        config.secondaryValue = EncodedConstants.decode(EncodedConstants.KEY, EncodedConstants.SECONDARY);
        synchronized (config) {
            if (!config.initialized) {
                if (context == null) {
                    Log.e(AnalyticsSession.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    Log.d(AnalyticsSession.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    config.appContext = context.getApplicationContext();
                    config.deviceProfile = new DeviceProfile();
                    new Thread(new DeviceProfileLoader(config.deviceProfile, config.appContext)).start();
                    config.eventStore = new EventStore();
                    EventDatabase database = config.eventStore.database;
                    database.helper = new EventDbHelper(config.appContext, EventDbHelper.databaseName());
                    database.tableName = EventTable.tableName();

                    // Count the events already persisted in the table
                    SQLiteDatabase readableDatabase = database.helper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        cursor = readableDatabase.query(database.tableName, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    config.eventStore.pendingCount = new AtomicInteger(count);

                    config.eventUploader = new EventUploader(config, config.eventStore);
                    EventUploader uploader = config.eventUploader;
                    Context appContext = config.appContext;
                    synchronized (uploader) {
                        if (uploader.started) {
                            Log.d(EventUploader.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{-44, 70}));
                        } else {
                            Log.d(EventUploader.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                            uploader.started = true;
                            uploader.context = appContext.getApplicationContext();
                            uploader.handler.sendEmptyMessage(1);
                        }
                    }

                    config.initialized = true;
                }
            }
        }
        EventLogger eventLogger = new EventLogger();
        if (!eventLogger.isBlocked(EventLogger.EVENT_INIT)) {
            JSONObject logObject = new JSONObject();
            try {
                logObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EventLogger.EVENT_INIT);
                logObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{-9, 65}), System.currentTimeMillis());

                TrackerHub.getInstance().eventReporter.report(logObject);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        String candidate = StringCipher.decrypt(new byte[]{}, new byte[]{});
        JSONArray excludeList = getExcludedList();
        boolean excluded = false;
        for (int i = 0; i < excludeList.length(); i++) {
            try {
                if (candidate.equalsIgnoreCase(excludeList.getString(i))) {
                    excluded = true;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (!excluded) {
            if (CrashHandler.instance == null) {
                synchronized (CrashHandler.class) {
                    if (CrashHandler.instance == null) {
                        CrashHandler.instance = new CrashHandler();
                    }
                }
            }
            // Register the shared crash handler as the default uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        }
    }

}
