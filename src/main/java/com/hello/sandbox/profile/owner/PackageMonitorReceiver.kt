/*
 * Watches package install and uninstall broadcasts. While ProfileMainActivity is live, it forwards
 * the package name over EventBus as an add or remove event. Otherwise it hides a newly added
 * package at once through Util.hiddenApplication, and it ignores removals.
 */
package com.hello.sandbox.profile.owner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.utils.Util
import org.greenrobot.eventbus.EventBus

class PackageMonitorReceiver : BroadcastReceiver() {

    private fun getPackageNameFromIntent(intent: Intent): String? {
        // A package broadcast carries a package: URI, so the scheme-specific part is the bare
        // package name.
        return intent.data?.schemeSpecificPart
    }

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        val action = intent.action
        if (Intent.ACTION_PACKAGE_ADDED == action || Intent.ACTION_PACKAGE_REMOVED == action) {
            val packageName = getPackageNameFromIntent(intent)
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            // An update sends removed and added broadcasts with EXTRA_REPLACING set. Skipping them
            // keeps an update from being handled as an uninstall followed by an install.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

                return
            }


            if (ProfileMainActivity.activityLive) {

                val eventKey = if (Intent.ACTION_PACKAGE_ADDED == action) {
                    ProConstant.LIVE_EVENT_KEY_ADD_APPLICATION
                } else {
                    ProConstant.LIVE_EVENT_KEY_REMOVE_APPLICATION
                }
                EventBus.getDefault().post(EventMessage(eventKey, packageName!!))
            } else {

                if (Intent.ACTION_PACKAGE_ADDED == action) {
                    Util.hiddenApplication(context, packageName!!)
                }
            }

        }

    }
}
