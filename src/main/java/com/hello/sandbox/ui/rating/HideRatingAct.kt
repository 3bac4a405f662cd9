package com.hello.sandbox.ui.rating

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.util.MarketHelper
import top.drararen.blackboxa.databinding.ActivityHideRatingBinding

/**
 * Asks for a rating: the button opens this app's page in the app market and thanks the user a
 * moment later.
 */
class HideRatingAct : BaseAct() {

    private val viewBinding by lazy { ActivityHideRatingBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.topBar.setLeftIconOnClick { finish() }
        ViewUtil.singleClickListener(viewBinding.btnRating) { onRatingClick(this, it) }
    }

    companion object {
        @JvmStatic
        fun onRatingClick(act: HideRatingAct, view: View) {
            // Opened from the profile space, the market gets a task of its own.
            val fromProfileOwner = act.intent.getBooleanExtra("start_from_profile_owner", false)
            MarketHelper.gotoMarket(act, MarketHelper.getGoToAppMargetIntent(act, act.packageName, fromProfileOwner))
            Handler(Looper.getMainLooper()).postDelayed({ runDelayedTask() }, 1000)
        }

        @JvmStatic
        fun runDelayedTask() {
            ToastUtil.message("感谢您的评分")
        }
    }
}
