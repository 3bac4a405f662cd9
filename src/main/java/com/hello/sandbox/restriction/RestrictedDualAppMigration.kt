/*
 * Keeps restricted dual apps removed from both the base space and the managed profile, and shows a
 * removal toast once per foreground session when the stored state allows it. Activity lifecycle
 * callbacks drive the flow. In the base space they run a background package removal and send the
 * profile a cleanup request that carries a token and a session id. In the profile they ask the
 * base space either to bootstrap cleanup or to show its notice. Replies arrive through the handle*
 * methods, and RestrictedCleanupPolicy checks each one before anything runs. Progress, the active
 * token and the last dispatched sessions persist through SharedPrefUtils, while the current
 * session and the notice host live only in memory.
 */
package com.hello.sandbox.restriction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.widget.Toast
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.data.AppsRepository
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Coordinates removal of restricted dual apps between the base space and the managed profile.
 *
 * The two sides only talk through explicit Intents to BaseSpaceEmptyActivity and
 * ProfileOwnerEmptyActivity.
 */
object RestrictedDualAppMigration {
    /**
     * KEY_AFFECTED records that restricted packages were found or removed, and it is one of the
     * three inputs to canShowNotice in consumeNotice.
     */
    private const val KEY_AFFECTED = "affected"
    private const val KEY_NOTICE_COUNT = "notice_count"
    private const val KEY_BASE_CLEANUP_DONE = "base_cleanup_done"
    private const val KEY_PROFILE_CLEANUP_DONE = "profile_cleanup_done"
    /**
     * Identifies the current profile cleanup request; profile results are accepted against this
     * stored value, and confirmations echo it back.
     */
    private const val KEY_PROFILE_REQUEST_TOKEN = "profile_cleanup_request_token"
    /**
     * These three keys store the session for which a dispatch last happened, so each side sends at
     * most one request per session unless a send fails and the key is cleared.
     */
    private const val KEY_PROFILE_LAST_DISPATCH_SESSION = "profile_cleanup_last_dispatch_session"
    private const val KEY_MANAGED_LAST_BOOTSTRAP_SESSION = "managed_cleanup_last_bootstrap_session"
    private const val KEY_BASE_LAST_EXTERNAL_SESSION = "base_cleanup_last_external_session"

    /**
     * Each single-thread executor runs its tasks one at a time, so two base cleanups never overlap
     * and two profile-result writes never interleave.
     */
    private val baseCleanupExecutor = Executors.newSingleThreadExecutor()
    private val profileResultExecutor = Executors.newSingleThreadExecutor()
    /**
     * Set by cleanBaseSpace and cleared only in runBaseCleanup's finally block, so at most one
     * base cleanup is queued or running at a time.
     */
    private val baseCleanupRunning = AtomicBoolean(false)

    /**
     * Null until startForegroundSession or an accepted external request sets it; while it is null,
     * requestProfileCleanup and requestBaseCleanupBootstrap return before dispatching anything.
     */
    @Volatile
    private var currentForegroundSessionId: String? = null

    /**
     * The resumed HomeAct that may show the notice is held weakly so that a destroyed activity is
     * not retained; the session id captured when it resumed goes with it, and both are cleared on
     * pause or on a new session.
     */
    private var resumedNoticeHost: WeakReference<Activity>? = null
    private var resumedNoticeHostSessionId: String? = null

    /**
     * Compares the installed restricted packages before and after removal, and the policy turns
     * that pair into the affected and complete flags. Affected is marked before removal whenever
     * anything was installed, so a throw during removal still records it; any throw stores done as
     * false.
     */
    private fun runBaseCleanup(userId: Int, context: Context) {
        try {
            try {
                val before = installedBasePackages(userId)
                if (before.isNotEmpty()) {
                    markAffected(context)
                }
                AppsRepository().removeRestrictedPackages(userId)
                val attempt = RestrictedCleanupPolicy.baseAttempt(
                    before,
                    installedBasePackages(userId)
                )
                if (attempt.affected) markAffected(context)
                updateBaseCleanupDone(context, attempt.complete)
            } catch (t: Throwable) {
                updateBaseCleanupDone(context, false)
            }
        } finally {
            // Without this reset, a throw from updateBaseCleanupDone would leave the flag set, and
            // every later cleanBaseSpace call would be skipped.
            baseCleanupRunning.set(false)
        }
    }

