package com.hello.sandbox.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.hello.miheapp.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Centred dialog with a title, a text and confirm/cancel buttons. Each button dismisses the popup,
 * then runs its listener; [dismissListener] runs whenever the popup goes away. A null button text
 * keeps the default word. [contentCenter] false aligns a long text to the start.
 */
open class BasePopup(
    context: Context,
    private val title: String,
    private val content: String,
    private val confirmListener: Runnable? = null,
    private val cancelListener: Runnable? = null,
    private val confirmBtnString: String? = null,
    private val cancelBtnString: String? = null,
    private val contentCenter: Boolean = true,
    private val dismissListener: Runnable? = null,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.view_base_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.view_popup_title).text = title
        findViewById<TextView>(R.id.view_popup_content).apply {
            text = content
            gravity = if (contentCenter) Gravity.CENTER else Gravity.START
        }
        findViewById<TextView>(R.id.view_popup_confirm).apply {
            confirmBtnString?.let { text = it }
            setOnClickListener {
                dismiss()
                confirmListener?.run()
            }
        }
        findViewById<TextView>(R.id.view_popup_cancel).apply {
            cancelBtnString?.let { text = it }
            setOnClickListener {
                dismiss()
                cancelListener?.run()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissListener?.run()
    }
}
