/*
 * Turns flags, session ids and package sets into cleanup, notice and migration decisions without
 * doing any I/O itself. Session and request ids must be exactly 32 lowercase hex characters to
 * pass the token check, which gates notice consumption, completion writes and cross-profile
 * requests. Target lists are checked against DualAppRestriction.packages, and the ordered package
 * list fixes which installed package a profile scan handles first. The object keeps no mutable
 * state, so its functions can be called in any order.
 */
package com.hello.sandbox.restriction

import kotlin.text.Regex

internal object RestrictedCleanupPolicy {
    /**
     * Matches the whole id only, so a 33-character or uppercase id fails, and isValidRequestToken
     * treats a null id as a failure.
     */
    private val requestTokenPattern = Regex("[0-9a-f]{32}")
    /**
     * Order matters: profileScan picks the first installed entry, and baseCleanupPlan emits its
     * actions in this order.
     */
    private val orderedPackages = listOf("com.tencent.mm", "com.tencent.mobileqq")

    @Suppress("UNUSED_PARAMETER")
    fun shouldStartForegroundSession(action: Int): Boolean {
        return false
    }

    fun shouldStartForegroundSession(
        samePersistedPendingBootstrap: Boolean,
        discardPersistedPendingBootstrap: Boolean,
    ): Boolean {
        // Starts a session only when the persisted pending bootstrap is neither the same one nor
        // being discarded.
        return !discardPersistedPendingBootstrap && !samePersistedPendingBootstrap
    }

    fun canConsumeNotice(
        sessionId: String?,
        expectedSessionId: String?,
        eligible: Boolean,
    ): Boolean {
        // A null expected id can never match, because a null sessionId already fails the token
        // check.
        return eligible && isValidRequestToken(sessionId) && sessionId == expectedSessionId
    }

    fun canConsumeExternalNotice(
        sessionId: String?,
        expectedSessionId: String?,
        externalSessionId: String?,
        eligible: Boolean,
    ): Boolean {
        // Adds one more equality: the external id must equal the session id before the normal
        // consume checks run.
        return sessionId == externalSessionId &&
            canConsumeNotice(sessionId, expectedSessionId, eligible)
    }

    fun shouldCarryInternalTransitionAcrossConfiguration(
        configurationChanged: Boolean,
        transitionPending: Boolean,
    ): Boolean {
        return configurationChanged && transitionPending
    }

    fun canShowNotice(
        allRestrictedAppsStopped: Boolean,
        hostForegrounded: Boolean,
        reconcileSettled: Boolean,
    ): Boolean {
        return allRestrictedAppsStopped && hostForegrounded && reconcileSettled
    }

    fun baseCleanupPlan(installedPackages: Set<String>): List<BasePackageCleanupAction> {
        // Emits one action per ordered package, including packages that are not installed, flagged
        // by whether installedPackages holds it.
        return orderedPackages.map { packageName ->
            BasePackageCleanupAction(packageName, installedPackages.contains(packageName))
        }
    }

    fun baseAttempt(installedBefore: Set<String>, installedAfter: Set<String>): CleanupProgress {
        // An empty before-set gives foundTarget false, and an empty after-set gives hidden true,
        // so an attempt with nothing installed reports hidden without a target.
        val foundTarget = installedBefore.any(DualAppRestriction::isRestricted)
        val hidden = installedAfter.none(DualAppRestriction::isRestricted)
        return CleanupProgress(foundTarget, hidden)
    }

    fun profileScan(
        installedPackages: Set<String>,
        previouslyFoundTarget: Boolean,
    ): ProfileCleanupStep {
        // Example: if both listed packages are installed, the first list entry is chosen; if
        // neither is, first is null, the step reports nothing left, and the found flag keeps any
        // earlier find.
        val first = orderedPackages.firstOrNull(installedPackages::contains)
        return ProfileCleanupStep(
            previouslyFoundTarget || first != null,
            first == null,
            first,
        )
    }

    fun profileAffectedWriteDecision(affected: Boolean): ProfileAffectedWriteDecision {
        // Both fields mirror affected.
        return ProfileAffectedWriteDecision(
            affected,
            affected,
        )
    }

    fun profileCompletionWriteDecision(
        expectedSessionId: String?,
        completedSessionId: String?,
        currentAffected: Boolean,
        currentIncomplete: Boolean,
    ): ProfileCompletionWriteDecision {
        // Only a well-formed expected id that equals the completed id counts as the current
        // session.
        val currentSession = isValidRequestToken(expectedSessionId) &&
            expectedSessionId == completedSessionId
        // For the current session an incomplete profile also counts as affected; for a stale
        // session the first field is false and only the current affected flag is kept.
        return if (currentSession) {
            ProfileCompletionWriteDecision(true, currentAffected || currentIncomplete)
        } else {
            ProfileCompletionWriteDecision(false, currentAffected)
        }
    }

