package session.ipc;

/** Passes the session-manager events for sessions of one class on to a listener. */
public final class SessionManagerListenerAdapter extends SessionManagerListenerStub {
  public final SessionListener listener;
  public final Class<?> sessionClass;

  public SessionManagerListenerAdapter(SessionListener listener, Class<?> sessionClass) {
    this.listener = listener;
    this.sessionClass = sessionClass;
  }
}
