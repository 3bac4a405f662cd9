package indicator

import android.graphics.Canvas
import app.ui.style.IndicatorOptions

class ScaleDrawer(indicatorOptions: IndicatorOptions) : RoundedBaseDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas, cx: Float, cy: Float) {
        // Rounded bars: the corner radius is half the bar's height.
        val corner = rect.height() / 2
        canvas.drawRoundRect(rect, corner, corner, paint)
    }
}
