package session.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of a Binder interface: each call writes the interface token, sends its code and
 * reads the exception header of the reply.
 */
public class BinderProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected BinderProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  protected Parcel obtainData() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /** Sends the call and returns the reply for the caller to read and recycle. */
  protected Parcel transactForReply(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RemoteException | RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  /** Sends a call whose reply carries nothing but the exception header. */
  protected void transact(int code, Parcel data) throws RemoteException {
    transactForReply(code, data).recycle();
  }
}
