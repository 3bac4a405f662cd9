/*
 * A bottom sheet that offers a choice between base mode and pro mode. Each choice runs the
 * matching Runnable supplied by the caller, dismisses the sheet and logs a click event, and a view
 * event is logged when the sheet is created. After the first layout pass, the label is moved down
 * so that its centre lines up with the middle of the taller of the two mode panels.
 */
package com.hello.sandbox.view

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.lxj.xpopup.core.BottomPopupView

import kotlin.math.max

class ProModeSupportPopup(
    context: Context, private val useBaseMode: Runnable,
    private val openProMode: Runnable
) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_pro_mode_support
    }

    override fun onCreate() {
        super.onCreate()

        // Closing the sheet counts as choosing base mode. Here the callback runs before dismiss,
        // while the buttons below dismiss first.
        findViewById<View>(R.id.img_close).setOnClickListener {
            useBaseMode.run()
            dismiss()
            SensorsAnalyticsSdkHelper.getInstance().trackMC(
                E_GUID_WORK_MODE_CLOSE
            )
        }
        findViewById<View>(R.id.btn_use_base_mode).setOnClickListener {
            dismiss()
            useBaseMode.run()
            SensorsAnalyticsSdkHelper.getInstance().trackMC(
                E_GUID_WORK_MODE_USE_BASIC
            )
        }
        findViewById<View>(R.id.btn_open_pro_mode).setOnClickListener { v ->
            dismiss()
            openProMode.run()
            SensorsAnalyticsSdkHelper.getInstance().trackMC(E_GUID_WORK_MODE_USE_WORK)
        }

        val label = findViewById<TextView>(R.id.pro_mode_text)
        val llBaseMode = findViewById<LinearLayout>(R.id.ll_base_mode)
        val llProMode = findViewById<LinearLayout>(R.id.ll_pro_mode)

        // 1、找到包含按钮的布局
        llProMode.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Measured heights are only valid once layout has run. The listener removes itself
                // on its first call, so later layout passes do not apply the margin again.
                override fun onGlobalLayout() {
                    // 2、将该监听去掉，防止重复调用
                    llProMode.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // 3、计算位置，这时候宽高已经测量完毕
                    val h1 = llBaseMode.measuredHeight
                    val h2 = llProMode.measuredHeight
                    val params = label.layoutParams as LinearLayout.LayoutParams
                    // For example, panels of 120 and 80 px with a 40 px label give a top margin of
                    // 120/2 - 40/2 = 40 px.
                    params.setMargins(
                        0,
                        max(h1, h2) / 2 - label.measuredHeight / 2,
                        0,
                        0
                    )
                    // Assigning layoutParams again requests a new layout, so the changed margin
                    // takes effect.
                    label.layoutParams = params
                }
            })

        SensorsAnalyticsSdkHelper.getInstance().trackMV(E_GUID_WORK_MODE_POPUP)
    }
}
