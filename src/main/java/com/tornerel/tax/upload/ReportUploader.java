package com.tornerel.tax.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.common.AppUtils;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.device.DeviceInfoProvider;
import com.tornerel.tax.http.HttpClient;
import com.tornerel.tax.identity.DeviceIdProvider;
import com.tornerel.tax.task.TaskExecutor;
import com.tornerel.tax.task.store.RecordDao;
import com.tornerel.tax.tracking.EventTracker;
import com.tornerel.tax.intent.ConfigLoader;
import com.tornerel.tax.intent.DeviceIdentity;
import com.tornerel.tax.intent.service.ServiceHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUploader {
    public static String TAG;

    static {
        TAG = CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 217, (byte) 97});
    }

    public Handler handler;
    public EventTracker config;
    public TaskExecutor store;
    public HandlerThread workerThread;
    public boolean uploading;
    public long lastUploadTime;
    public long retryDelay = 10 * 1000;
    public int maxPending = 20;
    public Context context;
    public boolean started;

    public ReportUploader(EventTracker config, TaskExecutor store) {
        this.config = config;
        this.store = store;

        // 创建一个背景线程，用于处理上传工作，避免占用主线程
        workerThread = new HandlerThread(CipherUtil.decode(new byte[0], new byte[0]));
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) { // 1 表示触发上传
                    // 检查网络连接
                    Context ctx = context.getApplicationContext();
                    NetworkInfo activeNetwork = null;
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 151, (byte) 120})); // 获取网络状态管理器
                        activeNetwork = connectivityManager.getActiveNetworkInfo();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    boolean isNetworkReady = activeNetwork != null && activeNetwork.isConnected();

                    if (!isNetworkReady) {
                        logDebug(ReportUploader.this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]));
                        scheduleNext();
                        return;
                    }

                    // URL 为空时稍后重试
                    String upUrl = ReportUploader.this.config.url;
                    if (TextUtils.isEmpty(upUrl)) {
                        logDebug(ReportUploader.this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]));
                        scheduleNext();
                        return;
                    }

                    // 积压过多时上传后立即继续，否则延迟后再调度
                    int records = ReportUploader.this.store.counter.get();
                    if (records > maxPending) {
                        upload(upUrl, false);
                    } else {
                        upload(upUrl, true);
                    }
                }
            }
        };
    }

    public static void logDebug(ReportUploader uploader, String msg) {
        Log.d(TAG, msg);
    }

    public final void scheduleNext() {
        // 延迟后再次触发上传任务
        handler.sendEmptyMessageDelayed(1, retryDelay);
    }

    public final void upload(String url, final boolean reschedule) {
        // 1、获取上传数据
        final List<TaskExecutor.Record> snapshot;
        synchronized (store) {
            RecordDao dao = store.recordDao;
            snapshot = new ArrayList<>();
            SQLiteDatabase db = dao.dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(dao.tableName, null, null, null, null, null, null, String.valueOf(maxPending));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TaskExecutor.Record record = new TaskExecutor.Record();
                        record.rowId = cursor.getInt(cursor.getColumnIndex(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 149, (byte) 193})));
                        record.content = cursor.getString(cursor.getColumnIndex(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 168, (byte) 158})));
                        snapshot.add(record);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (snapshot.isEmpty()) {
            scheduleNext();
            return;
        }
        logDebug(this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 184, (byte) 100}) + snapshot.size());

        List<JSONObject> saves = new ArrayList<>();
        for (TaskExecutor.Record record : snapshot) {
            JSONObject save = null;
            try {
                save = new JSONObject(record.content);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (save != null) {
                saves.add(save);
            }
        }

        if (saves.isEmpty()) {
            scheduleNext();
            return;
        }

        // 2、拼装上传信息
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (JSONObject save : saves) {
                array.put(save);
            }
            body.put(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 24, (byte) 69}), array);
            fillDeviceInfo(context, body);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        String content = body.toString();

        // 3、Gzip压缩
        String charset = CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]);
        byte[] gzip = null;
        if (content != null && content.length() != 0) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(content.getBytes(charset));
                gos.close();
                gzip = bos.toByteArray();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        // 4、加密
        byte[] encrypt = null;
        try {
            byte[] key = ConfigLoader.hexToBytes(config.key);
            byte[] iv = ConfigLoader.hexToBytes(config.iv);
            Cipher cipher = Cipher.getInstance(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 49, (byte) 223}));
            cipher.getBlockSize();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 159, (byte) 49})), new IvParameterSpec(iv));
            encrypt = cipher.doFinal(gzip);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // 5、上传回调方法
        UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // 删除那些已成功上传的记录
                    logDebug(ReportUploader.this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]));
                    TaskExecutor executor = store;
                    synchronized (executor) {
                        try {
                            Log.d(executor.tag, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 169, (byte) 49}) + snapshot.size());
                            int deleted = executor.recordDao.deleteByIds(snapshot);
                            Log.d(executor.tag, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 187, (byte) 194}) + deleted);
                            for (int i = 0; i < snapshot.size(); i++) {
                                executor.counter.decrementAndGet();
                            }
                            Log.d(executor.tag, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 70, (byte) 107}) + executor.counter.get());
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    logDebug(ReportUploader.this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 135, (byte) 4}));
                }

                // 记录最后一次上传时间
                lastUploadTime = System.currentTimeMillis();
                logDebug(ReportUploader.this, CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]) + reschedule);
                if (reschedule) {
                    scheduleNext();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };

        // 6、真实上传
        if (encrypt != null && encrypt.length != 0) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 234, (byte) 44}), CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 162, (byte) 15}));
            headers.put(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 152, (byte) 47}), CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 178, (byte) 36}));
            headers.put(CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]), CipherUtil.StringDecryptor.decrypt(new byte[0], new byte[0]));
            HttpClient.post(url, headers, encrypt, 15, new ResultListener(this, uploadCallback));
        } else {
            uploadCallback.onResult(false);
        }
    }

    public final void fillDeviceInfo(Context ctx, JSONObject report) {
        try {
            // time zone
            TimeZone tz = TimeZone.getDefault();
            int zone = tz.getOffset(System.currentTimeMillis());
            zone = zone / 1000 / 60;
            report.put(CipherUtil.decode(new byte[0], new byte[0]), zone);

            long installDate = DeviceInfo.getInstallTime(ctx);
            if (installDate > 0) {
                report.put(CipherUtil.decode(new byte[0], new byte[0]), installDate);
            }

            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfoProvider.getInstance().getValue(CipherUtil.decode(new byte[0], new byte[0])));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), config.getSessionId());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ((DeviceIdProvider) config.getAppConfig()).getSettingsId(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ((DeviceIdProvider) config.getAppConfig()).getProviderId(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ((DeviceIdProvider) config.getAppConfig()).getLocalId(ctx));
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            report.put(CipherUtil.decode(new byte[0], new byte[0]), language + CipherUtil.decode(new byte[0], new byte[0]) + country);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ctx.getPackageName());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), config.getAppKey());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), Build.MANUFACTURER);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), Build.MODEL);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), Build.VERSION.RELEASE);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), Build.DISPLAY);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getAppVersion(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), String.valueOf(AppUtils.getVersionCode(ctx)));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), config.getChannel());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), config.getVersion());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getNetworkType(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getScreenDensity(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getAppName(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.getCpuCores());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.getTotalStorage(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isRooted() ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isWifiConnected(ctx) ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.getBatteryLevel(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isAdTrackingLimited(ctx) ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isEmulator() ? 1 : 2);
            // api 19限定使用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isNfcAvailable(ctx) ? 1 : 2);
            }
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isBluetoothEnabled(ctx) ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isDebuggerConnected() ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isGpsEnabled(ctx) ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.getFreeStorage(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.isHeadsetPlugged(ctx) ? 1 : 2);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceInfo.getNetworkOperator(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getCarrier(TorneRelAds.getContext()));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getRomVersion(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), DeviceIdentity.getId(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ((DeviceIdProvider) config.getAppConfig()).isProviderEnabled(ctx) ? CipherUtil.decode(new byte[0], new byte[0]) : CipherUtil.decode(new byte[0], new byte[0]));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ((DeviceIdProvider) config.getAppConfig()).isLocalEnabled(ctx) ? CipherUtil.decode(new byte[0], new byte[0]) : CipherUtil.decode(new byte[0], new byte[0]));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), Build.HARDWARE);
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AppUtils.getBootId(ctx));
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AdManager.getInstance().getAppId());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AdManager.getInstance().getSdkVersion());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AdManager.getInstance().getPlatform());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), AdManager.getInstance().getChannel());
            report.put(CipherUtil.decode(new byte[0], new byte[0]), ServiceHelper.getCountry());
            if (!TextUtils.isEmpty(AdManager.getInstance().getAppKey())) {
                report.put(CipherUtil.decode(new byte[0], new byte[0]), AdManager.getInstance().getAppKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportFailure(ReportUploader uploader, String msg) {
        logDebug(uploader, msg);
    }

    // 请求结果交回上传回调
    public static class ResultListener extends ListenerCallback {

        public final UploadCallback callback;

        public ResultListener(ReportUploader uploader, UploadCallback callback) {
            this.uploader = uploader;
            this.listener = this;
            this.callback = callback;
        }

        public void onResult(boolean success) {
            callback.onResult(success);
        }
    }

    public interface UploadCallback {
        void onResult(boolean success);
    }
}
