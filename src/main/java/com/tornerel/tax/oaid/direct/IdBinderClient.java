/*
 * Wraps a remote binder and reads one string from it with transaction code 1, sending only the
 * interface token.
 */
package com.tornerel.tax.oaid.direct;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.tornerel.tax.CipherUtil;

public class IdBinderClient implements IInterface {
    public IBinder remote;

    public IdBinderClient(IBinder binder) {
        remote = binder;
    }

    @Override public final IBinder asBinder() {
        return remote;
    }

    public final String getIdentifier() {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String result;
        try {
            _data.writeInterfaceToken(CipherUtil.Decoder.decrypt(new byte[] {}, new byte[] {-119, -36}));
            remote.transact(1, _data, _reply, 0);
            _reply.readException();
            result = _reply.readString();
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        _reply.recycle();
        _data.recycle();
        return result;
    }
}
