/*
 * Pins down the decisions of RestrictedCleanupPolicy with plain JUnit and no Android runner. It
 * covers when sessions start and when notices may be consumed or shown, how base and profile plans
 * and scans come out for the target packages, and how request, cleaner, recovery, report and
 * resume inputs map to enum or data results. It also covers which cross-space messages and
 * uninstall callbacks are accepted. Each case feeds literal flags, strings and user ids and
 * compares the exact result, so reordering a branch fails at least one assertion.
 */
package com.hello.sandbox.restriction

import com.hello.sandbox.restriction.RestrictedCleanupPolicy as Policy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RestrictedCleanupPolicyTest {
    /**
     * Session token of 32 lowercase hex characters; the checks show that an uppercased copy and a
     * 33-character string are refused.
     */
    private val token = "0123456789abcdef0123456789abcdef"
    /**
     * The exact target list that cross-space messages must carry; a list with a repeated entry or
     * with one entry missing is refused.
     */
    private val targets = listOf("com.tencent.mobileqq", "com.tencent.mm")
    private val action = "action"

    @Test
    fun sessionsAndNotices() {
        // Two overloads: the numeric one refuses 0, and among the boolean pairs tried only both
        // false starts a session.
        assertFalse(Policy.shouldStartForegroundSession(0))
        assertTrue(Policy.shouldStartForegroundSession(false, false))
        assertFalse(Policy.shouldStartForegroundSession(true, false))
        assertFalse(Policy.shouldStartForegroundSession(false, true))

        // A notice is consumed only with equal tokens and the flag set. Equal uppercase tokens
        // still fail, as do two nulls.
        assertTrue(Policy.canConsumeNotice(token, token, true))
        assertFalse(Policy.canConsumeNotice(token, token, false))
        assertFalse(Policy.canConsumeNotice(token.uppercase(), token.uppercase(), true))
        assertFalse(Policy.canConsumeNotice(null, null, true))
        assertTrue(Policy.canConsumeExternalNotice(token, token, token, true))
        assertFalse(Policy.canConsumeExternalNotice(token, token, "other", true))
        assertTrue(Policy.isValidCleanupSession(token))
        assertFalse(Policy.isValidCleanupSession(token + "0"))

        assertTrue(Policy.canShowNotice(true, true, true))
        assertFalse(Policy.canShowNotice(true, false, true))
        assertTrue(Policy.shouldCarryInternalTransitionAcrossConfiguration(true, true))
        assertFalse(Policy.shouldCarryInternalTransitionAcrossConfiguration(true, false))
    }

    @Test
    fun baseAndProfileScans() {
        // The plan covers both targets and drops the non-target package. Its second field is true
        // only for the target found in the input set.
        assertEquals(
            listOf(BasePackageCleanupAction("com.tencent.mm", false), BasePackageCleanupAction("com.tencent.mobileqq", true)),
            Policy.baseCleanupPlan(setOf("com.tencent.mobileqq", "com.example")),
        )
        // removeSortRecord is true even with the second field false, so it does not follow that
        // field.
        assertTrue(BasePackageCleanupAction("com.tencent.mm", false).removeSortRecord)
        assertEquals(CleanupProgress(true, true), Policy.baseAttempt(setOf("com.tencent.mm"), emptySet()))
        assertEquals(CleanupProgress(false, false), Policy.baseAttempt(setOf("a"), setOf("com.tencent.mm")))

        // With both targets present the step carries one package to act on. An empty set or one
        // with no targets gives null, with the first two fields depending on the set and the flag.
        assertEquals(ProfileCleanupStep(true, false, "com.tencent.mm"), Policy.profileScan(setOf("com.tencent.mobileqq", "com.tencent.mm"), false))
        assertEquals(ProfileCleanupStep(true, true, null), Policy.profileScan(emptySet(), true))
        assertEquals(ProfileCleanupStep(false, true, null), Policy.profileScan(setOf("a"), false))
        assertEquals(ProfileAffectedWriteDecision(true, true), Policy.profileAffectedWriteDecision(true))
    }

    @Test
    fun requestCleanerAndReportDecisions() {
        // Both write fields are on only when the two tokens match; a mismatch turns both off.
        assertEquals(ProfileCompletionWriteDecision(true, true), Policy.profileCompletionWriteDecision(token, token, false, true))
        assertEquals(ProfileCompletionWriteDecision(false, false), Policy.profileCompletionWriteDecision(token, "x", false, true))

        // The first two flags give SKIP_COMPLETE or MARK_COMPLETE. Otherwise the strings decide:
        // "s" against "t" dispatches, while a matching pair, or an empty first string against "s",
        // waits.
        assertEquals(ProfileRequestDecision.SKIP_COMPLETE, Policy.profileRequestDecision(true, true, "s", null))
        assertEquals(ProfileRequestDecision.MARK_COMPLETE, Policy.profileRequestDecision(false, false, "s", null))
        assertEquals(ProfileRequestDecision.DISPATCH, Policy.profileRequestDecision(true, false, "s", "t"))
        assertEquals(ProfileRequestDecision.WAIT_IN_FLIGHT, Policy.profileRequestDecision(true, false, "s", "s"))
        assertEquals(ProfileRequestDecision.WAIT_IN_FLIGHT, Policy.profileRequestDecision(true, false, "", "s"))

        // A false first flag gives WAIT_FOR_REQUEST whatever follows. After that, the second flag
        // means SKIP_COMPLETE, the third WAIT_IN_FLIGHT, and both false means SCAN.
        assertEquals(ProfileCleanerDecision.WAIT_FOR_REQUEST, Policy.profileCleanerDecision(false, true, true))
        assertEquals(ProfileCleanerDecision.SKIP_COMPLETE, Policy.profileCleanerDecision(true, true, true))
        assertEquals(ProfileCleanerDecision.WAIT_IN_FLIGHT, Policy.profileCleanerDecision(true, false, true))
        assertEquals(ProfileCleanerDecision.SCAN, Policy.profileCleanerDecision(true, false, false))

        // The first flag wins with WAIT_CURRENT; otherwise the second flag chooses between
        // retrying and resolving.
        assertEquals(InFlightRecoveryDecision.WAIT_CURRENT, Policy.inFlightRecoveryDecision(true, true))
        assertEquals(InFlightRecoveryDecision.RETRY_INSTALLED, Policy.inFlightRecoveryDecision(false, true))
        assertEquals(InFlightRecoveryDecision.RESOLVE_REMOVED, Policy.inFlightRecoveryDecision(false, false))

        // Three- and two-argument overloads. In these cases a false first flag gives NOT_COMPLETE.
        // With the first flag true, SKIP_CONFIRMED comes only when the second flag is true and the
        // third, if given, is false.
        assertEquals(CompletedReportDecision.NOT_COMPLETE, Policy.completedReportDecision(false, true, true))
        assertEquals(CompletedReportDecision.REPORT_COMPLETE, Policy.completedReportDecision(true, true, true))
        assertEquals(CompletedReportDecision.SKIP_CONFIRMED, Policy.completedReportDecision(true, true, false))
        assertEquals(CompletedReportDecision.REPORT_COMPLETE, Policy.completedReportDecision(true, false, false))
        assertEquals(CompletedReportDecision.SKIP_CONFIRMED, Policy.completedReportDecision(true, true))
        assertEquals(CompletedReportDecision.NOT_COMPLETE, Policy.completedReportDecision(false, false))
        // In these cases an acknowledgement needs the second flag as well.
        assertEquals(CompletionAckDecision.ACK, Policy.completionAckDecision(true, true))
        assertEquals(CompletionAckDecision.NO_ACK, Policy.completionAckDecision(true, false))
    }

    @Test
    fun resumeAndHostDecisions() {
        // Only the middle flag differs between the two cases, and clearing it turns the skip into
        // DISPATCH.
        assertEquals(InternalTransitionResumeDecision.SKIP_INTERNAL_RETURN, Policy.internalTransitionResumeDecision(true, true, true))
        assertEquals(InternalTransitionResumeDecision.DISPATCH, Policy.internalTransitionResumeDecision(true, false, true))

        // Across these cases the first output is set when either of the first two inputs is. The
        // second and third outputs mirror those two inputs, and the fourth follows the third
        // input; for example (true, false, true) gives (true, true, false, true).
        assertEquals(ResumeConsumptionDecision(true, true, false, true), Policy.resumeConsumptionDecision(true, false, true))
        assertEquals(ResumeConsumptionDecision(true, false, true, false), Policy.resumeConsumptionDecision(false, true, false))
        assertEquals(ResumeConsumptionDecision(true, true, false, false), Policy.resumeConsumptionDecision(true, false, false))
        assertEquals(ResumeConsumptionDecision(false, false, false, false), Policy.resumeConsumptionDecision(false, false, false))

        // SKIP when the first flag is off or both package strings match. Given a different second
        // string and the second flag, a notice is requested; with no second string a bootstrap is
        // requested.
        assertEquals(ManagedForegroundAction.SKIP, Policy.managedForegroundAction(false, false, "p", null))
        assertEquals(ManagedForegroundAction.SKIP, Policy.managedForegroundAction(true, false, "p", "p"))
        assertEquals(ManagedForegroundAction.REQUEST_NOTICE, Policy.managedForegroundAction(true, true, "p", "q"))
        assertEquals(ManagedForegroundAction.REQUEST_BOOTSTRAP, Policy.managedForegroundAction(true, false, "p", null))

        // A true first flag picks a managed bootstrap, with cleaning added in the all-true case.
        // Without it, the second flag leads to a base clean with notice, and neither flag gives
        // NONE.
        assertEquals(MigrationHostAction.MANAGED_BOOTSTRAP_AND_CLEAN, Policy.migrationHostAction(true, true, true, true))
        assertEquals(MigrationHostAction.MANAGED_BOOTSTRAP, Policy.migrationHostAction(true, false, false, true))
        assertEquals(MigrationHostAction.BASE_CLEAN_AND_NOTICE, Policy.migrationHostAction(false, true, true, true))
        assertEquals(MigrationHostAction.NONE, Policy.migrationHostAction(false, false, true, true))

        // The verify lambda runs only after the first check passes, so a false first result leaves
        // verified untouched. A throwing verify counts as not hidden, and only two true results
        // confirm.
        var verified = false
        assertFalse(Policy.confirmPackageHidden({ false }, { verified = true; true }))
        assertFalse(verified)
        assertFalse(Policy.confirmPackageHidden({ true }, { error("no admin") }))
        assertTrue(Policy.confirmPackageHidden({ true }, { true }))
    }

    @Test
    fun crossSpaceRequestsNeedPhaseActionUserTokenAndExactTargets() {
        // Each refused call changes one argument of the accepted call: the leading flag, the
        // action, the user id, the token, or the target list (extra entry or null).
        assertTrue(Policy.isValidBaseBootstrapRequest(false, action, action, 0, 0, token, targets))
        assertFalse(Policy.isValidBaseBootstrapRequest(true, action, action, 0, 0, token, targets))
        assertFalse(Policy.isValidBaseBootstrapRequest(false, "other", action, 0, 0, token, targets))
        assertFalse(Policy.isValidBaseBootstrapRequest(false, action, action, 10, 0, token, targets))
        assertFalse(Policy.isValidBaseBootstrapRequest(false, action, action, 0, 0, "x", targets))
        assertFalse(Policy.isValidBaseBootstrapRequest(false, action, action, 0, 0, token, targets + "com.tencent.mm"))
        assertFalse(Policy.isValidBaseBootstrapRequest(false, action, action, 0, 0, token, null))
        assertTrue(Policy.isValidBaseSessionNoticeRequest(false, action, action, 0, 0, token, targets))

        // Cross-profile requests need the leading flag set and both user ids equal, here 10.
        assertTrue(Policy.isValidCrossProfileRequest(true, action, action, 10, 10, token, targets))
        assertFalse(Policy.isValidCrossProfileRequest(false, action, action, 10, 10, token, targets))
        assertFalse(Policy.isValidCrossProfileRequest(true, action, action, 10, 0, token, targets))

        // Results also need both tokens equal and the full target list; the flag must be off, and
        // a single target is refused.
        assertTrue(Policy.isValidCrossProfileResult(false, action, action, 0, 0, token, token, targets))
        assertFalse(Policy.isValidCrossProfileResult(false, action, action, 0, 0, token, "other", targets))
        assertFalse(Policy.isValidCrossProfileResult(true, action, action, 0, 0, token, token, targets))
        assertFalse(Policy.isValidCrossProfileResult(false, action, action, 0, 0, token, token, listOf("com.tencent.mm")))
    }

    @Test
    fun uninstallCallbackMustEchoThePackageAndSession() {
        val mm = "com.tencent.mm"
        // A callback is accepted only for a target package whose three package arguments agree,
        // with a nonempty session equal to its echo. Each refused case breaks one of these
        // conditions.
        assertTrue(Policy.isValidUninstallCallback(mm, "s", mm, mm, "s"))
        assertFalse(Policy.isValidUninstallCallback("com.example", "s", "com.example", "com.example", "s"))
        assertFalse(Policy.isValidUninstallCallback(mm, "s", "com.tencent.mobileqq", mm, "s"))
        assertFalse(Policy.isValidUninstallCallback(mm, "s", mm, null, "s"))
        assertFalse(Policy.isValidUninstallCallback(mm, "", mm, mm, ""))
        assertFalse(Policy.isValidUninstallCallback(mm, "s", mm, mm, "t"))
    }
}
