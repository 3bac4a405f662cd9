package com.hello.sandbox.util

import android.app.Activity
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.hello.sandbox.common.util.UtilSDk

/**
 * When the guides, tips and prompts may show, kept in the default prefs store. The can/need
 * checks without a matching save record the show themselves: such a check answers true the first
 * time (or the first time that day, where noted) and false afterwards.
 */
object GuideFirstShowUtil {

    private const val KEY_RED_DOT_SHOWN = "guide_tool_kit_red_dot_shown"
    private const val KEY_FEED_BACK_DLG = "guide_feed_back_dlg_shown"
    private const val KEY_BACK_PRESSED_PRO_MODE = "guide_back_pressed_pro_mode_shown"
    private const val KEY_PRO_MODE_SUPPORT_POPUP = "guide_pro_mode_support_popup_shown"
    private const val KEY_COMMON_PROBLEM_COUNT = "guide_common_problem_popup_count"
    private const val KEY_COMMON_FREE_AD_DATE = "guide_common_free_ad_popup_date"
    private const val KEY_DRAW_OVERLAYS_POPUP = "guide_draw_overlays_popup_shown"
    private const val KEY_ARM32_APP_MESSAGE = "guide_arm32_app_message_shown"
    private const val KEY_NOTIFICATION_REQUEST_DATE = "guide_notification_request_date"

    /** The common-problem tip shows until the entry has been opened this many times. */
    private const val COMMON_PROBLEM_MAX_COUNT = 1

    /** The tool-kit tab's red dot shows until the tab is opened once. */
    @JvmStatic
    fun needShowRedDot(): Boolean = !SharedPrefUtils.getBooleanData(UtilSDk.context, KEY_RED_DOT_SHOWN)

    @JvmStatic
    fun saveShowRedDotState() {
        SharedPrefUtils.saveData(UtilSDk.context, KEY_RED_DOT_SHOWN, true)
    }

    @JvmStatic
    fun canShowFeedBackDlg(context: Context): Boolean = firstShow(context, KEY_FEED_BACK_DLG)

    @JvmStatic
    fun needShowBackPressedProModeGuide(context: Context): Boolean =
        firstShow(context, KEY_BACK_PRESSED_PRO_MODE)

    /** The key of a launched app's own guide state, cleared when the app is removed. */
    @JvmStatic
    fun getLaunchAppkey(packageName: String): String = "guide_launch_app_$packageName"

    @JvmStatic
    fun canShowProModeSupportPopupGuide(context: Context): Boolean =
        !SharedPrefUtils.getBooleanData(context, KEY_PRO_MODE_SUPPORT_POPUP)

    @JvmStatic
    fun saveShowProModeSupportPopupGuide(context: Context) {
        SharedPrefUtils.saveData(context, KEY_PRO_MODE_SUPPORT_POPUP, true)
    }

    @JvmStatic
    fun recordCommonProblemPopupShowCount(context: Context) {
        val count = SharedPrefUtils.getIntData(context, KEY_COMMON_PROBLEM_COUNT)
        SharedPrefUtils.saveData(context, KEY_COMMON_PROBLEM_COUNT, count + 1)
    }

    @JvmStatic
    fun canShowCommonProblemPopup(context: Context): Boolean =
        SharedPrefUtils.getIntData(context, KEY_COMMON_PROBLEM_COUNT) < COMMON_PROBLEM_MAX_COUNT

    /** Once a day. */
    @JvmStatic
    fun canShowCommonFreeAdPopup(context: Context): Boolean = firstShowToday(context, KEY_COMMON_FREE_AD_DATE)

    @JvmStatic
    fun needShowDrawOverlaysPopup(context: Context): Boolean = firstShow(context, KEY_DRAW_OVERLAYS_POPUP)

    @JvmStatic
    fun notifyMessageAddArm32App(context: Context): Boolean = firstShow(context, KEY_ARM32_APP_MESSAGE)

    /** While notifications are off for the app: once a day. */
    @JvmStatic
    fun notificationPermissionsRequest(activity: Activity): Boolean {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) return false
        return firstShowToday(activity, KEY_NOTIFICATION_REQUEST_DATE)
    }

    private fun firstShow(context: Context, key: String): Boolean {
        if (SharedPrefUtils.getBooleanData(context, key)) return false
        SharedPrefUtils.saveData(context, key, true)
        return true
    }

    private fun firstShowToday(context: Context, key: String): Boolean {
        val now = System.currentTimeMillis()
        val last = SharedPrefUtils.getLongData(context, key)
        if (last != 0L && TimeHelper.isSameDay(now, last)) return false
        SharedPrefUtils.saveData(context, key, now)
        return true
    }
}
