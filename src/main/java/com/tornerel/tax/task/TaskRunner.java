/*
 * Job that stores one message through its owner's RecordDao and then logs the running total from
 * the owner's shared counter. Any exception or error, such as a null counter, is printed and
 * swallowed, so nothing reaches the pool thread.
 */
package com.tornerel.tax.task;

import android.util.Log;

import com.tornerel.tax.CipherUtil;

public class TaskRunner implements Runnable {

    public final TaskExecutor owner;
    public final String message;

    public TaskRunner(TaskExecutor owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Log.d(owner.tag, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{99, -105}) + message);
            owner.recordDao.insert(message);
            // Increments only after insert returns, so a throwing insert is not counted, but an
            // insert that returns -1 still is.
            Log.d(owner.tag, CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{102, 114}) + owner.counter.incrementAndGet());
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }
}
