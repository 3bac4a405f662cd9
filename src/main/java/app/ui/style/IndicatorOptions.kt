/*
 * Holds the mutable settings of a page indicator; the constructor sets the normal width, checked
 * width and gap to 8dp in pixels, and getSliderHeight falls back to half the normal width.
 */
package app.ui.style

import android.graphics.Color
import app.util.DimenUtil

class IndicatorOptions {
    
    var currentPosition: Int = 0
    
    /**
     * As a JVM field it gets no generated getter, which would otherwise clash with
     * getSliderHeight.
     */
    @JvmField
    var sliderHeight: Float = 0.0f
    
    var drawerKind: Int = 0
    var slideMode: Int = 0
    var normalColor: Int = 0
    var slideProgress: Float = 0.0f
    var orientation: Int = 0
    var checkedColor: Int = 0
    var normalWidth: Float = 0.0f
    var checkedWidth: Float = 0.0f
    var gap: Float = 0.0f
    var pageCount: Int = 0
    init {
        // One value serves all three sizes; at density 2, 8dp becomes 16px.
        val roundDimension = DimenUtil.dpToPx(8.0f)
        normalWidth = roundDimension
        checkedWidth = roundDimension
        gap = roundDimension
        normalColor = Color.parseColor("#8C18171C")
        checkedColor = Color.parseColor("#8C6C6D72")
        slideMode = 0
    }
    /**
     * A positive sliderHeight wins. Otherwise half of normalWidth is used: the default 8dp gives 4dp
     * in pixels.
     */
    fun getSliderHeight(): Float = if (sliderHeight > 0.0f) sliderHeight else normalWidth / 2
}
