/*
 * Holds Integer keyframes and, on each createAnimation call, returns a new
 * OpacityKeyframeAnimation built over the inherited keyframes list.
 */
package anim.keyframes;

import anim.animators.KeyframeAnimation;
import anim.animators.OpacityKeyframeAnimation;

import base.BaseKeyframes;

import java.util.List;

import values.Keyframe;

public final class OpacityKeyframes extends BaseKeyframes {
    public OpacityKeyframes(List<Keyframe<Integer>> list) {
        super(list, 1);
    }

    @Override
    public final KeyframeAnimation<Integer, Integer> createAnimation() {
        return new OpacityKeyframeAnimation(this.keyframes);
    }
}
