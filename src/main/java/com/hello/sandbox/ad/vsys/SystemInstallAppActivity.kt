/*
 * Installs an app through AppsViewModel while a splash ad is shown, and closes the screen once
 * both the install and the ad are done. initAction starts the install, watches resultLiveData, and
 * decides whether an "open app" button is needed. Both that observer and onSplashAdClose call
 * checkOpenAppButton, so whichever event arrives second triggers the finish. The install result
 * JSON, the package extra and the open-app flag go back to the caller through setResult. Pressing
 * back ends the screen early with the open-app flag false.
 */
package com.hello.sandbox.ad.vsys

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.ui.guide.OpenGameGuideHelper
import org.json.JSONObject
import injection.InjectionUtil
import top.drararen.blackboxa.view.apps.AppsViewModel

class SystemInstallAppActivity : SystemAdSplashAct() {

    companion object {
        /** The "open app" click as ActionClickListener forwards it. */
        @JvmStatic
        fun forwardOpenAppClick(activity: SystemInstallAppActivity, result: JSONObject, view: View) {
            activity.finishActivity(result = result, needOpenApp = true)
        }
    }

    private val viewModel by lazy {
        createViewModel(AppsViewModel::class.java) {
            AppsViewModel(InjectionUtil.appsRepository)
        }
    }

    /**
     * 安装是否完毕
     */
    private var installAppComplete = false

    /**
     * 是否需要显示“打开应用”的按钮
     */
    private var needShowOpenAppButton = false

    /**
     * 是否结束Activity
     */
    private var finishActivity = false


    /**
     * 检查是否显示“打开应用”的按钮
     */
    @Synchronized
    private fun checkOpenAppButton(result: JSONObject?) {
        // Both callers can arrive in any order, so this flag lets the finish branch run at most
        // once.
        if (finishActivity) return
        // Both must hold. If the install result arrives while the ad still shows, nothing happens
        // until onSplashAdClose calls in again.
        if (adShowComplete == true && installAppComplete) {
            finishActivity = true
            if (needShowOpenAppButton) {
                // The button replaces the loading view, and the result is only returned once the
                // user taps it.
                getViewBinding().loadingView.visibility = View.INVISIBLE
                getViewBinding().btnOpenApp.visibility = View.VISIBLE
                ViewUtil.singleClickListener(getViewBinding().btnOpenApp) {
                    finishActivity(result = result, needOpenApp = true)
                }
            } else {
                finishActivity(result = result, needOpenApp = false)
            }
        }
    }

    /**
     * With a null result no result is set and the screen just finishes. Otherwise the caller gets
     * the JSON as a string, the package extra passed in, and the open-app flag.
     */
    private fun finishActivity(result: JSONObject?, needOpenApp: Boolean) {
        result?.let {
            val installResult = Intent().apply {
                putExtra(KEY_INSTALL_APP_RESULT, it.toString())
                putExtra("key_app_package", intent.getStringExtra("key_app_package"))
                putExtra(KEY_NEED_OPEN_APP, needOpenApp)
            }

            setResult(Activity.RESULT_OK, installResult)
        }
        this.finish()
    }

    override fun initAction(appName: String, appPackage: String, appSourceDir: String) {
        getViewBinding().tvLoadingTip.text = "请您耐心等待，我们正在加速安装"
        viewModel.install(
            appSourceDir,
            0,
            intent.getBooleanExtra(KEY_APP_FROMSYSTEM, false),
            appPackage,
            appName,
            intent.getStringExtra(KEY_APP_ADD_APP_MID_FROM_INPUT) ?: "",
            intent.getStringExtra(KEY_APP_ADD_APP_FROM) ?: "",
        )
        // Every emission counts as install done, including a null result.
        viewModel.resultLiveData.observe(this, Observer<JSONObject?> {
            installAppComplete = true
            checkOpenAppButton(result = it)
        })

        // 判断下需要显示“打开应用”的按钮
        if (!OpenGameGuideHelper.isGameApp(this, appPackage)) {
            if (!OpenGameGuideHelper.isSocialApp(this, appPackage)) {
                needShowOpenAppButton = true
            }
        }
    }

    /**
     * super is not called, so back always goes through finishActivity with whatever result exists
     * so far, which may be null.
     */
    override fun onBackPressed() {
        finishActivity(result = viewModel.resultLiveData.value, needOpenApp = false)
    }

    override fun onSplashAdClose() {
        super.onSplashAdClose()
        checkOpenAppButton(result = viewModel.resultLiveData.value)
    }
}