    fun profileRequestDecision(
        incomplete: Boolean,
        alreadyComplete: Boolean,
        requestedSessionId: String?,
        currentSessionId: String?,
    ): ProfileRequestDecision {
        // Order settles overlaps: already complete wins over everything, and only a non-empty
        // requested id that differs from the current one dispatches. Example: an incomplete
        // profile whose requested id equals the current id, or is null, waits on the in-flight
        // work.
        return when {
            alreadyComplete -> ProfileRequestDecision.SKIP_COMPLETE
            !incomplete -> ProfileRequestDecision.MARK_COMPLETE
            !requestedSessionId.isNullOrEmpty() && requestedSessionId != currentSessionId ->
                ProfileRequestDecision.DISPATCH

            else -> ProfileRequestDecision.WAIT_IN_FLIGHT
        }
    }

    fun profileCleanerDecision(
        requestAvailable: Boolean,
        requestCompleted: Boolean,
        inFlightActive: Boolean,
    ): ProfileCleanerDecision {
        // A missing request outranks everything; a completed request maps to SKIP_COMPLETE before
        // in-flight work is considered.
        return when {
            !requestAvailable -> ProfileCleanerDecision.WAIT_FOR_REQUEST
            requestCompleted -> ProfileCleanerDecision.SKIP_COMPLETE
            inFlightActive -> ProfileCleanerDecision.WAIT_IN_FLIGHT
            else -> ProfileCleanerDecision.SCAN
        }
    }

    fun inFlightRecoveryDecision(
        currentInFlight: Boolean,
        stillInstalled: Boolean,
    ): InFlightRecoveryDecision {
        // Work still in flight is waited on even if the package is gone; otherwise an installed
        // package is retried and a removed one is resolved.
        return when {
            currentInFlight -> InFlightRecoveryDecision.WAIT_CURRENT
            stillInstalled -> InFlightRecoveryDecision.RETRY_INSTALLED
            else -> InFlightRecoveryDecision.RESOLVE_REMOVED
        }
    }

    fun internalTransitionResumeDecision(
        transitionPending: Boolean,
        localeSyncPending: Boolean,
        fileBridgePending: Boolean,
    ): InternalTransitionResumeDecision {
        // Skips the internal return only when all three pending flags are set; any single false
        // flag dispatches.
        return if (transitionPending && localeSyncPending && fileBridgePending) {
            InternalTransitionResumeDecision.SKIP_INTERNAL_RETURN
        } else {
            InternalTransitionResumeDecision.DISPATCH
        }
    }

    fun resumeConsumptionDecision(
        externalNoticePresent: Boolean,
        transitionCarriedByHost: Boolean,
        sessionTeardownResetPending: Boolean,
    ): ResumeConsumptionDecision {
        // The four flags are positional. A pending teardown reset outranks the other cases: it
        // copies externalNoticePresent into the first, second and fourth flags and
        // transitionCarriedByHost into the third. Without a teardown, a host-carried transition
        // sets the first and third flags even when an external notice is also present.
        return when {
            sessionTeardownResetPending -> ResumeConsumptionDecision(
                externalNoticePresent,
                externalNoticePresent,
                transitionCarriedByHost,
                externalNoticePresent,
            )

            transitionCarriedByHost -> ResumeConsumptionDecision(
                true,
                false,
                true,
                false,
            )

            externalNoticePresent -> ResumeConsumptionDecision(
                true,
                true,
                false,
                false,
            )

            else -> ResumeConsumptionDecision(
                false,
                false,
                false,
                false,
            )
        }
    }

    fun completedReportDecision(
        hasAnyCompletedRemnant: Boolean,
        alreadyConfirmed: Boolean,
        firstCompletedReport: Boolean,
    ): CompletedReportDecision {
        // Unlike the two-argument overload, a first completed report is reported again even when
        // it was already confirmed.
        return when {
            !hasAnyCompletedRemnant -> CompletedReportDecision.NOT_COMPLETE
            firstCompletedReport -> CompletedReportDecision.REPORT_COMPLETE
            alreadyConfirmed -> CompletedReportDecision.SKIP_CONFIRMED
            else -> CompletedReportDecision.REPORT_COMPLETE
        }
    }

    fun completedReportDecision(
        hasAnyCompletedRemnant: Boolean,
        alreadyConfirmed: Boolean,
    ): CompletedReportDecision {
        return when {
            !hasAnyCompletedRemnant -> CompletedReportDecision.NOT_COMPLETE
            alreadyConfirmed -> CompletedReportDecision.SKIP_CONFIRMED
            else -> CompletedReportDecision.REPORT_COMPLETE
        }
    }

    fun completionAckDecision(
        writeCommitted: Boolean,
        clearCommitted: Boolean,
    ): CompletionAckDecision {
        // Acknowledges only after both the write and the clear have committed.
        return if (writeCommitted && clearCommitted) {
            CompletionAckDecision.ACK
        } else {
            CompletionAckDecision.NO_ACK
        }
    }

