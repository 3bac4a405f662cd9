package com.hello.sandbox.ui.home

import android.net.Uri

/** Told of each package install or removal on the device ([data] is the "package:" uri). */
interface AppInstallerListener {
    fun onAppInstallOrUnInstall(action: String, data: Uri?)
}
