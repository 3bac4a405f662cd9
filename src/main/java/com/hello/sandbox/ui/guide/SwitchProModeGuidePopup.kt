/*
 * Shows a bottom popup that urges the user to switch to pro mode, with a message picked by
 * showType. onCreate binds the layout, builds an HTML description, sets up the help, confirm and
 * close taps, and logs a view event tagged with showType. Confirm and close taps go to the
 * companion's static handlers. These dismiss the popup, run the caller's openProMode or optional
 * imgCloseRunnable, and log a click event carrying the same showType. showSwitchProModeStepDlg
 * builds the step guide popup and passes openProMode on, so that popup's confirm runs the same
 * action.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.ui.WebviewAct
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

import org.json.JSONObject

import top.drararen.blackboxa.databinding.PopupSwitchProModeGuideBinding


class SwitchProModeGuidePopup(
    context: Context,
    private val openProMode: Runnable,
    private val showType: Int,
    private val appName: String = "",
    private val imgCloseRunnable: Runnable? = null
) :
    BottomPopupView(context) {
    private lateinit var btnNext: TextView
    private lateinit var imgClose: ImageView
    private lateinit var switchProModeGuideBinding: PopupSwitchProModeGuideBinding
    private lateinit var imgHelp: ImageView
    private lateinit var tvDescription: TextView

    override fun getImplLayoutId(): Int {
        return R.layout.popup_switch_pro_mode_guide
    }

    override fun onCreate() {
        super.onCreate()
        // Binding runs after super.onCreate so the inflated layout already sits inside
        // bottomPopupContainer; the lateinit fields below are only safe to read after this.
        switchProModeGuideBinding = PopupSwitchProModeGuideBinding.bind(bottomPopupContainer)
        btnNext = switchProModeGuideBinding.btnNext
        imgClose = switchProModeGuideBinding.imgClose
        imgHelp = switchProModeGuideBinding.imgHelp
        tvDescription = switchProModeGuideBinding.tvDescription

        // The highlighted text is wrapped in a font tag so it can be dropped into the format
        // string used by the fallback branch.
        val descriptionEnhance = StringBuilder("<font color='#47FFE0'>")
            .append(context.getString(R.string.switch_pro_mode_guide_des))
            .append("</font>").toString()
        // Types 1 to 4 get fixed inline HTML. Types 5, 6, 7 and any other value fall to the else
        // branch. For example, showType 6 formats switch_pro_mode_guide_des_1 with
        // descriptionEnhance.
        val description = when (showType) {
            SHOW_TYPE_1 -> {
                "<font color='#47FFE0'>基础模式下运行「$appName」，可能存在卡顿、闪退、崩溃、封号等问题，</font>建议您使用万能模式"
            }

            SHOW_TYPE_2 -> {
                "<font color='#47FFE0'>为保证更好的隐身效果，</font>推荐您开启支持所有APP运行的万能模式"
            }

            SHOW_TYPE_3 -> {
                "<font color='#47FFE0'>基础模式支持运行的应用种类有限，</font>建议您使用万能模式"
            }

            SHOW_TYPE_4 -> {
                "<font color='#47FFE0'>基础模式不支持该软件运行，</font>建议您使用万能模式"
            }

            else -> {
                String.format(context.getString(R.string.switch_pro_mode_guide_des_1), descriptionEnhance)
            }
        }
        // fromHtml turns the font tags into coloured spans, so only the wrapped part of each
        // message is tinted.
        tvDescription.text = Html.fromHtml(description)

        ViewUtil.singleClickListener(imgHelp) {
            WebviewAct.start(context, Constant.URL_APP_QUESTION, "常见问题")
        }
        // btnNext and imgNext share one handler, so both confirm controls behave and log the same
        // way.
        ViewUtil.singleClickListener(btnNext) { onSwitchClick(this, it) }

        ViewUtil.singleClickListener(switchProModeGuideBinding.imgNext) { onSwitchClick(this, it) }
        ViewUtil.singleClickListener(imgClose) { onCloseClick(this, it) }

        // The same key and showType are sent with the view event and both click events, so they
        // can be matched per type.
        val jsonObject = JSONObject().put("swith_mode_from", showType)
        SensorsAnalyticsSdkHelper.getInstance()
            .trackMV("e_olddevice_guide_switch_mode_popup", jsonObject)
    }

    private fun showSwitchProModeStepDlg() {
        val view: BasePopupView = SwitchProModeStepGuidePopup(context, openProMode)
        // popup options; the maximum height is three quarters of the height from the popup library's util
        val info = PopupInfo()
        // Integer math truncates: an app height of 1999 gives 1999*3/4 = 1499.
        info.maxHeight = XPopupUtils.getAppHeight(context) * 3 / 4
        info.enableDrag = false
        // The step popup is destroyed when dismissed, so each call builds and shows a fresh
        // instance.
        info.isDestroyOnDismiss = true
        info.isDismissOnTouchOutside = true
        info.isDismissOnBackPressed = true
        view.popupInfo = info
        view.show()
    }

    companion object {
        const val SHOW_TYPE_1 = 1
        const val SHOW_TYPE_2 = 2
        const val SHOW_TYPE_3 = 3
        const val SHOW_TYPE_4 = 4
        const val SHOW_TYPE_5 = 5
        const val SHOW_TYPE_6 = 6
        const val SHOW_TYPE_7 = 7

        /** btnNext and imgNext (also the shared click dispatcher's target): dismiss, open pro mode, log. */
        @JvmStatic
        fun onSwitchClick(popup: SwitchProModeGuidePopup, view: View) {
            // The popup is dismissed before openProMode runs, so the action starts with this sheet
            // already closing.
            popup.dismiss()
            popup.openProMode.run()
            val jsonObject = JSONObject().put("swith_mode_from", popup.showType)
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("e_olddevice_guide_switch_mode_confirm_mc", jsonObject)
        }

        /** imgClose (also the shared click dispatcher's target); imgCloseRunnable is optional. */
        @JvmStatic
        fun onCloseClick(popup: SwitchProModeGuidePopup, view: View) {
            popup.dismiss()
            // When no imgCloseRunnable was passed, closing only dismisses and logs.
            popup.imgCloseRunnable?.run()
            val jsonObject = JSONObject().put("swith_mode_from", popup.showType)
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("e_olddevice_guide_switch_mode_cancel_mc", jsonObject)
        }
    }
}
