/*
 * Abstract binder stub for Session implementations; its constructor passes null to BinderStub.
 */
package session.ipc;

public abstract  class AbstractSessionStub extends BinderStub implements Session {
  public static final int DEFAULT_FLAGS = 0;

  protected AbstractSessionStub() {
    super(null);
  }
}
