package session.ipc;

import android.os.Bundle;

/** The session that SessionProxyStub drives and SessionListener hears about. */
public interface CastSession {
  void start(Bundle extras);

  void resume(Bundle extras);

  void end(boolean stopCasting);

  long getSessionRemainingTimeMs();

  void onStarting(Bundle extras);

  void onResuming(Bundle extras);

  void onTransferred(Bundle extras);
}
