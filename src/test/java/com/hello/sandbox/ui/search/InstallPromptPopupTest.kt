/*
 * Checks InstallPromptPopup.showConfirmPopup, which adds a popup view on top of the activity's
 * content before an APK is installed. apk builds a zip with the given entry names, each holding
 * one byte; freeMiB fakes the free space on the data directory; prompt records the install or
 * cancel callback in calls. The test goes through the incompatible-ABI, pro-mode, disk-full and
 * normal cases in turn, reading the title from the topmost content child.
 */
package com.hello.sandbox.ui.search

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hello.miheapp.R
import com.hello.sandbox.ui.guide.SwitchProModeGuidePopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** J-E-14: the prompt in front of every install checks the APK's ABI and the free space first. */
@RunWith(RobolectricTestRunner::class)
class InstallPromptPopupTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)
    private val calls = mutableListOf<String>()

    private fun apk(vararg entries: String): File {
        val file = File.createTempFile("app", ".apk")
        // One byte is written for each entry so that no entry is empty.
        ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(1) } }
        return file
    }

    private fun prompt(file: File) = InstallPromptPopup.showConfirmPopup(activity, file, "Notes", ColorDrawable(),
        { calls += "install" }, { calls += "cancel" }, "app_list", true)

    /**
     * Popups are appended to the content view, so the last child is the newest one.
     */
    private fun top() = content.getChildAt(content.childCount - 1)

    private fun title() = top().findViewById<TextView>(R.id.view_popup_title).text.toString()

    /**
     * Each MiB is registered as 256 blocks for the total, free and available counts, so
     * freeMiB(40) registers 10240 of each.
     */
    private fun freeMiB(mib: Int) = ShadowStatFs.registerStats(Environment.getDataDirectory(), mib * 256, mib * 256, mib * 256)

    @Test
    fun promptRefusesA32BitOnlyApkAndAFullDiskAndInstallsOnConfirm() {
        val arm32 = apk("classes.dex", "lib/mips/libx.so")
        val plain = apk("classes.dex")
        freeMiB(100)

        // With managed users unavailable, the incompatible APK gets the plain incompatibility
        // popup.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, false)
        prompt(arm32)
        assertEquals(activity.getString(R.string.install_incompatibility_prompt_title), title())
        top().findViewById<View>(R.id.view_popup_cancel).performClick()
        // where pro mode can be opened, it is offered instead
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true)
        prompt(arm32)
        assertTrue(top() is SwitchProModeGuidePopup)
        // The guide popup is removed directly, because the checks below read whatever the last
        // child is.
        content.removeAllViews()

        // the APK plus a 50 MiB margin must fit into the free space
        freeMiB(40)
        prompt(plain)
        assertEquals(activity.getString(R.string.DISK_FULL_TITLE), title())
        // Confirming the disk-full popup must call neither callback.
        top().findViewById<View>(R.id.view_popup_confirm).performClick()
        assertTrue(calls.isEmpty())

        freeMiB(100)
        prompt(plain)
        assertEquals("Notes", title())
        top().findViewById<View>(R.id.view_popup_cancel).performClick()
        prompt(plain)
        top().findViewById<View>(R.id.view_popup_confirm).performClick()
        assertEquals(listOf("cancel", "install"), calls)
        // Both buttons of the normal prompt remove it, leaving the content view empty.
        assertEquals(0, content.childCount)
    }
}
