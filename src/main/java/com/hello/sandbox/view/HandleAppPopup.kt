package com.hello.sandbox.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.hello.miheapp.R

/**
 * Confirmation for an action on one app (stop, uninstall, clear, install): the app's icon and name
 * over the question. [notify] runs whenever the popup goes away.
 */
class HandleAppPopup(
    context: Context,
    name: String,
    private val icon: Drawable?,
    confirm: Runnable,
    cancel: Runnable,
    desc: String,
    confirmText: String,
    cancelText: String,
    notify: Runnable? = null,
) : BasePopup(context, name, desc, confirm, cancel, confirmText, cancelText, dismissListener = notify) {

    override fun getImplLayoutId(): Int = R.layout.view_handle_app_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.view_popup_icon).setImageDrawable(icon)
    }
}
