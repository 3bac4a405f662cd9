package values;

/** The value kind animated by TextKeyframes; used only as a type. */
public final class ValuePair {
}
