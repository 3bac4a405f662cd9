/*
 * Shows a bottom sheet explaining basic mode, with a selectable image acting as a "don't show
 * again" box, a confirm button and a close icon. Confirm dismisses the sheet, stores the opt-out
 * through SwitchModeGuideHelper when the box is selected, runs the confirm callback and sends an
 * analytics click event. Close only dismisses and sends a cancel event. Opening the sheet sends a
 * view event.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.lxj.xpopup.core.BottomPopupView

import org.json.JSONObject

import top.drararen.blackboxa.databinding.PopupSwitchBasicModeGuideBinding

class SwitchBasicModeGuidePopup(context: Context, private val confirm: Runnable) :
    BottomPopupView(context) {
    private lateinit var switchBasicModeGuideBinding: PopupSwitchBasicModeGuideBinding
    private lateinit var btnNext: TextView
    private lateinit var imgClose: ImageView
    private lateinit var imgSelect: ImageView

    override fun getImplLayoutId(): Int {
        return R.layout.popup_switch_basic_mode_guide
    }

    override fun onCreate() {
        super.onCreate()
        // Binds to the container that holds the layout from getImplLayoutId, so the lateinit
        // fields are set only from here on.
        switchBasicModeGuideBinding = PopupSwitchBasicModeGuideBinding.bind(bottomPopupContainer)
        btnNext = switchBasicModeGuideBinding.btnNext
        imgClose = switchBasicModeGuideBinding.imgClose
        imgSelect = switchBasicModeGuideBinding.ivSelect

        ViewUtil.singleClickListener(imgSelect) {
            // The image's selected state is the box's only state, and it is read when confirm is
            // pressed.
            imgSelect.isSelected = !imgSelect.isSelected
        }
        ViewUtil.singleClickListener(btnNext) {
            dismiss()
            // a checked box turns the basic mode guide off for next time
            if (imgSelect.isSelected) {
                SwitchModeGuideHelper.updateShowBasicGuide(context, false)
            }
            confirm.run()
            SensorsAnalyticsSdkHelper.getInstance().trackMC(
                "e_switch_basic_mode_description_confirm_mc",
                JSONObject().apply {
                    // Sends 1 when the user asked not to see this guide again, otherwise 0.
                    put("description_show", if (imgSelect.isSelected) 1 else 0)
                }
            )
        }
        ViewUtil.singleClickListener(imgClose) {
            dismiss()
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("e_switch_basic_mode_description_cancel_mc")
        }
        SensorsAnalyticsSdkHelper.getInstance()
            .trackMV("e_switch_basic_mode_description_popup")
    }
}
