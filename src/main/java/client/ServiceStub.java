package client;

/** The remote service's side of a call that takes and returns nothing. */
public interface ServiceStub {
    void execute();
}
