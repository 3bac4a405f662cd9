package indicatorutil

import app.ui.style.IndicatorOptions

object IndicatorPositions {

    /**
     * The x of the centre of indicator item [index]: the first sits at maxRadius / 2 and each next
     * one is an item width (normalWidth) plus the gap (gap) further on.
     */
    fun position(options: IndicatorOptions, maxRadius: Float, index: Int): Float {
        return maxRadius / 2 + (options.normalWidth + options.gap) * index
    }
}
