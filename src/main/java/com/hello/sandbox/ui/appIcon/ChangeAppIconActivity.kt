/*
 * Shows a screen whose change-icon row opens a fixed-width popup that cannot be dismissed by
 * dragging, outside taps or the back key. When ads are enabled for the slot, a tap shows a loading
 * message and requests a reward video. The popup then opens after a reward is reported, or at once
 * if no ad comes back. The reward view model is created in onResume, and its LiveData observers
 * drive the rest of the flow. onDestroy releases the mediation manager of the last loaded ad.
 */
package com.hello.sandbox.ui.appIcon

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.hello.miheapp.R
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.RewardAdViewModel
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.ui.base.BaseAct
import com.immomo.autotracker.android.sdk.MATInstrumented
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils
import top.drararen.blackboxa.databinding.ActivityChangeAppIconBinding

class ChangeAppIconActivity : BaseAct() {

    private val viewBinding: ActivityChangeAppIconBinding by lazy {
        ActivityChangeAppIconBinding.inflate(layoutInflater)
    }

    private var rewardAdViewModel: RewardAdViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        // The top bar's left icon ends the activity through onBackClicked.
        viewBinding.topBar.setLeftIconOnClick { onBackClicked(it) }

        ViewUtil.singleClickListener(
            viewBinding.llChangeAppIcon
        ) { onChangeIconClicked(it) }
    }

    private fun doChangeAppIconPopup() {
        val changeAppIconPopup = ChangeAppIconPopup(this)
        changeAppIconPopup.popupInfo = PopupInfo().apply {
            enableDrag = false
            // The popup is 40dp narrower than the app window: a 1080px window at density 3 gives
            // 1080 - 120 = 960px.
            maxWidth = XPopupUtils.getAppWidth(this@ChangeAppIconActivity) - XPopupUtils.dp2px(this@ChangeAppIconActivity, 40f)
            // The popup is rebuilt on every call, so destroying it on dismiss keeps no stale
            // instance.
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        changeAppIconPopup.show()
    }

    private fun initRewardAdViewModel() {
        rewardAdViewModel = RewardAdViewModel.newViewModel(this, "set_password")
        rewardAdViewModel?.rewardVideoAd?.observe(this) { ad ->
            if (ad == null) {
                // A null ad means nothing can be shown, so the user gets the popup without
                // watching.
                doChangeAppIconPopup()
            } else {
                rewardAdViewModel?.showRewardVideoAd(
                    ad,
                    this@ChangeAppIconActivity,
                    "YOUR_REWARD_AD_CODE_ID",
                    "ad_slot_tag_change_app_icon"
                )
            }
            // This runs after either branch and clears the loading message shown by
            // onChangeIconClicked.
            hideLoading()
        }

        // Only a true reward value opens the popup.
        rewardAdViewModel?.reward?.observe(this) {
            if (it) {
                doChangeAppIconPopup()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The safe calls make this a no-op when no ad was ever loaded.
        rewardAdViewModel?.rewardVideoAd?.value?.mediationManager?.destroy()
    }

    override fun onResume() {
        super.onResume()
        if (
            ADHelper.adEnabled(
                "YOUR_REWARD_AD_CODE_ID",
                "ad_slot_tag_change_app_icon",
            )
        ) {
            // The view model and its observers are made on the first resume only, so one reward
            // opens one popup.
            if (rewardAdViewModel == null) {
                initRewardAdViewModel()
            }
        } else {
            // With ads off, the ad container stays hidden.
            viewBinding.adContainer.isVisible = false
        }
    }

    @MATInstrumented
    private fun onChangeIconClicked(v: View) {
        if (ADHelper.adEnabled(
                "YOUR_REWARD_AD_CODE_ID",
                "ad_slot_tag_change_app_icon",
            )
        ) {
            val loadingText = getString(R.string.pull_ad_from_server)
            showLoading(loadingText)
            // The loaded ad arrives through the rewardVideoAd observer, not as a return value.
            rewardAdViewModel?.loadRewardVideoAd(
                this@ChangeAppIconActivity,
                "YOUR_REWARD_AD_CODE_ID",
            )
        } else {
            doChangeAppIconPopup()
        }
    }


    @MATInstrumented
    private fun onBackClicked(v: View) {
        finish()
    }

    companion object {
        @JvmStatic
        fun invokeVideoAdCallback(callback: Function1<Any?, Unit>, value: Any?) {
            // This forwards the value to the callback unchanged.
            callback.invoke(value)
        }

        @JvmStatic
        fun invokeRewardCallback(callback: Function1<Any?, Unit>, value: Any?) {
            callback.invoke(value)
        }
    }
}
