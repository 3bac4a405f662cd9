/*
 * Shows a centered dialog asking the user to grant the draw-over-other-apps permission, with two
 * rounded guide images and close, later and confirm buttons. The companion functions build the
 * popup with a fixed PopupInfo and display it, and showWithCondition first skips it when the
 * permission is already granted or GuideFirstShowUtil says not to show it. Each button dismisses
 * the popup, records a click event carrying popupFrom and modeType, and runs either
 * confirmRunnable (confirm) or cancelRunnable (later and close). show() records a view event
 * before displaying.
 */
package com.hello.sandbox.ui.home

import android.content.Context
import android.provider.Settings
import android.view.View
import com.bumptech.glide.Glide
import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.util.GuideFirstShowUtil
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils
import imageoptions.ImageRequestOptions
import imagetransform.RoundedCornerTransform
import org.json.JSONObject
import top.drararen.blackboxa.databinding.DrawOverlaysPopupBinding

/**
 * popupFrom and modeType are used only as analytics properties, and the two runnables only run
 * after the popup has been dismissed.
 */
class DrawOverlaysPopup(
    context: Context,
    private val confirmRunnable: Runnable,
    private val cancelRunnable: Runnable,
    private val popupFrom: String,
    private val modeType: String,
) : CenterPopupView(context) {

    /**
     * Set in onCreate, so the click handlers and image loads that read it must not run before
     * then.
     */
    private lateinit var binding: DrawOverlaysPopupBinding

    override fun onCreate() {
        super.onCreate()
        binding = DrawOverlaysPopupBinding.bind(contentView)
        // Close and later both end in cancelRunnable, so a caller cannot tell them apart; only
        // confirm reaches confirmRunnable.
        ViewUtil.singleClickListener(binding.imgClose) { onCloseClicked(it) }
        ViewUtil.singleClickListener(binding.btnCancel) { onLaterClicked(it) }
        ViewUtil.singleClickListener(binding.btnConfirm) { onConfirmClicked(it) }
        // Both guide images get the same rounded-corner transform with radius 20.
        Glide.with(context)
            .load(R.drawable.draw_overlays_popup_guide_1)
            .apply(ImageRequestOptions.withTransform(RoundedCornerTransform(20)))
            .into(binding.imgGuide1)
        Glide.with(context)
            .load(R.drawable.draw_overlays_popup_guide_2)
            .apply(ImageRequestOptions.withTransform(RoundedCornerTransform(20)))
            .into(binding.imgGuide2)
    }

    /**
     * The view event is recorded on every call, before the base class displays the popup.
     */
    override fun show(): BasePopupView {
        SensorsAnalyticsSdkHelper.instance.trackMV(
            "e_suspend_authority_popup",
            JSONObject()
                .put("suspend_authority_popup_from", popupFrom)
                .put("mode_type", modeType)
        )
        return super.show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.draw_overlays_popup
    }

    /**
     * Order is dismiss, then the caller's cancel callback, then the analytics event.
     */
    private fun onLaterClicked(view: View) {
        dismiss()
        cancelRunnable.run()
        SensorsAnalyticsSdkHelper.instance.trackMC(
            "e_suspend_authority_later",
            JSONObject()
                .put("suspend_authority_popup_from", popupFrom)
                .put("mode_type", modeType)
        )
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
        confirmRunnable.run()
        SensorsAnalyticsSdkHelper.instance.trackMC(
            "e_suspend_authority_confirm",
            JSONObject()
                .put("suspend_authority_popup_from", popupFrom)
                .put("mode_type", modeType)
        )
    }

    /**
     * Unlike the later button, the close event is recorded before cancelRunnable runs.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
        SensorsAnalyticsSdkHelper.instance.trackMC(
            "e_suspend_authority_close",
            JSONObject()
                .put("suspend_authority_popup_from", popupFrom)
                .put("mode_type", modeType)
        )
        cancelRunnable.run()
    }

    companion object {
        /** Click targets for the shared click dispatchers: the confirm and the later button. */
        @JvmStatic
        fun onConfirmClick(popup: DrawOverlaysPopup, view: View) = popup.onConfirmClicked(view)

        @JvmStatic
        fun onCancelClick(popup: DrawOverlaysPopup, view: View) = popup.onLaterClicked(view)

        /**
         * Trace: if the permission is already granted, cancelRunnable runs and no popup appears.
         * If it is not granted and needShowDrawOverlaysPopup is true, the popup opens with
         * popupFrom "open_app_frist". Otherwise cancelRunnable runs. cancelRunnable is therefore
         * also the path for continuing without showing the popup.
         */
        fun showWithCondition(
            context: Context,
            confirmRunnable: Runnable,
            cancelRunnable: Runnable,
            modeType: String = "basic_mode",
        ) {
            if (Settings.canDrawOverlays(context)) {
                cancelRunnable.run()
            } else {
                if (GuideFirstShowUtil.needShowDrawOverlaysPopup(context)) {
                    showInner(context, confirmRunnable, cancelRunnable, "open_app_frist", modeType)
                } else {
                    cancelRunnable.run()
                }
            }
        }

        /**
         * Shows the popup without checking the permission. A null popupFrom is sent as "open_app",
         * and modeType stays at the "basic_mode" default.
         */
        fun show(
            context: Context,
            confirmRunnable: Runnable,
            cancelRunnable: Runnable,
            popupFrom: String? = null,
        ) {
            showInner(
                context,
                confirmRunnable,
                cancelRunnable,
                popupFrom ?: "open_app",
            )
        }

        private fun showInner(
            context: Context,
            confirmRunnable: Runnable,
            cancelRunnable: Runnable,
            popupFrom: String,
            modeType: String = "basic_mode",
        ) {
            DrawOverlaysPopup(
                context, confirmRunnable, cancelRunnable, popupFrom, modeType
            ).apply {
                popupInfo = PopupInfo().apply {
                    // The width is capped at the app width minus 40dp, so at density 3 on a
                    // 1080px-wide app, 1080 - 120 gives 960px.
                    maxWidth = XPopupUtils.getAppWidth(context) - XPopupUtils.dp2px(context, 40f)
                    isDestroyOnDismiss = true
                    // Dragging, outside touches and the back key cannot close the popup, so only
                    // the three buttons dismiss it. It is also destroyed when dismissed.
                    enableDrag = false
                    isDismissOnTouchOutside = false
                    isDismissOnBackPressed = false
                }
            }.show()
        }
    }

}
