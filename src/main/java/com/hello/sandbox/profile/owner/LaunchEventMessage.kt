/*
 * Holds a third-party app's package name, label and source directory.
 */
package com.hello.sandbox.profile.owner

data class LaunchEventMessage(
    val thirdAppPackageName: String,
    val thirdAppName: String,
    val thirdAppSourceDir: String
)
