package session.ipc;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of a Binder interface: checks the caller's interface token (when a descriptor is
 * given) and hands each call code to dispatch.
 */
public abstract class BinderStub extends Binder implements IInterface {
  private final String descriptor;

  protected BinderStub(String descriptor) {
    this.descriptor = descriptor;
    if (descriptor != null) {
      attachInterface(this, descriptor);
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > LAST_CALL_TRANSACTION) {
      return super.onTransact(code, data, reply, flags);
    }
    if (descriptor != null) {
      data.enforceInterface(descriptor);
    }
    return dispatch(code, data, reply);
  }

  /** Handles one call; false for a code this side does not know. */
  public abstract boolean dispatch(int code, Parcel data, Parcel reply) throws RemoteException;

  /** Every argument must have been read: leftover data means the two sides disagree on the order. */
  static void enforceNoDataAvail(Parcel data) {
    int unread = data.dataAvail();
    if (unread > 0) {
      throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
    }
  }
}
