/*
 * Declares calls to disconnect, read connection state, reach the manager and session, and register
 * a callback; each may throw RemoteException.
 */
package session.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface SessionController extends IInterface {
  void disconnect() throws RemoteException;

  int getConnectionState() throws RemoteException;

  SessionManager getManager() throws RemoteException;

  Session getSession() throws RemoteException;

  void setCallback(SessionCallback request) throws RemoteException;
}
