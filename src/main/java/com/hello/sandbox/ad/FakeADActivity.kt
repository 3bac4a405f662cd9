/*
 * Transient activity that shows an interstitial ad over the splash layout and finishes itself once
 * the view model reports that the ad is complete. It also records a click-metric event on
 * creation.
 */
package com.hello.sandbox.ad

import android.os.Bundle
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.ui.base.BaseAct
import top.drararen.blackboxa.databinding.ActivityAdSplashBinding

class FakeADActivity : BaseAct() {

    private lateinit var aDInterstitialsViewModel: ADInterstitialsViewModel
    private val binding by lazy {
        ActivityAdSplashBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The view model is created and starts loading before the observer is attached, so
        // completion is handled through LiveData.
        aDInterstitialsViewModel = ADInterstitialsViewModel.newViewModel(this, "run_app_return")
        aDInterstitialsViewModel.loadAndShowAd(this, "YOUR_INTERSTITIAL_CODE_ID", "ad_slot_tag_back_from_launcher_app")
        aDInterstitialsViewModel.adShowComplete.observe(this) {
            finish()
        }

        SensorsAnalyticsSdkHelper.getInstance().trackMC("run_app_return_mc")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is initialised in onCreate, so it always exists by the time this runs; it
        // releases the ad resources.
        aDInterstitialsViewModel.destroy()
    }

}
