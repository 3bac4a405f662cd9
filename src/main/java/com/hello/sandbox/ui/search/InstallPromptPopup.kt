/*
 * Picks which dialog, if any, to show before an app file is installed, and logs analytics for the
 * install prompt. showConfirmPopup is the public entry point: it checks ABI support first, then
 * free storage, and only when both pass does it show the install confirmation. That dialog's
 * buttons run the caller's Runnable and then log an event. Every popup here gets the same
 * PopupInfo settings (no drag, no dismissal by outside touch or back, destroyed on dismiss), so
 * the user must close it through its buttons.
 */
package com.hello.sandbox.ui.search

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import androidx.core.app.NotificationCompat

import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.guide.SwitchModeGuideHelper
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.DeviceHelper
import com.hello.sandbox.util.GuideFirstShowUtil
import com.hello.sandbox.util.QQJumpHelper
import com.hello.sandbox.util.SplashHelper
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.utils.AbiUtils
import com.hello.sandbox.view.BasePopup
import com.hello.sandbox.view.HandleAppPopup
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

import java.io.File

import org.json.JSONObject

import top.drararen.blackboxa.app.push.PushInitializer

object InstallPromptPopup {
    /**
     * Empty handler passed as the no-space popup's confirm action.
     */
    private fun noSpaceConfirm() {
    }

    private fun noSpaceCancel() {
    }

    /**
     * Runs the caller's confirm action before logging, so the event is sent after that action
     * returns; it records source, app name and mode.
     */
    private fun confirmInstallClick(confirm: Runnable, from: String, name: String,mode:String) {
        confirm.run()
        SensorsAnalyticsSdkHelper.getInstance().trackMC("add_app_popup_confirm", JSONObject()
                .put("add_app_from", from)
                .put("add_app_mc_name", name)
            .put("mode_type",mode)
        )
    }

    private fun incompatibleCancel() {

    }

    private fun joinQqGroup(context: Activity) {
        QQJumpHelper.jumpQQGroup(context)
    }

    /**
     * The cancel event records only the source, not the name or mode.
     */
    private fun cancelInstallClick(cancel: Runnable, from: String) {
        cancel.run()
        SensorsAnalyticsSdkHelper.getInstance().trackMC("add_app_popup_cancel", JSONObject()
            .put("add_app_from", from)
        )
    }

    private fun openProfileOwnerGuide(context: Activity) {
        OpenProfileOwnerGuideActivity.start(context, true, true)
    }

