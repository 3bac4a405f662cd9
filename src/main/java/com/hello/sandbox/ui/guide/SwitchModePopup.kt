/*
 * Shows a bottom sheet for choosing between a basic and a pro mode, styling whichever one isBasic
 * marks as current and running the caller's Runnable for the option tapped. onCreate binds the
 * view, sets the visual state of both rows, wires the click handlers, and logs one view event.
 */
package com.hello.sandbox.ui.guide

import android.content.Context

import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.lxj.xpopup.core.BottomPopupView

import top.drararen.blackboxa.databinding.PopupModeSwitchBinding

class SwitchModePopup(context: Context, private val isBasic: Boolean, private val basicMode: Runnable, private val proMode: Runnable) : BottomPopupView(context) {

    /**
     * The binding created in onCreate expects the views from this layout.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.popup_mode_switch
    }

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var modeSwitchBinding: PopupModeSwitchBinding
    override fun onCreate() {
        super.onCreate()
        // Binds to bottomPopupContainer only after super.onCreate, so the implementation layout is
        // already attached.
        modeSwitchBinding = PopupModeSwitchBinding.bind(bottomPopupContainer)
        // The current mode's row gets its selected title, full alpha and isSelected true, while
        // the other row is dimmed to 0.5 alpha with its normal title; the else branch swaps the
        // two.
        if (isBasic) {
            modeSwitchBinding.tvBasicTitle.text = context.resources.getString(R.string.switch_basic_mode_title_selected)
            modeSwitchBinding.tvBasicTitle.setTextColor(context.resources.getColor(R.color.white_80_opacity))
            modeSwitchBinding.imageBasic.alpha = 1f
            modeSwitchBinding.imageBasic.isSelected = true
            modeSwitchBinding.tvProTitle.text = context.resources.getString(R.string.switch_pro_mode_title_normal)
            modeSwitchBinding.tvProTitle.setTextColor(context.resources.getColor(R.color.color_50_4ED4BD))
            modeSwitchBinding.imagePro.alpha = 0.5f
            modeSwitchBinding.imagePro.isSelected = false
        } else {
            modeSwitchBinding.tvBasicTitle.text = context.resources.getString(R.string.switch_basic_mode_title_normal)
            modeSwitchBinding.tvBasicTitle.setTextColor(context.resources.getColor(R.color.white_50_opacity))
            modeSwitchBinding.imageBasic.alpha = 0.5f
            modeSwitchBinding.imageBasic.isSelected = false
            modeSwitchBinding.tvProTitle.text = context.resources.getString(R.string.switch_pro_mode_title_selected)
            modeSwitchBinding.tvProTitle.setTextColor(context.resources.getColor(R.color.color_4ED4BD))
            modeSwitchBinding.imagePro.alpha = 1f
            modeSwitchBinding.imagePro.isSelected = true
        }
        ViewUtil.singleClickListener(modeSwitchBinding.imgClose) {
            dismiss()
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_switch_mode_popup_close_mc")
        }
        // Each option dismisses the popup, then runs its Runnable, then logs a click event; there
        // is no check for the current mode, so tapping the selected row still runs its callback.
        ViewUtil.singleClickListener(modeSwitchBinding.rlSwitchBasicMode) {
            dismiss()
            basicMode.run()
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_switch_mode_popup_basic_mc")
        }
        ViewUtil.singleClickListener(modeSwitchBinding.rlSwitchProMode) {
            dismiss()
            proMode.run()
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_switch_mode_popup_work_mc")
        }
        // Logged on every onCreate, after all listeners are registered.
        SensorsAnalyticsSdkHelper.getInstance().trackMV("e_switch_mode_popup_mv")
    }


}
