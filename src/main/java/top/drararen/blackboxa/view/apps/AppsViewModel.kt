/*
 * Runs sandbox package operations (listing, installing, launching, clearing, uninstalling and
 * reordering apps) inside launchOnUI blocks and reports each outcome to the view through LiveData.
 * Results are sent with postValue, so observers receive them asynchronously. Install hands
 * resultLiveData to the repository, which posts into it, while clear and uninstall build their own
 * JSON messages. Clear and uninstall always target user 0, whereas listing, installing, launching
 * and reordering take a user id.
 */
package top.drararen.blackboxa.view.apps

import android.content.pm.ApplicationInfo

import androidx.lifecycle.MutableLiveData

import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.ad.vsys.launchApp
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedLaunchPolicy
import com.hello.sandbox.restriction.RestrictedLaunchValidator

import app.model.AppInfo

import org.json.JSONObject

import util.getString

import sort.AppListComparator

import top.drararen.blackboxa.app.AppManager
import top.drararen.blackboxa.data.AppsRepository
import top.drararen.blackboxa.view.base.BaseViewModel

import util.StringUtil

class AppsViewModel(private val repo: AppsRepository) : BaseViewModel() {
    val appsLiveData = MutableLiveData<List<AppInfo>>()
    /**
     * Holds a JSON object with a "result" message; uninstall also adds "packageName", and
     * installApp receives this same LiveData to post into.
     */
    val resultLiveData = MutableLiveData<JSONObject>()
    val launchLiveData = MutableLiveData<Boolean>()
    val installLiveData = MutableLiveData<Boolean>()
    val unInstallLiveData = MutableLiveData<Boolean>()

    /**
     * 清除数据
     * */
    fun clearApkData(packageName: String) {
        launchOnUI {
            SandBoxCore.get().clearPackage(packageName, 0)
            resultLiveData.postValue(
                JSONObject().put(
                    "result",
                    getString(R.string.clear_success)
                )
            )
        }
    }

    /**
     * 获取当前用户已安装的apk
     * */
    fun getInstalledApps(userId: Int) {
        launchOnUI {
            // Reads this user's saved app order as a comma-joined string; an empty stored value
            // still splits into one blank entry, so the sort below still runs.
            val str = AppManager.mRemarkSharedPreferences.getString("AppList$userId","")
            val list : List<String>? = str?.split(",")

            // Asks the sandbox for packages installed under this user, with flags 0; the policy
            // filter then drops any package it disallows before sorting or display.
            val installedApplications = SandBoxCore.get().getInstalledApplications(0, userId)
            val visibleApplications = installedApplications.filter {
                RestrictedLaunchPolicy.isAllowedRepositoryOutput(it.packageName)
            }
            val applications: MutableList<ApplicationInfo> = visibleApplications.toMutableList()
            val appInfoList: MutableList<AppInfo> = mutableListOf()
            if (list?.isNotEmpty() == true){
                applications.sortWith(AppListComparator(list))
            }
            applications.forEach {
                val appName = it.loadLabel(SandBoxCore.getPackageManager()).toString()
                val loadIcon = it.loadIcon(SandBoxCore.getPackageManager())
                val packageName = it.packageName
                val sourceDir = it.sourceDir
                // Marks the app as a module when its package name matches any installed XP module;
                // the module list is fetched again for each app.
                val xposedModule = SandBoxCore.get().getInstalledXPModules().any { module ->
                    it.packageName == module.packageName
                }
                // State 1 means the sandbox reports the package as not installed, and 2 means it
                // is present.
                val uninstalled = if (SandBoxCore.get().isPackageNotInstalled(it.packageName)) 1 else 2
                appInfoList.add(AppInfo(appName, loadIcon, packageName, sourceDir, xposedModule, isHidden = false, state = uninstalled))
            }
            appsLiveData.postValue(appInfoList)
        }
    }

    fun install(
        source: String,
        userID: Int,
        fromSystem: Boolean,
        packageName:String?,
        appName: String?,
        addAppMidFrom: String?,
        addAppFrom: String?,
    ) {
        launchOnUI {
            repo.installApp(
                source,
                userID,
                fromSystem,
                resultLiveData,
                packageName,
                appName,
                addAppMidFrom,
                addAppFrom
            )
        }
    }

    /**
     * 启动APK
     * */
    fun launchApk(packageName: String, userID: Int) {
        launchOnUI {
            // Clears pending feedback before the checks, so even an early false result starts from
            // a cleared state.
            ADLauncherActivity.clearPendingLaunchFeedback()
            // Three gates run in order (dual-app restriction, missing launch intent,
            // virtual-launch validation), and each one posts false and stops.
            if (DualAppRestriction.isRestricted(packageName)) {
                launchLiveData.postValue(false)
                return@launchOnUI
            }
            val intent = SandBoxCore.getBPackageManager()
                .getLaunchIntentForPackage(packageName, userID)
            if (intent == null) {
                launchLiveData.postValue(false)
                return@launchOnUI
            }
            if (!RestrictedLaunchValidator.isAllowedVirtualLaunch(intent, packageName, userID)) {
                launchLiveData.postValue(false)
                return@launchOnUI
            }
            // The system-launch path calls launchApp directly; otherwise the launch goes through
            // ADLauncherActivity, and either call's Boolean becomes the posted result.
            val launchResult = if (StringUtil.isSystemLaunch()) {
                launchApp(intent, userID, packageName)
            } else {
                ADLauncherActivity.launch(intent = intent, userId = userID, declaredPackage = packageName)
            }
            launchLiveData.postValue(launchResult)
        }
    }

    /**
     * 卸载APK
     * */
    fun unInstall(packageName: String, appName: String?) {
        launchOnUI {
            // Uninstalls from user 0, then removes the package from the stored list and prunes
            // users left with no apps.
            SandBoxCore.get().uninstallPackageAsUser(packageName, 0)
            repo.updateAppList(0, packageName, false)
            repo.removeEmptyUsers()
            resultLiveData.postValue(
                JSONObject().put(
                    "result",
                    getString(R.string.uninstall_success) + ":" + appName
                ).put(
                    "packageName",
                    packageName,
                )
            )
        }
    }

    /**
     * 卸载多个APK
     * */
    fun unInstallApks(list: MutableList<AppInfo>) {
        launchOnUI {
            list.forEach {
                SandBoxCore.get().uninstallPackageAsUser(it.packageName, 0)
                repo.updateAppList(0, it.packageName, false)
                // Empty users are pruned after each package, not once at the end.
                repo.removeEmptyUsers()
            }
            // Posts true once the loop finishes, whatever each uninstall returned.
            unInstallLiveData.postValue(true)
        }
    }

    /**
     * 更新APK排列顺序
     * */
    fun updateApkOrder(userID: Int, dataList: MutableList<AppInfo>) {
        launchOnUI {
            // Saves the new order for this user through the repository; nothing is posted back to
            // the view.
            repo.updateApkOrder(userID, dataList)
        }
    }
}
