package session.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SessionManager. Code 1 is the primary session and code 7 is the current one, so
 * don't swap them.
 */
public final class SessionManagerProxy extends z4.a_2 implements SessionManager {
  @Override
  public final u4.a_2 getCurrentSession() throws RemoteException {
    Parcel reply = b0(7, W());
    u4.a_2 session = u4.a_2.a_3.b0(reply.readStrongBinder());
    reply.recycle();
    return session;
  }

  @Override
  public final u4.a_2 getPrimarySession() throws RemoteException {
    Parcel reply = b0(1, W());
    u4.a_2 session = u4.a_2.a_3.b0(reply.readStrongBinder());
    reply.recycle();
    return session;
  }

  @Override
  public final void setSuspended(boolean suspended) throws RemoteException {
    Parcel data = W();
    int unused = z4.c0_2.a;
    // Two ints go out: a constant 1, then the flag as 1 or 0. The receiver must read both in this
    // order.
    data.writeInt(1);
    data.writeInt(suspended ? 1 : 0);
    c0(6, data);
  }

  @Override
  public final void removeListener(y_2 sessionManagerListener) throws RemoteException {
    Parcel data = W();
    // The listener is written through z4.c0_2.e for both add and remove, so the remote side
    // receives the same form for matching.
    z4.c0_2.e(data, sessionManagerListener);
    c0(2, data);
  }

  @Override
  public final void addListener(y_2 sessionManagerListener) throws RemoteException {
    Parcel data = W();
    z4.c0_2.e(data, sessionManagerListener);
    c0(3, data);
  }

  public SessionManagerProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.cast.framework.ISessionManager");
  }
}
