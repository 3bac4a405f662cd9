package com.hello.sandbox.ui.home

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Listens for packages installed on or removed from the device while registered, and posts each
 * (action, "package:" uri) to [appinstallOrUninstallData].
 */
class AppInstallViewModel : ViewModel(), AppInstallerListener {

    val appinstallOrUninstallData = MutableLiveData<Pair<String, Uri?>>()

    private var receiver: AppInstallerReceiver? = null
    private var context: Context? = null

    /** Registers on the application context; a second call while registered does nothing. */
    fun registerReceiver(context: Context) {
        if (receiver != null) return
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        val appContext = context.applicationContext
        receiver = AppInstallerReceiver(this).also { appContext.registerReceiver(it, filter) }
        this.context = appContext
    }

    fun unregister() {
        receiver?.let { context?.unregisterReceiver(it) }
        receiver = null
        context = null
    }

    override fun onAppInstallOrUnInstall(action: String, data: Uri?) {
        appinstallOrUninstallData.postValue(Pair(action, data))
    }

    override fun onCleared() {
        unregister()
    }
}
