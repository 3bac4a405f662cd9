/*
 * Holds PointF keyframes and always builds a PointKeyframeAnimation from the inherited list,
 * whereas PointKeyframeSet may pick PathKeyframeAnimation.
 */
package anim.keyframes;

import android.graphics.PointF;

import anim.animators.KeyframeAnimation;
import anim.animators.PointKeyframeAnimation;

import base.BaseKeyframes;

import java.util.List;

import values.Keyframe;

public final class PointKeyframes extends BaseKeyframes {
    public PointKeyframes(List<Keyframe<PointF>> list) {
        super(list, 1);
    }

    @Override
    public final KeyframeAnimation<PointF, PointF> createAnimation() {
        return new PointKeyframeAnimation(this.keyframes);
    }
}
