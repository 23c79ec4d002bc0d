/*
 * Keeps event payloads that could not be delivered as JSON text files in a private directory under
 * the app's files dir, and sends them again later. saveAsync writes one file per payload on the
 * shared thread pool. scheduleRetry runs under the instance lock and is guarded by the retrying
 * flag, a 15 second cool-down and the existence of retryExecutor; it starts one RetryTask a second
 * later on its own single-thread scheduler. The task reads the cached files through
 * loadCachedFiles and uses a type field in each payload to choose between two HTTP request forms.
 * A file is deleted only after a 2xx or 3xx response, and the task's finally block clears the flag
 * and discards the scheduler so the next scheduleRetry can create a new one.
 */
package com.tornerel.tax.cache.file;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ByteStrings;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.utils.FileUtil;
import com.tornerel.tax.utils.NetworkUtil;
import com.tornerel.tax.utils.thread.ThreadPools;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCacheManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed manager.
     */
    public static volatile EventCacheManager instance;
    /**
     * Name of the cache subdirectory under the files dir, fixed at construction.
     */
    public final String dirName;
    /**
     * Prefix put on every cache file name by buildFileName.
     */
    public final String filePrefix;
    public File cacheDir;
    public Context context;
    public ExecutorService executor;
    /**
     * Set by RetryTask once it has a live context and cleared in its finally block under the
     * instance lock, so that only one run processes files at a time.
     */
    public boolean retrying;
    /**
     * Stamped at the start of each RetryTask run; scheduleRetry refuses a new run within 15000 ms
     * of it.
     */
    public long lastRetryTime;
    /**
     * Non-null from the moment scheduleRetry schedules a task until that task's finally block
     * discards it, so it also acts as a "task pending" guard.
     */
    public ScheduledExecutorService retryExecutor;

    public EventCacheManager(Context context) {
        ByteStrings.decode(new byte[]{}, new byte[]{});
        dirName = ByteStrings.decode(new byte[]{}, new byte[]{});
        filePrefix = ByteStrings.decode(new byte[]{}, new byte[]{});
        // The context must be set before getDirPath runs, because the path is derived from it.
        this.context = context;
        String dir = getDirPath();
        cacheDir = new File(dir);
        // The directory is created once, here, so later writes and listings can assume it exists.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        executor = ThreadPools.getExecutor();
    }

    /**
     * Stores the application context rather than the caller's, so a passed activity is not
     * retained; a null argument falls back to the global context. Only the first call's context is
     * used, and later arguments are ignored.
     */
    public static EventCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EventCacheManager.class) {
                if (instance == null) {
                    instance = new EventCacheManager(context != null ? context.getApplicationContext() : TorneRelAds.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Joins the absolute internal files directory, the platform separator and dirName, so the
     * cache lives in app-private storage.
     */
    public final String getDirPath() {
        return context
                .getFilesDir()
                .getAbsolutePath()
                .concat(File.separator)
                .concat(dirName);
    }

    public void saveAsync(final String jsonStr) {
        // Null or empty payloads are dropped and no file is written.
        if (TextUtils.isEmpty(jsonStr)) return;

        // The write runs on the pool so the caller never blocks on disk I/O; any Exception or
        // Error is only printed and the payload is lost.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = buildFileName(EventCacheManager.this, jsonStr);
                    LogUtil.iv(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{89, 124}),
                            ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + fileName);
                    FileUtil.writeFile(jsonStr, cacheDir, fileName, false);
                } catch (Exception | Error ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Name is prefix, payload hashCode, a separator and the current time in ms; for example, hash
     * 42 at time 1000 gives prefix + "42" + separator + "1000". Two saves of the same payload in
     * the same millisecond get the same name.
     */
    public static String buildFileName(EventCacheManager manager, String json) {
        return manager.filePrefix
                .concat(String.valueOf(json.hashCode()))
                .concat(ByteStrings.Decoder.decrypt(new byte[]{-99}, new byte[]{}))
                .concat(String.valueOf(System.currentTimeMillis()));
    }

    public synchronized void scheduleRetry() {
        // Example: a run started at 100000 ms and a call at 110000 ms differ by 10000, which is
        // under 15000, so the call returns without scheduling.
        if (retrying || (System.currentTimeMillis() - lastRetryTime < 15 * 1000)) return;
        // An existing scheduler means a task is already pending or running, so only the caller
        // that finds it null schedules a run.
        if (retryExecutor == null) {
            retryExecutor = Executors.newSingleThreadScheduledExecutor();
        } else {
            return;
        }
        retryExecutor.schedule(new RetryTask(context), 1, TimeUnit.SECONDS);
    }

    /**
     * Inner class so it can read and reset the manager's retrying, lastRetryTime, executor and
     * retryExecutor.
     */
    public class RetryTask implements Runnable {

        /**
         * Held weakly so a pending task does not keep the context alive; once it is collected, the
         * run does nothing but the cleanup in finally.
         */
        public WeakReference<Context> contextRef;

        public RetryTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (retrying) return;

            // Stamped before any checks, so the cool-down counts from the start of the run even
            // when it stops early for lack of a context or network.
            lastRetryTime = System.currentTimeMillis();

            try {
                Context context;
                if (contextRef == null) return;

                context = contextRef.get();
                if (context == null) return;

                retrying = true;

                // With no network, the files stay on disk for a later retry.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    LogUtil.iv(ByteStrings.decode(new byte[]{}, new byte[]{}),
                            ByteStrings.decode(new byte[]{}, new byte[]{}));
                    return;
                }

                // Only non-empty files come back from loadCachedFiles.
                List<CachedFile> files = EventCacheManager.getInstance(context).loadCachedFiles();
                if (!files.isEmpty()) {
                    for (CachedFile file : files) {
                        if (file != null && !TextUtils.isEmpty(file.content) && !TextUtils.isEmpty(file.fileName)) {
                            LogUtil.iv(ByteStrings.decode(new byte[]{}, new byte[]{}),
                                    file.content + ByteStrings.decode(new byte[]{}, new byte[]{}) + file.fileName);

                            JSONObject json;
                            try {
                                json = new JSONObject(file.content);
                            } catch (JSONException e) {
                                // a file that is no JSON can never be sent: drop it and go on with the rest
                                executor.execute(new DeleteCachedFileTask(EventCacheManager.this, file));
                                continue;
                            }
                            // The opt getters give "" or 0 for missing keys instead of throwing,
                            // so a payload lacking a field is still processed.
                            final String endpoint = json.optString(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            final String type = json.optString(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            final long time = json.optLong(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            final String extra = json.optString(ByteStrings.decode(new byte[]{}, new byte[]{}));

                            // Two fields are removed after they have been read, so the JSON that
                            // the body-carrying branch sends no longer contains them.
                            json.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            json.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));

                            // The type picks the request form: this branch sends no body, the next
                            // sends the remaining JSON as the body. A payload matching neither
                            // type is neither sent nor deleted and stays in the cache.
                            if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(type)) {
                                HttpRequest.request(endpoint,
                                        2,
                                        null,
                                        new HttpRequest.ResultCallback() {
                                            @Override
                                            public void onResult(int code, String msg, String response) {
                                                LogUtil.iv(
                                                        ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}),
                                                        ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + code
                                                                + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-45, 41}) + msg
                                                                + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + file.content);

                                                // Any 2xx or 3xx code counts as delivered and the
                                                // file is deleted on the pool; other codes leave it
                                                // for the next retry. Either way the outcome is then
                                                // passed to reportDetail with the stored time and
                                                // extra values.
                                                if (code >= 200 && code < 400) {
                                                    EventCacheManager.getInstance(context).executor.execute(new DeleteCachedFileTask(EventCacheManager.getInstance(context), file));
                                                }

                                                new EventLogger().reportDetail(endpoint, code, msg, response, time, extra);
                                            }
                                        });
                            } else {
                                if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(type)) {
                                    HttpRequest.requestWithBody(endpoint, 2, null, json.toString(),
                                            new HttpRequest.ResultCallback() {
                                                @Override
                                                public void onResult(int code, String msg, String response) {
                                                    LogUtil.iv(
                                                            ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-27, 33}),
                                                            ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-47, 59}) + code
                                                                    + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{-90, -90}) + msg
                                                                    + ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}) + file.content);

                                                    // Same delivery range as the bodiless branch, but
                                                    // this branch calls no reportDetail.
                                                    if (code >= 200 && code < 400) {
                                                        EventCacheManager.getInstance(context).executor.execute(new DeleteCachedFileTask(EventCacheManager.getInstance(context), file));
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.iv(ByteStrings.decode(new byte[]{}, new byte[]{}),
                            ByteStrings.decode(new byte[]{}, new byte[]{}));
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            } finally {
                // Done under the instance lock so it cannot interleave with scheduleRetry.
                // shutdown does not wait for running tasks, so calling it from inside the task is
                // allowed, and nulling the field lets the next scheduleRetry create a fresh
                // scheduler.
                synchronized (EventCacheManager.this) {
                    retrying = false;
                    retryExecutor.shutdown();
                    retryExecutor = null;
                }
            }
        }


    }

    public List<CachedFile> loadCachedFiles() {
        // Only names starting with a fixed prefix are listed, and the order follows listFiles,
        // which is unspecified.
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {return name.startsWith(ByteStrings.Decoder.decrypt(new byte[]{}, new byte[]{}));}
        });
        List<CachedFile> fileList = new ArrayList<>();
        for (File file : files) {
            String content = FileUtil.readFile(file);
            // A file that reads as empty is skipped but left on disk.
            if (!TextUtils.isEmpty(content)) {
                CachedFile cachedFile = new CachedFile();
                cachedFile.fileName = file.getName();
                cachedFile.content = content;
                fileList.add(cachedFile);
            }
        }
        return fileList;
    }

    /**
     * Carries the file name along with its content so that a later delete task can find the file
     * again.
     */
    public static class CachedFile {
        public String fileName;
        public String content;
    }

}
