package session.ipc;

public abstract  class AbstractSessionStub extends z4.r_2 implements Session {
  public static final int DEFAULT_FLAGS = 0;

  protected AbstractSessionStub() {
    // No descriptor string is given here; the base receives null.
    super(null);
  }
}
