/*
 * Answers launch, install and package-change questions from package names alone, rejecting blank
 * names, mismatched names and any restricted package.
 */
package com.hello.sandbox.restriction

/**
 * Pure launch decisions.
 */
internal object RestrictedLaunchPolicy {

    fun isAllowedPackageMutation(requestedPackage: String?, resolvedPackage: String?): Boolean {
        return !requestedPackage.isNullOrBlank() &&
            requestedPackage == resolvedPackage &&
            !DualAppRestriction.isRestricted(requestedPackage)
    }

    fun isAllowedStagedInstall(
        requestedPackage: String?,
        stagedPackage: String?,
        allowUpdate: Boolean,
    ): Boolean {
        // The update must be allowed, and the staged package must be the requested one.
        return allowUpdate &&
            !requestedPackage.isNullOrBlank() &&
            requestedPackage == stagedPackage &&
            !DualAppRestriction.isRestricted(requestedPackage)
    }

    fun isAllowedRepositoryOutput(packageName: String?): Boolean {
        return !packageName.isNullOrBlank() && !DualAppRestriction.isRestricted(packageName)
    }

    fun isAllowedLaunch(
        callerPackage: String?,
        intentPackage: String?,
        componentPackage: String?,
        resolvedLaunchPackage: String?,
    ): Boolean {
        if (callerPackage.isNullOrBlank() || resolvedLaunchPackage.isNullOrBlank()) {
            return false
        }

        // Null intent and component packages are dropped, so an implicit intent is judged by the
        // caller and resolved packages. Every remaining package must equal the caller. Example:
        // caller a, component a and resolved b fails.
        val launchPackages = listOfNotNull(callerPackage, intentPackage, componentPackage, resolvedLaunchPackage)
        return launchPackages.none { DualAppRestriction.isRestricted(it) } &&
            launchPackages.all { it == callerPackage }
    }
}
