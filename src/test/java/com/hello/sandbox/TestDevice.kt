/*
 * Robolectric test helpers. apkOf writes a manifest, plus assets/xposed_init for a module, into a
 * new temp directory and packages them with aapt against the framework resources; it fails with
 * aapt's output on a non-zero exit. becomeProfileOwner makes the app's device-admin receiver the
 * profile owner and an active admin on the shadow DevicePolicyManager, and it marks the shadow
 * user as a managed profile.
 */
package com.hello.sandbox

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.UserManager
import com.hello.sandbox.profile.owner.VboxDeviceReceiver
import java.io.File
import java.nio.file.Files
import org.robolectric.Shadows.shadowOf

/**
 * A minimal APK of the given package, built by aapt as the build builds the app: optionally with a
 * launcher activity, or an Xposed module's assets/xposed_init.
 */
internal fun apkOf(packageName: String, launcher: Boolean = false, xposed: Boolean = false): File {
    val dir = Files.createTempDirectory("apk").toFile()
    val activity = if (launcher) "<activity android:name=\".Main\"><intent-filter>" +
        "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>" +
        "</intent-filter></activity>" else ""
    val manifest = File(dir, "AndroidManifest.xml")
    manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$packageName\" android:versionName=\"1.0\">" +
        "<application android:label=\"$packageName\">$activity</application></manifest>")
    val assets = File(dir, "assets")
    // xposed_init names one class, the package plus ".Hook"; mkdirs creates assets first because
    // writeText needs the parent directory.
    if (xposed) File(assets, "xposed_init").apply { parentFile!!.mkdirs() }.writeText("$packageName.Hook\n")
    val apk = File(dir, "app.apk")
    val command = mutableListOf("aapt", "package", "-f", "-M", manifest.path,
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path)
    if (xposed) command += listOf("-A", assets.path)
    // Errors are merged into stdout, and that output is read fully before waitFor, so a full pipe
    // cannot stall aapt.
    val process = ProcessBuilder(command).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
    return apk
}

/** This app as the owner of a managed profile, its device admin active. */
internal fun becomeProfileOwner(context: Context) {
    val admin = VboxDeviceReceiver.getComponentName(context)
    val dpm = shadowOf(context.getSystemService(DevicePolicyManager::class.java))
    dpm.setProfileOwner(admin)
    dpm.setActiveAdmin(admin)
    shadowOf(context.getSystemService(UserManager::class.java)).setManagedProfile(true)
}
