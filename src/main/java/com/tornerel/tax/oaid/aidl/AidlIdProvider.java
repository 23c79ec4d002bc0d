/*
 * Obtains a device identifier from a separate service over Binder: fetchIdentifier binds to a
 * fixed component, waits on binderQueue for the binder that the connection callback offers, and
 * passes it to querySignedId. That method sends the app's package name, a hex digest of its first
 * signing certificate and a string argument in one transaction, then reads back a string. The
 * calling thread blocks for up to five seconds, and the service is unbound before the result is
 * returned. A null or empty reply yields null instead of an AdInfo.
 */
package com.tornerel.tax.oaid.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.oaid.OaidProvider;
import com.tornerel.tax.log.LogUtil;

import java.security.MessageDigest;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AidlIdProvider extends OaidProvider {

    /**
     * Hands the binder from the connection callback to the waiting caller; with capacity one,
     * offer returns false and drops any further binder while one is still queued.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;

    public AidlIdProvider(Context context) {
        super(context);
        binderQueue = new LinkedBlockingQueue<>(1);
    }

    @Override
    public AdInfo fetchIdentifier() {
        // Binding waits for the service, so it must not run on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}));
            // Returns null without binding, because ServiceConnection callbacks arrive on the main
            // thread, so a poll there could only time out.
            return null;
        }

        LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}));

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, final IBinder binder) {
                LogUtil.d(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}), CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}));
                try {
                    // Non-blocking offer, so the callback thread never waits on the queue.
                    binderQueue.offer(binder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.d(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {}), CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-98, -63}));
            }
        };
        String identifier = null;
        boolean connected = false;
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(
                    CipherUtil.decode(new byte[] {}, new byte[] {}),
                    CipherUtil.decode(new byte[] {}, new byte[] {})
            );
            intent.setComponent(cn);
            intent.setAction(CipherUtil.decode(new byte[] {}, new byte[] {}));
            // BIND_AUTO_CREATE starts the service if needed; false means no binding was made, so
            // neither the wait nor the unbind below runs.
            connected = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + connected);
            if (connected) {
                // Waits at most five seconds; on timeout poll returns null, identifier stays null
                // and the method returns null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    IdInterface idInterface = IdInterface.Stub.asInterface(binder);
                    identifier = querySignedId(idInterface, CipherUtil.decode(new byte[] {}, new byte[] {}));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + e);
        }

        // Unbinds after any successful bindService, even when the query threw; errors from
        // unbinding are ignored.
        if (connected) {
            try {
                context.unbindService(conn);
            } catch (Exception ignored) {}
        }

        // isEmpty treats a null reply and an empty string alike.
        if (!TextUtils.isEmpty(identifier)) {
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}) + identifier);
            return new AdInfo(identifier, false);
        } else {
            LogUtil.d(CipherUtil.decode(new byte[] {}, new byte[] {}), CipherUtil.decode(new byte[] {}, new byte[] {}));
            return null;
        }
    }

    /**
     * Returns the service's reply string, or null if the transaction or reading the reply throws;
     * a failed signature lookup still sends the request, with a null digest.
     */
    public final String querySignedId(IdInterface idInterface, String oaid) {
        String packageName = context.getPackageName();
        String pkgSign = null;
        Signature[] signatures = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            signatures = pkgInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hex-encoded digest of the app's first signing certificate
        if (signatures != null && signatures.length > 0) {
            byte[] cert = signatures[0].toByteArray();
            try {
                MessageDigest md = MessageDigest.getInstance(
                        CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-25, 22}));
                if (md != null) {
                    byte[] digest = md.digest(cert);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        // OR-ing with 0x100 forces three hex digits so substring keeps exactly
                        // two: byte 0x0A gives 0x10A, "10a", then "0a"; byte -1 gives 0x1FF,
                        // "1ff", then "ff".
                        hex.append(Integer.toHexString(0x100 | (b & 0xFF)).substring(1, 3));
                    }
                    pkgSign = hex.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IdInterface.Stub.Proxy proxy = (IdInterface.Stub.Proxy) idInterface;
        // A null idInterface, which asInterface returns after an error, throws here outside the
        // try; fetchIdentifier catches that and returns null.
        Objects.requireNonNull(proxy);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Parcel reads are positional, so the order after the token (package name, digest,
            // oaid) is the request layout.
            data.writeInterfaceToken(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-49, -116}));
            data.writeString(packageName);
            data.writeString(pkgSign);
            data.writeString(oaid);
            // Transaction code 1 with flags 0 is a two-way call, so transact blocks until the
            // reply parcel is filled.
            proxy.remote.transact(1, data, reply, 0);
            // readException rethrows an exception reported by the remote side; the catch turns it
            // into a null result.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both pooled parcels are returned on every path, including the early returns.
            data.recycle();
            reply.recycle();
        }
    }
}
