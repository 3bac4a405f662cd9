package indicator

import android.graphics.Canvas
import app.ui.style.CornerStyle

class RectDrawer(indicatorOptions: CornerStyle) : RoundedBaseDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas, cx: Float, cy: Float) {
        // cx and cy are unused; the shape comes from the inherited rect.
        canvas.drawRect(rect, paint)
    }
}
