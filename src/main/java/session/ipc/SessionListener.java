/*
 * Callbacks for a cast session's lifecycle as it starts, ends, resumes or is suspended; failures
 * and endings carry an int error code, and a suspension carries an int reason.
 */
package session.ipc;

/** Session events, passed on by SessionManagerListenerAdapter. */
public interface SessionListener {
  void onSessionStarting(CastSession session);

  void onSessionStarted(CastSession session, String sessionId);

  void onSessionStartFailed(CastSession session, int error);

  void onSessionEnding(CastSession session);

  void onSessionEnded(CastSession session, int error);

  void onSessionResuming(CastSession session, String sessionId);

  void onSessionResumed(CastSession session, boolean wasSuspended);

  void onSessionResumeFailed(CastSession session, int error);

  void onSessionSuspended(CastSession session, int reason);
}
