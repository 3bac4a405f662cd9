package com.hello.sandbox.ui.splash

import android.content.Context
import com.hello.sandbox.util.SharedPrefUtils

/**
 * Whether the privacy consent still has to be asked: until the user agrees once, every start asks.
 */
object PrivacyPolicyHelper {
    private const val KEY_SHOW_PRIVACY_POLICY = "key_show_privacy_policy"

    @JvmStatic
    fun isNeedShowPrivacyPolicyDlg(context: Context): Boolean {
        return SharedPrefUtils.getBooleanWithDefault(context, KEY_SHOW_PRIVACY_POLICY, true)
    }

    @JvmStatic
    fun updateShowPrivacyPolicy(context: Context, show: Boolean) {
        SharedPrefUtils.saveData(context, KEY_SHOW_PRIVACY_POLICY, show)
    }
}
