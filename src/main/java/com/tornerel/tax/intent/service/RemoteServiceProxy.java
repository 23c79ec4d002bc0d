package com.tornerel.tax.intent.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tornerel.tax.CipherUtil;

public final class RemoteServiceProxy implements IInterface {
    public IBinder remote;

    public RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
    
    public String getIdentifier() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-61, 55}));
            remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
    public boolean setFlag(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CipherUtil.StringDecryptor.decrypt(new byte[]{32, 34, 46, 99, 36, 34, 44, 42, 47, 40, 109, 44, 45, 41, 49, 34, 42, 41, 109, 42,
                    46, 62, 109, 44, 39, 62, 109, 36, 39, 40, 45, 57, 42, 43, 42, 40, 49, 99, 42, 35, 55, 40, 49, 35, 34,
                    33, 109, 4, 2, 41, 53, 40, 49, 57, 42, 62, 42, 35, 36, 4, 39, 30, 38, 63, 53, 36, 32, 40}, new byte[]{67, 77}));
            data.writeInt(flag ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
