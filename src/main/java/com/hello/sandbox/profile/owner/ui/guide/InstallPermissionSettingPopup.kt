/*
 * Centered XPopup dialog that guides the user to allow installing unknown apps, reusing the
 * draw-overlays popup layout with install-specific title, tip and images. onCreate binds the
 * layout, wires the buttons, loads two rounded guide images with Glide and logs an impression
 * event. Close and cancel both dismiss, run the optional cancel callback and log the same cancel
 * event. Confirm dismisses, runs the required confirm callback and logs a confirm event. Because
 * each button dismisses before running its callback, a callback can safely open another screen.
 */
package com.hello.sandbox.profile.owner.ui.guide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.lxj.xpopup.core.CenterPopupView
import top.drararen.blackboxa.databinding.DrawOverlaysPopupBinding

class InstallPermissionSettingPopup(
    context: Context,
    private val confirmRunnable: Runnable,
    private val cancelRunnable: Runnable? = null
) :
    CenterPopupView(context) {

    /**
     * Assigned in onCreate, so it must not be read before the popup is created.
     */
    private lateinit var binding: DrawOverlaysPopupBinding

    override fun getImplLayoutId(): Int {
        return R.layout.draw_overlays_popup
    }

    override fun onCreate() {
        super.onCreate()
        binding = DrawOverlaysPopupBinding.bind(contentView)

        binding.let {
            ViewUtil.singleClickListener(it.imgClose) {
                dismiss()
                cancelRunnable?.run()
                SensorsAnalyticsSdkHelper.getInstance().trackMV("e_add_unknown_app_popup_cancel")
            }

            ViewUtil.singleClickListener(it.btnCancel) {
                dismiss()
                cancelRunnable?.run()
                SensorsAnalyticsSdkHelper.getInstance().trackMV("e_add_unknown_app_popup_cancel")
            }

            ViewUtil.singleClickListener(it.btnConfirm) {
                dismiss()
                confirmRunnable.run()
                SensorsAnalyticsSdkHelper.getInstance().trackMV("e_add_unknown_app_popup_confirm")
            }

            // Both guide images get their ratio properties set to 1, and requestLayout makes the
            // next measure pass use them.
            it.imgGuide1.apply {
                heightRatio = 1f
                widthRatio = 1f
                requestLayout()
            }

            it.imgGuide2.apply {
                heightRatio = 1f
                widthRatio = 1f
                requestLayout()
            }

            // Overrides the title text that comes with the shared overlay layout.
            it.tvTitle.setText(R.string.prompt_popup_title)

            // Glide's RoundedCorners radius is in pixels, so the rounding looks smaller on dense
            // screens.
            Glide.with(context)
                .load(R.drawable.img_guide_install_1)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(it.imgGuide1)

            Glide.with(context)
                .load(R.drawable.img_guide_install_2)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(it.imgGuide2)

            it.tvTip.setText(R.string.open_install_app_tip)
        }

        // Logged every time onCreate runs, after the listeners are in place.
        SensorsAnalyticsSdkHelper.getInstance().trackMV("e_add_unknown_app_popup")

    }
}
