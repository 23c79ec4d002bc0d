/*
 * Keeps report payloads that failed to send as files in a private directory and resends them
 * later. saveEntry writes a JSON string on the shared I/O executor under a name made of a fixed
 * prefix, the content hash and the current time. scheduleRetry queues at most one RetryTask per 15
 * seconds on a single-thread scheduler. The task checks the network, reads the prefixed files
 * back, sends entries of two event types, and deletes a file through DeleteEntryTask once the
 * server answers 200 to 399. The retrying flag, lastRetryTime and retryExecutor are the state that
 * scheduleRetry and the task share.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.intent.FileUtil;
import com.tornerel.tax.intent.IntentHelper;
import com.tornerel.tax.intent.executor.ThreadPoolConfig;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
    public static volatile ReportCache instance;
    public Context context;
    public final String cacheDirName;
    public final String filePrefix;
    public File cacheDir;
    public ExecutorService ioExecutor;
    /**
     * True while a RetryTask is working through the cache; scheduleRetry checks it so a second
     * pass does not start during one.
     */
    public boolean retrying;
    public ScheduledExecutorService retryExecutor;
    /**
     * Wall-clock millis when a RetryTask last began; scheduleRetry waits at least 15 seconds past
     * it.
     */
    public long lastRetryTime;

    /**
     * Only the first call's context counts; later calls return the same object whatever they pass.
     * A null context falls back to TorneRelAds.getContext(), otherwise the application context is
     * kept so the singleton holds no Activity.
     */
    public static ReportCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportCache.class) {
                if (instance == null) {
                    instance = new ReportCache(context != null ? context.getApplicationContext() : TorneRelAds.getContext());
                }
            }
        }
        return instance;
    }

    public ReportCache(Context context) {
        CipherUtil.decode(new byte[]{}, new byte[]{});
        cacheDirName = CipherUtil.decode(new byte[]{}, new byte[]{});
        filePrefix = CipherUtil.decode(new byte[]{}, new byte[]{});
        this.context = context;
        cacheDir = new File(getCacheDirPath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        ioExecutor = ThreadPoolConfig.createExecutor();
    }

    public final String getCacheDirPath() {
        return context.getFilesDir().getAbsolutePath() + File.separator + cacheDirName;
    }

    /**
     * Null or empty content is dropped. The write runs on ioExecutor, so the caller returns before
     * the file exists; any Exception or Error while naming or writing is only printed, and that
     * entry is lost.
     */
    public void saveEntry(String content) {
        if (TextUtils.isEmpty(content)) return;
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = createFileName(ReportCache.this, content);
                    LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{89, 124}), CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-17, -18}) + fileName);
                    FileUtil.writeStringToFile(content, cacheDir, fileName, false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For example, hash 12345 and time 5000 give prefix, then 12345, a separator, then 5000. The
     * time part keeps two saves of identical content in different milliseconds from sharing a
     * file.
     */
    public static String createFileName(ReportCache cache, String content) {
        return cache.filePrefix + String.valueOf(content.hashCode()) + CipherUtil.Decoder.decrypt(new byte[]{-99}, new byte[]{}) + System.currentTimeMillis();
    }

    /**
     * Keeps only files whose name starts with the filter prefix and skips empty ones, so a
     * zero-length file stays on disk but is never resent. The order follows listFiles, which
     * guarantees none.
     */
    public List<CacheEntry> readCachedEntries() {
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}));
            }
        });
        List<CacheEntry> list = new ArrayList<>();
        for (File file : files) {
            String content = FileUtil.readFileText(file);
            if (!TextUtils.isEmpty(content)) {
                CacheEntry entry = new CacheEntry();
                entry.name = file.getName();
                entry.content = content;
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Synchronized against the task's finally block, which clears retryExecutor. A run is queued
     * one second later only if no pass is active, no scheduler exists and 15 seconds have passed:
     * after a pass starting at 100 s, a call at 110 s is ignored and one at 115 s schedules.
     */
    public synchronized void scheduleRetry() {
        if (!retrying && ((System.currentTimeMillis() - lastRetryTime) >= 15 * 1000L)) {
            if (retryExecutor == null) {
                retryExecutor = Executors.newSingleThreadScheduledExecutor();
                retryExecutor.schedule(new RetryTask(context), 1, TimeUnit.SECONDS);
            }
        }
    }

    public static class CacheEntry {
        public String name;
        public String content;
    }

    // 重新发送成功后删除缓存文件
    public static class DeleteEntryTask implements Runnable {
        public final ReportCache cache;
        public final CacheEntry entry;

        public DeleteEntryTask(ReportCache cache, CacheEntry entry) {
            this.cache = cache;
            this.entry = entry;
        }

        @Override
        public void run() {
            new File(cache.cacheDir, entry.name).delete();
        }
    }

    /**
     * Inner class, so it shares retrying, lastRetryTime and ioExecutor with the cache. The context
     * is held weakly so a pending task does not keep it alive; if it has been collected, the pass
     * ends without sending.
     */
    public class RetryTask implements Runnable {
        public WeakReference<Context> contextRef;

        public RetryTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (retrying) {
                return;
            }
            // Stamped before any check, so even a pass that stops for lack of network or context
            // restarts the 15-second throttle.
            lastRetryTime = System.currentTimeMillis();
            try {
                if (contextRef == null) {
                    return;
                }
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                retrying = true;
                boolean isNetworkAvailable = IntentHelper.isNetworkConnected(context);
                if (!isNetworkAvailable) {
                    LogUtil.iv(CipherUtil.decode(new byte[]{}, new byte[]{}), CipherUtil.decode(new byte[]{}, new byte[]{}));
                    return;
                }

                List<CacheEntry> entries = getInstance(context).readCachedEntries();
                if (entries.isEmpty()) {
                    LogUtil.iv(CipherUtil.decode(new byte[]{}, new byte[]{}), CipherUtil.decode(new byte[]{}, new byte[]{}));
                    return;
                }

                for (CacheEntry entry : entries) {
                    if (entry == null || TextUtils.isEmpty(entry.content) || TextUtils.isEmpty(entry.name)) {
                        continue;
                    }

                    LogUtil.iv(CipherUtil.decode(new byte[]{}, new byte[]{}), entry.content + CipherUtil.decode(new byte[]{}, new byte[]{}) + entry.name);

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(entry.content);
                    } catch (JSONException e) {
                        // a record that is no JSON can never be sent: drop it and go on with the rest
                        ioExecutor.execute(new DeleteEntryTask(ReportCache.this, entry));
                        continue;
                    }
                    // Read with opt methods, so a missing key gives an empty string or 0 rather
                    // than an exception; a missing event type matches neither branch below and the
                    // file stays for the next pass.
                    final String url = jsonObject.optString(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    final String eventType = jsonObject.optString(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    final long timestamp = jsonObject.optLong(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    final String extra = jsonObject.optString(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    // These two keys are removed before the object can serve as a request body, so
                    // those fields are not sent.
                    jsonObject.remove(CipherUtil.decode(new byte[]{}, new byte[]{}));
                    jsonObject.remove(CipherUtil.decode(new byte[]{}, new byte[]{}));

                    if (CipherUtil.decode(new byte[]{}, new byte[]{}).equals(eventType)) {
                        HttpClient.request(url, 2, null, new HttpClient.ResponseListener() {

                            @Override
                            public void onResult(int status, String message, String response) {
                                LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}), CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-45, 41}) + message + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + entry.content);
                                // Only a status from 200 to 399 counts as delivered and removes
                                // the file; any other status leaves it for a later pass.
                                if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                                    ReportCache cache = getInstance(context);
                                    cache.ioExecutor.execute(
                                            new DeleteEntryTask(cache, entry));
                                }
                                // Runs for every status, so the track result with the stored
                                // timestamp and extra value is reported whether or not the resend
                                // worked.
                                new AdEventType().reportTrackResult(url, status, message, response, timestamp, extra);
                            }
                        });
                    } else if (CipherUtil.decode(new byte[]{51, 5, 48, 30}, new byte[]{67, 106}).equals(eventType)) {
                        // Posts the pruned JSON as the body; unlike the branch above, success here
                        // only deletes the file.
                        HttpClient.request(url, 2, null, jsonObject.toString(), new HttpClient.ResponseListener() {

                            @Override
                            public void onResult(int status, String message, String response) {
                                LogUtil.iv(CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-27, 33}), CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-47, 59}) + status + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{-90, -90}) + message + CipherUtil.Decoder.decrypt(new byte[]{}, new byte[]{}) + entry.content);
                                if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                                    ReportCache cache = getInstance(context);
                                    cache.ioExecutor.execute(
                                            new DeleteEntryTask(cache, entry));
                                }
                            }
                        });
                    }
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                // Locked on the cache so this reset cannot interleave with scheduleRetry. Clearing
                // retryExecutor is what lets the next scheduleRetry build a new scheduler; without
                // it no further pass would be queued.
                synchronized (ReportCache.this) {
                    retrying = false;
                    retryExecutor.shutdown();
                    retryExecutor = null;
                }
            }
        }
    }
}
