package indicatorutil

import app.ui.style.CornerStyle

object IndicatorPositions {

    /**
     * The x of the centre of indicator item [index]: the first sits at maxRadius / 2 and each next
     * one is an item width (topLeftRadius) plus the gap (bottomRadius) further on.
     */
    fun position(options: CornerStyle, maxRadius: Float, index: Int): Float {
        return maxRadius / 2 + (options.topLeftRadius + options.bottomRadius) * index
    }
}
