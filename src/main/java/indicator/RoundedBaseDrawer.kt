package indicator

import android.graphics.Canvas
import android.graphics.RectF
import app.ui.style.IndicatorOptions

/**
 * Draws one bar per item, side by side: normalWidth wide in normalColor, the current item
 * checkedWidth wide in checkedColor, gap apart and getSliderHeight() high. Each bar is put
 * into rect before drawShape paints it.
 */
abstract class RoundedBaseDrawer(indicatorOptions: IndicatorOptions) : BaseDrawer(indicatorOptions) {
    val rect = RectF()

    abstract fun drawShape(canvas: Canvas, cx: Float, cy: Float)

    override fun draw(canvas: Canvas) {
        val count = options.pageCount
        // As with circles, zero or one item shows nothing.
        if (count <= 1) return
        val height = options.getSliderHeight()
        // The 3-pixel margin on the left matches the +6 in measureWidth.
        var left = 3f
        for (i in 0 until count) {
            val selected = i == options.currentPosition
            val width = if (selected) options.checkedWidth else options.normalWidth
            paint.color = if (selected) options.checkedColor else options.normalColor
            rect.set(left, 0f, left + width, height)
            drawShape(canvas, rect.centerX(), rect.centerY())
            left += width + options.gap
        }
    }
}
