package com.hello.sandbox.ui.splash

import android.content.Context
import android.view.View
import com.hello.miheapp.R
import com.hello.sandbox.ui.UiClickListener
import com.lxj.xpopup.core.CenterPopupView

/**
 * The first-run privacy consent. Agreeing or refusing dismisses it and runs the matching action;
 * both buttons go through the shared click dispatcher (any kind above 9 lands here).
 */
class PrivacyPolicyPopup(
    context: Context,
    private val onAgree: Runnable,
    private val onDisagree: Runnable,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_privacy_policy

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.btn_agree).setOnClickListener(UiClickListener(this, CLICK_KIND))
        findViewById<View>(R.id.btn_disagree).setOnClickListener(UiClickListener(this, CLICK_KIND))
    }

    companion object {
        private const val CLICK_KIND = 10

        @JvmStatic
        fun onPolicyClick(popup: PrivacyPolicyPopup, view: View) {
            popup.dismiss()
            if (view.id == R.id.btn_agree) popup.onAgree.run() else popup.onDisagree.run()
        }
    }
}
