package com.hello.sandbox.ad.vsys

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.AdSplashAct
import top.drararen.blackboxa.databinding.ActivityAdSplashBinding

/**
 * Base of the system install and launch screens: a loading view with the splash ad over it. The
 * subclass starts its work in initAction (extras key_app_name/key_app_package/key_app_source_dir,
 * "" when missing); when ads are off the splash closes at once, and onSplashAdClose then sets
 * adShowComplete.
 */
abstract class SystemAdSplashAct : AdSplashAct() {

    private val binding by lazy {
        ActivityAdSplashBinding.inflate(layoutInflater)
    }

    var adShowComplete = false

    abstract fun initAction(appName: String, appPackage: String, appSourceDir: String)

    fun getViewBinding(): ActivityAdSplashBinding = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initAction(
            intent.getStringExtra("key_app_name") ?: "",
            intent.getStringExtra("key_app_package") ?: "",
            intent.getStringExtra("key_app_source_dir") ?: ""
        )
        // A subclass that rejected in initAction has finished; no ad is loaded for it.
        if (isFinishing) return
        if (ADHelper.adEnabled(ADHelper.AD_ID_SPLASH, ADHelper.AD_SLOT_TAG_SPLASH)) {
            loadSplashAndShowAd()
        } else {
            onSplashAdClose()
        }
    }

    override fun getSplashViewContainer(): ViewGroup = binding.flAdContainer

    override fun onAdCallback() {
    }

    override fun onSplashAdClose() {
        adShowComplete = true
    }

    fun <T : ViewModel> createViewModel(clazz: Class<T>): T {
        return ViewModelProvider(this).get(clazz)
    }

    fun <T : ViewModel> createViewModel(clazz: Class<T>, factory: () -> T): T {
        return ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = factory() as VM
        }).get(clazz)
    }
}