    /**
     * The description is filled with the app name and bitText; confirm calls joinQqGroup and
     * cancel does nothing.
     */
    private fun showInCompatbilityPop(activity: Activity, pkgName: String, bitText: String) {
        val basePopupView = BasePopup(activity,
            activity.getString(R.string.install_incompatibility_prompt_title),
            activity.getString(R.string.install_incompatibility_prompt_description,
                pkgName,
                bitText),
            { joinQqGroup(activity) },
            { incompatibleCancel() },
            activity.getString(R.string.incompatibility_confirm),
            activity.getString(R.string.incompatibility_cancel))
        basePopupView.popupInfo = PopupInfo().apply {
            enableDrag = false
            // Popup width is the app width minus 40 dp; for example, at 1080 px and density 3 that
            // gives 1080 - 120 = 960 px.
            maxWidth = XPopupUtils.getAppWidth(activity) - XPopupUtils.dp2px(activity, 40f)
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        basePopupView.show()
    }

    private fun showNoSpacePop(activity: Activity, pkgName: String) {
        val basePopupView = BasePopup(activity,
            activity.getString(R.string.DISK_FULL_TITLE),
            activity.getString(R.string.DISK_FULL_DESCRIPTION,
                pkgName),
            { noSpaceConfirm() },
            { noSpaceCancel() },
            activity.getString(R.string.popup_confirm),
            activity.getString(R.string.popup_cancel))
        basePopupView.popupInfo = PopupInfo().apply {
            enableDrag = false
            maxWidth = XPopupUtils.getAppWidth(activity) - XPopupUtils.dp2px(activity, 40f)
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        basePopupView.show()
    }

    fun showConfirmPopup(
        act: Activity,
        file: File,
        name: String,
        icon: Drawable,
        confirm: Runnable,
        cancel: Runnable,
        from: String,
        showStorageDialog: Boolean,
        notify: Runnable? = null,
        desc: String? = null,
        cancelButton: String? = null,
        installButton: String? = null,
        modeType:String="basic_mode"
    ) {
        // The ABI branch runs only when showStorageDialog is true; if it is false, an unsupported
        // file falls through to the space check and the normal prompt.
        if (showStorageDialog && !AbiUtils.isSupport(file)) {
            var bitText = if (AbiUtils.isSupport32Only(file)) "32位" else "64位"
            // A 32-bit-only file on a device that can open pro mode gets the switch-mode guide
            // instead of the incompatibility popup; the guide's callback opens the profile owner
            // guide.
            if (AbiUtils.isSupport32Only(file) && WorkModeUtil.canOpenProMode()) {
                SwitchModeGuideHelper.showSwitchProModeGuidePopup(act, 4) {
                    openProfileOwnerGuide(act)
                }
                // The help notification is built only when notifyMessageAddArm32App returns true.
                if (GuideFirstShowUtil.notifyMessageAddArm32App(act)) {
                    val intent = Intent(act, WebviewAct::class.java).apply {
                        putExtra("url",
                            Constant.URL_APP_QUESTION + "&questionId=6")
                        putExtra("title", "常见问题")
                        putExtra("start_from_profile_owner", false)
                    }

                    // Enables the WebviewAct component without killing the app before the
                    // PendingIntent targets it; component is non-null because the Intent was built
                    // from a class.
                    act.packageManager.setComponentEnabledSetting(intent.component!!,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP)
                    // The request code is the current time cut to Int, so back-to-back calls
                    // usually get distinct PendingIntents.
                    val pendingIntent = PendingIntent.getActivity(act,
                        System.currentTimeMillis().toInt(),
                        intent,
                        PendingIntent.FLAG_IMMUTABLE)!!

                    // The notification is skipped unless PushInitializer reports it has been
                    // initialized.
                    if (PushInitializer.initialized) {
                        val builder = NotificationCompat.Builder(act, "mi_he_app_channel_id")
                            .setContentTitle("32位软件安装失败？")
                            .setContentText("快来看看怎么解决这个问题>>")
                            .setSmallIcon(SplashHelper.getAppIcon())
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)

                        // Fixed id 1, so a later post replaces an earlier one that is still shown.
                        PushInitializer.notificationManager.notify(1, builder.build())


                    }
                }
            } else {

                showInCompatbilityPop(act, name, bitText)
            }
            // Every unsupported-ABI case stops here, so no space check, install prompt or view
            // event follows.
            return
        }
        // A size of 0 or less skips the space check. Otherwise the file is refused unless 50 MiB
        // (52,428,800 bytes) stay free after it. For example, with 100 MiB reported, a 60 MiB
        // file is refused.
        val dataDirectorySize = DeviceHelper.getDataDirectorySize()
        if (dataDirectorySize > 0 && file.length() + 50 * 1024 * 1024 >= dataDirectorySize) {
            showNoSpacePop(act, name)
            return
        }
        // desc, installButton and cancelButton replace the defaults only when non-null; the
        // default description switches to the compliance text on the two ChannelHelper channels
        // and is formatted with the app name.
        val basePopupView = HandleAppPopup(act,
            name,
            icon,
            { confirmInstallClick(confirm, from, name, modeType) },
            { cancelInstallClick(cancel, from) },
            desc
                ?: act.getString(if (ChannelHelper.isOppo() || ChannelHelper.isVivo()) R.string.install_description_compliance else R.string.install_description,
                    name),
            installButton ?: act.getString(R.string.install_confirm),
            cancelButton ?: act.getString(R.string.install_concel),
        notify)
        basePopupView.popupInfo = PopupInfo().apply {
            enableDrag = false
            maxWidth = XPopupUtils.getAppWidth(act) - XPopupUtils.dp2px(act, 40f)
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        basePopupView.show()
        // The view event is logged only on this path, after show(), with source and mode but no
        // app name.
        SensorsAnalyticsSdkHelper.getInstance().trackMV("add_app_popup", JSONObject()
            .put("add_app_from", from)
            .put("mode_type",modeType)
        )
    }
}
