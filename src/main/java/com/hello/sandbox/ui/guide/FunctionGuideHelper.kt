/*
 * Builds highlight guides that point at a given view, using the com.app.hubert.guide Builder.
 * getRectF turns the view's on-screen bounds into the highlight rectangle. getHighlightOption adds
 * a dashed border and a description view to that rectangle. getGuidePage wraps both in a page with
 * a confirm button. The add-app guide has one page; tapping the highlight removes the guide and
 * runs the caller's Runnable. The hide/clean guide has two pages over the same rectangle.
 */
package com.hello.sandbox.ui.guide

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.app.hubert.guide.core.Builder
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.listener.OnHighlightDrewListener
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.hello.miheapp.R
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.view.HomeGuideView

object FunctionGuideHelper {

    /**
     * Narrows the view's global visible rect by 10dp on each side, then moves it up by the status
     * bar height and down by 8dp, so the height stays the same. For example, bounds (0, 300, 200,
     * 400) with a 60px status bar give (0+dp(10), 240+dp(8), 200-dp(10), 340+dp(8)).
     */
    private fun getRectF(view: View): RectF {
        val statusBarOffset = ViewUtil.statusBarHeight()
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return RectF(
            rect.left.toFloat() + MetricsUtil.dp(10f),
            rect.top.toFloat() - statusBarOffset + MetricsUtil.dp(8f),
            rect.right.toFloat() - MetricsUtil.dp(10f),
            rect.bottom.toFloat() - statusBarOffset + MetricsUtil.dp(8f),
        )
    }

    private fun getHighlightOption(description: String): HighlightOptions {
        val highlightOption = HighlightOptions()
        // Called with the canvas and rectangle of the highlight, so the dashed outline follows the
        // highlighted area.
        highlightOption.onHighlightDrewListener = OnHighlightDrewListener { canvas, highlightRect ->
            drawDashedHighlight(canvas, highlightRect)
        }
        // The description goes into a HomeGuideView set as the relative guide, with
        // Gravity.BOTTOM.
        highlightOption.relativeGuide = HomeGuideView(description, Gravity.BOTTOM)
        return highlightOption
    }

    private fun getGuidePage(rect: RectF, highlightOption: HighlightOptions, confirmText: String): GuidePage {
        val guidePage = GuidePage()
        guidePage.addHighLightWithOptions(rect, highlightOption)
        // Lets a tap anywhere on the page dismiss it, not only the button.
        guidePage.setEverywhereCancelable(true)
        guidePage.setLayoutRes(R.layout.guide_page_layout, R.id.btn_next)
        // The library inflates guide_page_layout itself, so the button text can only be set in
        // this callback, after inflation.
        guidePage.setOnLayoutInflatedListener(OnLayoutInflatedListener { view, _ ->
            view.findViewById<Button>(R.id.btn_next).text = confirmText
        })
        return guidePage
    }

    /**
     * Creates a new Paint on every draw. The stroke width, the 10/10 dash pattern and the 30
     * corner radius are raw pixels, not dp.
     */
    private fun drawDashedHighlight(canvas: Canvas, highlightRect: RectF) {
        val borderPaint = Paint().apply {
            color = Color.parseColor("#3EC0AA")
            style = Paint.Style.STROKE
            strokeWidth = 3f
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        }
        val cornerRadius = 30f

        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, borderPaint)

    }

    fun showGuideAddAppDlg(
        activity: Activity,
        view: View,
        runnable: Runnable,
        listener: OnGuideChangedListener,
    ) {
        val highlightRect = getRectF(view);

        // Builds for the Oppo and Vivo channels get their own add-app description string.
        val addDescription = if (ChannelHelper.isOppo() || ChannelHelper.isVivo()) {
            activity.getString(R.string.function_guide_add_app_description_oppo)
        } else {
            activity.getString(R.string.function_guide_add_app_description)
        }

        val confirmText = activity.getString(R.string.function_guide_confirm);

        val highlightOption = getHighlightOption(addDescription)
        val guidePage = getGuidePage(highlightRect, highlightOption, confirmText)

        val builder = Builder(activity).apply {
            setLabel("guide1")
            alwaysShow(false)
            setShowCounts(1)
            addGuidePage(guidePage)
            setOnGuideChangedListener(listener)
        }

        val dialog = builder.show()
        // The listener captures the controller returned by show(), so it can only be assigned after
        // that call. It removes the guide, then runs runnable.
        highlightOption.onClickListener = View.OnClickListener {
            dialog.remove()
            runnable.run()
        }
    }

    fun showGuideHideOrCleanAppDlg(
        activity: Activity,
        view: View,
        listener: OnGuideChangedListener,
    ) {
        val highlightRect = getRectF(view);

        val hideDescription = activity.getString(R.string.function_guide_hide_app_description)
        val confirmText = activity.getString(R.string.function_guide_confirm);
        // Each page gets its own HighlightOptions so it can carry its own description. The hide
        // page is added before the clean page, so it is shown first.
        val highlightOption1 = getHighlightOption(hideDescription)
        val guidePage1 = getGuidePage(highlightRect, highlightOption1, confirmText)


        val cleanDescription = activity.getString(R.string.function_guide_clean_app_description)
        val highlightOption2 = getHighlightOption(cleanDescription)
        val guidePage2 = getGuidePage(highlightRect, highlightOption2, confirmText)

        // No click listener is set on either highlight here, so only the guide's own controls move
        // past these pages.
        Builder(activity).apply {
            setLabel("guide2")
            alwaysShow(false)
            setShowCounts(1)
            addGuidePage(guidePage1)
            addGuidePage(guidePage2)
            setOnGuideChangedListener(listener)
        }.show()
    }
}
