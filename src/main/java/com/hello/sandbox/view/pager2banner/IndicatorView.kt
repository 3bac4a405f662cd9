/*
 * Dots are rounded rectangles laid left to right, all sized from one radius of 3dp: a normal dot
 * is 2 × radius square and the current one is selectedWidth wide. Banner passes the page count and
 * current index in through setPages. The setters return the view so they can be chained; a colour
 * change only redraws, while spacing, style or a new count also request a new measure.
 */
package com.hello.sandbox.view.pager2banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * Page dots of a [Banner]: one dot per page in [indicatorColor], the current page's in
 * [indicatorSelectorColor]. Style [STYLE_CIRCLE] draws the current one as a dot too, any other style
 * as a bar twice as wide.
 */
class IndicatorView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val radius = 3 * resources.displayMetrics.density
    private var indicatorColor = Color.GRAY
    private var indicatorSelectorColor = Color.WHITE
    /**
     * The default gap equals one dot's width.
     */
    private var indicatorSpacing = 2 * radius
    private var indicatorStyle = STYLE_CIRCLE
    private var count = 0
    private var current = 0

    fun setIndicatorColor(color: Int): IndicatorView = apply { indicatorColor = color; invalidate() }

    fun setIndicatorSelectorColor(color: Int): IndicatorView = apply { indicatorSelectorColor = color; invalidate() }

    /** Gap between two dots in px. */
    fun setIndicatorSpacing(spacing: Float): IndicatorView = apply { indicatorSpacing = spacing; requestLayout() }

    fun setIndicatorStyle(style: Int): IndicatorView = apply { indicatorStyle = style; requestLayout() }

    internal fun setPages(count: Int, current: Int) {
        // Only the count changes the width, so only a count change asks for layout; moving the
        // current page just redraws.
        if (this.count != count) requestLayout()
        this.count = count
        this.current = current
        invalidate()
    }

    private fun selectedWidth() = if (indicatorStyle == STYLE_CIRCLE) 2 * radius else 4 * radius

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2 (radius 6, spacing 12) with 4 pages in circle style this is 3 × (12 + 12) +
        // 12 = 84, measured as 85 by 13 px; in bar style it is 96. The measure specs are ignored.
        val width = if (count == 0) 0f else (count - 1) * (2 * radius + indicatorSpacing) + selectedWidth()
        setMeasuredDimension(width.toInt() + 1, (2 * radius).toInt() + 1)
    }

    override fun onDraw(canvas: Canvas) {
        var left = 0f
        for (i in 0 until count) {
            val width = if (i == current) selectedWidth() else 2 * radius
            paint.color = if (i == current) indicatorSelectorColor else indicatorColor
            rect.set(left, 0f, left + width, 2 * radius)
            // A corner radius of radius turns a 2 × radius square into a circle and rounds the
            // ends of the wider bar.
            canvas.drawRoundRect(rect, radius, radius, paint)
            // Steps on by this dot's own width, so the dots after a wider current bar shift right
            // by the extra width.
            left += width + indicatorSpacing
        }
    }

    companion object {
        const val STYLE_CIRCLE = 0
    }
}
