/*
 * Reads an OAID and a limit flag by binding to a service, waiting for its IBinder and calling it
 * through IdService. fetchOaidInfo first checks isSupported, then binds to the service. The
 * connection callback hands the binder to the calling thread through a one-slot queue, and
 * fetchOaidInfo makes the two remote calls and unbinds. It returns an AdInfo only when a non-empty
 * ID came back. It returns null on the main thread, on an unsupported device, on a failed bind, on
 * a five-second timeout or when an exception comes before the ID is read.
 */
package com.tornerel.tax.oaid.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.oaid.OaidProvider;
import com.tornerel.tax.log.LogUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceOaidProvider extends OaidProvider {

    /**
     * Capacity 1 carries the single binder from onServiceConnected to the waiting thread. offer
     * never blocks, so a second connection that arrives while the slot is full is dropped.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceOaidProvider(Context context) {
        super(context);
    }

    @Override
    public AdInfo fetchOaidInfo() {

        LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}));

        // Disable getting OAID from main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}));
            // ServiceConnection callbacks arrive on the main thread, so blocking it in poll would
            // keep onServiceConnected from running until the five-second timeout.
            return null;
        }

        if (!isSupported()) {
            LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }

        try {
            context.getPackageManager().getPackageInfo(CipherUtil.decrypt(new byte[]{}, new byte[]{}), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These defaults stand if no binder arrives. A null oaid makes the method return null, and
        // limitEnabled stays false.
        String oaid = null;
        boolean limitEnabled = false;

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-116, 93}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                try {
                    // Runs on the main thread while fetchOaidInfo waits in poll, and the offer
                    // wakes that wait.
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-15, 117}));
            }
        };

        boolean bound = false;
        try {
            Intent intent = new Intent(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
            intent.setPackage(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
            // BIND_AUTO_CREATE starts the service if it is not running. A false result means no
            // connection was made and no callback will follow.
            bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}) + bound);
            if (bound) {
                // Waits at most five seconds. On a timeout poll returns null and both remote calls
                // are skipped.
                IBinder idBinder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (idBinder != null) {
                    IdService idService = IdService.Stub.asInterface(idBinder);
                    if (idService != null) {
                        oaid = idService.getOaid();
                        // Called after getOaid on the same proxy. A RemoteException from either
                        // call lands in the catch below. If getOaid already succeeded, its ID is
                        // still returned with limitEnabled false.
                        limitEnabled = idService.isLimitEnabled();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        // Unbinds only after a successful bind. This runs after the catch, so the connection is
        // released even when a remote call failed.
        if (bound) {
            try {
                context.unbindService(conn);
            } catch (Exception ignored) {
            }
        }

        // TextUtils.isEmpty treats null and the empty string alike, so both lead to the null
        // return.
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}) + oaid + CipherUtil.decrypt(new byte[]{}, new byte[]{}) + limitEnabled);
            return new AdInfo(oaid, limitEnabled);
        }
        LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        return null;
    }

    /**
     * Reports support when the package lookup succeeds and the intent resolves to at least one
     * service. getPackageInfo throws NameNotFoundException for a missing package, and the catch
     * turns that into false.
     */
    public boolean isSupported() {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-17, 18}), 0);

            Intent intent = new Intent(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{115, 94}));
            intent.setPackage(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-40, 6}));

            List<ResolveInfo> infoList = packageManager.queryIntentServices(intent, 0);
            // An empty or null result list means no service can take the bind, so fetchOaidInfo
            // stops before binding.
            return infoList != null && infoList.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
