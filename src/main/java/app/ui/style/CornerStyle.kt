package app.ui.style

import android.graphics.Color
import app.util.DimenUtil

class CornerStyle {
    
    var shape: Int = 0
    
    @JvmField
    var radius: Float = 0.0f
    
    var padding: Int = 0
    var style: Int = 0
    var shadowColor: Int = 0
    var elevation: Float = 0.0f
    var strokeWidth: Int = 0
    var backgroundColor: Int = 0
    var topLeftRadius: Float = 0.0f
    var topRightRadius: Float = 0.0f
    var bottomRadius: Float = 0.0f
    var gravity: Int = 0
    init {
        val roundDimension = DimenUtil.dpToPx(8.0f)
        topLeftRadius = roundDimension
        topRightRadius = roundDimension
        bottomRadius = roundDimension
        // Both colors are ARGB with alpha 0x8C, so they are translucent.
        shadowColor = Color.parseColor("#8C18171C")
        backgroundColor = Color.parseColor("#8C6C6D72")
        style = 0
    }
    /**
     * A positive radius wins. Otherwise half of topLeftRadius is used: the default 8dp gives 4dp
     * in pixels.
     */
    fun getRadius(): Float = if (radius > 0.0f) radius else topLeftRadius / 2
}
