/*
 * Shows a centered guide before a game app is opened, with a check image the user can toggle so
 * the guide does not appear again. The go-on button dismisses the popup, saves the opt-out through
 * OpenGameGuideHelper when the check is selected, and then runs the confirm callback. The close
 * image only dismisses, so confirm does not run and the opt-out is not saved.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hello.miheapp.R
import com.hello.sandbox.common.util.ViewUtil
import com.lxj.xpopup.core.CenterPopupView

class OpenGameAppGuidePopup(
    context: Context,
    private val confirm: Runnable
) : CenterPopupView(context) {

    private lateinit var btnNext: TextView
    private lateinit var imgClose: ImageView
    private lateinit var imgSelect: ImageView

    override fun onCreate() {
        super.onCreate()
        btnNext = findViewById(R.id.btn_next)
        imgClose = findViewById(R.id.img_close)
        imgSelect = findViewById(R.id.iv_select)

        ViewUtil.singleClickListener(imgSelect, SelectToggleListener())

        ViewUtil.singleClickListener(btnNext, View.OnClickListener { onGuideClick(this, it) })
        ViewUtil.singleClickListener(imgClose, OpenGameCloseListener())
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_open_game_app_guide
    }

    inner class SelectToggleListener : View.OnClickListener {
        override fun onClick(v: View) {
            imgSelect.isSelected = !imgSelect.isSelected
        }

    }

    inner class OpenGameCloseListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
        }

    }

    companion object {
        /** The go-on button, also the shared click dispatcher's target. */
        @JvmStatic
        fun onGuideClick(popup: OpenGameAppGuidePopup, view: View) {
            with(popup) {
                dismiss()

                // The selected state of the check image is the only record of the user's choice,
                // and it is read once, at the moment of the tap.
                if (imgSelect.isSelected) {
                    OpenGameGuideHelper.updateShowOpenGameGuide(context, false)
                }

                confirm.run()
            }
        }
    }
}
