/*
 * Defines the Binder interface through which one app reads, saves or deletes another app's shared
 * login data, in the Stub and Proxy form that the AIDL tool generates. A caller turns a service's
 * IBinder into this interface with Stub.asInterface. In the same process it gets the Stub itself;
 * otherwise it gets a Proxy that writes each call into a Parcel and calls transact. On the service
 * side, Stub.onTransact reads the code, checks the interface token, calls the abstract method and
 * writes the reply. Both sides must agree on the descriptor, the transaction codes and the Parcel
 * layout of each call.
 */
package jp.co.weltalin.yconnect.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SharedDataServiceのバインダーインターフェース (AIDLの形: Stub と Proxy)
 */
public interface SharedDataInterface extends IInterface {

    SharedData getSharedData() throws RemoteException;

    void saveSharedData(SharedData sharedData) throws RemoteException;

    void deleteSharedData() throws RemoteException;

    abstract class Stub extends Binder implements SharedDataInterface {

        /**
         * The Proxy writes this as the interface token and onTransact checks it with
         * enforceInterface, which throws SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "jp.co.weltalin.yconnect.sdk.SharedDataInterface";
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they cannot clash with system codes such as
         * INTERFACE_TRANSACTION; their order is part of the protocol both sides share.
         */
        static final int TRANSACTION_getSharedData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_saveSharedData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deleteSharedData = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static SharedDataInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SharedDataInterface) {
                return (SharedDataInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSharedData: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedData result = getSharedData();
                    reply.writeNoException();
                    // A leading int marks presence: 1 is followed by the object and 0 stands for
                    // null. The Proxy reads the same flag before it builds a SharedData.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_saveSharedData: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the presence flag the Proxy writes, so a null argument arrives here
                    // as null.
                    SharedData arg = data.readInt() != 0 ? SharedData.CREATOR.createFromParcel(data) : null;
                    saveSharedData(arg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteSharedData:
                    data.enforceInterface(DESCRIPTOR);
                    deleteSharedData();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the system codes and returns false
                    // for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SharedDataInterface {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public SharedData getSharedData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSharedData, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                    return reply.readInt() != 0 ? SharedData.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveSharedData(SharedData sharedData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence-flag layout that onTransact reads.
                    if (sharedData != null) {
                        data.writeInt(1);
                        sharedData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_saveSharedData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteSharedData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_deleteSharedData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
