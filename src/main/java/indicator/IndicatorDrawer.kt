/*
 * Common draw contract for DrawerHolder and the concrete indicator drawers.
 */
package indicator

import android.graphics.Canvas

interface IndicatorDrawer {
    fun draw(canvas: Canvas)
}
