/*
 * Pins down the pure allow rules for restricted packages. The tests cover the ordered restricted
 * set and its helpers, plus when package mutations, staged installs, repository outputs and
 * launches are permitted. Each test sets allowed cases next to failures that change a single
 * argument. In these cases, an allowed answer needs names that are non-blank, agree with each
 * other, and lie outside the restricted set.
 */
package com.hello.sandbox.restriction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RestrictedLaunchPolicyTest {
    private val app = "com.example.game"
    private val wechat = "com.tencent.mm"

    @Test
    fun restrictedSetIsOrderedAndDrivesTheHelpers() {
        // The set is compared as a list, so its iteration order is part of what is tested.
        assertEquals(listOf("com.tencent.mm", "com.tencent.mobileqq"), DualAppRestriction.packages.toList())
        assertTrue(DualAppRestriction.isAnyRestricted(app, "com.tencent.mobileqq"))
        assertFalse(DualAppRestriction.isAnyRestricted(app, null))
        // Across these cases, clearing is asked for only when both names are the same restricted
        // package.
        assertTrue(DualAppRestriction.shouldClearSuggestionCache(wechat, wechat))
        assertFalse(DualAppRestriction.shouldClearSuggestionCache("", ""))
        assertFalse(DualAppRestriction.shouldClearSuggestionCache(app, wechat))
        // The identity selector treats each entry as its own package: the restricted one is
        // dropped and the order of the rest is kept.
        assertEquals(listOf(app), DualAppRestriction.filterAllowed(listOf(wechat, app)) { it })
    }

    @Test
    fun packageMutationNeedsTheNameToResolveToItselfAndBeAllowed() {
        assertTrue(RestrictedLaunchPolicy.isAllowedPackageMutation(app, app))
        // Blank names fail even when they match each other.
        assertFalse(RestrictedLaunchPolicy.isAllowedPackageMutation(" ", " "))
        assertFalse(RestrictedLaunchPolicy.isAllowedPackageMutation(app, "com.other"))
        assertFalse(RestrictedLaunchPolicy.isAllowedPackageMutation(wechat, wechat))
    }

    @Test
    fun stagedInstallNeedsUpdateRightsAndTheRequestedPackage() {
        assertTrue(RestrictedLaunchPolicy.isAllowedStagedInstall(app, app, true))
        assertFalse(RestrictedLaunchPolicy.isAllowedStagedInstall(app, app, false))
        assertFalse(RestrictedLaunchPolicy.isAllowedStagedInstall(null, null, true))
        assertFalse(RestrictedLaunchPolicy.isAllowedStagedInstall(app, "com.other", true))
        assertFalse(RestrictedLaunchPolicy.isAllowedStagedInstall(wechat, wechat, true))
        assertTrue(RestrictedLaunchPolicy.isAllowedRepositoryOutput(app))
        assertFalse(RestrictedLaunchPolicy.isAllowedRepositoryOutput(""))
        assertFalse(RestrictedLaunchPolicy.isAllowedRepositoryOutput(wechat))
    }

    @Test
    fun launchNeedsCallerAndResolvedTargetThatAllAgree() {
        // The two middle arguments may be null, but a given one must equal the others. The first
        // and last are required.
        assertTrue(RestrictedLaunchPolicy.isAllowedLaunch(app, null, null, app))
        assertTrue(RestrictedLaunchPolicy.isAllowedLaunch(app, app, app, app))
        assertFalse(RestrictedLaunchPolicy.isAllowedLaunch(null, app, app, app))
        assertFalse(RestrictedLaunchPolicy.isAllowedLaunch(app, app, app, null))
        assertFalse(RestrictedLaunchPolicy.isAllowedLaunch(app, "com.other", null, app))
        assertFalse(RestrictedLaunchPolicy.isAllowedLaunch(app, null, "com.other", app))
        // Agreement is not enough when the package is restricted.
        assertFalse(RestrictedLaunchPolicy.isAllowedLaunch(wechat, wechat, wechat, wechat))
    }
}
