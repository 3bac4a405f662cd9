/*
 * Draws indicator rows through DrawerHolder onto a canvas that records each shape as a string
 * instead of painting it. The helper options set three pages with the second one current, and
 * drawerKind picks the shape. Kind 0 draws every page as a circle and then draws the current page
 * again on top, larger. Kind 2 draws rectangles in page order, with the current page wider.
 * computeSize runs before draw, as a measure pass would.
 */
package indicator

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.ui.style.IndicatorOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerHolderTest {
    private class RecordingCanvas(val options: IndicatorOptions) : Canvas() {
        val shapes = mutableListOf<String>()
        /**
         * Tells the current page from the others by comparing the paint colour with checkedColor.
         */
        private fun mark(paint: Paint) = if (paint.color == options.checkedColor) "current" else "page"

        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            shapes += "${mark(paint)} circle $cx,$cy r$radius"
        }

        override fun drawRect(rect: RectF, paint: Paint) {
            shapes += "${mark(paint)} rect ${rect.left},${rect.top},${rect.right},${rect.bottom}"
        }
    }

    // Three pages, the second current: pages 8 wide, the current one 16, 4 apart.
    private fun options(drawerKind: Int) = IndicatorOptions().apply {
        pageCount = 3
        currentPosition = 1
        this.drawerKind = drawerKind
        orientation = 1
        normalWidth = 8f
        checkedWidth = 16f
        gap = 4f
    }

    private fun draw(options: IndicatorOptions): List<String> {
        val holder = DrawerHolder(options)
        // Sizes are computed before drawing, in the same order a view measures and then draws.
        holder.computeSize()
        val canvas = RecordingCanvas(options)
        holder.draw(canvas)
        return canvas.shapes
    }

    @Test
    fun pagesAreDrawnAtTheirPositionsWithTheCurrentOneMarked() {
        // Circles sit at IndicatorPositions (8, 20, 32) plus the 3-pixel margin.
        assertEquals(
            listOf("page circle 11.0,11.0 r4.0", "page circle 23.0,11.0 r4.0", "page circle 35.0,11.0 r4.0", "current circle 23.0,11.0 r8.0"),
            draw(options(0))
        )
        // Rectangles start after the 3-pixel margin. Page 0 spans 3 to 11. A gap of 4 puts the
        // 16-wide current page at 15 to 31, and another gap of 4 puts page 2 at 35 to 43. The
        // width asserted below adds up the same way: 8+8+4+4+16+3+3 = 46.
        assertEquals(
            listOf("page rect 3.0,0.0,11.0,4.0", "current rect 15.0,0.0,31.0,4.0", "page rect 35.0,0.0,43.0,4.0"),
            draw(options(2))
        )
        // A single page shows nothing.
        assertEquals(emptyList<String>(), draw(options(0).apply { pageCount = 1 }))
        // The row is two pages, two gaps, the current page and the 3-pixel margins wide.
        assertEquals(46, DrawerHolder(options(0)).computeSize().width)
    }
}
