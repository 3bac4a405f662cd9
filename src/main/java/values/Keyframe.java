package values;

import java.util.Objects;

/** One step of an animation, from startValue to endValue. */
public class Keyframe<T> {
    public final T startValue;
    public final T endValue;

    public Keyframe(T startValue, T endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /** A keyframe whose value does not change. */
    public boolean isStatic() {
        return Objects.equals(startValue, endValue);
    }
}
