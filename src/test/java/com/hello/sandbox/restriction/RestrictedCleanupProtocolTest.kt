/*
 * Exercises the restricted dual-app cleanup protocol under Robolectric, one space at a time, by
 * feeding each side the intents the other side would send. On the base side, the tests check that
 * target packages are removed from the sandbox. They also check that the profile is asked once per
 * foreground session with a 32-hex token, and that a complete result under that token is stored
 * and then confirmed. On the profile side, a target is hidden, has its data cleared and is
 * uninstalled, and the outcome is reported under the same token. Only a confirmation of that token
 * is accepted. The protocol works on worker threads that post back to the main looper, so most
 * assertions wait inside await, which idles the main looper between tries.
 */
package com.hello.sandbox.restriction

import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Looper
import android.os.UserManager
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.apkOf
import com.hello.sandbox.becomeProfileOwner
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.profile.owner.VboxDeviceReceiver
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.util.SharedPrefUtils
import java.util.UUID
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowPackageInstaller

/**
 * The restricted dual-app cleanup between the base space and the work profile (J-D-3..9), one
 * side at a time: each test plays the other side by handing over the intents that side sends.
 */
@RunWith(RobolectricTestRunner::class)
class RestrictedCleanupProtocolTest {
    /**
     * Action of intents addressed to the profile space: requests and confirmations use it. Results
     * and bootstraps travel the other way under toBase.
     */
    private val toProfile = "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY"
    private val toBase = "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY"
    /**
     * Requests and reports are compared against this list with assertEquals, so the protocol must
     * send both packages in exactly this order.
     */
    private val targets = arrayListOf("com.tencent.mm", "com.tencent.mobileqq")
    private lateinit var context: Application

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        UtilSDk.init(context, true, true)
        // Runs whatever the initialisation posted to the main looper before the test's own session
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
        // a session of this test only
        RestrictedDualAppMigration.startForegroundSession()
        // nextStartedActivity removes the intent it returns, so this loop empties the queue and
        // the first intent each test reads is one it caused itself.
        while (shadowOf(context).nextStartedActivity != null) Unit
    }

    @Test
    fun baseCleanupRemovesTheRestrictedAppsFromTheSandbox() {
        // Two apps go into sandbox user 0: one target package, and one that must survive the
        // cleanup untouched.
        assertTrue(SandBoxCore.get().installPackageAsUser(apkOf("com.tencent.mm"), 0).success)
        assertTrue(SandBoxCore.get().installPackageAsUser(apkOf("com.example.kept"), 0).success)

        // cleanBaseSpace completes on a worker, so the test polls its done flag rather than
        // asserting at once.
        RestrictedDualAppMigration.cleanBaseSpace(context, 0)
        await { RestrictedDualAppMigration.isBaseCleanupDone(context) }

        assertFalse(SandBoxCore.get().isInstalled("com.tencent.mm", 0))
        assertTrue(SandBoxCore.get().isInstalled("com.example.kept", 0))
        // Removing a target also sets the 'affected' preference.
        assertTrue(SharedPrefUtils.getBooleanData(context, "affected"))
    }

    @Test
    fun baseAsksTheProfileOncePerSessionAndMarksDoneWithoutAProfile() {
        // The request leaves as an activity start on the profile action, carrying code 25, a fresh
        // token, the session id and the full target list.
        RestrictedDualAppMigration.requestProfileCleanup(context, true)
        val request = shadowOf(context).nextStartedActivity
        assertEquals(toProfile, request.action)
        assertEquals(25, request.getIntExtra("key_action_custom", 0))
        val token = request.getStringExtra("key_restricted_cleanup_request_token")!!
        // Tokens and session ids are 32 lowercase hex characters, the same shape newToken builds
        // from a UUID.
        assertTrue(token.matches(Regex("[0-9a-f]{32}")))
        assertTrue(request.getStringExtra("key_restricted_foreground_session_id")!!.matches(Regex("[0-9a-f]{32}")))
        assertEquals(targets, request.getStringArrayListExtra("key_restricted_cleanup_target_packages"))
        // the local copy of the target is switched off, so the action resolves in the other space
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, ProfileOwnerEmptyActivity::class.java))
        )
        // the same session waits for the answer
        RestrictedDualAppMigration.requestProfileCleanup(context, true)
        // A null here proves that no second intent was started.
        assertNull(shadowOf(context).nextStartedActivity)

        // a new session asks again with the same token; without a work profile nothing is left to clean
        RestrictedDualAppMigration.startForegroundSession()
        RestrictedDualAppMigration.requestProfileCleanup(context, true)
        // The resend in the new session carries the first request's token rather than a new one.
        assertEquals(token, shadowOf(context).nextStartedActivity.getStringExtra("key_restricted_cleanup_request_token"))
        RestrictedDualAppMigration.startForegroundSession()
        // The second argument says whether a work profile exists. With false, nothing is started
        // and the profile cleanup is marked done straight away.
        RestrictedDualAppMigration.requestProfileCleanup(context, false)
        assertNull(shadowOf(context).nextStartedActivity)
        assertTrue(RestrictedDualAppMigration.isProfileCleanupDone(context))
    }

    @Test
    @Config(shadows = [DataClearingDevicePolicyManager::class])
    fun profileHidesClearsAndUninstallsARestrictedAppThenReportsCompletion() {
        // The test app becomes the profile owner whose admin component the cleaner acts through,
        // and a target package is put on the device.
        becomeProfileOwner(context)
        installOnDevice("com.tencent.mm")
        val token = newToken()
        val installer = installer()

        // putExtra replaces the code 25 with the confirmation code 29, and such an intent is
        // refused even with a valid token and targets.
        assertFalse(RestrictedDualAppMigration.handleProfileCleanupRequest(context, cleanupRequest(token).putExtra("key_action_custom", 29)))
        assertTrue(RestrictedDualAppMigration.handleProfileCleanupRequest(context, cleanupRequest(token)))
        // The uninstall has been submitted once the shadow installer holds a status receiver for
        // the target.
        awaitUninstall(installer)
        // The app is hidden before the uninstall result arrives, and no report is started while
        // that result is pending.
        assertTrue(isHidden("com.tencent.mm"))
        assertNull(shadowOf(context).nextStartedActivity)

        // the system removes the app and answers through the status receiver
        shadowOf(context.packageManager).deletePackage("com.tencent.mm")
        // Firing the installer's pending intent with a status hands the result to the cleaner, as
        // the system would.
        installer.getLastUninstalledStatusReceiver("com.tencent.mm")
            .sendIntent(context, 0, uninstallStatus(PackageInstaller.STATUS_SUCCESS), null, null)
        // The report is started from the worker path, so the test polls for it.
        val report = awaitStarted()

        assertEquals(toBase, report.action)
        assertEquals(26, report.getIntExtra("key_action_custom", 0))
        assertEquals(token, report.getStringExtra("key_restricted_cleanup_request_token"))
        assertEquals(targets, report.getStringArrayListExtra("key_restricted_cleanup_target_packages"))
        // The report says an app was affected and the request is complete, and the profile also
        // stores the request as completed.
        assertTrue(report.getBooleanExtra("key_restricted_cleanup_affected", false))
        assertTrue(report.getBooleanExtra("key_restricted_cleanup_complete", false))
        assertTrue(ProfileRestrictedAppCleaner.isRequestCompleted(context))

        // the base space confirms the completed token; another token is refused
        assertFalse(RestrictedDualAppMigration.handleProfileCleanupConfirmation(context, confirmation(newToken())))
        // A confirmation under another token leaves the stored request unconfirmed.
        assertFalse(ProfileRestrictedAppCleaner.isRequestConfirmed(context))
        assertTrue(RestrictedDualAppMigration.handleProfileCleanupConfirmation(context, confirmation(token)))
        assertTrue(ProfileRestrictedAppCleaner.isRequestConfirmed(context))
    }

    @Test
    @Config(shadows = [DataClearingDevicePolicyManager::class])
    fun aFailedUninstallKeepsTheAppHiddenAndReportsTheRequestIncomplete() {
        becomeProfileOwner(context)
        installOnDevice("com.tencent.mm")
        val token = newToken()
        val installer = installer()
        // Same setup as the success path: the request is accepted and the uninstall is submitted.
        assertTrue(RestrictedDualAppMigration.handleProfileCleanupRequest(context, cleanupRequest(token)))
        awaitUninstall(installer)

        // a result that names no attempt of this request is ignored
        context.sendBroadcast(
            Intent(context, RestrictedPackageUninstallReceiver::class.java)
                .setAction(RestrictedPackageUninstallReceiver.ACTION_UNINSTALL_RESULT)
                .putExtra(ProfileRestrictedAppCleaner.EXTRA_EXPECTED_PACKAGE, "com.tencent.mm")
                .putExtra(ProfileRestrictedAppCleaner.EXTRA_REQUEST_TOKEN, token)
                .putExtra(ProfileRestrictedAppCleaner.EXTRA_ATTEMPT_TOKEN, newToken())
                .putExtras(uninstallStatus(PackageInstaller.STATUS_SUCCESS))
        )
        // The sleep lets any worker triggered by the stray result run, and idling then drains the
        // main thread, so the null check below is meaningful.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(context).nextStartedActivity)

        // Now the real attempt reports failure through its own receiver.
        installer.getLastUninstalledStatusReceiver("com.tencent.mm")
            .sendIntent(context, 0, uninstallStatus(PackageInstaller.STATUS_FAILURE), null, null)
        val report = awaitStarted()

        assertEquals(26, report.getIntExtra("key_action_custom", 0))
        // The failure report uses code 26 just as a success does. The default of true in this read
        // means a missing extra would also fail the assertion.
        assertFalse(report.getBooleanExtra("key_restricted_cleanup_complete", true))
        assertTrue(isHidden("com.tencent.mm"))
        // The app stays hidden, and the request is not marked completed.
        assertFalse(ProfileRestrictedAppCleaner.isRequestCompleted(context))
    }

    @Test
    fun baseStoresACompleteResultOfItsRequestAndConfirmsIt() {
        // The base must send its request first, so that there is a token for results to match.
        RestrictedDualAppMigration.requestProfileCleanup(context, true)
        val token = shadowOf(context).nextStartedActivity.getStringExtra("key_restricted_cleanup_request_token")!!

        // A result under any other token is refused.
        assertFalse(RestrictedDualAppMigration.handleProfileCleanupResult(context, cleanupResult(newToken())))
        // Accepting the matching result stores it and starts a confirmation back to the profile
        // asynchronously.
        assertTrue(RestrictedDualAppMigration.handleProfileCleanupResult(context, cleanupResult(token)))
        val confirmation = awaitStarted()

        assertTrue(RestrictedDualAppMigration.isProfileCleanupDone(context))
        assertTrue(SharedPrefUtils.getBooleanData(context, "affected"))
        // The confirmation goes out on the profile action with code 29 and the original token, the
        // same form the profile test accepts.
        assertEquals(toProfile, confirmation.action)
        assertEquals(29, confirmation.getIntExtra("key_action_custom", 0))
        assertEquals(token, confirmation.getStringExtra("key_restricted_cleanup_request_token"))
    }

    @Test
    fun theProfileBootstrapsTheBaseCleanupInItsSession() {
        // profile side: a foreground session asks the base space once
        becomeProfileOwner(context)
        // As profile owner, the bootstrap goes toward the base with code 28. A second call in the
        // same session starts nothing.
        RestrictedDualAppMigration.requestBaseCleanupBootstrap(context)
        val bootstrap = shadowOf(context).nextStartedActivity
        assertEquals(toBase, bootstrap.action)
        assertEquals(28, bootstrap.getIntExtra("key_action_custom", 0))
        RestrictedDualAppMigration.requestBaseCleanupBootstrap(context)
        assertNull(shadowOf(context).nextStartedActivity)

        // base side: the session is adopted, the base cleaned and the profile asked in that session
        shadowOf(context.getSystemService(UserManager::class.java)).setManagedProfile(false)
        // Marking the shadow user as not managed lets the same process act as the base space. A
        // copy of the bootstrap whose target list holds one package is refused.
        val partialTargets = Intent(bootstrap).putStringArrayListExtra("key_restricted_cleanup_target_packages", arrayListOf("com.tencent.mm"))
        assertFalse(RestrictedDualAppMigration.handleBaseCleanupBootstrap(context, partialTargets))
        // The real bootstrap is accepted and at once starts a cleanup request, code 25, toward the
        // profile.
        assertTrue(RestrictedDualAppMigration.handleBaseCleanupBootstrap(context, bootstrap))
        val request = shadowOf(context).nextStartedActivity
        assertEquals(25, request.getIntExtra("key_action_custom", 0))
        // The request carries the bootstrap's session id rather than a new one.
        assertEquals(
            bootstrap.getStringExtra("key_restricted_foreground_session_id"),
            request.getStringExtra("key_restricted_foreground_session_id")
        )
        // The base cleanup itself finishes on a worker.
        await { RestrictedDualAppMigration.isBaseCleanupDone(context) }
    }

    /**
     * Registers the package with the shadow package manager, flagged as installed, so the cleaner
     * sees it on the device.
     */
    private fun installOnDevice(packageName: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.flags = ApplicationInfo.FLAG_INSTALLED
        shadowOf(context.packageManager).installPackage(info)
    }

    /**
     * Reads the hidden state through the profile owner's admin component.
     */
    private fun isHidden(packageName: String) = context.getSystemService(DevicePolicyManager::class.java)
        .isApplicationHidden(VboxDeviceReceiver.getComponentName(context), packageName)

    /**
     * A well-formed request as the base sends it, with a new session id on every call.
     */
    private fun cleanupRequest(token: String) = Intent(toProfile)
        .putExtra("key_action_custom", 25)
        .putExtra("key_restricted_cleanup_request_token", token)
        .putExtra("key_restricted_foreground_session_id", newToken())
        .putStringArrayListExtra("key_restricted_cleanup_target_packages", targets)

    private fun confirmation(token: String) = Intent(toProfile)
        .putExtra("key_action_custom", 29)
        .putExtra("key_restricted_cleanup_request_token", token)
        .putStringArrayListExtra("key_restricted_cleanup_target_packages", targets)

    private fun cleanupResult(token: String) = Intent(toBase)
        .putExtra("key_action_custom", 26)
        .putExtra("key_restricted_cleanup_request_token", token)
        .putStringArrayListExtra("key_restricted_cleanup_target_packages", targets)
        .putExtra("key_restricted_cleanup_affected", true)
        .putExtra("key_restricted_cleanup_complete", true)

    /**
     * The extras an uninstall status carries: the package name and a PackageInstaller status code.
     */
    private fun uninstallStatus(status: Int) = Intent()
        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.tencent.mm")
        .putExtra(PackageInstaller.EXTRA_STATUS, status)

    /**
     * The app asks the cleaner again on every resume of the profile's main screen; a request that
     * meets the cleaner still finishing earlier work is picked up by such a later call.
     */
    /**
     * Taken before the cleaner's worker runs: the package manager makes its installer lazily and
     * unsynchronised, so a worker and this thread asking at once could each get one of their own.
     */
    private fun installer() = shadowOf(context.packageManager.packageInstaller)

    private fun awaitUninstall(installer: ShadowPackageInstaller) = await {
        ProfileRestrictedAppCleaner.clean(context)
        // Done only once the installer has recorded an uninstall of the target.
        installer.getLastUninstalledStatusReceiver("com.tencent.mm") != null
    }

    /**
     * A random UUID with its four dashes removed gives 32 lowercase hex characters.
     */
    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    /**
     * Polls until some activity start appears, then returns it, already taken off the queue.
     */
    private fun awaitStarted(): Intent {
        var started: Intent? = null
        await { started = shadowOf(context).nextStartedActivity; started != null }
        return started!!
    }

    // the protocol commits on its own worker threads and posts back to the main thread; the first
    // test in the custom-shadow sandbox loads the whole cleanup path afresh on the worker
    private fun await(condition: () -> Boolean) {
        // Up to 2000 tries, 10 ms apart, so roughly 20 seconds of sleeping before the test fails
        // with a timeout.
        repeat(2000) {
            // Idling first runs anything the workers posted to the main thread, then the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Robolectric's device policy manager never answers a data clear: here every clear succeeds
     * at once, as the system reports it.
     */
    @Implements(DevicePolicyManager::class)
    class DataClearingDevicePolicyManager : ShadowDevicePolicyManager() {
        @Implementation
        fun clearApplicationUserData(
            admin: ComponentName,
            packageName: String,
            executor: Executor,
            listener: DevicePolicyManager.OnClearApplicationUserDataListener
        ) {
            // The success is delivered through the executor the caller passed, so the listener
            // runs wherever the cleaner chose.
            executor.execute { listener.onApplicationUserDataCleared(packageName, true) }
        }
    }
}
