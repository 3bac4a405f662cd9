/*
 * Draws the inherited rect as a plain rectangle with the shared paint; cx and cy go unused.
 */
package indicator

import android.graphics.Canvas
import app.ui.style.IndicatorOptions

class RectDrawer(indicatorOptions: IndicatorOptions) : RoundedBaseDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas, cx: Float, cy: Float) {
        canvas.drawRect(rect, paint)
    }
}
