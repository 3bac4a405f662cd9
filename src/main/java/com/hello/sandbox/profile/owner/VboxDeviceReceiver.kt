/*
 * Device-admin receiver for the managed profile. Provisioning completion only runs the base
 * implementation, and a helper builds the ComponentName that names this admin.
 */
package com.hello.sandbox.profile.owner

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class VboxDeviceReceiver : DeviceAdminReceiver() {

    override fun onProfileProvisioningComplete(context: Context, intent: Intent) {
        super.onProfileProvisioningComplete(context, intent)

    }

    companion object {

        val TAG = "DeviceReceiver"

        /**
         * Pairs this app's package with this class, the form DevicePolicyManager calls take to
         * identify an admin.
         */
        fun getComponentName(context: Context): ComponentName {
            return ComponentName(
                context.applicationContext,
                VboxDeviceReceiver::class.java
            )
        }
    }
}
