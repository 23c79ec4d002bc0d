package com.tornerel.tax.intent;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.tracking.EventTracker;

/**
 * 未捕获异常处理：记录日志后交给原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static volatile CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.e(EventTracker.TAG, "uncaught exception in " + thread.getName() + ": " + throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
