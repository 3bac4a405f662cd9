package session.ipc;

import android.os.IInterface;

/** The callback a SessionController is given. */
public interface SessionCallback extends IInterface {
}
