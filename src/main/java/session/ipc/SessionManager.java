/*
 * Declares the calls for a remote session manager: adding and removing listeners, fetching the
 * current and primary sessions as IObjectWrapper handles, and setting a suspended flag.
 * SessionManagerProxy sends each as a binder transaction.
 */
package session.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SessionManager extends IInterface {
  void addListener(SessionManagerListener sessionManagerListener) throws RemoteException;

  IObjectWrapper getCurrentSession() throws RemoteException;

  IObjectWrapper getPrimarySession() throws RemoteException;

  void removeListener(@Nullable SessionManagerListener sessionManagerListener) throws RemoteException;

  void setSuspended(boolean suspended) throws RemoteException;
}
