/*
 * Shows a centered notice whose title, button text and description come from string resources; its
 * confirm button and its close image both dismiss it. The description joins two strings, fills two
 * placeholders in the second one with app names wrapped in colored font tags, and then renders the
 * result as HTML.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.hello.miheapp.R
import com.hello.sandbox.common.util.ViewUtil
import com.lxj.xpopup.core.CenterPopupView

class NoticePopup(context: Context) : CenterPopupView(context) {

    private lateinit var textTitle: TextView
    private lateinit var textDescription: TextView
    private lateinit var confirmButton: Button
    private lateinit var closeImg: ImageView

    override fun onCreate() {
        super.onCreate()
        textTitle = findViewById(com.hello.sandbox.R.id.title)
        textDescription = findViewById(R.id.description)
        confirmButton = findViewById(R.id.btn_confirm)
        closeImg = findViewById(R.id.img_close)
        textTitle.text = context.getString(R.string.notice_popup_title)
        // String.format fills the first two placeholders of notice_popup_description1 in order, so
        // that string must hold matching placeholders; if it has more placeholders than arguments,
        // the call throws.
        val description = context.getString(R.string.notice_popup_description) + String.format(
            context.getString(R.string.notice_popup_description1),
            "<font color='#3EC0AA'>${context.getString(R.string.notice_popup_app1)}</font>",
            "<font color='#3EC0AA'>${context.getString(R.string.notice_popup_app2)}</font>"
        )
        // Newlines become <br /> before parsing, because the HTML parser would otherwise fold them
        // into spaces and the line breaks in the resource text would be lost.
        textDescription.text = Html.fromHtml(description.replace("\n", "<br />"))
        confirmButton.text = context.getString(R.string.notice_popup_confirm)
        ViewUtil.singleClickListener(confirmButton, NoticeConfirmListener())
        ViewUtil.singleClickListener(closeImg, NoticeCloseListener())
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_notice_layout
    }


    inner class NoticeConfirmListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
        }

    }

    inner class NoticeCloseListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
        }

    }

    companion object {
        /** Click target for the shared click dispatcher: confirm and close both only dismiss. */
        @JvmStatic
        fun onNoticeClick(popup: NoticePopup, view: View) {
            popup.dismiss()
        }
    }
}
