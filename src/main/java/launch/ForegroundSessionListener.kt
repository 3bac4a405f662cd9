/*
 * Decides what to show each time the app comes to the foreground. The app and the cleanup policy
 * may stop it early. Otherwise it starts a foreground session and then, for activities outside an
 * excluded set, may open an ad screen, the app lock or a splash screen. Going to the background
 * does nothing.
 */
package launch

import android.app.Activity
import android.content.Intent

import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.ad.FakeADActivity
import com.hello.sandbox.ad.vsys.SystemAdSplashAct
import com.hello.sandbox.common.AppFrontBackManager
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.restriction.RestrictedCleanupPolicy
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.ui.appIcon.FakeSplashAct
import com.hello.sandbox.ui.file.FileManagerActivity
import com.hello.sandbox.ui.file.FileSelectActivity
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.ui.search.SearchListActivity
import com.hello.sandbox.ui.setting.TestToolActivity
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.user.UserUtils
import com.hello.sandbox.util.SplashHelper

import top.drararen.blackboxa.app.App

class ForegroundSessionListener(val app: App) : AppFrontBackManager.OnAppStatusListener {
    override fun onFront(activity: Activity) {
        // A true result means the app already handled this resume, so nothing else here runs.
        val okResume = app.handleResumeDecision(activity, true)

        if (okResume) {
            return
        }
        if (activity is ProfileOwnerEmptyActivity) {
            // A missing intent or extra counts as action 0.
            val action = activity.intent?.getIntExtra("key_action_custom", 0) ?: 0
            if (!RestrictedCleanupPolicy.shouldStartForegroundSession(action)) {
                return
            }
        }
        // The consume call runs on every event that gets this far, even when the policy then
        // refuses the session.
        if (!RestrictedCleanupPolicy.shouldStartForegroundSession(
                false,
                RestrictedDualAppMigration.consumeInternalCleanupReturn(activity)
            )
        ) {
            return
        }
        RestrictedDualAppMigration.startForegroundSession()
        // Lock, splash, ad, guide, file, search and tool screens get only the foreground session
        // started above, with no lock or ad.
        if (activity !is AppLockActivity
            && activity !is FakeSplashAct
            && activity !is SplashAct
            && activity !is BaseSpaceEmptyActivity
            && activity !is ADLauncherActivity
            && activity !is SystemAdSplashAct
            && activity !is OpenProfileOwnerGuideActivity
            && activity !is FileManagerActivity
            && activity !is TestToolActivity
            && activity !is SearchListActivity
            && activity !is FileSelectActivity
        ) {
            val isSpaceUserClick = activity.intent?.getBooleanExtra("start_from_profile_owner", false) == true
            if (isSpaceUserClick && activity is HomeAct) {
                // The flag is cleared on HomeAct so a later return to it is not treated as a
                // profile-owner launch again.
                activity.intent?.putExtra("start_from_profile_owner", false)
            }

            // A profile-owner launch skips the lock and ads, except on ProfileMainActivity.
            if (!isSpaceUserClick || activity is ProfileMainActivity) {
                val hasLaunchApp = ADLauncherActivity.hasLaunchApp
                if (hasLaunchApp &&
                    ADHelper.adEnabled("102806724", "ad_slot_tag_back_from_launcher_app")

                ) {
                    // The flag is reset before the ad screen starts, so the next return does not
                    // show it again.
                    ADLauncherActivity.hasLaunchApp = false
                    activity.startActivity(Intent(activity, FakeADActivity::class.java))
                    return
                }

                // With a login and a password set, the lock screen opens on any non-excluded
                // activity and takes priority over the splash ad.
                if (UserUtils.isLogin() && UserUtils.hasSetPassword()) {
                    AppLockActivity.start(activity, true, null, true)
                } else {
                    if (activity is ProfileMainActivity) {
                        return
                    }
                    if (activity !is HomeAct) {
                        return
                    }


                    // Only HomeAct reaches this point. The splash is skipped while the launch flag
                    // is still set, which happens when the ad slot above was disabled.
                    if (ADHelper.adEnabled("102803124", "ad_slot_tag_splash") && !ADLauncherActivity.hasLaunchApp) {
                        val intent = Intent(
                            activity,
                            SplashHelper.getSplashActivity(
                                activity
                            )
                        )
                        intent.putExtra("start_from", "back_to_main")
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onBack() {
    }
}
