/*
 * Sets up the popup settings for NoticePopup and shows it as a centered notice that only its own
 * buttons can close, because dragging, outside touches and back presses are all turned off.
 */
package com.hello.sandbox.ui.guide

import android.content.Context

import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.interfaces.XPopupCallback
import com.lxj.xpopup.util.XPopupUtils

object NoticeHelper {

    /**
     * 对话框
     */
    fun showNoticeDlg(context: Context, confirm: XPopupCallback?=null) {
        val popupView = NoticePopup(context)
        val pop = PopupInfo()
        pop.apply {
            enableDrag = false
            maxWidth = XPopupUtils.getAppWidth(context) - XPopupUtils.dp2px(context, 40f)
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
            xPopupCallback = confirm
        }
        popupView.popupInfo = pop
        popupView.show()
    }

}
