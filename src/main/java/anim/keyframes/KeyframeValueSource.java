package anim.keyframes;

import anim.animators.KeyframeAnimation;

import java.util.List;

import values.Keyframe;

/** Keyframes holding K values that build an animation giving A values. */
public interface KeyframeValueSource<K, A> {
    List<Keyframe<K>> getKeyframes();

    boolean isStatic();

    KeyframeAnimation<K, A> createAnimation();
}
