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
        // This rewrites the caller's list in place, so the list must support set(). Keyframes with
        // a null start or end value are stored back unchanged.
        int i = 0;
        while (i < keyframes.size()) {
            Keyframe<GradientColor> redirectKeyframe = keyframes.get(i);
            GradientColor gradientColor = redirectKeyframe.startValue;
            GradientColor gradientColor2 = redirectKeyframe.endValue;
            if (gradientColor != null && gradientColor2 != null) {
                int length = gradientColor.positions.length;
                int length2 = gradientColor2.positions.length;
                // Only a length mismatch triggers the merge. Equal-length arrays holding different
                // positions are left as they are.
                if (length != length2) {
                    // Give both gradients the same sorted, de-duplicated set of positions.
                    float[] positions = new float[(gradientColor.positions.length + gradientColor2.positions.length)];
                    System.arraycopy(gradientColor.positions, 0, positions, 0, gradientColor.positions.length);
                    System.arraycopy(gradientColor2.positions, 0, positions, gradientColor.positions.length, gradientColor2.positions.length);
                    Arrays.sort(positions);
                    // NaN is unequal to every float, so the first sorted position is always kept.
                    // Example: [0, 0.5, 1] and [0, 1] sort to [0, 0, 0.5, 1, 1] and reduce to [0,
                    // 0.5, 1].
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
                    GradientColor gradientColor3 = gradientColor.withPositions(uniquePositions);
                    gradientColor2 = gradientColor2.withPositions(uniquePositions);
                    redirectKeyframe = new Keyframe<>(gradientColor3, gradientColor2);
                }
            }
            keyframes.set(i, redirectKeyframe);
            i++;
        }
    }

    @Override
    public final KeyframeAnimation<GradientColor, GradientColor> createAnimation() {
        return new GradientColorKeyframeAnimation(this.keyframes);
    }
}
