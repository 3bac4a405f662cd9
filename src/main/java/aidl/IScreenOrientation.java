/*
 * Binder interface with three calls: open, close, and registering a flip listener under a package
 * name, plus its receiving Stub and sending Proxy. Transaction codes run on from
 * FIRST_CALL_TRANSACTION and must match in both processes. The Proxy writes the token and, only
 * for registration, the package name and then the listener's binder. onTransact reads them back in
 * that same order. The listener arrives as a binder and is turned back into an
 * IScreenFlippedListener through its own Stub.asInterface, so the service can call it across
 * processes.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract (the form the aidl tool gives an AIDL interface) of the screen-flip switch that
 * the sandboxed apps' processes reach through ScreenOrientationService.
 */
public interface IScreenOrientation extends IInterface {

    void open() throws RemoteException;

    void close() throws RemoteException;

    void registerScreenFlippedListener(String packageName, IScreenFlippedListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IScreenOrientation {
        private static final String DESCRIPTOR = "aidl.IScreenOrientation";
        /**
         * Each value is the wire code of one method. Both processes must use the same numbering,
         * so a change on one side only sends calls to the wrong method.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerScreenFlippedListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. An object in this process is returned directly. Any other binder gets a
         * Proxy.
         */
        public static IScreenOrientation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScreenOrientation ? (IScreenOrientation) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token before reading arguments. The shared writeNoException
            // after the switch reports success for all three.
            switch (code) {
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    open();
                    break;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    break;
                case TRANSACTION_registerScreenFlippedListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The reads follow the Proxy's write order: the string first, then the binder.
                    // A null binder becomes a null listener.
                    registerScreenFlippedListener(data.readString(),
                            IScreenFlippedListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IScreenOrientation {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void open() throws RemoteException {
                // open and close carry only the token. The null arguments are ignored by call for
                // these codes.
                call(TRANSACTION_open, null, null);
            }

            @Override
            public void close() throws RemoteException {
                call(TRANSACTION_close, null, null);
            }

            @Override
            public void registerScreenFlippedListener(String packageName, IScreenFlippedListener listener)
                    throws RemoteException {
                call(TRANSACTION_registerScreenFlippedListener, packageName, listener);
            }

            /**
             * One sender serves all three methods. Arguments are written only for registration, so
             * call(TRANSACTION_open, null, null) sends just the interface token.
             */
            private void call(int code, String packageName, IScreenFlippedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_registerScreenFlippedListener) {
                        data.writeString(packageName);
                        // A null listener goes out as a null binder, which asInterface on the
                        // receiving side turns back into null.
                        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    }
                    // Blocking call. readException rethrows here any failure the service reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
