/*
 * Wraps DocumentData keyframes and, on each createAnimation call, returns a new
 * DocumentKeyframeAnimation over the inherited keyframes list.
 */
package anim.keyframes;

import anim.animators.DocumentKeyframeAnimation;
import anim.animators.KeyframeAnimation;

import base.BaseKeyframes;

import com.airbnb.lottie.model.DocumentData;

import java.util.List;

import values.Keyframe;

public final class DocumentKeyframes extends BaseKeyframes {
    public DocumentKeyframes(List<Keyframe<DocumentData>> list) {
        super(list, 1);
    }

    @Override
    public final KeyframeAnimation createAnimation() {
        return new DocumentKeyframeAnimation(this.keyframes);
    }
}
