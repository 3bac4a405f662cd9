/*
 * Presents a searchable app list for adding apps to a profile space, overriding SearchListActivity
 * hooks to route each user choice into another activity through intents keyed by
 * "key_action_custom". Install and market requests go to ProfileOwnerEmptyActivity through
 * Util.startActivity. Launching an APK goes to BaseSpaceEmptyActivity. All three of these routes
 * finish this screen. Restricted packages are stopped with a notice before any routing. The
 * packages already installed in the space arrive as an intent extra in onCreate, and miheInstall
 * checks against them.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils

import com.hello.miheapp.R

import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.common.util.CollectionUtil
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.utils.ActivityStack
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.ui.search.InstallPromptPopup
import com.hello.sandbox.ui.search.SearchListActivity

import java.io.File

import top.drararen.blackboxa.bean.InstalledAppBean

class AppListActivity : SearchListActivity() {

    /**
     * Filled from the "key_sys_installed_packages" extra in onCreate and stays null when that
     * extra is absent.
     */
    private var mInstalledPackages: ArrayList<String>? = null

    /**
     * Runs only after the user confirms in InstallPromptPopup, forwarding the name, package,
     * source path, origin and mAddAppMidFrom with the install action.
     */
    private fun doShowConfirmPopup(packageName: String, name: String, icon: Drawable, path: String, from: String) {
        Util.startActivity(this, "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY", ProfileOwnerEmptyActivity::class.java) { intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_PROFILE_SPACE_INSTALL_APP)
            intent.putExtra("key_install_app_name", name)
            intent.putExtra("key_install_app_package_name", packageName)
            intent.putExtra("key_install_app_source_dir", path)
            intent.putExtra("key_install_app_from", from)
            intent.putExtra("key_install_app_mid_from", mAddAppMidFrom)
        }
        finish()
    }

    /**
     * Only the package name travels with the open-market action; finishing removes this list from
     * the back stack.
     */
    private fun doGoToAppMarket(activity: Activity, packageName: String) {
        Util.startActivity(this, "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY", ProfileOwnerEmptyActivity::class.java) { intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_PROFILE_SPACE_OPEN_MARKET)
            intent.putExtra("key_install_app_package_name", packageName)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with removal in onDestroy, so ActivityStack holds this
        // screen only while it exists.
        ActivityStack.addActivity(this)
        mInstalledPackages = intent.getStringArrayListExtra("key_sys_installed_packages")
    }

    override fun onDestroy() {
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }

    /**
     * Keeps input order and presizes the list; an empty input gives an empty list.
     */
    fun getInstallPackageNames(appList: List<InstalledAppBean>): ArrayList<String> {
        val packageNames = ArrayList<String>(appList.size)
        appList.forEach {
            packageNames.add(it.packageName)
        }
        return packageNames
    }

    /**
     * Uses the same extra key that onCreate reads, so the list has the format this screen
     * consumes. Unlike the other routes, this one does not finish.
     */
    override fun sendUpdateMessageToProfileOwner(appList: List<InstalledAppBean>) {
        Util.startActivity(this, "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY", ProfileOwnerEmptyActivity::class.java) { intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_SEND_UPDATE_MESSAGE_TO_PRO)
            intent.putStringArrayListExtra("key_sys_installed_packages", getInstallPackageNames(appList))
        }
    }

    override fun showConfirmPopup(packageName: String, name: String, icon: Drawable, path: String, from: String) {
        // The restriction check comes first, so restricted packages reach neither the duplicate
        // check nor the popup.
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        // A package already listed in mInstalledPackages gets a toast instead of the install
        // popup.
        if (miheInstall(packageName)) {
            Toast.message(getString(R.string.install_repeatedly_message))
            return
        }
        // The confirm callback runs doShowConfirmPopup, while the cancel callback does nothing and
        // leaves the list open.
        InstallPromptPopup.showConfirmPopup(
            this,
            File(path),
            name,
            icon,
            { doShowConfirmPopup(packageName, name, icon, path, from) },
            {},
            from,
            showStorageDialog = false,
            modeType = "work_mode"
        )
    }

    override fun goToAppMarket(act: Activity, packageName: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        // When ads are disabled for this slot, the market opens at once without showing the
        // loading indicator.
        if (!ADHelper.adEnabled("AD_CODE_ID_PLACEHOLDER", "ad_slot_tag_add_app")) {
            doGoToAppMarket(act, packageName)
            return
        }
        showLoading()
        // The work continues only when the callback value is non-null; with null, nothing is
        // opened and hideLoading is not called.
        loadAdInterstitials {
            it?.run {
                hideLoading()
                doGoToAppMarket(act, packageName)
            }
        }
    }

    override fun launchApk(packageName: String, appName: String, sourceDir: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        // Built directly rather than through Util.startActivity, targeting BaseSpaceEmptyActivity
        // with the accessibility action and the app's package, name and source directory.
        val intent = Intent(this, BaseSpaceEmptyActivity::class.java)
        intent.setAction("com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY")
        intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_ACCESSIBILITY)
        intent.putExtra("key_third_package_name", packageName)
        intent.putExtra("key_third_app_name", appName)
        intent.putExtra("key_third_app_source_dir", sourceDir)
        startActivity(intent)
        finish()
    }

    /**
     * getPackageInfo throws for a package that is not installed; every exception is caught here
     * and yields false.
     */
    override fun systemInstall(packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0) != null
    } catch (e: Exception) {
        false
    }

    /**
     * Matches exact strings only: with "com.a" in the list, "com.a" matches but "com.ab" does not.
     */
    override fun miheInstall(packageName: String): Boolean {
        return CollectionUtil.find(mInstalledPackages) { TextUtils.equals(it, packageName) } != null
    }

}
