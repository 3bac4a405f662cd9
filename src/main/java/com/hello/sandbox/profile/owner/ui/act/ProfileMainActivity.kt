package com.hello.sandbox.profile.owner.ui.act

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.hello.sandbox.profile.owner.CloseSystemDialogActionReceiver
import com.hello.sandbox.profile.owner.PackageMonitorReceiver
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerHomeFrag
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerMeFrag
import com.hello.sandbox.profile.owner.utils.ActivityStack
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.home.HomeAct

/**
 * Main screen of the profile space, with the profile's own home and me tabs. The system opens it
 * once the work profile is provisioned, and the base space opens it with START_DPC; both bring
 * the profile up. While it is in front, the package and home-key receivers hand their events to
 * it; while the user is elsewhere (the system installer, a launched profile app) they act on the
 * device themselves.
 */
open class ProfileMainActivity : HomeAct() {
    companion object {
        @JvmStatic
        var activityLive = false
    }

    private val packageMonitorReceiver = PackageMonitorReceiver()
    private val closeSystemDialogActionReceiver = CloseSystemDialogActionReceiver()

    override val homeFrag: Fragment
        get() = ProfileOwnerHomeFrag.instance

    override val meFrag: Fragment
        get() = ProfileOwnerMeFrag.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.addActivity(this)
        val packageFilter = IntentFilter()
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        packageFilter.addDataScheme("package")
        registerReceiver(packageMonitorReceiver, packageFilter)
        registerReceiver(closeSystemDialogActionReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Both intents carry the admin extras packed in the base space.
     */
    override fun handleIntent(input: Intent) {
        if (input.action == "com.hello.sandbox.profile.owner.START_DPC" ||
            input.action == DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL
        ) {
            Util.enableProfile(this, input)
        }
        super.handleIntent(input)
    }

    /**
     * The picker runs in the base space. It gets the packages already in this profile to tell
     * repeated installs apart.
     */
    override fun jumpSelectApkList(from: String) {
        Util.startActivity(
            this,
            "com.hello.sandbox.profile.owner.APP_LIST",
            AppListActivity::class.java
        ) { intent ->
            intent.putExtra("from", from)
            intent.putStringArrayListExtra("key_sys_installed_packages", ProfileAppManager.installedPackages)
        }
    }

    /**
     * Back to the basic mode: the base space's home opens on its first tab and hides the profile's
     * apps.
     */
    override fun openBasicMode() {
        Util.startActivity(
            this,
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
            BaseSpaceEmptyActivity::class.java
        ) { intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_START_BASE_SPACE_HOME_ACT)
        }
    }

    /**
     * This screen is the pro mode already.
     */
    override fun openProMode() {
    }

    override fun onResume() {
        activityLive = true
        super.onResume()
    }

    override fun onPause() {
        activityLive = false
        super.onPause()
    }

    override fun onDestroy() {
        unregisterReceiver(packageMonitorReceiver)
        unregisterReceiver(closeSystemDialogActionReceiver)
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }
}
