package com.hello.sandbox.ui.home

import android.view.View
import com.hello.miheapp.R
import com.hello.sandbox.common.util.MetricsUtil
import top.drararen.blackboxa.databinding.FragmentHomeBinding

object PopupCommonFreeAd {
    private var popupView: View? = null
    private var pendingShow: View.OnLayoutChangeListener? = null

    fun remove(binding: FragmentHomeBinding) {
        pendingShow?.let { binding.anchor.removeOnLayoutChangeListener(it) }
        pendingShow = null
        popupView?.let {
            binding.overlayHost.overlay.remove(it)
            popupView = null
        }
    }

    fun show(binding: FragmentHomeBinding) {
        // The popup is placed from the anchor's coordinates, so it waits for a layout pass. The
        // listener removes itself after the first call; a popup shown or waiting before goes
        // first, so one popup is shown at a time.
        remove(binding)
        binding.anchor.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val view = View.inflate(
                    binding.root.context,
                    R.layout.popu_common_ad,
                    null
                )
                popupView = view
                view.apply {
                    // Both specs are UNSPECIFIED, so the dp values are only hints and the view
                    // takes its content size.
                    measure(
                        View.MeasureSpec.makeMeasureSpec(MetricsUtil.dp(120f), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(MetricsUtil.dp(73f), View.MeasureSpec.UNSPECIFIED),
                    )
                    // Centred on the anchor, then shifted left 23dp. Example: anchor left 100,
                    // width 40, popup 120 wide gives 100 - 60 + 20 - 23dp.
                    val x = (
                            binding.anchor.left - measuredWidth / 2
                                    + binding.anchor.width / 2 - MetricsUtil.dp(23f)
                            )
                    // Vertical centre of the anchor inside its parent; the popup sits right above it
                    val y = (
                            binding.anchor.run {
                                // The anchor's parent must be a View; the cast throws otherwise.
                                val parentView = parent as View
                                parentView.top + (parentView.height - height) / 2
                            }
                            )
                    layout(
                        x,
                        y - measuredHeight,
                        x + measuredWidth,
                        y
                    )
                    // Overlay views are not measured or laid out by the parent, which is why
                    // measure and layout run first.
                    binding.overlayHost.overlay.add(this)
                }
                binding.anchor.removeOnLayoutChangeListener(this)
                pendingShow = null
            }

        }.also { pendingShow = it })
    }
}
