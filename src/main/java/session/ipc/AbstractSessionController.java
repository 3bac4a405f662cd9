/*
 * Abstract binder stub for SessionController implementations; its constructor passes null to
 * BinderStub.
 */
package session.ipc;

public abstract  class AbstractSessionController extends BinderStub implements SessionController {
  public static final int DEFAULT_FLAGS = 0;

  protected AbstractSessionController() {
    super(null);
  }
}
