/*
 * Client side of the session interface, with one binder transaction per call. Getters send an
 * empty data parcel through transactForReply, read a single value from the reply and recycle it.
 * Setters write one int and send it through transact, reading nothing back. Transaction codes are
 * fixed per method, so they must stay in step with the receiving side.
 */
package session.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class SessionProxy extends BinderProxy implements Session {
  @Override
  public final boolean isConnected() throws RemoteException {
    Parcel reply = transactForReply(5, obtainData());
    // Any nonzero int is true and only 0 gives false; isMuted and isRecording decode the same way.
    boolean result = reply.readInt() != 0;
    reply.recycle();
    return result;
  }

  @Override
  public final void setVolume(int volume) throws RemoteException {
    Parcel data = obtainData();
    data.writeInt(volume);
    // Setters call transact rather than transactForReply, so no reply parcel is read or recycled
    // here.
    transact(13, data);
  }

  @Override
  public final IObjectWrapper getRemoteControl() throws RemoteException {
    Parcel reply = transactForReply(1, obtainData());
    IObjectWrapper remoteControl = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return remoteControl;
  }

  @Override
  public final int getState() throws RemoteException {
    Parcel reply = transactForReply(17, obtainData());
    // The int is returned as read, with no range check.
    int state = reply.readInt();
    reply.recycle();
    return state;
  }

  @Override
  public final int getPriority() throws RemoteException {
    Parcel reply = transactForReply(18, obtainData());
    int priority = reply.readInt();
    reply.recycle();
    return priority;
  }

  @Override
  public final boolean isMuted() throws RemoteException {
    Parcel reply = transactForReply(6, obtainData());
    boolean result = reply.readInt() != 0;
    reply.recycle();
    return result;
  }

  @Override
  public final void setChannel(int channel) throws RemoteException {
    Parcel data = obtainData();
    data.writeInt(channel);
    transact(15, data);
  }

  @Override
  public final void setMode(int mode) throws RemoteException {
    Parcel data = obtainData();
    data.writeInt(mode);
    transact(12, data);
  }

  @Override
  public final boolean isRecording() throws RemoteException {
    Parcel reply = transactForReply(9, obtainData());
    boolean result = reply.readInt() != 0;
    reply.recycle();
    return result;
  }

  public SessionProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.cast.framework.ISession");
  }
}
