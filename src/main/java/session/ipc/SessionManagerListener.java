package session.ipc;

import android.os.IInterface;

/** The session-manager listener as it crosses processes; SessionManagerListenerStub receives it. */
public interface SessionManagerListener extends IInterface {
}
