package com.tornerel.tax.intent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tornerel.tax.cipher.StringDecryptor;

public class ThreadUtil {

    public static final Handler mainHandler;
    public static final Handler workerHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread workerThread = new HandlerThread(StringDecryptor.decrypt(new byte[]{},new byte[]{}));
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static void postToMain(Runnable runnable) {
        if (null != mainHandler) {
            mainHandler.post(runnable);
        }
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        if (null != mainHandler) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void postToWorkerDelayed(Runnable runnable, long delayMillis) {
        if (null != workerHandler) {
            workerHandler.postDelayed(runnable, delayMillis);
        }
    }

}
