/*
 * Paints page indicators as circles on a Canvas. Every page is drawn first in the normal colour
 * and size, and then the selected mark is drawn according to slideMode: a sliding circle (0 and
 * 2), a circle that shrinks and grows while its colour blends (4), a colour cross-fade at fixed
 * sizes (5), or a stretching rounded bar (3). Positions come from IndicatorPositions using
 * maxRadius, so the radii that DrawerHolder.computeSize sets need to be in place before drawing.
 * Every shape is shifted by 3 pixels to leave the margin the measurements add.
 */
package indicator

import android.graphics.Canvas
import android.graphics.RectF
import indicatorutil.IndicatorPositions
import app.ui.style.IndicatorOptions

class CircleDrawer(indicatorOptions: IndicatorOptions) : BaseDrawer(indicatorOptions) {
    /**
     * One RectF is reset by each mode-3 draw instead of being created per frame.
     */
    val rect = RectF()
    override fun draw(canvas: Canvas) {
        val options = options
        val count = options.pageCount
        // With zero or one page nothing is drawn, not even the normal circles.
        if (count <= 1) return
        // normalWidth is used as a diameter here and halved where it becomes a radius.
        val radius = options.normalWidth
        paint.color = options.normalColor
        // The first pass draws every item in normalColor at normalWidth/2, and the selected mark
        // is painted over it.
        for (i in 0 until count) {
            drawCircle(canvas,
                IndicatorPositions.position(
                    options, maxRadius, i
                ),
                maxRadius / 2,
                (radius / 2).toFloat()
            )
        }
        paint.color = options.checkedColor
        when (options.slideMode) {
            0, 2 -> {
                val cx =
                    IndicatorPositions.position(options, maxRadius, options.currentPosition)
                val cy = maxRadius / 2
                // The % count wraps the last item to the first. From the last page, cx2 is
                // therefore the offset back to the first position, and the mark slides across the
                // whole indicator.
                val cx2 =
                    IndicatorPositions.position(
                        options, maxRadius, (options.currentPosition + 1) % count
                    ) - cx
                val progress = options.slideProgress
                // The mark slides toward the next position. Example: cx 10, next 30 and slideProgress
                // 0.25 give 15.
                drawCircle(
                    canvas,
                    cx + cx2 * progress,
                    cy,
                    options.checkedWidth / 2.toFloat()
                )
            }
            4 -> {
                val progress = options.slideProgress
                val selected = options.currentPosition
                val cx = IndicatorPositions.position(options, maxRadius, selected)
                val cy = maxRadius / 2.toFloat()
                // At progress 1 the shrinking circle is skipped, because it would match the normal
                // circle already drawn: normalColor at normalWidth/2.
                if (progress < 1) {
                    // argbEvaluator is created in BaseDrawer only for slide modes 4 and 5, the
                    // only branches here that read it.
                    paint.color = argbEvaluator?.evaluate(
                        progress,
                        options.checkedColor,
                        options.normalColor
                    ) as Int
                    // The radius goes from checkedWidth/2 at progress 0 to normalWidth/2 at
                    // progress 1.
                    drawCircle(
                        canvas,
                        cx,
                        cy,
                        (options.checkedWidth / 2.toFloat()) - (options.checkedWidth / 2.toFloat() - options.normalWidth / 2.toFloat()) * progress
                    )
                }
                // From the last page, the growing circle is drawn at x = maxRadius / 2 rather than
                // next to the selected item, and its radius scales from minRadius/2 to
                // maxRadius/2.
                if (selected == options.pageCount - 1) {
                    paint.color = argbEvaluator?.evaluate(
                        progress,
                        options.normalColor,
                        options.checkedColor
                    ) as Int
                    drawCircle(
                        canvas,
                        maxRadius / 2,
                        cy,
                        minRadius / 2 + (maxRadius / 2 - minRadius / 2) * progress
                    )
                } else {
                    // At progress 0 the next item keeps its plain normal circle.
                    if (progress > 0) {
                        paint.color = argbEvaluator?.evaluate(
                            progress,
                            options.normalColor,
                            options.checkedColor
                        ) as Int
                        // The next item's centre is taken as one gap plus one normalWidth further
                        // along x, not looked up through IndicatorPositions.
                        val wormCx =
                            cx + options.gap + options.normalWidth
                        drawCircle(
                            canvas,
                            wormCx,
                            cy,
                            (options.normalWidth / 2 + (options.checkedWidth / 2
                                    - options.normalWidth / 2) * progress).toFloat()
                        )
                    }
                }
            }
            5 -> {
                val progress = options.slideProgress
                val selected = options.currentPosition
                val cx = IndicatorPositions.position(options, maxRadius, selected)
                val cy = maxRadius / 2
                paint.color = argbEvaluator?.evaluate(
                    progress,
                    options.checkedColor,
                    options.normalColor
                ) as Int
                // The selected item fades from checkedColor toward normalColor while the next
                // item does the reverse; both radii stay fixed.
                drawCircle(canvas, cx, cy, options.normalWidth / 2)
                // Passing 1 - progress mirrors the blend. At progress 0.25 the selected item gets
                // fraction 0.25 (mostly checkedColor) and the next item gets 0.75 (mostly
                // normalColor).
                paint.color = argbEvaluator?.evaluate(
                    1 - progress,
                    options.checkedColor,
                    options.normalColor
                ) as Int
                // The last item hands over to the first one
                val nextCx = if (selected == options.pageCount - 1) {
                    IndicatorPositions.position(options, maxRadius, 0)
                } else {
                    cx + options.gap + options.normalWidth
                }
                drawCircle(canvas, nextCx, cy, options.checkedWidth / 2)
            }
            3 -> {
                // rectTop serves as the bar's height: the rect spans y from 3 to normalWidth + 3.
                val rectTop = options.normalWidth
                val progress = options.slideProgress
                val selected = options.currentPosition
                // rectHeight, normalWidth plus gap, is the horizontal step the bar stretches over,
                // the same step used for wormCx in mode 4.
                val rectHeight = rectTop + options.gap
                val cx =
                    IndicatorPositions.position(options, maxRadius, selected)
                // The left edge waits until progress 0.5 and then catches up, while the right edge
                // reaches the next item by 0.5 and stays there. Example: normalWidth 10 and gap 6
                // give a rectHeight of 16. At 0.25 left is cx and right is cx+8+5; at 0.75 left is
                // cx+8 and right is cx+16+5. This is before 5 is taken off the left edge and both
                // edges get the 3-pixel shift.
                val progressSelected = (progress - 0.5f) * rectHeight * 2
                val left =
                    cx + if (progressSelected < 0) 0f else progressSelected
                val right =
                    cx + (if (progress * rectHeight * 2 > rectHeight) rectHeight else progress * rectHeight * 2) + (rectTop / 2).toFloat()
                rect.set(
                    left - (rectTop / 2).toFloat() + 3, 3f,
                    right + 3,
                    rectTop + 3f
                )
                // Corner radii equal to the bar's full height round both ends completely.
                canvas.drawRoundRect(
                    rect,
                    rectTop.toFloat(),
                    rectTop.toFloat(),
                    paint
                )
            }
            else -> {
            }
        }
    }

    /**
     * Every circle is shifted by 3 pixels on both axes, matching the margin that measureWidth and
     * measureHeight add.
     */
    fun drawCircle(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        canvas.drawCircle(cx + 3, cy + 3, radius, paint)
    }

    /**
     * 测量高度
     * @return 高度
     */
    override fun measureHeight(): Int = maxRadius.toInt() + 6
}
