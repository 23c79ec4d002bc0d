package com.tornerel.tax.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.common.AppUtils;
import com.tornerel.tax.identity.DeviceIdProvider;
import com.tornerel.tax.analytics.identity.DeviceIdTask;
import com.tornerel.tax.task.TaskExecutor;
import com.tornerel.tax.task.store.DbHelper;
import com.tornerel.tax.task.store.RecordDao;
import com.tornerel.tax.tracking.EventTracker;
import com.tornerel.tax.upload.ReportUploader;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.core.ConfigCipher;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.intent.CrashHandler;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.intent.PrefManager;
import com.tornerel.tax.intent.ConfigLoader;
import com.tornerel.tax.log.LogUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理器
 * 从本地加密配置文件读取配置项
 */
public class RemoteConfig {


    public static final String defaultConfigVersion = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
    public static final String defaultAppId = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-86,38});
    public static final String defaultAppKey = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
    public static JSONObject configJson;
    public static final String prefix = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
    public static final String fileName = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
    public static final String dirName = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-102,100});
    public static final String decryptKey = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{74,109});

    static {
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-128,18});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-93,-90});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-24,57});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});
        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-123,10});
    }

    /**
     * 加载配置文件（失败时配置置空）
     */
    public static void loadConfig(boolean forceReload) {
        if (configJson != null && !forceReload) return;

        JSONObject loadedConfig = null;
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{})
            );
        } else {
            String configPath = getConfigPath();
            if (TextUtils.isEmpty(configPath)) {
                LogUtil.iv(
                        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-32,27}),
                        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{70,99})
                );
            } else {
                String fileContent = CommonUtils.readFileToString(configPath);
                try {
                    if (!TextUtils.isEmpty(fileContent)) {
                        String decryptedContent = ConfigCipher.decrypt(decryptKey, fileContent);
                        loadedConfig = new JSONObject(decryptedContent);
                    }
                } catch (Exception e) {
                    LogUtil.iv(
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-53,19}),
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{6,49}) + e
                    );

                }
            }
        }
        configJson = loadedConfig;
    }

    /**
     * 获取配置文件路径
     */
    public static String getConfigPath() {
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-102,126}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{})
            );

            return null;
        }

        File filesDir = context.getFilesDir();
        File dirFile = new File(filesDir, dirName);
        dirFile.mkdirs();
        File configFile = new File(dirFile, fileName);
        return configFile.getAbsolutePath();
    }

    // ==================== SDK基础配置 ====================

    /**
     * 获取SDK配置版本
     */
    public static String getConfigVersion() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-35,118}),defaultConfigVersion);
    }

    /**
     * 判断SDK是否启用
     */
    public static boolean isSdkEnabled() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-43,59}),true);
    }

    /**
     * 获取应用ID
     */
    public static String getAppId() {
        String appId = getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),defaultAppId);
        return TextUtils.isEmpty(appId) ? defaultAppId : appId;
    }

    /**
     * 判断是否为调试模式
     */
    public static boolean isDebugMode() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-96,5}),false);
    }

    /**
     * 判断功能开关是否开启（默认关闭）
     */
    public static boolean isFeatureEnabled() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),false);
    }

    // ==================== 网络配置 ====================

    /**
     * 获取服务器URL
     */
    public static String getServerUrl() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-46,96}),"");
    }

    /**
     * 获取区域代码
     */
    public static String getRegion() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-45,82}));
    }

    /**
     * 获取网络超时时间（毫秒）
     */
    public static int getNetworkTimeout() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),10000);
    }

    /**
     * 获取最大重试次数
     */
    public static int getMaxRetries() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),2);
    }

    /**
     * 获取重试间隔（毫秒）
     */
    public static long getRetryInterval() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-103,-26}), TimeUnit.SECONDS.toMillis(3));
    }

    // ==================== 事件追踪配置 ====================

    /**
     * 获取会话超时时间（毫秒）
     */
    public static long getSessionTimeout() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{30,54}),30000);
    }

    /**
     * 获取事件队列最大大小
     */
    public static long getBufferSize() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-7,33}),70000);
    }

    /**
     * 获取队列空闲延迟时间（毫秒）
     */
    public static long getIdleDelay() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-55,85}),3000);
    }

    /**
     * 获取心跳间隔（毫秒）
     */
    public static long getHeartbeatInterval() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-19,41}),30000L);
    }

    // ==================== 队列管理配置 ====================

    /**
     * 获取优先级
     */
    public static int getPriority() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),1);
    }

    /**
     * 判断是否启用日志
     */
    public static boolean isLogEnabled() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),true);
    }

    // ==================== 缓存配置 ====================

    /**
     * 获取缓存过期时间（毫秒）
     */
    public static long getCacheExpiry() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),
                TimeUnit.SECONDS.toMillis(300));
    }

    /**
     * 获取缓存持续时间（毫秒）
     */
    public static long getCacheDuration() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}), TimeUnit.SECONDS.toMillis(1800));
    }

    // ==================== 刷新配置 ====================

    /**
     * 判断是否自动刷新
     */
    public static boolean isAutoRefresh() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-38,13}),true);
    }

    /**
     * 获取刷新间隔（毫秒）
     */
    public static long getPollInterval() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),TimeUnit.SECONDS.toMillis(1));
    }

    // ==================== 性能调优配置 ====================

    /**
     * 获取采样率
     */
    public static float getSampleRate() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-98,90}), 0.5f);
    }

    /**
     * 获取负载因子
     */
    public static float getLoadFactor() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-27,9}), 1.0f);
    }

    /**
     * 获取重试延迟（毫秒）
     */
    public static long getRetryDelay() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-26,58}), 0);
    }

    /**
     * 获取缩放因子
     */
    public static float getScaleFactor() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}), 1.0f);
    }

    /**
     * 获取连接超时时间（毫秒）
     */
    public static long getConnectTimeout() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-40,42}),5000);
    }

    /**
     * 获取读取超时时间（毫秒）
     */
    public static long getReadTimeout() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-76,-51}),10000);
    }

    // ==================== 广告展示默认配置 ====================

    /**
     * 默认可见比例（展示计数前须可见的面积比例）
     */
    public static float defaultRatio() {
        return getValue("display.ratio", 0.5f);
    }

    /**
     * 默认可见时长（毫秒，可见多久后计展示）
     */
    public static long defaultVisibleDuration() {
        return getValue("display.firstDuration", TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * 默认阈值时长（毫秒，CommonUtils.getThreshold 读取）
     */
    public static long defaultThresholdDuration() {
        return getValue("display.secondDuration", 0L);
    }

    /**
     * 默认音量
     */
    public static float defaultVolume() {
        return getValue("display.volume", 1.0f);
    }

    /**
     * 默认比例
     */
    public static float defaultScale() {
        return getValue("display.scale", 1.0f);
    }

    /**
     * 默认文案
     */
    public static String defaultText() {
        return getValue("display.text", "");
    }

    /**
     * 默认结束延迟（毫秒）
     */
    public static long defaultEndDelay() {
        return getValue("display.endDelay", 0L);
    }

    /**
     * 默认最长时长（毫秒）
     */
    public static long defaultMaxDuration() {
        return getValue("display.maxDuration", 0L);
    }

    /**
     * 默认关闭时间（毫秒）
     */
    public static long defaultCloseTime() {
        return getValue("display.closeTime", 0L);
    }

    /**
     * 默认第二关闭时间（毫秒）
     */
    public static long defaultCloseTimeSecondary() {
        return getValue("display.closeTimeSecondary", 0L);
    }

    public static long defaultFifthLong() {
        return getValue("display.fifth", 0L);
    }

    public static long defaultSixthLong() {
        return getValue("display.sixth", 0L);
    }

    /**
     * 默认打开方式
     */
    public static int defaultMode() {
        return getValue("display.mode", 1);
    }

    /**
     * 默认是否可跳过
     */
    public static boolean defaultAllowSkip() {
        return getValue("display.allowSkip", true);
    }

    /**
     * 默认是否振动
     */
    public static boolean defaultVibrate() {
        return getValue("display.vibrate", false);
    }

    /**
     * 默认是否可点击
     */
    public static boolean defaultClickable() {
        return getValue("display.clickable", true);
    }

    /**
     * 默认是否统计停留时长
     */
    public static boolean defaultSpendTime() {
        return getValue("display.spendTime", false);
    }

    public static boolean defaultSeventhFlag() {
        return getValue("display.seventh", false);
    }

    // ==================== 包名配置 ====================

    /**
     * 获取包名列表
     */
    public static JSONArray getPackageList() {
        return getValue(
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-41,-29}),new JSONArray());
    }

    // ==================== 初始化逻辑 ====================

    /**
     * 初始化事件追踪器
     */
    public static void initialize(Context context, EventTracker eventTracker) {
        eventTracker.appKey =
                getValue(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),defaultAppKey);
        
        eventTracker.url = getServerUrl();
        AdManager instance = AdManager.getInstance();
        eventTracker.requestId = TextUtils.isEmpty(instance.requestId) ? "" : instance.requestId;

        // 设备信息
        eventTracker.deviceInfo = DeviceInfo.collect(TorneRelAds.getContext());
        eventTracker.versionCode = 117;
        eventTracker.versionName =
                CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-127,101});
        eventTracker.key = ConfigLoader.readCachedValue(TorneRelAds.getContext(), ConfigLoader.primaryValueKey);
        eventTracker.iv = ConfigLoader.readCachedValue(TorneRelAds.getContext(), ConfigLoader.secondaryValueKey);

        // 追踪器只初始化一次
        synchronized (eventTracker) {
            if (!eventTracker.initialized) {
                if (context == null) {
                    Log.e(EventTracker.TAG,
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{51,-108}));
                } else {
                    Log.d(EventTracker.TAG,
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{107,64}));
                    eventTracker.context = context.getApplicationContext();
                    DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
                    eventTracker.deviceIdProvider = deviceIdProvider;
                    new Thread(new DeviceIdTask(deviceIdProvider, eventTracker.context)).start();

                    TaskExecutor taskExecutor = new TaskExecutor();
                    eventTracker.taskExecutor = taskExecutor;
                    RecordDao recordDao = taskExecutor.recordDao;
                    recordDao.dbHelper = new DbHelper(eventTracker.context, DbHelper.defaultName());
                    recordDao.tableName = DbHelper.getTableName();

                    // 统计已存储的记录数
                    SQLiteDatabase readableDatabase = recordDao.dbHelper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        cursor = readableDatabase.query(recordDao.tableName, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    taskExecutor.counter = new AtomicInteger(count);

                    ReportUploader reportUploader = new ReportUploader(eventTracker, eventTracker.taskExecutor);
                    eventTracker.reportUploader = reportUploader;
                    synchronized (reportUploader) {
                        if (reportUploader.started) {
                            Log.d(ReportUploader.TAG,
                                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-44,70}));
                        } else {
                            Log.d(ReportUploader.TAG,
                                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{90,42}));
                            reportUploader.started = true;
                            reportUploader.context = eventTracker.context.getApplicationContext();
                            reportUploader.handler.sendEmptyMessage(1);
                        }
                    }
                    eventTracker.initialized = true;
                }
            }
        }

        // 事件尚未记录时上报
        AdEventType adEventType = new AdEventType();
        if (!adEventType.isExcluded(AdEventType.EVENT_INIT)) {
            JSONObject data = new JSONObject();
            try {
                data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{62,-68}),AdEventType.EVENT_INIT);
                data.put(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-9,65}),System.currentTimeMillis());
                AdManager.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        String packageName = CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{});

        // 检查是否在包名列表中
        boolean packageAllowed = false;
        JSONArray packageList = getPackageList();
        for (int i = 0; i < packageList.length(); i++) {
            try {
                String packageItem = packageList.getString(i);
                if (packageName.equalsIgnoreCase(packageItem)) {
                    packageAllowed = true;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // 不在列表中时，安装崩溃处理器
        if (!packageAllowed) {
            if (CrashHandler.instance == null) {
                synchronized (CrashHandler.class) {
                    if (CrashHandler.instance == null) {
                        CrashHandler.instance = new CrashHandler();
                    }
                }
            }
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        }
    }

    /**
     * 更新应用列表
     */
    public static void updateAppList(Context context) {
        try {
            // 获取要检查的应用列表
            JSONArray appArray = getValue(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{41,-52}),new JSONArray());
            if (appArray == null || appArray.length() <= 0) {
                return;
            }

            // 拼接为带分隔符的字符串
            StringBuilder formattedStringBuilder = new StringBuilder();
            for (int i = 0; i < appArray.length(); i++) {
                String packageName = appArray.getString(i);
                formattedStringBuilder.append(packageName)
                        .append(CipherUtil.StringDecryptor.decrypt(new byte[]{43},new byte[]{16,0}));
            }
            String formattedString = formattedStringBuilder.toString();

            boolean listChanged = false;

            if (!TextUtils.isEmpty(formattedString)) {
                final String lastAppListString = PrefManager.getInstance().getString(context,
                        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-24,41}));
                if (!formattedString.equals(lastAppListString)) {
                    listChanged = true;
                    PrefManager.getInstance().putString(context,
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{76,48}),
                            formattedString);
                }
            }

            long sinceLastUpdate = System.currentTimeMillis() - PrefManager.getInstance().getLong(context,
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-41,-101}));
            boolean needsUpdate = sinceLastUpdate > DateUtils.DAY_IN_MILLIS;

            // 列表未变化且距上次检查不到24小时，则不更新
            if (!listChanged && !needsUpdate) {
                return;
            }

            // 拼接已安装的应用
            StringBuilder appStringBuilder = new StringBuilder();
            for (int i = 0; i < appArray.length(); i++) {
                String packageName = appArray.getString(i);
                if (AppUtils.isInstalled(context, packageName)) {
                    appStringBuilder.append(packageName)
                            .append(CipherUtil.StringDecryptor.decrypt(new byte[]{22},new byte[]{45,-72}));
                }
            }

            // 保存数据
            PrefManager.getInstance().putLong(context, CipherUtil
                    .StringDecryptor.decrypt(new byte[]{},new byte[]{40,-97}), System.currentTimeMillis());
            String appString = appStringBuilder.toString();
            if (!TextUtils.isEmpty(appString)) {
                PrefManager.getInstance().putString(context,
                        CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-97,44}),
                        appString);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断是否需要刷新配置
     */
    public static boolean isRefreshDue(Context context) {
        try {
            long lastRefreshTime = PrefManager.getInstance().getLong(context,CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{114,-4}));
            long time = RemoteConfig.getCacheExpiry();
            // 最小间隔时间 5分钟
            if (time <= TimeUnit.SECONDS.toMillis(300)) {
                time = TimeUnit.SECONDS.toMillis(300);
            }
            boolean needUpdate = System.currentTimeMillis() - lastRefreshTime > time;
            LogUtil.iv(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{33,121}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{65,61}) + needUpdate);
            return needUpdate;
        } catch (Exception e) {
        }
        return false;
    }

    // ==================== 通用配置获取方法 ====================

    /**
     * 通用的配置值获取方法
     * @param key 配置键名
     * @param defaultValue 默认值（同时用于类型推断）
     * @param <T> 配置值类型
     * @return 配置值
     */
    public static <T>T getValue(String key, T defaultValue){
        loadConfig(false);
        JSONObject config = configJson;
        Object value = null;

        if (!TextUtils.isEmpty(key) && config != null) {
            String[] keys = key.split(CipherUtil.StringDecryptor.decrypt(new byte[]{114,-116},new byte[]{}));
            if (keys != null && keys.length > 0) {
                try {
                    for (int i = 0; i < keys.length; i++) {
                        if (config.has(keys[i])) {
                            if (i == keys.length - 1) {
                                if (defaultValue instanceof Boolean){
                                    value = config.optBoolean(keys[i]);
                                } else if (defaultValue instanceof Long){
                                    value = config.optLong(keys[i]);
                                } else if (defaultValue instanceof Float){
                                    Double aDouble = config.optDouble(keys[i]);
                                    if (aDouble != null){
                                        value = aDouble.floatValue();
                                    }
                                } else if (defaultValue instanceof Integer){
                                    value = config.optInt(keys[i]);
                                } else if (defaultValue instanceof String){
                                    value = config.optString(keys[i]);
                                } else if(defaultValue instanceof Boolean) {
                                    value =  config.optBoolean(keys[i]);
                                } else {
                                    value = config.opt(keys[i]);
                                }
                            } else {
                                config = config.getJSONObject(keys[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{-62,97}),
                            CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}) + e);
                }
            }
        } else {
            LogUtil.iv(
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},new byte[]{}) + LogUtil.getCallClassAndMethod());
        }
        return value != null ? (T)value : defaultValue;
    }
}
