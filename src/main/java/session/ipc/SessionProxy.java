package session.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of Session. Each call sends a fixed code that the remote side dispatches on, so
 * changing a code routes the call to a different remote method.
 */
public final class SessionProxy extends z4.a_2 implements Session {
  @Override
  public final boolean isConnected() throws RemoteException {
    Parcel reply = b0(5, W());
    int unused = z4.c0_2.a;
    // Booleans come back as an int, and any nonzero value means true.
    boolean result = reply.readInt() != 0;
    // Recycle only after the last read, because reading a recycled Parcel is invalid.
    reply.recycle();
    return result;
  }

  @Override
  public final void setVolume(int volume) throws RemoteException {
    Parcel data = W();
    data.writeInt(volume);
    c0(13, data);
  }

  @Override
  public final u4.a_2 getRemoteControl() throws RemoteException {
    Parcel reply = b0(1, W());
    u4.a_2 remoteControl = u4.a_2.a_3.b0(reply.readStrongBinder());
    reply.recycle();
    return remoteControl;
  }

  @Override
  public final int getState() throws RemoteException {
    Parcel reply = b0(17, W());
    int state = reply.readInt();
    reply.recycle();
    return state;
  }

  @Override
  public final int getPriority() throws RemoteException {
    Parcel reply = b0(18, W());
    int priority = reply.readInt();
    reply.recycle();
    return priority;
  }

  @Override
  public final boolean isMuted() throws RemoteException {
    Parcel reply = b0(6, W());
    int unused = z4.c0_2.a;
    boolean result = reply.readInt() != 0;
    reply.recycle();
    return result;
  }

  @Override
  public final void setChannel(int channel) throws RemoteException {
    Parcel data = W();
    data.writeInt(2153);
    c0(15, data);
  }

  @Override
  public final void setMode(int mode) throws RemoteException {
    Parcel data = W();
    data.writeInt(2151);
    c0(12, data);
  }

  @Override
  public final boolean isRecording() throws RemoteException {
    Parcel reply = b0(9, W());
    int unused = z4.c0_2.a;
    boolean result = reply.readInt() != 0;
    reply.recycle();
    return result;
  }

  public SessionProxy(IBinder iBinder) {
    // This descriptor must match the remote side's descriptor exactly.
    super(iBinder, "com.google.android.gms.cast.framework.ISession");
  }
}
