package base;

import anim.animators.KeyframeAnimation;

import java.util.List;

/**
 * A stored list of keyframes that builds a new animation over them on each createAnimation call.
 */
public abstract class BaseKeyframes {
    public final List keyframes;

    /** Every set here passes version 1; nothing reads it. */
    public BaseKeyframes(List keyframes, int version) {
        this.keyframes = keyframes;
    }

    public abstract KeyframeAnimation createAnimation();
}
