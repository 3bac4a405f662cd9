/*
 * Holds ShapeData keyframes and, on each createAnimation call, returns a new
 * ShapeKeyframeAnimation built over the inherited keyframes list.
 */
package anim.keyframes;

import anim.animators.ShapeKeyframeAnimation;

import base.BaseKeyframes;

import content.ShapeData;

import java.util.List;

import values.Keyframe;

public final class ShapeKeyframes extends BaseKeyframes {
    public ShapeKeyframes(List<Keyframe<ShapeData>> list) {
        super(list, 1);
    }

    @Override
    public final ShapeKeyframeAnimation createAnimation() {
        return new ShapeKeyframeAnimation(this.keyframes);
    }
}
