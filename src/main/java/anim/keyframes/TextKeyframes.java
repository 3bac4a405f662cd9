/*
 * Holds ValuePair keyframes and creates a ValuePairKeyframeAnimation from the inherited keyframes
 * list, returning it through the generic KeyframeAnimation type.
 */
package anim.keyframes;

import anim.animators.KeyframeAnimation;
import anim.animators.ValuePairKeyframeAnimation;

import base.BaseKeyframes;

import java.util.List;

import values.Keyframe;
import values.ValuePair;

public final class TextKeyframes extends BaseKeyframes {
    public TextKeyframes(List<Keyframe<ValuePair>> list) {
        super(list, 1);
    }

    @Override
    public final KeyframeAnimation<ValuePair, ValuePair> createAnimation() {
        return new ValuePairKeyframeAnimation(this.keyframes);
    }
}
