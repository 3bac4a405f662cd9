/*
 * Builds one concrete drawer from drawerKind and forwards draw to it. computeSize sets the
 * drawer's maxRadius and minRadius from the larger and smaller of normalWidth and checkedWidth
 * before measuring; until then, the drawer places items using radii of 0.
 */
package indicator

import android.graphics.Canvas
import app.ui.style.IndicatorOptions

class DrawerHolder(indicatorOptions: IndicatorOptions) : IndicatorDrawer {
    lateinit var mIDrawer: BaseDrawer
    /**
     * Each call replaces mIDrawer with a fresh instance whose radii and size start at 0, so
     * computeSize has to run again.
     */
    fun createDrawer(indicatorOptions: IndicatorOptions) {
        // drawerKind picks the drawer, and any value other than 2 or 4 gives circles.
        mIDrawer = when (indicatorOptions.drawerKind) {
            2 -> RectDrawer(indicatorOptions)
            4 -> ScaleDrawer(indicatorOptions)
            else -> CircleDrawer(indicatorOptions)
        }
    }

    override fun draw(canvas: Canvas) {
        mIDrawer.draw(canvas)
    }

    fun computeSize(): BaseDrawer.Size {
        val options = mIDrawer.options
        // Example: normalWidth 8 and checkedWidth 12 give maxRadius 12 and minRadius 8; equal
        // widths give both the same value.
        mIDrawer.maxRadius = if (options.normalWidth < options.checkedWidth) options.checkedWidth else options.normalWidth
        mIDrawer.minRadius = if (options.normalWidth > options.checkedWidth) options.checkedWidth else options.normalWidth

        // The measured extents are stored the other way round in this mode
        if (options.orientation == 1) {
            mIDrawer.size.height = mIDrawer.measureHeight()
            mIDrawer.size.width = mIDrawer.measureWidth()
        } else {
            mIDrawer.size.height = mIDrawer.measureWidth()
            mIDrawer.size.width = mIDrawer.measureHeight()
        }

        return mIDrawer.size
    }

    init {
        createDrawer(indicatorOptions)
    }
}
