/*
 * Gathers the state that TaskRunner jobs share: a log tag, a RecordDao for storage, a counter and
 * a bounded thread pool. The constructor creates only the RecordDao. The counter is left null, so
 * it must be assigned before any TaskRunner runs. Record pairs a row id with its content, as
 * RecordDao.deleteByIds reads it.
 */
package com.tornerel.tax.task;

import android.util.Log;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.task.store.RecordDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public final String tag = CipherUtil.mix(new byte[]{}, new byte[]{});
    public RecordDao recordDao;
    public AtomicInteger counter;
    /**
     * Runs 4 core threads and holds up to 200 waiting tasks. It adds threads, up to 8, only once
     * that queue is full. A task arriving with 8 busy and 200 queued goes to the handler below.
     */
    public ExecutorService executor = new ThreadPoolExecutor(
            4,
            8,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(200),
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // A rejected task is logged and dropped; it is neither run nor retried.
                    Log.e(tag, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{61, 67}));
                }
            });

    public TaskExecutor() {
        recordDao = new RecordDao();
    }

    public static class Record {
        public int rowId;
        public String content;
    }
}