    /**
     * Falls back to the generic unsupported toast whenever the removal notice is not shown, for
     * example for a non-Activity context or a notice already used this session.
     */
    fun showBlockedNotice(context: Context) {
        if (showNoticeIfNeeded(context)) return
        Toast.makeText(context, R.string.restricted_dual_app_unsupported, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the notice only for an Activity in the base space that is the registered host object,
     * is not finishing, and passes the session check against the host's captured session.
     */
    fun showNoticeIfNeeded(context: Context): Boolean {
        val activity = context as? Activity ?: return false
        val session = currentForegroundSessionId
        val hostResumed = resumedNoticeHost?.get() === activity && !activity.isFinishing
        if (isManagedProfile(context) ||
            !RestrictedCleanupPolicy.canConsumeNotice(session, resumedNoticeHostSessionId, hostResumed)
        ) return false
        return consumeNotice(context)
    }

    /**
     * The toast goes on the registered host activity rather than on the context that carried the
     * request. The policy also compares the request's session with both the current session and
     * the host's session.
     */
    private fun showExternalNoticeIfNeeded(context: Context, session: String): Boolean {
        if (isManagedProfile(context)) return false
        val activity = resumedNoticeHost?.get()
        val allowed = activity != null && !isManagedProfile(activity) &&
            RestrictedCleanupPolicy.canConsumeExternalNotice(
                currentForegroundSessionId,
                resumedNoticeHostSessionId,
                session,
                !activity.isFinishing
            )
        if (!allowed) return false
        // The allowed check above already guarantees that activity is non-null.
        return consumeNotice(activity!!)
    }

    /**
     * Returns false when called off the main looper. Eligibility is read once from the stored
     * flags, and RestrictionNoticeCounter decides whether this session still has a notice left,
     * then stores the new count with commit; a throwing commit counts as a failed write.
     */
    private fun consumeNotice(context: Context): Boolean {
        if (Looper.myLooper() !== Looper.getMainLooper()) return false
        val eligible = RestrictedCleanupPolicy.canShowNotice(
            SharedPrefUtils.getBooleanData(context, KEY_AFFECTED),
            isBaseCleanupDone(context),
            isProfileCleanupDone(context)
        )
        val decision = RestrictionNoticeCounter.nextForForegroundSession(
            { eligible },
            { SharedPrefUtils.getIntData(context, KEY_NOTICE_COUNT) },
            { count ->
                runCatching {
                    SharedPrefUtils.edit(context).putInt(KEY_NOTICE_COUNT, count).commit()
                }.getOrDefault(false)
            }
        )
        if (!decision.show) return false

        Toast.makeText(context, R.string.restricted_dual_app_removed, Toast.LENGTH_LONG).show()
        return true
    }

    /**
     * Handles the profile's bootstrap command. It adopts the request's session, starts base
     * cleanup for user 0 and forces a profile cleanup request. If the profile side is already done
     * and the request carries the stored token, it re-sends the confirmation so the profile can
     * mark that request confirmed.
     */
    fun handleBaseCleanupBootstrap(context: Context, request: Intent): Boolean {
        val session = request.getStringExtra("key_restricted_foreground_session_id")
        val packages = request.getStringArrayListExtra("key_restricted_cleanup_target_packages")
        val accepted = RestrictedCleanupPolicy.isValidBaseBootstrapRequest(
            isManagedProfile(context),
            request.action,
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
            request.getIntExtra("key_action_custom", 0),
            ProConstant.ACTION_BOOTSTRAP_RESTRICTED_DUAL_APP_CLEANUP,
            session,
            packages
        ) && session != null
        if (!accepted) return false

        startExternalForegroundSession(context, session!!)
        cleanBaseSpace(context, 0)
        // Passing true overrides the WorkModeUtil-based default of requestProfileCleanup.
        requestProfileCleanup(context, true)
        val token = request.getStringExtra("key_restricted_cleanup_request_token")
        val activeToken = SharedPrefUtils.getStringData(context, KEY_PROFILE_REQUEST_TOKEN)
        // Both tokens must match, so a request from an older token never triggers a confirmation.
        if (isProfileCleanupDone(context) && token != null && token == activeToken) {
            sendProfileCleanupConfirmation(context, activeToken!!)
        }
        showExternalNoticeIfNeeded(context, session)
        return true
    }

    /**
     * Handles the notice-only command. It validates the request like a bootstrap request, adopts
     * the session and tries the notice without starting any cleanup.
     */
    fun handleBaseNoticeRequest(context: Context, request: Intent): Boolean {
        val session = request.getStringExtra("key_restricted_foreground_session_id")
        val packages = request.getStringArrayListExtra("key_restricted_cleanup_target_packages")
        val accepted = RestrictedCleanupPolicy.isValidBaseSessionNoticeRequest(
            isManagedProfile(context),
            request.action,
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
            request.getIntExtra("key_action_custom", 0),
            ProConstant.ACTION_SHOW_RESTRICTED_DUAL_APP_NOTICE,
            session,
            packages
        ) && session != null
        if (!accepted) return false

        startExternalForegroundSession(context, session!!)
        showExternalNoticeIfNeeded(context, session)
        return true
    }

    /**
     * Accepts a cleanup request only when the policy approves the context, action, command, token
     * and package list and the session is valid. The cleaner then records the token and session
     * before it cleans.
     */
    fun handleProfileCleanupRequest(context: Context, request: Intent): Boolean {
        val token = request.getStringExtra("key_restricted_cleanup_request_token")
        val session = request.getStringExtra("key_restricted_foreground_session_id")
        val packages = request.getStringArrayListExtra("key_restricted_cleanup_target_packages")
        val accepted = RestrictedCleanupPolicy.isValidCrossProfileRequest(
            isManagedProfile(context),
            request.action,
            "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
            request.getIntExtra("key_action_custom", 0),
            ProConstant.ACTION_CLEAN_RESTRICTED_DUAL_APPS,
            token,
            packages
        ) && RestrictedCleanupPolicy.isValidCleanupSession(session) &&
            token != null && session != null
        if (!accepted) return false

        ProfileRestrictedAppCleaner.acceptRequest(context, token!!, session!!)
        ProfileRestrictedAppCleaner.clean(context)
        return true
    }

    /**
     * Returns true only when the request passes validation and ProfileRestrictedAppCleaner
     * confirms this token.
     */
    fun handleProfileCleanupConfirmation(context: Context, request: Intent): Boolean {
        val token = request.getStringExtra("key_restricted_cleanup_request_token")
        val packages = request.getStringArrayListExtra("key_restricted_cleanup_target_packages")
        val accepted = RestrictedCleanupPolicy.isValidCrossProfileRequest(
            isManagedProfile(context),
            request.action,
            "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
            request.getIntExtra("key_action_custom", 0),
            ProConstant.ACTION_CONFIRM_RESTRICTED_DUAL_APPS_CLEANED,
            token,
            packages
        )
        return accepted && token != null &&
            ProfileRestrictedAppCleaner.confirmRequest(context, token)
    }

    /**
     * Validates a profile result against the stored token, then defers the write to
     * profileResultExecutor and reports acceptance at once, before anything is written.
     */
    fun handleProfileCleanupResult(context: Context, result: Intent): Boolean {
        val activeToken = SharedPrefUtils.getStringData(
            context,
            KEY_PROFILE_REQUEST_TOKEN
        )
        val token = result.getStringExtra("key_restricted_cleanup_request_token")
        val packages = result.getStringArrayListExtra("key_restricted_cleanup_target_packages")
        val accepted = RestrictedCleanupPolicy.isValidCrossProfileResult(
            isManagedProfile(context),
            result.action,
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
            result.getIntExtra("key_action_custom", 0),
            ProConstant.ACTION_RESTRICTED_DUAL_APPS_CLEANED,
            activeToken,
            token,
            packages
        )
        if (!accepted) return false

        val affected = result.getBooleanExtra(
            "key_restricted_cleanup_affected",
            false
        )
        val completed = result.getBooleanExtra(
            "key_restricted_cleanup_complete",
            false
        )
        // The background task captures only the application context, so it does not hold the
        // caller activity.
        val appContext = context.applicationContext
        profileResultExecutor.execute {
            // The token is read again when the task runs, because queued tasks and new requests
            // can change it after the acceptance check.
            val liveToken = SharedPrefUtils.getStringData(
                appContext,
                KEY_PROFILE_REQUEST_TOKEN
            )
            val writeDecision = RestrictedCleanupPolicy.profileCompletionWriteDecision(
                liveToken,
                token,
                isProfileCleanupDone(appContext),
                completed
            )
            if (!writeDecision.accepted) return@execute

            // Apply the accepted result for the current token in a single commit.
            val mutation = SharedPrefUtils.edit(appContext)
                .putBoolean(KEY_PROFILE_CLEANUP_DONE, writeDecision.complete)
                .putString(KEY_PROFILE_REQUEST_TOKEN, liveToken)
            val affectedDecision = RestrictedCleanupPolicy.profileAffectedWriteDecision(affected)
            if (affectedDecision.shouldWrite) {
                mutation.putBoolean(KEY_AFFECTED, affectedDecision.value)
            }
            if (writeDecision.complete) {
                // Removing the dispatch marker on completion means profileRequestDecision no
                // longer sees a session recorded for this request.
                mutation.remove(KEY_PROFILE_LAST_DISPATCH_SESSION)
            }
            // A throwing commit is treated as not committed, which feeds completionAckDecision
            // below.
            val committed = runCatching {
                mutation.commit()
            }.getOrDefault(false)
            // The confirmation is sent from the main looper, and only when the policy returns ACK
            // and the result carried a token.
            Handler(Looper.getMainLooper()).post {
                val acknowledgement = RestrictedCleanupPolicy.completionAckDecision(
                    committed,
                    writeDecision.complete
                )
                if (acknowledgement == CompletionAckDecision.ACK && token != null) {
                    sendProfileCleanupConfirmation(appContext, token)
                }
            }
        }
        return true
    }

    /**
     * LinkedHashSet keeps the order of DualAppRestriction.packages; the set is empty when none of
     * them is installed for userId.
     */
    private fun installedBasePackages(userId: Int): Set<String> {
        val installed = LinkedHashSet<String>()
        DualAppRestriction.packages.forEach { packageName ->
            if (SandBoxCore.get().isInstalled(packageName, userId)) installed.add(packageName)
        }
        return installed
    }

    /**
     * The session is adopted on every call, but the notice counter resets only when the session
     * differs from the stored one. For example, two requests with session s1 reset the counter
     * once.
     */
    private fun startExternalForegroundSession(context: Context, session: String) {
        val lastSession = SharedPrefUtils.getStringData(context, KEY_BASE_LAST_EXTERNAL_SESSION)
        currentForegroundSessionId = session
        if (lastSession == session) return
        SharedPrefUtils.saveData(context, KEY_BASE_LAST_EXTERNAL_SESSION, session)
        RestrictionNoticeCounter.startForegroundSession()
    }

    /**
     * Marks an internal transition on App.app before starting the profile activity, and undoes the
     * mark if the start throws.
     */
    private fun sendProfileCleanupConfirmation(context: Context, token: String) {
        markInternalCleanupTransition()
        val sent = runCatching {
            Util.startActivity(
                context = context,
                action = "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                clazz = ProfileOwnerEmptyActivity::class.java
            ) { builder ->
                builder.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
                builder.putExtra(
                    "key_action_custom",
                    ProConstant.ACTION_CONFIRM_RESTRICTED_DUAL_APPS_CLEANED
                )
                builder.putExtra(
                    "key_restricted_cleanup_request_token",
                    token
                )
                builder.putStringArrayListExtra(
                    "key_restricted_cleanup_target_packages",
                    ArrayList(DualAppRestriction.packages)
                )
            }
            true
        }.getOrDefault(false)
        if (!sent) cancelInternalCleanupTransition()
    }

    /**
     * Returns false when the UserManager service is unavailable.
     */
    fun isManagedProfile(context: Context): Boolean {
        val userManager = context.getSystemService(Context.USER_SERVICE) as? UserManager
        return userManager?.isManagedProfile == true
    }

    /**
     * The affected flag is written only in the base space; calls from the managed profile do
     * nothing.
     */
    fun markAffected(context: Context) {
        if (isManagedProfile(context)) return
        SharedPrefUtils.saveData(context, KEY_AFFECTED, true)
    }

    /**
     * The policy maps profile state and activity type to an action. In the profile it requests a
     * base bootstrap and may also clean; in the base space it cleans user 0, requests profile
     * cleanup with the default force and tries the notice.
     */
    fun onHostActivityResumed(activity: Activity) {
        when (RestrictedCleanupPolicy.migrationHostAction(
            isManagedProfile(activity),
            activity.javaClass == HomeAct::class.java,
            activity is ProfileMainActivity,
            activity is SplashAct
        )) {
            MigrationHostAction.MANAGED_BOOTSTRAP ->
                requestBaseCleanupBootstrap(activity)
            MigrationHostAction.MANAGED_BOOTSTRAP_AND_CLEAN -> {
                requestBaseCleanupBootstrap(activity)
                ProfileRestrictedAppCleaner.clean(activity)
            }
            MigrationHostAction.BASE_CLEAN_AND_NOTICE -> {
                cleanBaseSpace(activity, 0)
                requestProfileCleanup(activity)
                showNoticeIfNeeded(activity)
            }
            else -> Unit
        }
    }

    fun onHostActivityPaused(activity: Activity) {
        // Only the registered host clears the registration, so another activity pausing leaves
        // HomeAct's registration in place.
        if (resumedNoticeHost?.get() !== activity) return
        resumedNoticeHost = null
        resumedNoticeHostSessionId = null
    }

    fun onUserFacingActivityResumed(activity: Activity) {
        if (isManagedProfile(activity)) return
        // Only HomeAct may host a notice.
        if (activity.javaClass == HomeAct::class.java) {
            resumedNoticeHost = WeakReference(activity)
            resumedNoticeHostSessionId = currentForegroundSessionId
        }
    }

    /**
     * A fresh random session drops the host registration, so HomeAct must resume again before
     * showNoticeIfNeeded can pass the host check.
     */
    fun startForegroundSession() {
        currentForegroundSessionId = newToken()
        resumedNoticeHost = null
        resumedNoticeHostSessionId = null
        RestrictionNoticeCounter.startForegroundSession()
    }

    /**
     * Records the resumed activity only if it is in App.app's started set; the pending flag copies
     * the monitor's current paused state.
     */
    fun markInternalCleanupTransition() {
        val monitor = App.app
        val current = monitor.resumedActivity?.get()
        if (current == null || !monitor.startedActivities.contains(current)) return
        monitor.internalTransitionActivity = WeakReference(current)
        monitor.internalTransitionPending = monitor.paused
    }

    /**
     * Besides undoing markInternalCleanupTransition, this also clears pendingInternalClass.
     */
    fun cancelInternalCleanupTransition() {
        val monitor = App.app
        monitor.internalTransitionActivity = null
        monitor.internalTransitionPending = false
        monitor.pendingInternalClass = null
    }

    /**
     * Passes true as the second argument to App.app's handleInternalResumeDecision and returns its
     * result unchanged.
     */
    fun consumeInternalCleanupReturn(activity: Activity): Boolean {
        val monitor = App.app
        return monitor.handleInternalResumeDecision(activity, true)
    }

    fun cleanBaseSpace(context: Context, userId: Int) {
        if (isManagedProfile(context)) return
        // A call made while a cleanup is queued or running is dropped, not queued for later.
        if (!baseCleanupRunning.compareAndSet(false, true)) return

        val appContext = context.applicationContext
        baseCleanupExecutor.execute {
            runBaseCleanup(userId, appContext)
        }
    }

    /**
     * MARK_COMPLETE stores done without dispatching and tries the notice, while SKIP_COMPLETE and
     * WAIT_IN_FLIGHT return. Any other decision dispatches a request, provided a session exists.
     */
    fun requestProfileCleanup(
        context: Context,
        force: Boolean = WorkModeUtil.isWorkModeAdded(context)
    ) {
        if (isManagedProfile(context)) return

        val session = currentForegroundSessionId
        val decision = RestrictedCleanupPolicy.profileRequestDecision(
            force,
            isProfileCleanupDone(context),
            session,
            SharedPrefUtils.getStringData(
                context,
                KEY_PROFILE_LAST_DISPATCH_SESSION
            )
        )
        when (decision) {
            ProfileRequestDecision.MARK_COMPLETE -> {
                updateProfileCleanupDone(context, true)
                showNoticeIfNeeded(context)
                return
            }
            ProfileRequestDecision.SKIP_COMPLETE,
            ProfileRequestDecision.WAIT_IN_FLIGHT ->
                return
            else -> Unit
        }
        val dispatchSession = session ?: return

        // A well-formed stored token is reused, so a repeated request carries the same token and
        // the profile's result still matches KEY_PROFILE_REQUEST_TOKEN.
        val token = currentOrNewProfileRequestToken(context)
        // The session is saved before the start so the policy can see a dispatch for this session,
        // and it is cleared below when the send fails so that a later call can retry.
        SharedPrefUtils.saveData(
            context,
            KEY_PROFILE_LAST_DISPATCH_SESSION,
            dispatchSession
        )
        markInternalCleanupTransition()
        val sent = runCatching {
            Util.startActivity(
                context = context,
                action = "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                clazz = ProfileOwnerEmptyActivity::class.java
            ) { builder ->
                builder.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
                builder.putExtra(
                    "key_action_custom",
                    ProConstant.ACTION_CLEAN_RESTRICTED_DUAL_APPS
                )
                builder.putExtra(
                    "key_restricted_cleanup_request_token",
                    token
                )
                builder.putExtra(
                    "key_restricted_foreground_session_id",
                    dispatchSession
                )
                builder.putStringArrayListExtra(
                    "key_restricted_cleanup_target_packages",
                    ArrayList(DualAppRestriction.packages)
                )
            }
            true
        }.getOrDefault(false)
        if (!sent) {
            cancelInternalCleanupTransition()
            SharedPrefUtils.clearKey(context, KEY_PROFILE_LAST_DISPATCH_SESSION)
        }
    }

    /**
     * Runs on the profile side. The policy weighs whether the current request is confirmed and the
     * session of the last bootstrap, and the request token is attached only when the cleaner has
     * one.
     */
    fun requestBaseCleanupBootstrap(context: Context) {
        val session = currentForegroundSessionId
        val confirmed = ProfileRestrictedAppCleaner.isRequestConfirmed(context)
        val dispatch = RestrictedCleanupPolicy.managedForegroundAction(
            isManagedProfile(context),
            confirmed,
            session,
            SharedPrefUtils.getStringData(
                context,
                KEY_MANAGED_LAST_BOOTSTRAP_SESSION
            )
        )
        if (dispatch == ManagedForegroundAction.SKIP) return
        val dispatchSession = session ?: return
        // A confirmed request only asks the base space for its session notice (27);
        // otherwise the base space is asked to bootstrap cleanup (28).
        val command = if (confirmed) ProConstant.ACTION_SHOW_RESTRICTED_DUAL_APP_NOTICE else ProConstant.ACTION_BOOTSTRAP_RESTRICTED_DUAL_APP_CLEANUP
        // Like the profile dispatch key, this is saved before sending and cleared if the start
        // throws.
        SharedPrefUtils.saveData(
            context,
            KEY_MANAGED_LAST_BOOTSTRAP_SESSION,
            dispatchSession
        )
        markInternalCleanupTransition()
        val sent = runCatching {
            Util.startActivity(
                context = context,
                action = "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                clazz = BaseSpaceEmptyActivity::class.java
            ) { builder ->
                builder.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
                builder.putExtra(
                    "key_action_custom",
                    command
                )
                builder.putExtra(
                    "key_restricted_foreground_session_id",
                    dispatchSession
                )
                ProfileRestrictedAppCleaner.currentRequestToken(context)?.let { token ->
                    builder.putExtra(
                        "key_restricted_cleanup_request_token",
                        token
                    )
                }
                builder.putStringArrayListExtra(
                    "key_restricted_cleanup_target_packages",
                    ArrayList(DualAppRestriction.packages)
                )
            }
            true
        }.getOrDefault(false)
        if (!sent) {
            cancelInternalCleanupTransition()
            SharedPrefUtils.clearKey(context, KEY_MANAGED_LAST_BOOTSTRAP_SESSION)
        }
    }

    fun isBaseCleanupDone(context: Context): Boolean =
        SharedPrefUtils.getBooleanData(context, KEY_BASE_CLEANUP_DONE)

    fun isProfileCleanupDone(context: Context): Boolean =
        SharedPrefUtils.getBooleanData(context, KEY_PROFILE_CLEANUP_DONE)

    /**
     * Reuses the stored token only when it is exactly 32 lowercase hex characters, the form
     * newToken produces; otherwise it creates and saves a new token.
     */
    private fun currentOrNewProfileRequestToken(context: Context): String {
        val current = SharedPrefUtils.getStringData(context, KEY_PROFILE_REQUEST_TOKEN)
        if (Regex("[0-9a-f]{32}").matches(current!!)) return current

        val token = newToken()
        SharedPrefUtils.saveData(context, KEY_PROFILE_REQUEST_TOKEN, token)
        return token
    }

    /**
     * Returns a random UUID without dashes, which is 32 lowercase hex characters and so matches
     * the check in currentOrNewProfileRequestToken.
     */
    private fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * The public markers always store true; false is written only by the failure and incomplete
     * paths through the private updaters.
     */
    fun markBaseCleanupDone(context: Context) {
        updateBaseCleanupDone(context, true)
    }

    private fun updateBaseCleanupDone(context: Context, done: Boolean) {
        SharedPrefUtils.saveData(context, KEY_BASE_CLEANUP_DONE, done)
    }

    fun markProfileCleanupDone(context: Context) {
        updateProfileCleanupDone(context, true)
    }

    private fun updateProfileCleanupDone(context: Context, done: Boolean) {
        SharedPrefUtils.saveData(context, KEY_PROFILE_CLEANUP_DONE, done)
    }
}
