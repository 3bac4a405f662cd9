package session.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side for session proxy calls. Codes 1 to 5 and 7 to 9 cast this to c0_2, so only c0_2
 * can serve them.
 */
public abstract  class SessionProxyStub extends z4.r_2 implements a0_2 {
  public SessionProxyStub() {
    super("com.google.android.gms.cast.framework.ISessionProxy");
  }

  @Override
  public final boolean W(int code, Parcel data, Parcel reply) throws RemoteException {
    boolean flag;
    switch (code) {
      case 1:
        Object obj = ((c0_2) this).a;
        u4.b_2 wrapper = new u4.b_2(obj);
        reply.writeNoException();
        z4.c0_2.e(reply, wrapper);
        return true;
      case 2:
        // Each Bundle is read with Bundle.CREATOR before z4.c0_2.b(data) runs. Keep that order in
        // step with the sender.
        Bundle bundle = (Bundle) z4.c0_2.a(data, Bundle.CREATOR);
        z4.c0_2.b(data);
        f_2 castSession = ((c0_2) this).a;
        castSession.h(bundle);
        reply.writeNoException();
        return true;
      case 3:
        Bundle bundle2 = (Bundle) z4.c0_2.a(data, Bundle.CREATOR);
        z4.c0_2.b(data);
        f_2 castSession2 = ((c0_2) this).a;
        castSession2.g(bundle2);
        reply.writeNoException();
        return true;
      case 4:
        int unused = z4.c0_2.a;
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        z4.c0_2.b(data);
        ((c0_2) this).a.a(flag);
        reply.writeNoException();
        return true;
      case 5:
        // Code 5 reads no arguments and replies with the long from a.b().
        long result = ((c0_2) this).a.b();
        reply.writeNoException();
        reply.writeLong(result);
        return true;
      case 6:
        reply.writeNoException();
        // This is the same fixed constant the listener stub returns for its code 11.
        reply.writeInt(12451000);
        return true;
      case 7:
        Bundle bundle3 = (Bundle) z4.c0_2.a(data, Bundle.CREATOR);
        z4.c0_2.b(data);
        f_2 castSession3 = ((c0_2) this).a;
        castSession3.f(bundle3);
        reply.writeNoException();
        return true;
      case 8:
        Bundle bundle4 = (Bundle) z4.c0_2.a(data, Bundle.CREATOR);
        z4.c0_2.b(data);
        f_2 castSession4 = ((c0_2) this).a;
        castSession4.e(bundle4);
        reply.writeNoException();
        return true;
      case 9:
        Bundle bundle5 = (Bundle) z4.c0_2.a(data, Bundle.CREATOR);
        z4.c0_2.b(data);
        c0_2 adapter = (c0_2) this;
        f_2 castSession5 = adapter.a;
        castSession5.i(bundle5);
        reply.writeNoException();
        return true;
      default:
        // An unknown code returns false and writes nothing to the reply.
        return false;
    }
  }
}
