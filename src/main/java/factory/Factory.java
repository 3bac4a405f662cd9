package factory;

/** What AppUtils.createFactory hands out: an instance of AppUtils.factoryClass. */
public interface Factory {
}
