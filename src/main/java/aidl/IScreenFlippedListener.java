/*
 * Defines a one-method binder callback and both of its sides: Stub, which a local object extends
 * to receive calls, and Proxy, which forwards calls to another process. The sender writes the
 * interface token and then the flag as an int, 1 or 0. onTransact checks the token, turns the int
 * back into a boolean and calls the implementation. asInterface chooses which side a caller gets.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract (the form the aidl tool gives an AIDL interface) through which a sandboxed app's
 * process is told whether its screen is flipped.
 */
public interface IScreenFlippedListener extends IInterface {

    void onScreenFlipped(boolean flipped) throws RemoteException;

    abstract class Stub extends Binder implements IScreenFlippedListener {
        private static final String DESCRIPTOR = "aidl.IScreenFlippedListener";
        static final int TRANSACTION_onScreenFlipped = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object in this process is returned as it is, so calls skip
         * parceling. Any other binder is wrapped in a Proxy.
         */
        public static IScreenFlippedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScreenFlippedListener ? (IScreenFlippedListener) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than this one's go to Binder's own handling, which answers system
            // transactions such as interface queries.
            if (code != TRANSACTION_onScreenFlipped) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token the caller wrote differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int reads as true, which matches the 1 or 0 the Proxy writes.
            onScreenFlipped(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IScreenFlippedListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onScreenFlipped(boolean flipped) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flipped ? 1 : 0);
                    // Flags 0 makes this a blocking two-way call. readException then rethrows an
                    // exception the remote side reported.
                    remote.transact(TRANSACTION_onScreenFlipped, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both go back in finally even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
