/*
 * Client side of the session-manager interface. Each method fills a data parcel from obtainData
 * and sends it under a fixed transaction code. The two getters also read one strong binder from
 * the reply, turn it into an IObjectWrapper and recycle the reply.
 */
package session.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class SessionManagerProxy extends BinderProxy implements SessionManager {
  @Override
  public final IObjectWrapper getCurrentSession() throws RemoteException {
    Parcel reply = transactForReply(7, obtainData());
    IObjectWrapper session = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    // The binder is read before recycle, since a recycled parcel must not be read.
    reply.recycle();
    return session;
  }

  @Override
  public final IObjectWrapper getPrimarySession() throws RemoteException {
    Parcel reply = transactForReply(1, obtainData());
    IObjectWrapper session = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return session;
  }

  @Override
  public final void setSuspended(boolean suspended) throws RemoteException {
    Parcel data = obtainData();
    // setSuspended sends two ints: a leading 1, then the flag, so true goes out as 1, 1 and false
    // as 1, 0.
    data.writeInt(1);
    data.writeInt(suspended ? 1 : 0);
    transact(6, data);
  }

  @Override
  public final void removeListener(SessionManagerListener sessionManagerListener) throws RemoteException {
    Parcel data = obtainData();
    // The listener is written as a strong binder for both add and remove, so the remote side
    // receives the same form for matching.
    data.writeStrongInterface(sessionManagerListener);
    transact(2, data);
  }

  @Override
  public final void addListener(SessionManagerListener sessionManagerListener) throws RemoteException {
    Parcel data = obtainData();
    data.writeStrongInterface(sessionManagerListener);
    transact(3, data);
  }

  public SessionManagerProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.cast.framework.ISessionManager");
  }
}
