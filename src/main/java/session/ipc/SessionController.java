package session.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every call crosses a process boundary and may throw RemoteException.
 */
public interface SessionController extends IInterface {
  void disconnect() throws RemoteException;

  int getConnectionState() throws RemoteException;

  SessionManager getManager() throws RemoteException;

  o_2 getSession() throws RemoteException;

  void setCallback(o0_2 request) throws RemoteException;
}
