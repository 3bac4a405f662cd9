/*
 * Decodes incoming session-manager transactions by code and turns them into SessionListener calls.
 * For codes 2 to 10, dispatch reads a session binder plus at most one int, string or boolean
 * argument, unwraps the session through ObjectWrapper, and hands it to the adapter's listener.
 * Code 1 returns that listener and code 11 returns a fixed int. Every handled code writes a
 * no-exception reply and returns true, and unknown codes return false.
 */
package session.ipc;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Receiving side for session-manager events. Codes 1 to 10 cast this to
 * SessionManagerListenerAdapter, so any other subclass throws ClassCastException on those codes.
 */
public abstract  class SessionManagerListenerStub extends BinderStub implements SessionManagerListener {
  public SessionManagerListenerStub() {
    super("com.google.android.gms.cast.framework.ISessionManagerListener");
  }

  // Events are forwarded only when the session matches the adapter's class and a listener is set.
  @Override
  public final boolean dispatch(int code, Parcel data, Parcel reply) throws RemoteException {
    // Declared at method scope, but assigned and read only in case 8.
    boolean flag;
    switch (code) {
      case 1: {
        // Code 1 replies with the adapter's listener, the same field that later receives events,
        // wrapped in an ObjectWrapper.
        IObjectWrapper wrapper = ObjectWrapper.wrap(((SessionManagerListenerAdapter) this).listener);
        reply.writeNoException();
        reply.writeStrongInterface(wrapper);
        return true;
      }
      case 2: {
        // Each event case reads the session binder first, then its one extra argument if it has
        // one; this read order must match what the sender writes.
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        // In every case this call follows the last argument read; a new argument belongs above it
        // to keep that order.
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        // The unwrapped object is cast to CastSession before the sessionClass test, so an object
        // of another type throws ClassCastException here instead of being skipped; a null result
        // passes this cast, fails isInstance and is skipped.
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        // A session of another type than adapter.sessionClass is dropped. The reply still reports
        // no exception, so the sender cannot tell it was ignored.
        if (adapter.sessionClass.isInstance(session)) {
          // Reading adapter.listener once into a local makes the null check and the call use the
          // same reference, even if the field is reassigned in between.
          SessionListener listener = adapter.listener;
          if (listener != null) {
            // The cast through sessionClass returns the same reference and cannot fail here,
            // because isInstance has just passed.
            listener.onSessionStarting((CastSession) adapter.sessionClass.cast(session));
          }
        }
        reply.writeNoException();
        return true;
      }
      case 3: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        // The string follows the session binder on the wire and is passed to onSessionStarted as
        // read, null included.
        String stringValue = data.readString();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionStarted((CastSession) adapter.sessionClass.cast(session), stringValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      // Cases 4, 6, 9 and 10 share one shape: a session binder, then an int passed on unchanged
      // with no range check; they differ only in the listener method called.
      case 4: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        int intValue = data.readInt();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionStartFailed((CastSession) adapter.sessionClass.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 5: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionEnding((CastSession) adapter.sessionClass.cast(session));
          }
        }
        reply.writeNoException();
        return true;
      }
      case 6: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        int intValue = data.readInt();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionEnded((CastSession) adapter.sessionClass.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 7: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        // As in case 3, a string follows the session; here it goes to onSessionResuming.
        String stringValue = data.readString();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionResuming((CastSession) adapter.sessionClass.cast(session), stringValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 8: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        // Any nonzero int counts as true, so 1 and 2 both give true and only 0 gives false.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionResumed((CastSession) adapter.sessionClass.cast(session), flag);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 9: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        int intValue = data.readInt();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionResumeFailed((CastSession) adapter.sessionClass.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 10: {
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
        int intValue = data.readInt();
        enforceNoDataAvail(data);
        SessionManagerListenerAdapter adapter = (SessionManagerListenerAdapter) this;
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapped);
        if (adapter.sessionClass.isInstance(session)) {
          SessionListener listener = adapter.listener;
          if (listener != null) {
            listener.onSessionSuspended((CastSession) adapter.sessionClass.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      // Code 11 reads no arguments and never casts to the adapter, so any subclass answers it with
      // the same fixed int.
      case 11:
        reply.writeNoException();
        reply.writeInt(12451000);
        return true;
      // Unknown codes write nothing to reply and return false.
      default:
        return false;
    }
  }
}
