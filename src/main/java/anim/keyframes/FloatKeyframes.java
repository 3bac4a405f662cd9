/*
 * Holds Float keyframes and builds a new FloatKeyframeAnimation from the inherited keyframes list
 * each time createAnimation is called.
 */
package anim.keyframes;

import anim.animators.FloatKeyframeAnimation;

import base.BaseKeyframes;

import java.util.List;

import values.Keyframe;

public final class FloatKeyframes extends BaseKeyframes {
    public FloatKeyframes(List<Keyframe<Float>> keyframes) {
        super(keyframes, 1);
    }

    @Override
    public final FloatKeyframeAnimation createAnimation() {
        return new FloatKeyframeAnimation(this.keyframes);
    }
}
