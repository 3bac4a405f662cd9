/*
 * Decodes incoming session-proxy transactions and runs them on the adapter's session object. Each
 * case reads its arguments (a Bundle, a boolean sent as an int, or nothing), calls the matching
 * session method, writes a no-exception reply and returns true. Code 1 returns the session wrapped
 * in an ObjectWrapper, code 5 its remaining time as a long, and code 6 a fixed int. Unknown codes
 * return false.
 */
package session.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Receiving side for session proxy calls. Codes 1 to 5 and 7 to 9 cast this to
 * SessionProxyAdapter, so only SessionProxyAdapter can serve them.
 */
public abstract  class SessionProxyStub extends BinderStub implements RemoteSessionProxy {
  public SessionProxyStub() {
    super("com.google.android.gms.cast.framework.ISessionProxy");
  }

  @Override
  public final boolean dispatch(int code, Parcel data, Parcel reply) throws RemoteException {
    boolean flag;
    Bundle extras;
    switch (code) {
      case 1:
        // Reads no arguments; the reply carries the session wrapped, so the caller receives it as
        // an IObjectWrapper binder.
        IObjectWrapper wrapper = ObjectWrapper.wrap(((SessionProxyAdapter) this).session);
        reply.writeNoException();
        reply.writeStrongInterface(wrapper);
        return true;
      case 2:
        // Each Bundle is read with Bundle.CREATOR before enforceNoDataAvail(data) runs. Keep that
        // order in step with the sender.
        extras = data.readTypedObject(Bundle.CREATOR);
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.start(extras);
        reply.writeNoException();
        return true;
      case 3:
        extras = data.readTypedObject(Bundle.CREATOR);
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.resume(extras);
        reply.writeNoException();
        return true;
      case 4:
        // Any nonzero int means true, so 1 gives end(true) and 0 gives end(false).
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.end(flag);
        reply.writeNoException();
        return true;
      case 5:
        // Code 5 reads no arguments and replies with the session's remaining time.
        long result = ((SessionProxyAdapter) this).session.getSessionRemainingTimeMs();
        reply.writeNoException();
        reply.writeLong(result);
        return true;
      // Code 6 reads no arguments and never casts to the adapter, so any subclass answers it.
      case 6:
        reply.writeNoException();
        reply.writeInt(12451000);
        return true;
      case 7:
        extras = data.readTypedObject(Bundle.CREATOR);
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.onStarting(extras);
        reply.writeNoException();
        return true;
      case 8:
        extras = data.readTypedObject(Bundle.CREATOR);
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.onResuming(extras);
        reply.writeNoException();
        return true;
      case 9:
        extras = data.readTypedObject(Bundle.CREATOR);
        enforceNoDataAvail(data);
        ((SessionProxyAdapter) this).session.onTransferred(extras);
        reply.writeNoException();
        return true;
      default:
        return false;
    }
  }
}
