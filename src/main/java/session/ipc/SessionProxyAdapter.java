package session.ipc;

/** Serves the session-proxy calls on one session. */
public final class SessionProxyAdapter extends SessionProxyStub {
  public final CastSession session;

  public SessionProxyAdapter(CastSession session) {
    this.session = session;
  }
}
