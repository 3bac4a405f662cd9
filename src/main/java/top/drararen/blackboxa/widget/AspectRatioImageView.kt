/*
 * An ImageView whose height is derived from its measured width and two ratio attributes.
 */
package top.drararen.blackboxa.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import top.drararen.blackboxa.R

class AspectRatioImageView : ImageView {
    var widthRatio = 1f
    var heightRatio = 1f

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView)
        // Index 1 holds the width ratio and index 0 holds the height ratio, so the order of
        // styleable entries matters.
        widthRatio = attributes.getFloat(1, 1f)
        heightRatio = attributes.getFloat(0, 1f)
        attributes.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a width of 300 with a width ratio of 16 and a height ratio of 9 gives
        // 168.75, which is truncated to 168.
        val resultHeight = measuredWidth * heightRatio / widthRatio
        setMeasuredDimension(measuredWidth, resultHeight.toInt())
    }
}
