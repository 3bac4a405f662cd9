/*
 * Holds one cleanup step's affected and complete flags plus a nullable next package name.
 */
package com.hello.sandbox.restriction

internal data class ProfileCleanupStep(
    val affected: Boolean,
    val complete: Boolean,
    val nextPackage: String?
)
