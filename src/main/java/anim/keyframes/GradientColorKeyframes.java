/*
 * Holds gradient-color keyframes. While it is being built, any keyframe whose start and end
 * gradients have different numbers of stop positions is rewritten so that both gradients share one
 * merged position set. createAnimation then passes the adjusted list to
 * GradientColorKeyframeAnimation.
 */
package anim.keyframes;

import anim.animators.GradientColorKeyframeAnimation;
import anim.animators.KeyframeAnimation;

import base.BaseKeyframes;

import content.GradientColor;

import java.util.Arrays;
import java.util.List;

import values.Keyframe;

public final class GradientColorKeyframes extends BaseKeyframes {
    public GradientColorKeyframes(List<Keyframe<GradientColor>> keyframes) {
        super(keyframes, 1);
        int i = 0;
        while (i < keyframes.size()) {
            Keyframe<GradientColor> keyframe = keyframes.get(i);
            GradientColor startColor = keyframe.startValue;
            GradientColor endColor = keyframe.endValue;
            if (startColor != null && endColor != null) {
                int startLength = startColor.positions.length;
                int endLength = endColor.positions.length;
                // Only a difference in length triggers the merge, so equal-length arrays are kept
                // even when their values differ. For example, [0, 0.5, 1] and [0, 1] merge to [0,
                // 0.5, 1].
                if (startLength != endLength) {
                    // Give both gradients the same sorted, de-duplicated set of positions.
                    float[] positions = new float[(startColor.positions.length + endColor.positions.length)];
                    System.arraycopy(startColor.positions, 0, positions, 0, startColor.positions.length);
                    System.arraycopy(endColor.positions, 0, positions, startColor.positions.length, endColor.positions.length);
                    Arrays.sort(positions);
                    // NaN never equals any float, so the first sorted position is always kept.
                    // Each later value equal to its predecessor is dropped, and the kept values
                    // are packed in place.
                    float lastPos = Float.NaN;
                    int uniquePosCount = 0;
                    for (float pos : positions) {
                        if (pos != lastPos) {
                            positions[uniquePosCount] = pos;
                            uniquePosCount++;
                            lastPos = pos;
                        }
                    }
                    float[] uniquePositions = Arrays.copyOfRange(positions, 0, uniquePosCount);
                    startColor = startColor.withPositions(uniquePositions);
                    endColor = endColor.withPositions(uniquePositions);
                    keyframe = new Keyframe<>(startColor, endColor);
                }
            }
            // The caller's list is changed in place, so it must support set. A keyframe with a
            // null start or end is written back unchanged.
            keyframes.set(i, keyframe);
            i++;
        }
    }

    @Override
    public final KeyframeAnimation<GradientColor, GradientColor> createAnimation() {
        return new GradientColorKeyframeAnimation(this.keyframes);
    }
}
