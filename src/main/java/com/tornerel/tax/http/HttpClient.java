/*
 * Queues one HTTP request for background work. post wraps the URL, headers, body, timeout and
 * callback in a PostRequest marked POST and attaches it to a new Request. It then hands an
 * HttpRequestTask for that request to the shared executor held in ThreadPoolConfig. The executor
 * is built lazily inside post, and because post is static synchronized, two concurrent calls to
 * post cannot both create a pool.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.pool.ThreadPoolConfig;
import com.tornerel.tax.log.LogUtil;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    static {
        // Runs once, when the class is first loaded, and discards the returned value.
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public interface Callback {

    }

    public static synchronized void post(String url, Map<String, String> headers, byte[] body, int timeoutSec, Callback callback) {
        Request request = new Request();
        request.config = new PostRequest(Request.RequestConfig.HttpMethod.POST, url, body, headers, timeoutSec, callback);

        // The shared pool is created on first use
        if (ThreadPoolConfig.executor == null) {
            // Logs the core and maximum pool sizes just before the pool is built, so this appears
            // at most once per pool creation.
            LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{89, 97}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{13, 68}) + ThreadPoolConfig.corePoolSize
                    + CipherUtil.StringDecryptor.decrypt(new byte[]{-75}, new byte[]{-113, -19}) + ThreadPoolConfig.maxPoolSize);
            // With an unbounded LinkedBlockingQueue, extra tasks wait in the queue once the core
            // threads are busy, so the pool does not grow past corePoolSize; threads above core
            // would time out after 60 idle seconds.
            ThreadPoolConfig.executor = new ThreadPoolExecutor(
                    ThreadPoolConfig.corePoolSize,
                    ThreadPoolConfig.maxPoolSize,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        }
        ThreadPoolConfig.executor.execute(new HttpRequestTask(request));
    }
}
