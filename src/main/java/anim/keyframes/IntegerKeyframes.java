/*
 * Holds Integer keyframes and, whenever createAnimation is called, produces a new
 * IntegerKeyframeAnimation over the inherited keyframes list.
 */
package anim.keyframes;

import anim.animators.IntegerKeyframeAnimation;
import anim.animators.KeyframeAnimation;

import base.BaseKeyframes;

import java.util.List;

import values.Keyframe;

public final class IntegerKeyframes extends BaseKeyframes {
    public IntegerKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes, 1);
    }

    @Override
    public final KeyframeAnimation<Integer, Integer> createAnimation() {
        return new IntegerKeyframeAnimation(this.keyframes);
    }
}
