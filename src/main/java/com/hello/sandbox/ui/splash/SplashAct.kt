package com.hello.sandbox.ui.splash

import android.os.Bundle
import android.view.ViewGroup
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.AdSplashAct
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.user.UserUtils
import com.hello.sandbox.util.WorkModeUtil
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushHandler
import top.drararen.blackboxa.app.push.PushMessage
import top.drararen.blackboxa.databinding.ActivityAdSplashBinding

/**
 * The launcher entry. A notification tap is handed to PushHandler. On a first run the privacy
 * consent comes first; then the lock screen when a password is set, else the splash ad (when ads
 * are on) and home. Opened again on return to home ("start_from" = "back_to_main"), it only shows
 * the splash ad and closes.
 */
open class SplashAct : AdSplashAct() {

    private val binding by lazy { ActivityAdSplashBinding.inflate(layoutInflater) }
    private val backToMain by lazy { intent.getStringExtra("start_from") == "back_to_main" }
    private var closed = false

    private val pushMessage: PushMessage?
        get() = intent.getParcelableExtra("push_handler.push_arg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (!intent.getStringExtra("goto").isNullOrEmpty()) {
            PushHandler.handleIntent(this, intent)
            finish()
            return
        }
        if (PrivacyPolicyHelper.isNeedShowPrivacyPolicyDlg(this)) {
            showPrivacyPolicy()
        } else {
            next()
        }
    }

    private fun showPrivacyPolicy() {
        val popup = PrivacyPolicyPopup(this, {
            PrivacyPolicyHelper.updateShowPrivacyPolicy(this, false)
            App.app.initServices()
            next()
        }, { finish() })
        popup.popupInfo.isDismissOnBackPressed = false
        popup.popupInfo.isDismissOnTouchOutside = false
        popup.show()
    }

    private fun next() {
        if (!backToMain && UserUtils.isLogin() && UserUtils.hasSetPassword()) {
            AppLockActivity.start(this, false, pushMessage, true)
            finish()
        } else if (ADHelper.adEnabled(ADHelper.AD_ID_SPLASH, ADHelper.AD_SLOT_TAG_SPLASH)) {
            loadSplashAndShowAd()
        } else {
            onSplashAdClose()
        }
    }

    override fun getSplashViewContainer(): ViewGroup = binding.flAdContainer

    override fun onAdCallback() {
    }

    override fun onSplashAdClose() {
        // Load failures can report a close more than once.
        if (closed) return
        closed = true
        if (!backToMain) {
            if (!WorkModeUtil.isBaseMode(this) && WorkModeUtil.canOpenProMode()) {
                OpenProfileOwnerGuideActivity.start(this, pushMessage = pushMessage)
            } else {
                HomeAct.start(this, pushMessage = pushMessage)
            }
        }
        finish()
    }
}
