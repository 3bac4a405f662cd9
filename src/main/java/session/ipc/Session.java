/*
 * Declares the calls a remote session answers: state and flag queries, a remote-control handle as
 * an IObjectWrapper, and integer setters. Every call may throw RemoteException; SessionProxy sends
 * each as a numbered binder transaction.
 */
package session.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface Session extends IInterface {
  IObjectWrapper getRemoteControl() throws RemoteException;

  int getState() throws RemoteException;

  boolean isConnected() throws RemoteException;

  boolean isMuted() throws RemoteException;

  boolean isRecording() throws RemoteException;

  void setChannel(int channel) throws RemoteException;

  void setMode(int mode) throws RemoteException;

  void setVolume(int volume) throws RemoteException;

  int getPriority() throws RemoteException;
}
