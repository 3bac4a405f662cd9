/*
 * Gates entry behind a passcode typed into a calculator screen or, on one channel with the default
 * icon, a code-entry fragment, and can then show a splash ad before moving on. A correct code
 * calls jumpHome. With ads on, jumpHome swaps the lock view for the ad container and sets
 * passwordReady, while the ad callbacks set adReady. Whichever of the two arrives second lets the
 * ad show, with both checked under a lock on this activity. Closing the ad, a load failure after
 * unlock, or ads being off all lead to onShowNextActivity, which routes onward and finishes; reset
 * codes go through ClearAppPasswordViewModel, whose LiveData drives password removal.
 */
package com.hello.sandbox.ui.lock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bubble.BubbleManager
import bubble.BubblePopup
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.hello.miheapp.R
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.AdSplashAct
import com.hello.sandbox.calc.frag.CalcFragment
import com.hello.sandbox.common.util.ClipboardUtil
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.setting.OneKeyGlobalFloatWindow
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import kotlin.properties.Delegates
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushMessage
import v.InputCodeView

class AppLockActivity : AdSplashAct() {
    private var bubble: BubblePopup? = null
    /**
     * Makes the secret tip check run only on the first window focus change of this instance.
     */
    private var checkTip = true
    private var noNeedJumpHome = false
    /**
     * Set by handleIntent: the intent extra ANDed with a non-blank guest id, channel enablement
     * and the splash slot being enabled.
     */
    private var showAD = false
    /**
     * adReady and passwordReady form a two-sided handshake, read and written under
     * synchronized(this) so the ad shows exactly when both are true.
     */
    private var adReady = false
    /**
     * A null value (no saved password) never satisfies isPasswordEqual, so no code unlocks until
     * one is stored.
     */
    private var appPassWord: String? = null
    private var passwordReady = false
    /**
     * Delegates.notNull throws if read before onCreate assigns it.
     */
    private var adContainer: ViewGroup by Delegates.notNull()
    private var calcContainer: ViewGroup by Delegates.notNull()
    private var clearAppPasswordViewModel: ClearAppPasswordViewModel by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock)
        handleIntent(intent)
        appPassWord = SharedPrefUtils.getStringData(this, "setting_password")
        calcContainer = findViewById(R.id.calcFragment)
        adContainer = findViewById(R.id.fl_ad_container)
        val currentIcon =
            SharedPrefUtils.getStringDataWithDefaultValue(App.app, "app_icon_key", "app_icon_default")
        // The code-entry fragment is used only when both conditions hold; for example, a user who
        // changed the icon on that channel still gets the calculator.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.calcFragment,
                if (ChannelHelper.isXiaomi() && "app_icon_default" == currentIcon) getXiaoMiFragment() else calcFragment()
            )
            .commit()
        clearAppPasswordViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // newInstance reflection requires the view model class to have a public
                // no-argument constructor.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return modelClass.newInstance()
                }
            }
        ).get(ClearAppPasswordViewModel::class.java)
        // A true lock state triggers updateStatus; what that does lives in the view model.
        clearAppPasswordViewModel.lockStateModel
            .observe(
                this,
                androidx.lifecycle.Observer { it ->
                    if (it!!) {
                        clearAppPasswordViewModel.updateStatus()
                    }
                }
            )
        clearAppPasswordViewModel.updateLockStateModel
            .observe(
                this,
                androidx.lifecycle.Observer {
                    // A true value means the password may be removed. The keyboard is hidden first
                    // so it does not stay over the ad or next screen, then the stored key is
                    // cleared and the user is let through as if unlocked.
                    if (it!!) {
                        try {
                            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                            window.peekDecorView()?.let {
                                imm.hideSoftInputFromWindow(it.windowToken, 0)
                            }
                        } catch (e: Throwable) {
                            // ignored
                        }
                        SharedPrefUtils.clearKey(this, "setting_password")
                        jumpHome()
                        ToastUtil.message("密码清除成功")
                    }
                }
            )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            noNeedJumpHome = false
            // The push message is read from the activity's intent.
            setIntent(intent)
            handleIntent(intent)
        }
    }

    private fun handleIntent(intent: Intent) {
        noNeedJumpHome = intent.getBooleanExtra(NO_NEED_JUMP_PARAM, false)
        // The extra stored under NO_SHOW_AD is true when absent, and start writes needShowAd into
        // it, so true here means an ad is wanted.
        showAD = intent.getBooleanExtra(NO_SHOW_AD, true)
        Log.d("AdSplashHelper", "need show ad $showAD ,start load splash ad")
        showAD = showAD && !UserManager.getInstance().guestId.isBlank() && ADHelper.enableAdForChannel() &&
            ADHelper.adSlotEnable("YOUR_SPLASH_AD_SLOT_ID", "ad_slot_tag_splash")
        if (showAD) {
            loadSplashAd()
        }
    }

    override fun getSplashViewContainer(): ViewGroup {
        return adContainer
    }

    override fun onSplashAdClose() {
        onShowNextActivity()
    }

    override fun onAdCallback() {
        // ignore
    }

    override fun onSplashLoadFail(error: CSJAdError?) {
        // If the password was already accepted, nothing else would move on, so the failure path
        // continues itself; if not, jumpHome will later call showSplashAD.
        synchronized(this) {
            adReady = true
            adState = AD_STATE_LOAD_DONE
            if (passwordReady) {
                onShowNextActivity()
            }
        }
    }

    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
        super.onSplashLoadSuccess(ad)
        synchronized(this) {
            adReady = true
        }
        // Does nothing yet if the password is still pending; jumpHome repeats this call after
        // unlock.
        showSplashAD()
    }

    override fun showSplashAD() {
        synchronized(this) {
            if (adReady && passwordReady) {
                super.showSplashAD()
            }
        }
    }

    private fun jumpHome() {
        // Showing the ad container hides the lock UI and dismisses any open tip bubble so it
        // cannot float above the ad.
        if (showAD) {
            adContainer.visibility = View.VISIBLE
            calcContainer.visibility = View.GONE
            bubble?.popupWindow?.let { popupWindow ->
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
            synchronized(this) {
                passwordReady = true
            }
            showSplashAD()
        } else {
            onShowNextActivity()
        }
    }

    private fun onShowNextActivity() {
        // Always ends with finish; when noNeedJumpHome is set, the lock screen just closes without
        // opening another screen.
        if (!noNeedJumpHome) {
            val pushMessage = pushMessage
            // Non-base mode that can open pro mode goes to the profile-owner guide; otherwise
            // home. The push message is forwarded either way.
            if (!WorkModeUtil.isBaseMode(this) && WorkModeUtil.canOpenProMode()) {
                OpenProfileOwnerGuideActivity.start(this, pushMessage = pushMessage)
            } else {
                HomeAct.start(this, pushMessage = pushMessage)
            }
            OneKeyGlobalFloatWindow.showAppFloat(this)
        }
        finish()
    }

    // Go to the launcher instead of back into the locked app
    override fun onBackPressed() {
        // The home intent is started after super.onBackPressed, which may already have begun
        // finishing this activity.
        super.onBackPressed()
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    private fun calcFragment(): Fragment {
        val calcFragment = CalcFragment.newInstance()
        calcFragment.setCalcResultChangeListener {
            // Checks in order: correct password, then the reset code, then the copy-user-id code;
            // any other result is ignored.
            if (isPasswordEqual(it!!)) {
                jumpHome()
            } else if (RESET_PASSWORD == it) {
                clearAppPasswordViewModel.getStatus()
            } else if (COPY_USERID == it) {
                ClipboardUtil.copy("userid:" + UserManager.getInstance().guestId)
                ToastUtil.message("userid复制成功，请联系客服：examplesupport")
            }
        }
        return calcFragment
    }

    /**
     * Both length and content must match, so a stored password of a different length than
     * CODE_LENGTH can never be entered.
     */
    private fun isPasswordEqual(input: String) = input.length == InputCodeView.CODE_LENGTH && appPassWord == input

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (checkTip) {
            checkAndShowSecretTip()
            checkTip = false
        }
    }

    private fun checkAndShowSecretTip() {
        val showSecretTipCount = SharedPrefUtils.getIntData(this, SHOW_SECRET_TIP_COUNT)
        // The count is saved after each display, so with counts 0 and 1 the tip appears on at most
        // two launches in total.
        if (showSecretTipCount < 2) {
            val secretTipContentView = LayoutInflater.from(this).inflate(R.layout.calculator_tip, null)
            secretTipContentView.findViewById<TextView>(R.id.tv_title).text =
                "为严格保护数据隐私，忘记密码无法找回"
            bubble = BubblePopup.BubblePopupBuilder(this, secretTipContentView).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    MetricsUtil.dp(52f)
                )
                // Not focusable and not dismissed by outside touches, so it stays until the close
                // icon or jumpHome dismisses it.
                isFocusable = false
                isOutSideTouchable = false
            }.create()
            ViewUtil.singleClickListener(secretTipContentView.findViewById<View>(R.id.img_close)) {
                bubble?.popupWindow?.let { popupWindow ->
                    if (popupWindow.isShowing) {
                        popupWindow.dismiss()
                    }
                }
            }
            BubbleManager.getInstance().show(bubble!!, anim = false)
            SharedPrefUtils.saveData(this, SHOW_SECRET_TIP_COUNT, showSecretTipCount + 1)
        }
    }

    /**
     * Read fresh from the current intent each time, which onNewIntent keeps updated.
     */
    private val pushMessage: PushMessage?
        get() = intent.getParcelableExtra("push_handler.push_arg")

    private fun getXiaoMiFragment(): Fragment {
        val xiaoMiLockFrag = XiaoMiLockFrag()
        xiaoMiLockFrag.listener = InputCodeView.TextChangeListener {
            // Partial input is ignored; only a full-length wrong code shows the error, clears the
            // field and asks the view model for status.
            if (!TextUtils.isEmpty(it)) {
                if (isPasswordEqual(it!!)) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    window.peekDecorView()?.let {
                        imm.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                    jumpHome()
                } else if (it.length == InputCodeView.CODE_LENGTH) {
                    ToastUtil.message("密码错误，请重新输入")
                    xiaoMiLockFrag.clearInputTxt()
                    clearAppPasswordViewModel.getStatus()
                }
            }
        }
        return xiaoMiLockFrag
    }

    companion object {

        const val NO_NEED_JUMP_PARAM = "tag_not_need_jump_to_home"
        const val SHOW_SECRET_TIP = "show_secret_tip"
        const val SHOW_SECRET_TIP_COUNT = "show_secret_tip_count"
        /**
         * The calculator listener compares results to RESET_PASSWORD and COPY_USERID.
         */
        const val RESET_PASSWORD = "9999999999"
        const val RESET_PASSWORD_XIAO_MI = "9999"
        const val COPY_USERID = "8888888888"
        const val NO_SHOW_AD = "tag_not_show_ad"

        /**
         * needShowAd only requests an ad; handleIntent can still turn it off.
         */
        fun start(
            context: Context,
            noNeedJumpToHomeActivity: Boolean,
            pushMessage: PushMessage? = null,
            needShowAd: Boolean = true
        ) {
            val intent = Intent(context, AppLockActivity::class.java)
            intent.putExtra(NO_NEED_JUMP_PARAM, noNeedJumpToHomeActivity)
            intent.putExtra(NO_SHOW_AD, needShowAd)
            if (pushMessage != null) {
                intent.putExtra("push_handler.push_arg", pushMessage)
            }
            context.startActivity(intent)
        }
    }
}
