package session.ipc;

import android.os.IInterface;

/** The session proxy as it crosses processes; SessionProxyStub receives it. */
public interface RemoteSessionProxy extends IInterface {
}