    fun managedForegroundAction(
        restrictedAction: Boolean,
        foregroundNoticeConsumed: Boolean,
        packageName: String?,
        activePackage: String?,
    ): ManagedForegroundAction {
        // Null or empty package names and the already active package are skipped before notice
        // consumption is considered.
        return if (!restrictedAction || packageName.isNullOrEmpty() || packageName == activePackage) {
            ManagedForegroundAction.SKIP
        } else if (foregroundNoticeConsumed) {
            ManagedForegroundAction.REQUEST_NOTICE
        } else {
            ManagedForegroundAction.REQUEST_BOOTSTRAP
        }
    }

    fun migrationHostAction(
        restrictedHost: Boolean,
        pendingComplete: Boolean,
        requested: Boolean,
        inFlightActive: Boolean,
    ): MigrationHostAction {
        // A restricted host prefers bootstrap plus clean when a request exists over bootstrap
        // alone for in-flight work. A non-restricted host looks only at pendingComplete, and a
        // restricted host never gets the base clean.
        return when {
            restrictedHost && requested -> MigrationHostAction.MANAGED_BOOTSTRAP_AND_CLEAN
            restrictedHost && inFlightActive -> MigrationHostAction.MANAGED_BOOTSTRAP
            !restrictedHost && pendingComplete -> MigrationHostAction.BASE_CLEAN_AND_NOTICE
            else -> MigrationHostAction.NONE
        }
    }

    fun confirmPackageHidden(
        hideAction: () -> Boolean,
        verifyHidden: () -> Boolean,
    ): Boolean {
        // verifyHidden runs only if hideAction returned true, and an exception from either call
        // yields false.
        return runCatching { hideAction() && verifyHidden() }.getOrDefault(false)
    }

    fun isValidBaseBootstrapRequest(
        profilePhase: Boolean,
        action: String?,
        expectedAction: String,
        targetUserId: Int,
        currentUserId: Int,
        sessionId: String?,
        targets: Collection<String>?,
    ): Boolean {
        // Base requests need the non-profile phase, equal target and current users, and a target
        // list that equals the restricted set exactly.
        return !profilePhase && action == expectedAction && targetUserId == currentUserId &&
            isValidRequestToken(sessionId) && targets.hasExactTargets()
    }

    fun isValidCrossProfileRequest(
        profilePhase: Boolean,
        action: String?,
        expectedAction: String,
        callerUserId: Int,
        targetUserId: Int,
        sessionId: String?,
        targets: Collection<String>?,
    ): Boolean {
        // Cross-profile requests are accepted only in the profile phase, while the results checked
        // below are accepted only outside it.
        return profilePhase && action == expectedAction &&
            callerUserId == targetUserId && isValidRequestToken(sessionId) &&
            targets.hasExactTargets()
    }

    fun isValidCrossProfileResult(
        profilePhase: Boolean,
        action: String?,
        expectedAction: String,
        callerUserId: Int,
        targetUserId: Int,
        expectedSessionId: String?,
        actualSessionId: String?,
        targets: Collection<String>?,
    ): Boolean {
        // Unlike the request check, the result must also carry the same session id that was
        // expected.
        return !profilePhase && action == expectedAction &&
            callerUserId == targetUserId && isValidRequestToken(expectedSessionId) &&
            expectedSessionId == actualSessionId && targets.hasExactTargets()
    }

    fun isValidBaseSessionNoticeRequest(
        profilePhase: Boolean,
        action: String?,
        expectedAction: String,
        targetUserId: Int,
        currentUserId: Int,
        sessionId: String?,
        targets: Collection<String>?,
    ): Boolean {
        // Applies the same rules as a base bootstrap request.
        return isValidBaseBootstrapRequest(
            profilePhase,
            action,
            expectedAction,
            targetUserId,
            currentUserId,
            sessionId,
            targets,
        )
    }

    fun isValidCleanupSession(sessionId: String?): Boolean {
        return isValidRequestToken(sessionId)
    }

    fun isValidUninstallCallback(
        expectedPackage: String?,
        expectedSessionId: String?,
        resultPackage: String?,
        intentPackage: String?,
        intentSessionId: String?,
    ): Boolean {
        // The session id must be non-empty and equal to the intent's id, but here it is not
        // checked against the token pattern.
        return DualAppRestriction.isRestricted(expectedPackage) &&
            expectedPackage == resultPackage &&
            expectedPackage == intentPackage &&
            !expectedSessionId.isNullOrEmpty() &&
            expectedSessionId == intentSessionId
    }

    private fun Collection<String>?.hasExactTargets(): Boolean {
        // Size equality plus set equality rejects duplicates: a list that repeats one package and
        // lacks another has the same size but a smaller set, and any extra repeat changes the
        // size.
        val targets = this ?: return false
        return targets.size == DualAppRestriction.packages.size &&
            targets.toSet() == DualAppRestriction.packages
    }

    private fun isValidRequestToken(sessionId: String?): Boolean {
        return sessionId?.matches(requestTokenPattern) == true
    }
}
