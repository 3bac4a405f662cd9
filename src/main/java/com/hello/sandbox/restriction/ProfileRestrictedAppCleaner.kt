/*
 * Removes restricted apps from inside a managed profile one package at a time, keeping progress in
 * private SharedPreferences so the work can resume after a process restart. acceptRequest records
 * a request token and session. clean then either reports, reconciles a leftover uninstall or
 * starts a scan on a single-thread executor. cleanNext hides the next installed restricted
 * package, clears its data and uninstalls it; handleUninstallResult takes the installer broadcast
 * and calls clean again to continue the chain. The running flag admits one chain at a time and is
 * reset on each exit path, reportingCompletion suppresses duplicate completion reports, and status
 * is shown by launching BaseSpaceEmptyActivity on the main thread.
 */
package com.hello.sandbox.restriction

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.utils.Util
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object ProfileRestrictedAppCleaner {
    private const val PREFS_NAME = "restricted_dual_app_profile_cleanup"
    private const val KEY_REQUEST_TOKEN = "request_token"
    private const val KEY_REQUEST_SESSION = "request_session"
    /**
     * A request is completed once a scan finds nothing left to remove, and confirmed once
     * confirmRequest stores the same token afterwards; both compare against KEY_REQUEST_TOKEN, so
     * a new token makes both false.
     */
    private const val KEY_COMPLETED_REQUEST_TOKEN = "completed_request_token"
    private const val KEY_CONFIRMED_REQUEST_TOKEN = "confirmed_request_token"
    /**
     * These three in-flight keys are written together by startUninstall and removed together by
     * clearInFlight or a new acceptRequest.
     */
    private const val KEY_IN_FLIGHT_PACKAGE = "in_flight_package"
    private const val KEY_IN_FLIGHT_ATTEMPT = "in_flight_attempt"
    private const val KEY_IN_FLIGHT_OWNER_SESSION = "in_flight_owner_session"
    private const val KEY_LAST_COMPLETION_REPORT_SESSION = "last_completion_report_session"
    /**
     * Only ever set to true in this object, and acceptRequest does not remove it.
     */
    private const val KEY_AFFECTED = "affected"
    /**
     * Put on the uninstall callback intent and read back by handleUninstallResult to match it
     * against the stored in-flight attempt.
     */
    const val EXTRA_EXPECTED_PACKAGE = "restricted_cleanup_expected_package"
    const val EXTRA_REQUEST_TOKEN = "restricted_cleanup_request_token"
    const val EXTRA_ATTEMPT_TOKEN = "restricted_cleanup_attempt_token"

    /**
     * A single thread orders cleanNext, the data-clear callback, uninstall results and
     * reconciliation, so their preference reads and writes never interleave.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * True while a scan or reconcile chain owns the work; clean only queues work when
     * compareAndSet(false, true) wins, so every branch that ends a chain must set it back to
     * false.
     */
    private val running = AtomicBoolean(false)
    /**
     * Set when a completion report is posted; cleared by a new request or session, a stored
     * confirmation, or a failed launch so completion can be reported again.
     */
    private val reportingCompletion = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun currentRequestToken(context: Context): String? =
        context.applicationContext.preferences().getString(KEY_REQUEST_TOKEN, null)

    /**
     * A repeated token only updates the session: if token "A" is stored with session "s1" and this
     * is called with "A" and "s2", reportingCompletion is reset and the last reported session
     * stays "s1", so the next clean reports completion again. A new token wipes all progress keys.
     * commit is synchronous so a following clean sees the new state.
     */
    fun acceptRequest(context: Context, requestToken: String, requestSession: String) {
        val preferences = context.preferences()
        if (preferences.getString(KEY_REQUEST_TOKEN, null) == requestToken) {
            if (preferences.getString(KEY_REQUEST_SESSION, null) != requestSession) {
                reportingCompletion.set(false)
            }
            preferences.edit()
                .putString(KEY_REQUEST_SESSION, requestSession)
                .commit()
            return
        }
        reportingCompletion.set(false)
        preferences.edit()
            .putString(KEY_REQUEST_TOKEN, requestToken)
            .putString(KEY_REQUEST_SESSION, requestSession)
            .remove(KEY_IN_FLIGHT_PACKAGE)
            .remove(KEY_IN_FLIGHT_ATTEMPT)
            .remove(KEY_IN_FLIGHT_OWNER_SESSION)
            .remove(KEY_COMPLETED_REQUEST_TOKEN)
            .remove(KEY_CONFIRMED_REQUEST_TOKEN)
            .remove(KEY_LAST_COMPLETION_REPORT_SESSION)
            .commit()
    }

    /**
     * Entry point for starting or resuming the work; it does nothing outside a managed profile.
     */
    fun clean(context: Context) {
        if (!RestrictedDualAppMigration.isManagedProfile(context)) return
        val appContext = context.applicationContext
        val preferences = appContext.preferences()
        val requestToken = preferences.getString(KEY_REQUEST_TOKEN, null)
        val requestCompleted = !requestToken.isNullOrEmpty() &&
            preferences.getString(KEY_COMPLETED_REQUEST_TOKEN, null) == requestToken
        val requestConfirmed = requestCompleted &&
            preferences.getString(KEY_CONFIRMED_REQUEST_TOKEN, null) == requestToken
        val requestSession = preferences.getString(KEY_REQUEST_SESSION, null)
        // True when the current session has not yet had a successful completion report recorded by
        // reportStatus.
        val requiresCompletionReport = !requestSession.isNullOrEmpty() &&
            preferences.getString(KEY_LAST_COMPLETION_REPORT_SESSION, null) != requestSession
        when (
            RestrictedCleanupPolicy.completedReportDecision(
                requestCompleted,
                requestConfirmed,
                requiresCompletionReport
            )
        ) {
            // A finished request whose session still needs a report is reported again without
            // rescanning.
            CompletedReportDecision.REPORT_COMPLETE -> {
                reportStatus(appContext, true)
                return
            }
            CompletedReportDecision.SKIP_CONFIRMED -> return
            else -> Unit
        }
        // Both values present means an uninstall was handed to the installer and its result has
        // not been processed yet.
        val (packageName, attemptToken) = inFlightState(appContext)
        if (packageName != null && attemptToken != null) {
            // An attempt owned by the current session is still waiting for handleUninstallResult,
            // so nothing more is started; one left by an older session is reconciled from the
            // package's install state.
            if (requestSession == preferences.getString(KEY_IN_FLIGHT_OWNER_SESSION, null)) return
            if (running.compareAndSet(false, true)) {
                executor.execute { reconcileStaleInFlight(appContext, packageName, attemptToken) }
            }
            return
        }
        // Completed and in-flight are passed as false here; cleanNext re-evaluates with the stored
        // values once it runs on the executor.
        if (RestrictedCleanupPolicy.profileCleanerDecision(
                !requestToken.isNullOrEmpty(),
                false,
                false
            ) == ProfileCleanerDecision.SCAN && running.compareAndSet(false, true)
        ) {
            executor.execute { cleanNext(appContext) }
        }
    }

    /**
     * Returns false unless the stored request is this token and has completed; the result is
     * whether the commit succeeded.
     */
    fun confirmRequest(context: Context, requestToken: String): Boolean {
        val appContext = context.applicationContext
        val preferences = appContext.preferences()
        if (
            preferences.getString(KEY_REQUEST_TOKEN, null) != requestToken ||
            preferences.getString(KEY_COMPLETED_REQUEST_TOKEN, null) != requestToken
        ) return false
        val stored = preferences.edit().putString(KEY_CONFIRMED_REQUEST_TOKEN, requestToken).commit()
        if (stored) reportingCompletion.set(false)
        return stored
    }

    /**
     * Runs on the executor so it cannot race cleanNext or startUninstall; finished is called from
     * the finally block on every path, including exceptions.
     */
    fun handleUninstallResult(context: Context, intent: Intent, finished: () -> Unit) {
        val appContext = context.applicationContext
        executor.execute {
            try {
                val expectedPackage = intent.getStringExtra(EXTRA_EXPECTED_PACKAGE)
                val resultRequestToken = intent.getStringExtra(EXTRA_REQUEST_TOKEN)
                val attemptToken = intent.getStringExtra(EXTRA_ATTEMPT_TOKEN)
                val inFlight = inFlightState(appContext)
                val preferences = appContext.preferences()
                val requestToken = preferences.getString(KEY_REQUEST_TOKEN, null)
                val requestSession = preferences.getString(KEY_REQUEST_SESSION, null)
                val ownerSession = preferences.getString(KEY_IN_FLIGHT_OWNER_SESSION, null)
                // Only a callback for the current in-flight attempt of the active session is acted on
                val validCallback =
                    intent.action == "com.hello.sandbox.restriction.RESTRICTED_PACKAGE_UNINSTALL_RESULT" &&
                        !requestToken.isNullOrEmpty() && requestToken == resultRequestToken &&
                        !requestSession.isNullOrEmpty() && requestSession == ownerSession &&
                        RestrictedCleanupPolicy.isValidUninstallCallback(
                            inFlight.first,
                            inFlight.second,
                            expectedPackage,
                            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                            attemptToken
                        )
                // The in-flight state is cleared first so the clean below does not see a pending
                // attempt. Success counts only if the installer reports STATUS_SUCCESS and the
                // package is really gone for this user; a missing status extra defaults to
                // failure.
                if (validCallback && expectedPackage != null && attemptToken != null) {
                    val succeeded = intent.getIntExtra(
                        PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE
                    ) == PackageInstaller.STATUS_SUCCESS
                    clearInFlight(appContext, expectedPackage, attemptToken)
                    if (succeeded && !isInstalled(appContext, expectedPackage)) {
                        ProfileAppManager.removeInstalledPackages(setOf(expectedPackage))
                        // running is released before clean so its compareAndSet can claim the next
                        // scan.
                        running.set(false)
                        clean(appContext)
                        return@execute
                    }
                    // A failed or incomplete uninstall leaves the package hidden or suspended,
                    // reports an incomplete status and ends the chain.
                    protectPackage(appContext, expectedPackage)
                    reportStatus(appContext, false)
                    running.set(false)
                    return@execute
                }
                // A rejected callback that still names the current session's stored attempt is
                // treated as a failure of that attempt; callbacks naming anything else are ignored
                // and leave running untouched.
                if (requestSession == ownerSession && inFlight == Pair(expectedPackage, attemptToken)) {
                    clearInFlight(appContext, expectedPackage ?: "", attemptToken ?: "")
                    if (expectedPackage != null) {
                        protectPackage(appContext, expectedPackage)
                    }
                    reportStatus(appContext, false)
                    running.set(false)
                }
            } finally {
                finished()
            }
        }
    }

    /**
     * Read-only checks over the same token comparisons that clean uses.
     */
    fun isRequestCompleted(context: Context): Boolean {
        val appContext = context.applicationContext
        val preferences = appContext.preferences()
        val requestToken = preferences.getString(KEY_REQUEST_TOKEN, null)
        return !requestToken.isNullOrEmpty() &&
            preferences.getString(KEY_COMPLETED_REQUEST_TOKEN, null) == requestToken
    }

    fun isRequestConfirmed(context: Context): Boolean {
        val appContext = context.applicationContext
        val preferences = appContext.preferences()
        val requestToken = preferences.getString(KEY_REQUEST_TOKEN, null)
        return !requestToken.isNullOrEmpty() &&
            preferences.getString(KEY_CONFIRMED_REQUEST_TOKEN, null) == requestToken
    }

    /**
     * Runs on the executor with running held; every return path below releases it or hands it to
     * startUninstall or an asynchronous callback.
     */
    private fun cleanNext(context: Context) {
        val preferences = context.preferences()
        val requestToken = preferences.getString(KEY_REQUEST_TOKEN, null)
        val requestSession = preferences.getString(KEY_REQUEST_SESSION, null)
        val requestCompleted = !requestToken.isNullOrEmpty() &&
            preferences.getString(KEY_COMPLETED_REQUEST_TOKEN, null) == requestToken
        val hasInFlight = inFlightState(context).let { it.first != null && it.second != null }
        if (RestrictedCleanupPolicy.profileCleanerDecision(
                !requestToken.isNullOrEmpty(),
                requestCompleted,
                hasInFlight
            ) != ProfileCleanerDecision.SCAN ||
            requestToken == null ||
            requestSession == null
        ) {
            running.set(false)
            return
        }
        // Only restricted packages still installed in this profile are passed to the policy, which
        // picks the next one to remove and whether any were affected.
        val installed = DualAppRestriction.packages.filter { isInstalled(context, it) }.toSet()
        val affected = preferences.getBoolean(KEY_AFFECTED, false)
        val next = RestrictedCleanupPolicy.profileScan(installed, affected)
        // The affected flag is latched: once a scan reports it, it stays true for later reports.
        if (next.affected && !affected) {
            preferences.edit().putBoolean(KEY_AFFECTED, true).apply()
        }
        val packageToRemove = next.nextPackage
        // The completed token is committed before reporting so a clean triggered by the report
        // already sees the request as finished.
        if (next.complete || packageToRemove == null) {
            ProfileAppManager.removeInstalledPackages(DualAppRestriction.packages)
            preferences.edit()
                .putString(KEY_COMPLETED_REQUEST_TOKEN, requestToken)
                .commit()
            reportStatus(context, true)
            running.set(false)
            return
        }
        // Re-read because acceptRequest can replace the request on another thread while the scan
        // ran; in that case clean restarts under the new request.
        if (
            preferences.getString(KEY_REQUEST_TOKEN, null) != requestToken ||
            preferences.getString(KEY_REQUEST_SESSION, null) != requestSession
        ) {
            running.set(false)
            clean(context)
            return
        }
        // The package is hidden before its data is cleared or it is uninstalled; if hiding cannot
        // be confirmed it is protected and the chain stops.
        if (!ensurePackageHidden(context, packageToRemove)) {
            protectPackage(context, packageToRemove)
            reportStatus(context, false)
            running.set(false)
            return
        }
        // From Android P the data clear is asynchronous; its callback is re-posted to the executor
        // to keep ordering, and the request is checked again before uninstalling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Util.clearApplicationUserData(context, packageToRemove) { packageName, success ->
                    executor.execute {
                        if (
                            context.preferences().getString(KEY_REQUEST_TOKEN, null) != requestToken ||
                            context.preferences().getString(KEY_REQUEST_SESSION, null) != requestSession
                        ) {
                            running.set(false)
                            clean(context)
                        } else if (packageName == packageToRemove && success) {
                            startUninstall(context, packageToRemove, requestToken, requestSession)
                        } else {
                            protectPackage(context, packageToRemove)
                            reportStatus(context, false)
                            running.set(false)
                        }
                    }
                }
            } catch (e: Throwable) {
                protectPackage(context, packageToRemove)
                reportStatus(context, false)
                running.set(false)
            }
        } else {
            // Below Android P the package is uninstalled without clearing its data first.
            startUninstall(context, packageToRemove, requestToken, requestSession)
        }
    }

    /**
     * The policy runs the hide action and the hidden check, and returns true only when the package
     * is confirmed hidden.
     */
    private fun ensurePackageHidden(context: Context, packageName: String): Boolean {
        return RestrictedCleanupPolicy.confirmPackageHidden(
            { Util.hiddenApplication(context, packageName, true) },
            { Util.isHiddenApplication(context, packageName) }
        )
    }

    private fun startUninstall(
        context: Context,
        packageName: String,
        requestToken: String,
        requestSession: String
    ) {
        // The request is checked once more because this can run from the asynchronous data-clear
        // callback.
        val preferences = context.preferences()
        if (
            preferences.getString(KEY_REQUEST_TOKEN, null) != requestToken ||
            preferences.getString(KEY_REQUEST_SESSION, null) != requestSession
        ) {
            running.set(false)
            clean(context)
            return
        }
        // A fresh random attempt id, 32 hex characters once the dashes are removed, so results
        // from earlier attempts cannot match.
        val attemptToken = UUID.randomUUID().toString().replace("-", "")
        // The in-flight state is committed before the installer call so a result broadcast or a
        // restart can match it.
        preferences.edit()
            .putString(KEY_IN_FLIGHT_PACKAGE, packageName)
            .putString(KEY_IN_FLIGHT_ATTEMPT, attemptToken)
            .putString(KEY_IN_FLIGHT_OWNER_SESSION, requestSession)
            .commit()
        // The data Uri carries the package and attempt id, so each attempt's intent differs under
        // Intent.filterEquals and FLAG_CANCEL_CURRENT cannot cancel another attempt's
        // PendingIntent.
        val receiverIntent = Intent(
            context,
            RestrictedPackageUninstallReceiver::class.java
        ).setAction("com.hello.sandbox.restriction.RESTRICTED_PACKAGE_UNINSTALL_RESULT")
            .setPackage(context.packageName)
            .setData(
                Uri.Builder()
                    .scheme("restricted-cleanup")
                    .authority(context.packageName)
                    .appendPath(packageName)
                    .appendPath(attemptToken)
                    .build()
            )
            .putExtra(EXTRA_EXPECTED_PACKAGE, packageName)
            .putExtra(EXTRA_REQUEST_TOKEN, requestToken)
            .putExtra(EXTRA_ATTEMPT_TOKEN, attemptToken)
        // PackageInstaller fills the status extras into the callback intent, so it must be
        // mutable; from Android S the mutability flag has to be stated explicitly.
        val flags = PendingIntent.FLAG_CANCEL_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
        val callback = PendingIntent.getBroadcast(
            context,
            attemptToken.hashCode(),
            receiverIntent,
            flags
        )
        try {
            context.packageManager.packageInstaller.uninstall(packageName, callback.intentSender)
            // running is released once the uninstall is handed off; the chain resumes when
            // handleUninstallResult calls clean.
            running.set(false)
        } catch (e: Throwable) {
            // If the uninstall cannot be started, the attempt is undone and the package is
            // protected, as for a failed result.
            clearInFlight(context, packageName, attemptToken)
            protectPackage(context, packageName)
            reportStatus(context, false)
            running.set(false)
        }
    }

    /**
     * Handles an attempt left by an older session whose callback will not be acted on; the outcome
     * is judged from whether the package is still installed.
     */
    private fun reconcileStaleInFlight(context: Context, packageName: String, attemptToken: String) {
        // Another thread already replaced or cleared this attempt, so there is nothing left to
        // settle.
        if (inFlightState(context) != Pair(packageName, attemptToken)) {
            running.set(false)
            return
        }
        val removed = !isInstalled(context, packageName)
        clearInFlight(context, packageName, attemptToken)
        if (removed) {
            ProfileAppManager.removeInstalledPackages(setOf(packageName))
        }
        running.set(false)
        clean(context)
    }

    /**
     * Clears only if the stored pair is still this attempt, so a late caller cannot erase a newer
     * attempt.
     */
    private fun clearInFlight(context: Context, packageName: String, attemptToken: String) {
        if (inFlightState(context) != Pair(packageName, attemptToken)) return
        context.preferences().edit()
            .remove(KEY_IN_FLIGHT_PACKAGE)
            .remove(KEY_IN_FLIGHT_ATTEMPT)
            .remove(KEY_IN_FLIGHT_OWNER_SESSION)
            .commit()
    }

    private fun inFlightState(context: Context): Pair<String?, String?> {
        val preferences = context.preferences()
        return Pair(
            preferences.getString(KEY_IN_FLIGHT_PACKAGE, null),
            preferences.getString(KEY_IN_FLIGHT_ATTEMPT, null)
        )
    }

    private fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            // MATCH_UNINSTALLED_PACKAGES also returns packages removed for this user but kept on
            // the device, so FLAG_INSTALLED decides; a package unknown to the system counts as not
            // installed.
            val info = context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            (info.flags and ApplicationInfo.FLAG_INSTALLED) != 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Hiding is tried first and suspension is the fallback when the package cannot be confirmed
     * hidden.
     */
    private fun protectPackage(context: Context, packageName: String) {
        if (!ensurePackageHidden(context, packageName)) {
            Util.suspendApplication(context, packageName)
        }
    }

    private fun reportStatus(context: Context, complete: Boolean) {
        // Without a request token there is no report; completion reports are sent only by the
        // caller that wins reportingCompletion.
        val requestToken = context.preferences().getString(KEY_REQUEST_TOKEN, null) ?: return
        if (complete && !reportingCompletion.compareAndSet(false, true)) return
        val affected = context.preferences().getBoolean(KEY_AFFECTED, false)
        // The activity is launched on the main thread. The internal-transition mark comes before
        // the launch and is cancelled if the launch throws.
        mainHandler.post {
            RestrictedDualAppMigration.markInternalCleanupTransition()
            val result = runCatching {
                Util.startActivity(
                    context,
                    "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                    BaseSpaceEmptyActivity::class.java
                ) { intent: Intent ->
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION
                    )
                    intent.putExtra("key_action_custom", ProConstant.ACTION_RESTRICTED_DUAL_APPS_CLEANED)
                    intent.putExtra("key_restricted_cleanup_request_token", requestToken)
                    intent.putStringArrayListExtra(
                        "key_restricted_cleanup_target_packages",
                        ArrayList(DualAppRestriction.packages)
                    )
                    intent.putExtra("key_restricted_cleanup_affected", affected)
                    intent.putExtra("key_restricted_cleanup_complete", complete)
                }
            }
            // A failed completion launch frees reportingCompletion so a later clean can retry. A
            // successful one records the session, which makes requiresCompletionReport false in
            // clean for this session.
            if (result.isFailure) {
                if (complete) reportingCompletion.set(false)
                RestrictedDualAppMigration.cancelInternalCleanupTransition()
            } else if (complete) {
                val requestSession = context.preferences().getString(KEY_REQUEST_SESSION, null)
                if (!requestSession.isNullOrEmpty()) {
                    context.preferences().edit()
                        .putString(KEY_LAST_COMPLETION_REPORT_SESSION, requestSession)
                        .apply()
                }
            }
        }
    }

    private fun Context.preferences(): SharedPreferences {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
