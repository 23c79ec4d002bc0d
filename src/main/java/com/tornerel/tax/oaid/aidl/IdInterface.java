/*
 * Provides the client half of a Binder interface: asInterface returns the local object when the
 * binder lives in this process and implements IdInterface, and otherwise wraps it in a Proxy whose
 * public remote field callers use to transact directly.
 */
package com.tornerel.tax.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tornerel.tax.CipherUtil;

public interface IdInterface extends IInterface {

    public abstract static class Stub extends Binder implements IdInterface {

        public static IdInterface asInterface(IBinder iBinder) {
            try {
                IInterface localInterface = iBinder.queryLocalInterface(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-39, -102}));
                if (localInterface != null && (localInterface instanceof IdInterface)) {
                    return (IdInterface) localInterface;
                }
                return new Proxy(iBinder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Any exception, such as from a null binder, ends in null rather than propagating.
            return null;
        }

        public static class Proxy implements IdInterface {

            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
