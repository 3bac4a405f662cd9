package indicator

import android.graphics.Canvas
import android.graphics.RectF
import app.ui.style.CornerStyle

/**
 * Draws one bar per item, side by side: topLeftRadius wide in shadowColor, the current item
 * topRightRadius wide in backgroundColor, bottomRadius apart and getRadius() high. Each bar is put
 * into rect before drawShape paints it.
 */
abstract class RoundedBaseDrawer(indicatorOptions: CornerStyle) : BaseDrawer(indicatorOptions) {
    val rect = RectF()

    abstract fun drawShape(canvas: Canvas, cx: Float, cy: Float)

    override fun draw(canvas: Canvas) {
        val count = options.gravity
        // As with circles, zero or one item shows nothing.
        if (count <= 1) return
        val height = options.getRadius()
        // The 3-pixel margin on the left matches the +6 in measureWidth.
        var left = 3f
        for (i in 0 until count) {
            val selected = i == options.shape
            val width = if (selected) options.topRightRadius else options.topLeftRadius
            paint.color = if (selected) options.backgroundColor else options.shadowColor
            rect.set(left, 0f, left + width, height)
            drawShape(canvas, rect.centerX(), rect.centerY())
            left += width + options.bottomRadius
        }
    }
}
