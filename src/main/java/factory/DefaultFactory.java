package factory;

/** The factory AppUtils.createFactory uses while no other factoryClass is set. */
public class DefaultFactory implements Factory {
    public DefaultFactory() {
    }
}
