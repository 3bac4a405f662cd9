/*
 * Checks that GradientColorKeyframes brings keyframes to one set of stop positions and builds its
 * animation over the same list. In a keyframe whose ends differ in stop count, the shorter
 * gradient takes the longer one's positions and gains an interpolated colour. Keyframes with equal
 * stop counts or no end value stay untouched.
 */
package anim.keyframes

import anim.animators.GradientColorKeyframeAnimation
import content.GradientColor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import values.Keyframe

class GradientColorKeyframesTest {
    @Test
    fun keyframesGetOneSetOfPositions() {
        val threeStops = GradientColor(floatArrayOf(0f, 0.5f, 1f), intArrayOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt()))
        val twoStops = GradientColor(floatArrayOf(0f, 1f), intArrayOf(0xFF000000.toInt(), 0xFFFFFFFF.toInt()))
        // Both ends have two stops, though at different positions, so this keyframe is not merged.
        val sameLength = Keyframe(twoStops, GradientColor(floatArrayOf(0f, 0.25f), intArrayOf(0, 0)))
        val open = Keyframe<GradientColor>(threeStops, null)
        val keyframes = mutableListOf(Keyframe(threeStops, twoStops), sameLength, open)

        val animation = GradientColorKeyframes(keyframes).createAnimation()

        val merged = keyframes[0]
        assertArrayEquals(floatArrayOf(0f, 0.5f, 1f), merged.startValue.positions, 0f)
        assertArrayEquals(floatArrayOf(0f, 0.5f, 1f), merged.endValue.positions, 0f)
        assertArrayEquals(threeStops.colors, merged.startValue.colors)
        // The two-stop gradient gains a stop halfway between black and white.
        assertArrayEquals(intArrayOf(0xFF000000.toInt(), 0xFF808080.toInt(), 0xFFFFFFFF.toInt()), merged.endValue.colors)
        // Equal lengths and a missing end value are kept as they were.
        assertSame(sameLength, keyframes[1])
        assertSame(open, keyframes[2])
        assertTrue(animation is GradientColorKeyframeAnimation)
        // The animation holds this very list object, so it sees the merged first keyframe.
        assertSame(keyframes, animation.keyframes)
    }
}
