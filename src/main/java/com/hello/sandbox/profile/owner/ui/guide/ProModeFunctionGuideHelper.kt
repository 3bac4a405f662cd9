/*
 * Builds a one-time guide overlay with the hubert NewbieGuide library that highlights a given view
 * on the pro-mode home screen. showHideAppGuideDlg measures the view's on-screen rect and builds
 * two ProModeGuideInfo items from resources. It hands them to a ProModeHomeGuideView placed above
 * the highlight, wraps everything in a GuidePage and shows it through a Builder. The Builder is
 * labelled and limited to one showing. drawHighlight paints the dashed outline through the
 * highlight listener, and the highlight rect and the outline share the same RectF.
 */
package com.hello.sandbox.profile.owner.ui.guide

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import com.app.hubert.guide.core.Builder
import com.app.hubert.guide.listener.OnHighlightDrewListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.hello.miheapp.R
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.view.ProModeHomeGuideView

object ProModeFunctionGuideHelper {

    /**
     * The page closes on a tap anywhere, and because the view id array is empty, no child of the
     * layout is registered through setLayoutRes.
     */
    private fun getGuidePage(rectF: RectF, highLightOption: HighlightOptions): GuidePage {
        val guidePage = GuidePage()
        guidePage.addHighLightWithOptions(rectF, highLightOption)
        guidePage.setEverywhereCancelable(true)
        val resourceId = R.layout.guide_pro_mode_page_layout
        val viewIds = IntArray(0)
        guidePage.setLayoutRes(resourceId, *viewIds)
        return guidePage
    }

    private fun getHighlightOption(proModeGuideInfoList: ArrayList<ProModeGuideInfo>): HighlightOptions {
        val highlightOption = HighlightOptions()
        // Draws a dashed rounded outline around the highlighted area
        highlightOption.onHighlightDrewListener = OnHighlightDrewListener { canvas, rectF -> drawHighlight(canvas, rectF) }
        // Gravity.TOP places the two-item guide view above the highlighted rect.
        highlightOption.relativeGuide = ProModeHomeGuideView(proModeGuideInfoList, Gravity.TOP)
        return highlightOption
    }

    /**
     * Allocates a new Paint on each draw call. The stroke is 3 px, with 10 px dashes and 10 px
     * gaps and a corner radius of 30 px.
     */
    @JvmStatic
    fun drawHighlight(canvas: Canvas, rectF: RectF) {
        val paint = Paint()
        paint.color = Color.parseColor("#3EC0AA")
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        canvas.drawRoundRect(rectF, 30f, 30f, paint)
    }

    /**
     * Turns the view's window-space visible rect into overlay coordinates by subtracting the
     * status bar height, shifting it down 8dp and insetting it 10dp on each side. At density 3
     * with a 72 px status bar, rect (0,300,1080,500) becomes (30,252,1050,452).
     */
    private fun getRectF(anchorView: View): RectF {
        val rect = Rect()
        anchorView.getGlobalVisibleRect(rect)
        return RectF(
            rect.left.toFloat() + MetricsUtil.dp(10f),
            rect.top.toFloat() - ViewUtil.statusBarHeight() + MetricsUtil.dp(8f),
            rect.right.toFloat() - MetricsUtil.dp(10f),
            rect.bottom.toFloat() - ViewUtil.statusBarHeight() + MetricsUtil.dp(8f)
        )
    }

    fun showHideAppGuideDlg(activity: Activity, view: View) {
        val rectF = getRectF(view)
        val itemList = ArrayList<ProModeGuideInfo>()

        itemList.add(
            ProModeGuideInfo(
                activity.resources.getString(R.string.pro_mode_home_guide_description_1),
                activity.resources.getDrawable(R.drawable.pro_mode_home_guide_1)
            )
        )

        // Vivo and Oppo channels get the compliance wording for the second description, and the
        // image is the same either way.
        itemList.add(
            ProModeGuideInfo(
                activity.resources.getString(
                    if (ChannelHelper.isVivo() || ChannelHelper.isOppo()) {
                        R.string.pro_mode_home_guide_description_2_compliance
                    } else {
                        R.string.pro_mode_home_guide_description_2
                    }
                ),
                activity.resources.getDrawable(R.drawable.pro_mode_home_guide_2)
            )
        )

        val highlightOption = getHighlightOption(itemList)
        val page: GuidePage = getGuidePage(rectF, highlightOption)

        // The label and show count of 1 with alwaysShow(false) let the library record this guide
        // and not show it again once it has been shown.
        val builder = Builder(activity)
        builder.setLabel("showHideAppGuideDlg")
        builder.alwaysShow(false)
        builder.setShowCounts(1)
        builder.addGuidePage(page)
        builder.show()
    }
}
