package com.hello.sandbox.ui.guide

import android.content.Context

import com.lxj.xpopup.util.g_2

object NoticeHelper {

    /**
     * 对话框
     */
    fun showNoticeDlg(context: Context, confirm: z7.c?=null) {
        val popupView = NoticePopup(context)
        val pop = x7.c()
        pop.apply {
            // Same settings as the open-game guide dialog in OpenGameGuideHelper.
            f = false
            c = g_2.m(context) - g_2.f(context, 40f)
            g = true
            b = false
            a = false
            e = confirm
        }
        popupView.popupInfo = pop
        popupView.show()
    }

}
