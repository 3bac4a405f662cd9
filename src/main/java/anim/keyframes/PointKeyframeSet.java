/*
 * Holds PointF keyframes in its own field rather than through BaseKeyframes, and picks the
 * animation type from the first keyframe.
 */
package anim.keyframes;

import android.graphics.PointF;

import anim.animators.KeyframeAnimation;
import anim.animators.PathKeyframeAnimation;
import anim.animators.PointKeyframeAnimation;

import java.util.List;

import values.Keyframe;

public final class PointKeyframeSet implements KeyframeValueSource<PointF, PointF> {
    public final List<Keyframe<PointF>> keyframes;

    public PointKeyframeSet(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public final KeyframeAnimation<PointF, PointF> createAnimation() {
        // Reads index 0, so an empty list throws. A static first keyframe gives a
        // PointKeyframeAnimation; otherwise a PathKeyframeAnimation is returned.
        return this.keyframes.get(0).isStatic() ? new PointKeyframeAnimation(this.keyframes) : new PathKeyframeAnimation(this.keyframes);
    }

    @Override
    public final List<Keyframe<PointF>> getKeyframes() {
        return this.keyframes;
    }

    @Override
    public final boolean isStatic() {
        // True only when the list has exactly one keyframe and that keyframe is itself static.
        return this.keyframes.size() == 1 && this.keyframes.get(0).isStatic();
    }
}
