package com.tornerel.tax.intent.pool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 网络请求共用线程池，首次使用时由 HttpClient 创建
 */
public class ThreadPoolConfig {

    public static int corePoolSize = 2;
    public static int maxPoolSize = 4;
    public static ThreadPoolExecutor executor;
}
