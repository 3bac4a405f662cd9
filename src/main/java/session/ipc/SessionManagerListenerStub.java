package session.ipc;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side for session-manager events. Codes 1 to 10 cast this to d0_2, so any other
 * subclass throws ClassCastException on those codes.
 */
public abstract  class SessionManagerListenerStub extends z4.r_2 implements y_2 {
  public SessionManagerListenerStub() {
    super("com.google.android.gms.cast.framework.ISessionManagerListener");
  }

  // Events are forwarded only when the session matches the adapter's class and a listener is set.
  @Override
  public final boolean W(int code, Parcel data, Parcel reply) throws RemoteException {
    boolean flag;
    switch (code) {
      case 1: {
        // Code 1 replies with the adapter's a field, the same field that later receives events,
        // wrapped in u4.b_2.
        Object obj = ((d0_2) this).a;
        u4.b_2 wrapper = new u4.b_2(obj);
        reply.writeNoException();
        z4.c0_2.e(reply, wrapper);
        return true;
      }
      case 2: {
        // Arguments are read in the order the sender wrote them: the session binder first, then
        // the extra value. Reordering any read misreads every later field.
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        // A session of another type than adapter.b is dropped. The reply still reports no
        // exception, so the sender cannot tell it was ignored.
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionStarting((f_2) adapter.b.cast(session));
          }
        }
        reply.writeNoException();
        return true;
      }
      case 3: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        // Started and resuming events carry a String, while start-failed, ended, resume-failed and
        // suspended events carry an int.
        String stringValue = data.readString();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionStarted((f_2) adapter.b.cast(session), stringValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 4: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        int intValue = data.readInt();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionStartFailed((f_2) adapter.b.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 5: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionEnding((f_2) adapter.b.cast(session));
          }
        }
        reply.writeNoException();
        return true;
      }
      case 6: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        int intValue = data.readInt();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionEnded((f_2) adapter.b.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 7: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        String stringValue = data.readString();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionResuming((f_2) adapter.b.cast(session), stringValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 8: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        int unused = z4.c0_2.a;
        // The resumed flag arrives as an int, and any nonzero value means true.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionResumed((f_2) adapter.b.cast(session), flag);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 9: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        int intValue = data.readInt();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionResumeFailed((f_2) adapter.b.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 10: {
        u4.a_2 wrapped = u4.a_2.a_3.b0(data.readStrongBinder());
        int intValue = data.readInt();
        z4.c0_2.b(data);
        d0_2 adapter = (d0_2) this;
        f_2 session = (f_2) u4.b_2.c0(wrapped);
        if (adapter.b.isInstance(session)) {
          h_2 listener = adapter.a;
          if (listener != null) {
            listener.onSessionSuspended((f_2) adapter.b.cast(session), intValue);
          }
        }
        reply.writeNoException();
        return true;
      }
      case 11:
        // Code 11 reads no arguments and answers a fixed int.
        reply.writeNoException();
        reply.writeInt(12451000);
        return true;
      default:
        // An unknown code returns false and writes nothing to the reply.
        return false;
    }
  }
}
