/*
 * A centred popup that shows a message with a progress bar, a percent label and a current/max
 * count, all updated through setProgress. The view binding is created lazily from contentView on
 * first use.
 */
package com.hello.sandbox.view

import android.content.Context
import android.content.DialogInterface
import android.icu.text.NumberFormat

import com.hello.miheapp.R

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

import top.drararen.blackboxa.databinding.XmdLayoutStubProgressBinding

class ToolKitProgressDialog(
    context: Context,
    private val content: String,
    private val maxProgress: Int,
    val listener: DialogInterface.OnShowListener
) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.xmd_layout_stub_progress

    private val viewBinding: XmdLayoutStubProgressBinding by lazy {
        XmdLayoutStubProgressBinding.bind(contentView)
    }

    private val progressPercentFormat: NumberFormat = NumberFormat.getPercentInstance()

    override fun onCreate() {
        super.onCreate()
        viewBinding.mdContent.text = content
        viewBinding.progress.max = maxProgress
        viewBinding.mdLabel.text = "0%"
        viewBinding.mdMinMax.text = "0/${maxProgress}"
    }

    fun setProgress(progress: Int) {
        viewBinding.progress.progress = progress
        // The value is read back from the bar, so the bar's clamping to 0..max applies. For
        // example, 30 of 120 formats 0.25 as 25%, using locale rules.
        viewBinding.mdLabel.text = progressPercentFormat.format(viewBinding.progress.progress.toFloat() / maxProgress)
        viewBinding.mdMinMax.text = "${viewBinding.progress.progress}/${maxProgress}"
    }

    override fun show(): BasePopupView {
        // The listener fires before super.show() runs, and it receives null instead of a
        // DialogInterface.
        listener.onShow(null)
        return super.show()
    }
}
