/*
 * Fetches a device identifier by binding to a service named by explicit package and class, taking
 * the binder from binderQueue within five seconds and reading a string from it through
 * IdBinderClient. Unbinding happens before the result is returned, and a null or empty string
 * yields null instead of an AdInfo. Unlike the signed variant, no caller data is sent and the
 * calling thread is not checked, so a call on the main thread waits out the full timeout.
 */
package com.tornerel.tax.oaid.direct;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.oaid.OaidProvider;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DirectIdProvider extends OaidProvider {

    /**
     * Capacity one: the callback's offer drops a binder when one is already waiting.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;
    public DirectIdProvider(Context context) {
        super(context);
        binderQueue = new LinkedBlockingQueue<>(1);
    }

    @Override
    public AdInfo fetchIdentifier() {
        LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}));

        try {
            // Looks up a package and discards the result; a lookup failure is only printed, and
            // binding is attempted regardless.
            context.getPackageManager().getPackageInfo(CipherUtil.decode(new byte[] {}, new byte[] {}), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, final IBinder binder) {
                LogUtil.d(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}), CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-110, 98}));
                try {
                    binderQueue.offer(binder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.d(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}), CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}));
            }
        };
        String identifier = null;
        boolean connected = false;

        try {
            Intent intent = new Intent();
            String pkg = CipherUtil.decode(new byte[] {}, new byte[] {});
            String cls = CipherUtil.decode(new byte[] {}, new byte[] {});

            intent.setClassName(pkg, cls);
            // False means nothing was bound, so neither the wait nor the unbind below runs.
            connected = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + connected);
            if (connected) {
                // Null on timeout leaves identifier null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    IdBinderClient idBinderClient = new IdBinderClient(binder);
                    identifier = idBinderClient.getIdentifier();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + e);
        }

        // Unbinding follows any successful bind, including one whose query threw.
        if (connected) {
            try {
                context.unbindService(conn);
            } catch (Exception ignored) {}
        }

        if (!TextUtils.isEmpty(identifier)) {
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + identifier);
            return new AdInfo(identifier, false);
        } else {
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}));
            return null;
        }
    }
}
