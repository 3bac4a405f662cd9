package indicator

import android.animation.ArgbEvaluator
import android.graphics.Paint
import app.ui.style.IndicatorOptions

abstract class BaseDrawer(mIndicatorOptions: IndicatorOptions) : IndicatorDrawer {
    var options: IndicatorOptions
    var paint: Paint
    var maxRadius = 0f
    var minRadius = 0f
    val size: Size = Size()
    var argbEvaluator: ArgbEvaluator? = null

    init {
        paint = Paint()
        paint.isAntiAlias = true
        this.options = mIndicatorOptions
        // Only styles 4 and 5 blend colours
        if (this.options.slideMode == 4 || this.options.slideMode == 5) {
            argbEvaluator = ArgbEvaluator()
        }
    }

    inner class Size {
        var height: Int = 0
        var width: Int = 0
    }

    /**
     * 测量宽度
     * @return 宽度
     */
    fun measureWidth(): Int {
        val indicatorCount = options.pageCount
        val padding = options.gap
        // Example: with pageCount 3, minRadius 4, gap 2 and maxRadius 8, this gives 4*2 +
        // 2*2 + 8 = 20. Adding 6 for the 3-pixel margin on each side gives 26.
        return (minRadius * (indicatorCount - 1) + (padding * (indicatorCount - 1) + maxRadius)).toInt() + 6
    }

    /**
     * 测量高度
     * @return 高度
     */
    open fun measureHeight(): Int = options.getSliderHeight().toInt() + 3
}
