/*
 * Declares a generic animation that holds a list of keyframes with value type K and result type A,
 * and one subclass per value kind. Each subclass sets both type parameters to that kind's keyframe
 * value type. The base class stores the list it is given and adds no behavior. The subclasses only
 * fix the types.
 */
package anim.animators

import android.graphics.PointF
import com.airbnb.lottie.model.DocumentData
import content.GradientColor
import content.ShapeData
import values.Keyframe
import values.ValuePair

/**
 * An animation over a list of keyframes holding K values, giving A values. The keyframe sets of
 * anim.keyframes build one per value kind.
 */
open class KeyframeAnimation<K, A>(val keyframes: List<Keyframe<K>>)

class DocumentKeyframeAnimation(keyframes: List<Keyframe<DocumentData>>) :
    KeyframeAnimation<DocumentData, DocumentData>(keyframes)

class FloatKeyframeAnimation(keyframes: List<Keyframe<Float>>) : KeyframeAnimation<Float, Float>(keyframes)

class GradientColorKeyframeAnimation(keyframes: List<Keyframe<GradientColor>>) :
    KeyframeAnimation<GradientColor, GradientColor>(keyframes)

class IntegerKeyframeAnimation(keyframes: List<Keyframe<Int>>) : KeyframeAnimation<Int, Int>(keyframes)

/**
 * Shares Int keyframes with IntegerKeyframeAnimation. The two differ only in their type.
 */
class OpacityKeyframeAnimation(keyframes: List<Keyframe<Int>>) : KeyframeAnimation<Int, Int>(keyframes)

class PathKeyframeAnimation(keyframes: List<Keyframe<PointF>>) : KeyframeAnimation<PointF, PointF>(keyframes)

class PointKeyframeAnimation(keyframes: List<Keyframe<PointF>>) : KeyframeAnimation<PointF, PointF>(keyframes)

class ShapeKeyframeAnimation(keyframes: List<Keyframe<ShapeData>>) :
    KeyframeAnimation<ShapeData, ShapeData>(keyframes)

class ValuePairKeyframeAnimation(keyframes: List<Keyframe<ValuePair>>) :
    KeyframeAnimation<ValuePair, ValuePair>(keyframes)
