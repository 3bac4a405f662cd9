/*
 * A custom View that draws a circular progress gauge. It consists of a 300-degree background arc,
 * a foreground arc whose sweep follows progress, and a ring of 24 small dots. The constructor
 * reads styled attributes, builds three paints, and computes the view size, the arc rectangle and
 * the dot positions once. onDraw and onMeasure only reuse these values. The measured size is fixed
 * by those attributes, so parent constraints are ignored.
 */
package top.drararen.blackboxa.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.IntRange

import kotlin.math.sin

import top.drararen.blackboxa.R

class ArcProgressBar : View {
    private lateinit var arcBgPaint: Paint
    private lateinit var arcPaint: Paint
    private lateinit var dotPaint: Paint
    private var measuredWidth: Float = 0f
    private var measuredHeight: Float = 0f
    private lateinit var arcRect: RectF

    private var animator: ValueAnimator? = null

    @IntRange(from = 0, to = 100)
    private var progress: Int = 0

    private val dotPositions = ArrayList<Pair<Float, Float>>()

    private var dotRadius = 0f

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        // Attributes are read by index into R.styleable.ArcProgressBar, so these numbers must
        // match the attribute order declared there.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar)
        val dotColor = typedArray.getColor(
            3,
            Color.parseColor("#4C3EC0AA")
        )
        val arcBgColor = typedArray.getColor(
            0,
            Color.parseColor("#26FFFFFF")
        )
        val arcColor = typedArray.getColor(
            1,
            Color.parseColor("#3EC0AA")
        )
        val arcThickness =
            typedArray.getDimension(2, 20f)
        val arcDiameter =
            typedArray.getDimension(6, 346f)
        val dotThickness =
            typedArray.getDimension(4, 6f)
        val measuredSizeValue =
            typedArray.getDimension(5, 432f)
        typedArray.recycle()

        arcBgPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = arcThickness
            color = arcBgColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        // Copying arcBgPaint keeps the stroke width, round cap and style, so only the colour
        // changes.
        arcPaint = Paint(arcBgPaint).apply {
            color = arcColor
        }

        dotPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = dotThickness
            color = dotColor
        }

        measuredWidth = measuredSizeValue

        // The height reaches down to the arc's open bottom end. With the defaults, it is
        // cos(30°)·346/2 + 432/2 + 6/2 ≈ 149.8 + 216 + 3 = 368.8, which is truncated to 368 in
        // onMeasure.
        measuredHeight =
            (Math.cos(Math.PI / 6) * arcDiameter / (2) + measuredSizeValue / 2 + dotThickness / 2).toFloat()

        // The arc is centred in the square, and the rectangle is inset by half the stroke so the
        // stroke's outer edge fits the diameter. With the defaults, (432−346)/2 + 10 = 53, and the
        // right edge is 346 − 10 + 43 = 379.
        val padding = (measuredSizeValue - arcDiameter) / 2 + (arcThickness / 2)
        arcRect = RectF(
            0f + padding,
            0f + padding,
            arcDiameter - arcThickness / 2 + (measuredSizeValue - arcDiameter) / 2,
            arcDiameter - arcThickness / 2 + (measuredSizeValue - arcDiameter) / 2
        )

        dotRadius = dotThickness / 2

        // 24 dots placed every 15 degrees on a ring around the view
        for (i in 0..23) {
            // The angle steps by 15° (π/12). Here x uses sin and y uses cos, so i=6 (90°) gives x
            // = 213 + 213 + 3 = 429 and y = 216 with the defaults.
            val angle = i * (Math.PI / 12)
            val dotX =
                (sin(angle) * (measuredSizeValue - dotThickness) / 2 + (measuredSizeValue - dotThickness) / 2 + dotThickness / 2).toFloat()
            val dotY =
                (Math.cos(angle) * (measuredSizeValue - dotThickness) / 2 + (measuredSizeValue - dotThickness) / 2 + dotThickness / 2).toFloat()
            dotPositions.add(Pair(dotX, dotY))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is cancelled on detach, so it stops updating a view that is no longer
        // shown.
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Android angles run clockwise from three o'clock. Starting at 120° and sweeping 300°
        // leaves a 60° gap centred at the bottom.
        canvas.drawArc(arcRect, 120f, 300f, false, arcBgPaint)
        canvas.drawArc(
            arcRect,
            120f,
            progress * 300f / 100f,
            false,
            arcPaint
        )
        for ((dotX, dotY) in dotPositions) {
            canvas.drawCircle(
                dotX,
                dotY,
                dotRadius,
                dotPaint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent's measure specs are ignored, and the fixed size computed in the constructor
        // is used instead.
        setMeasuredDimension(measuredWidth.toInt(), measuredHeight.toInt())
    }

    companion object {
        const val ZERO_INDEX = 0
    }
}
