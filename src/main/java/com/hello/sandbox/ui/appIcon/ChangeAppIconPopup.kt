package com.hello.sandbox.ui.appIcon

import android.app.Activity
import android.view.View
import com.hello.miheapp.R
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.SplashHelper
import com.lxj.xpopup.core.CenterPopupView
import top.drararen.blackboxa.databinding.ChangeAppIconPopupBinding

/**
 * Picks the launcher icon. Confirm saves the chosen key as app_icon_key and lets SplashHelper
 * enable that launcher entry and disable the others.
 */
class ChangeAppIconPopup(activity: Activity) : CenterPopupView(activity) {

    private lateinit var binding: ChangeAppIconPopupBinding

    override fun getImplLayoutId(): Int {
        return R.layout.change_app_icon_popup
    }

    override fun onCreate() {
        super.onCreate()
        binding = ChangeAppIconPopupBinding.bind(contentView)
        val current = SharedPrefUtils.getStringDataWithDefaultValue(context, "app_icon_key", "app_icon_default")
        binding.rgAppIcon.check(iconKeys().entries.firstOrNull { it.value == current }?.key ?: R.id.rb_app_icon_default)
        ViewUtil.singleClickListener(binding.btnConfirm) { onConfirmClick(this, it) }
        ViewUtil.singleClickListener(binding.imgClose) { onCloseClick(this, it) }
    }

    companion object {
        private fun iconKeys() = mapOf(
            R.id.rb_app_icon_default to "app_icon_default",
            R.id.rb_app_icon_fake to "app_icon_fake",
            R.id.rb_app_icon_fake2 to "app_icon_fake2",
            R.id.rb_app_icon_fake3 to "app_icon_fake3",
            R.id.rb_app_icon_fake4 to "app_icon_fake4"
        )

        @JvmStatic
        fun onConfirmClick(popup: ChangeAppIconPopup, view: View) {
            val key = iconKeys()[popup.binding.rgAppIcon.checkedRadioButtonId] ?: return
            SharedPrefUtils.saveData(popup.context, "app_icon_key", key)
            SplashHelper.setSplash(popup.context, key)
            ToastUtil.message("图标已更换，桌面稍后刷新")
            popup.dismiss()
        }

        @JvmStatic
        fun onCloseClick(popup: ChangeAppIconPopup, view: View) {
            popup.dismiss()
        }
    }
}
