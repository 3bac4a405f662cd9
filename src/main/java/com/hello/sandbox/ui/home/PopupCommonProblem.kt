/*
 * Shows a popup just below the problem layout's anchor. It inflates the view, measures it at a
 * fixed 205dp width, places it by hand and adds it to the overlay host's overlay, which does not
 * lay it out. The object keeps at most one popup; remove takes it off the overlay and clears the
 * reference so show can run again.
 */
package com.hello.sandbox.ui.home

import android.view.View
import android.view.ViewGroup
import com.hello.miheapp.R
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.util.GuideFirstShowUtil
import top.drararen.blackboxa.databinding.FragmentHomeBinding

object PopupCommonProblem {
    private var popupView: View? = null

    fun remove(binding: FragmentHomeBinding) {
        popupView?.let {
            binding.overlayHost.overlay.remove(it)
            popupView = null
        }
    }

    fun show(binding: FragmentHomeBinding) {
        // A popup already on screen is kept, so a second call to show adds nothing.
        if (popupView != null) {
            return
        }
        // Nothing is stored when this check fails, so a later call checks again.
        if (!GuideFirstShowUtil.canShowCommonProblemPopup(binding.root.context)) {
            return
        }
        val view = View.inflate(
            binding.root.context,
            R.layout.popu_common_problem,
            null
        )
        popupView = view
        view.apply {
            measure(
                View.MeasureSpec.makeMeasureSpec(MetricsUtil.dp(205f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MetricsUtil.dp(73f), View.MeasureSpec.UNSPECIFIED),
            )
            // Centres the popup on the anchor: anchor left 100, anchor width 40 and measured width
            // 200 give x = 100 - 100 + 20 = 20.
            val x = (
                    binding.problemLayout.anchor.left - measuredWidth / 2
                            + binding.problemLayout.anchor.width / 2)
            // Just below the anchor, taking the problem layout's top margin into account
            val y = (
                    binding.problemLayout.root.let {
                        (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    } + binding.problemLayout.anchor.height) + MetricsUtil.dp(7f)
            // Overlay children get no layout pass from a parent, so the bounds are set here or the
            // view would stay empty.
            layout(
                x,
                y,
                x + measuredWidth,
                y + measuredHeight
            )
            binding.overlayHost.overlay.add(this)
        }
    }


}
