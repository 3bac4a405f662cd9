/*
 * Checks that AppInstallViewModel registers one AppInstallerReceiver with the application,
 * publishes each package-added or package-removed broadcast as an (action, data URI) pair, and
 * stops publishing once it is unregistered.
 */
package com.hello.sandbox.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-E-19: package installs and removals on the device reach the home screen while registered. */
@RunWith(RobolectricTestRunner::class)
class AppInstallViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The broadcast is delivered on the main looper, so idling is needed before the LiveData can
     * be read.
     */
    private fun send(action: String, pkg: String) {
        app.sendBroadcast(Intent(action, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun installAndRemovalBroadcastsArePostedUntilUnregistered() {
        val viewModel = AppInstallViewModel()
        viewModel.registerReceiver(app)
        // It is registered twice on purpose: the count check below shows that only one receiver
        // ends up registered.
        viewModel.registerReceiver(app)

        send(Intent.ACTION_PACKAGE_ADDED, "com.example.added")
        assertEquals(Pair(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")), viewModel.appinstallOrUninstallData.value)
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.removed")
        assertEquals(Intent.ACTION_PACKAGE_REMOVED, viewModel.appinstallOrUninstallData.value?.first)
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is AppInstallerReceiver })

        viewModel.unregister()
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.late")
        // The add broadcast sent after unregistering leaves the value alone, so it still holds the
        // removed package; for "package:com.example.removed" the schemeSpecificPart is
        // "com.example.removed".
        assertEquals("com.example.removed", viewModel.appinstallOrUninstallData.value?.second?.schemeSpecificPart)
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is AppInstallerReceiver })
    }
}
