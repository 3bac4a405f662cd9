package com.hello.sandbox.view

import android.app.Activity
import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

/**
 * Shows the popup over [activity] unless that is finishing, as wide as the screen less 20dp on each
 * side. Back and taps outside close it only when [dismissOnOutside] is set; it is built afresh on
 * every show.
 */
fun BasePopupView.showPopup(activity: Context, dismissOnOutside: Boolean = false) {
    if (activity is Activity && (activity.isFinishing || activity.isDestroyed)) return
    popupInfo = PopupInfo().apply {
        maxWidth = XPopupUtils.getAppWidth(activity) - XPopupUtils.dp2px(activity, 40f)
        enableDrag = false
        isDestroyOnDismiss = true
        isDismissOnBackPressed = dismissOnOutside
        isDismissOnTouchOutside = dismissOnOutside
    }
    show()
}

fun showPopup(popup: BasePopupView, activity: Activity) = popup.showPopup(activity)
