/*
 * Prepares the process of a sandboxed app and signals through appProcessObserver once
 * initProcessAndBindApplication has returned.
 */
package com.hello.sandbox.ad.vsys

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.SandBoxCore
import top.drararen.blackboxa.view.base.BaseViewModel

class SystemLaunchAppActViewModel : BaseViewModel() {

    val appProcessObserver = MutableLiveData<Boolean>()

    fun initAppProcess(intent: Intent, userId: Int) {
        launchOnUI {
            SandBoxCore.getBActivityManager().initProcessAndBindApplication(intent, userId)
            // postValue delivers true to main-thread observers whatever thread this runs on.
            appProcessObserver.postValue(true)
        }
    }
}
