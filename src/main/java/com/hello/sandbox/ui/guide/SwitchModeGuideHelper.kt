/*
 * Builds and shows the popups for switching between basic and pro mode, and keeps a
 * shared-preference flag that decides whether the basic mode guide appears. A pro mode request
 * shows the mode chooser if a work mode is already added, and the pro mode guide otherwise. A
 * basic mode request shows the chooser, and picking basic opens either the basic guide or the
 * basic-mode action directly. Each popup is destroyed on dismiss and its height is capped as a
 * fraction of the app height.
 */
package com.hello.sandbox.ui.guide

import android.content.Context

import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

object SwitchModeGuideHelper {
    /**
     * A stored true, or no value at all, means the basic guide is still shown;
     * SwitchBasicModeGuidePopup writes false.
     */
    private const val KEY = "close_switch_basic_tip"

    fun showSwitchModePopUp(
        context: Context, workModeAdded: Boolean, openBasicMode: Runnable, openProMode: Runnable
    ) {
        val popupView: BasePopupView = SwitchModePopup(context, workModeAdded, openBasicMode, openProMode)
        popupView.popupInfo = PopupInfo().apply {
            // Integer arithmetic, so an app height of 2000 px gives 1500.
            maxHeight = XPopupUtils.getAppHeight(context) * 3 / 4
            enableDrag = false
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = true
            isDismissOnBackPressed = true
        }
        popupView.show()
    }

    fun showSwitchProModeDlg(
        context: Context,
        openBasicMode: Runnable,
        openProMode: Runnable,
        showType: Int
    ) {
        if (WorkModeUtil.isWorkModeAdded(context)) {
            showSwitchModePopUp(context, true, openBasicMode, openProMode)
        } else {
            showSwitchProModeGuidePopup(context, showType, openProMode = openProMode)
        }
    }

    fun showSwitchBasicModeDlg(context: Context, openBasicMode: Runnable, openProMode: Runnable) {
        showSwitchModePopUp(context, false, Runnable {
            // the basic mode guide is shown first unless the user turned it off
            if (isNeedShowBasicGuideDlg(context)) {
                val popupView: BasePopupView = SwitchBasicModeGuidePopup(context, openBasicMode)
                popupView.popupInfo = PopupInfo().apply {
                    // Takes the smaller of 7/8 of the app height and 780 dp converted to pixels.
                    maxHeight = (XPopupUtils.getAppHeight(context) * 7 / 8).coerceAtMost(MetricsUtil.dp(780f))
                    enableDrag = false
                    isDestroyOnDismiss = true
                    isDismissOnTouchOutside = true
                    isDismissOnBackPressed = true
                }
                popupView.show()
            } else {
                openBasicMode.run()
            }
        }, openProMode)
    }

    fun showSwitchProModeGuidePopup(
        context: Context,
        showType: Int,
        appName: String = "",
        runnable: Runnable? = null,
        openProMode: Runnable,
    ) {
        val popupView: BasePopupView = SwitchProModeGuidePopup(context, openProMode, showType, appName, runnable)
        popupView.popupInfo = PopupInfo().apply {
            maxHeight = XPopupUtils.getAppHeight(context) * 3 / 4
            enableDrag = false
            isDestroyOnDismiss = true
            // Unlike the other popups here, this one ignores outside touches and back presses, so
            // it closes only through its own controls.
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        popupView.show()
    }

    fun updateShowBasicGuide(context: Context, show: Boolean) {
        SharedPrefUtils.saveData(
            context, KEY, show
        )
    }

    private fun isNeedShowBasicGuideDlg(context: Context): Boolean {
        return SharedPrefUtils.getBooleanWithDefault(context, KEY, true)
    }
}
