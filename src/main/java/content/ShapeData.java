package content;

/** The value kind animated by ShapeKeyframes; used only as a type. */
public final class ShapeData {
}
