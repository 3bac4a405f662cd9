/*
 * Shows a bottom popup with a paged banner of three pro-mode setup steps, each an image with a
 * caption. onCreate binds the layout, configures the banner and its indicator, fills the adapter,
 * sets up the buttons and logs a view event. The confirm button dismisses the popup and runs the
 * caller's confirm action, while the close button only dismisses it.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.view.pager2banner.Banner
import com.hello.sandbox.view.pager2banner.IndicatorView
import com.lxj.xpopup.core.BottomPopupView

import java.util.ArrayList

import app.util.DimenUtil

import top.drararen.blackboxa.databinding.PopupSwitchProModeStepGuideBinding

/**
 * confirm is supplied by the caller and runs only from btnNext, never from imgClose.
 */
class SwitchProModeStepGuidePopup(context: Context, private val confirm: Runnable) :
    BottomPopupView(context) {
    private lateinit var banner: Banner
    private lateinit var btnNext: TextView
    private lateinit var imgClose: ImageView
    private lateinit var switchProModeGuideBinding: PopupSwitchProModeStepGuideBinding

    override fun getImplLayoutId(): Int {
        return R.layout.popup_switch_pro_mode_step_guide
    }

    override fun onCreate() {
        super.onCreate()
        switchProModeGuideBinding = PopupSwitchProModeStepGuideBinding.bind(bottomPopupContainer)
        banner = switchProModeGuideBinding.banner
        btnNext = switchProModeGuideBinding.btnNext
        imgClose = switchProModeGuideBinding.imgClose
        // Autoplay is off, so pages change only when the user swipes.
        banner.setAutoPlay(false)
        banner.setIndicator(
            IndicatorView(context)
                .setIndicatorColor(
                    ContextCompat.getColor(
                        context,
                        R.color.indicator_normal
                    )
                )
                .setIndicatorSpacing(DimenUtil.dpToPx(4f))
                .setIndicatorSelectorColor(ContextCompat.getColor(context, R.color.indicator_selected))
                .setIndicatorStyle(0)
        )
        // Pages appear in the order they are added, step 1 through step 3.
        val stepGuideList: ArrayList<SwitchModeGuideInfo> = ArrayList()
        stepGuideList.add(
            SwitchModeGuideInfo(
                context.resources.getDrawable(R.drawable.switch_pro_step_1),
                context.getString(R.string.switch_pro_mode_guide_description_1)
            )
        )
        stepGuideList.add(
            SwitchModeGuideInfo(
                context.resources.getDrawable(R.drawable.switch_pro_step_2),
                context.getString(R.string.switch_pro_mode_guide_description_2)
            )
        )
        stepGuideList.add(
            SwitchModeGuideInfo(
                context.resources.getDrawable(R.drawable.switch_pro_step_3),
                context.getString(R.string.switch_pro_mode_guide_description_3)
            )
        )
        banner.setAdapter(SwitchModeGuideAdapter(stepGuideList))

        // Dismissal happens before confirm runs, and a confirm click event is logged afterwards.
        ViewUtil.singleClickListener(btnNext) {
            dismiss()
            confirm.run()
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("e_olddevice_guide_switch_mode_question_confirm_mc")
        }
        // Closing logs nothing and does not run confirm.
        ViewUtil.singleClickListener(imgClose) {
            dismiss()
        }
        // The view event is logged on every onCreate, so it fires each time a new instance is
        // shown.
        SensorsAnalyticsSdkHelper.getInstance()
            .trackMV("e_olddevice_guide_switch_mode_question_popup")
    }
}
