/*
 * Defines a two-call Binder interface for reading an ID string and a limit flag from another
 * process, plus the Stub and Proxy pair that turns an IBinder into that interface. Callers pass
 * the IBinder from a bound service to Stub.asInterface, then call getOaid and isLimitEnabled on
 * the result. Each call on a Proxy marshals a request Parcel, sends it with a fixed transaction
 * code and unpacks the reply.
 */
package com.tornerel.tax.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tornerel.tax.CipherUtil;

public interface IdService extends IInterface {

    String getOaid() throws RemoteException;

    boolean isLimitEnabled() throws RemoteException;

    abstract class Stub extends Binder implements IdService {
        /**
         * Key that asInterface uses to ask the binder for an in-process implementation.
         */
        public static final String DESCRIPTOR = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{2, 95});

        public static IdService asInterface(IBinder obj) {
            // queryLocalInterface yields an object only when the binder lives in this process. A
            // remote binder gives null and is wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IdService) {
                return (IdService) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements IdService {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-52, -120}));
                    // Code 1 selects the ID call. Flags 0 make the call synchronous, so reply is
                    // filled by the time transact returns.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply, before the
                    // string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Parcels come from a shared pool, so both are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isLimitEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(CipherUtil.StringDecryptor.decrypt(new byte[]{
                            53, -92, 59, -27, 35, -92, 50, -94, 37, -27,
                            57, -69, 51, -91, 50, -82, 32, -94, 53, -82,
                            120, -86, 63, -81, 58, -27, 25, -69, 51, -91,
                            18, -82, 32, -94, 53, -82, 31, -81, 51, -91,
                            34, -94, 48, -94, 51, -71, 5, -82, 36, -67,
                            63, -88, 51}, new byte[]{86, -53}));
                    // Code 2 selects the flag call, which is otherwise marshalled the same way as
                    // getOaid.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any non-zero value means true: 1 gives
                    // true, while 0 keeps the default false.
                    if (reply.readInt() != 0) {
                        _result = true;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
