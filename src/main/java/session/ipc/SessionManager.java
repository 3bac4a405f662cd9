package session.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

/**
 * removeListener is annotated to accept null; addListener is not.
 */
public interface SessionManager extends IInterface {
  void addListener(y_2 sessionManagerListener) throws RemoteException;

  u4.a_2 getCurrentSession() throws RemoteException;

  u4.a_2 getPrimarySession() throws RemoteException;

  void removeListener(@Nullable y_2 sessionManagerListener) throws RemoteException;

  void setSuspended(boolean suspended) throws RemoteException;
}
