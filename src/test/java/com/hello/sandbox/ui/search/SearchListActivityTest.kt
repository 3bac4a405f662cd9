package com.hello.sandbox.ui.search

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cbfg.rvadapter.RVAdapter
import com.hello.miheapp.R
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.drararen.blackboxa.bean.InstalledAppBean
import java.io.File

/** J-E-17/18: the app picker lists the device's apps A–Z under the suggested ones and hands back the pick. */
@RunWith(RobolectricTestRunner::class)
class SearchListActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun onDevice(packageName: String, label: String): String {
        val apk = File.createTempFile("app", ".apk").path
        shadowOf(context.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                sourceDir = apk
                publicSourceDir = apk
            }
        })
        return apk
    }

    private fun await(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun pickerListsDeviceAppsAndReturnsTheConfirmedPick() {
        val zebra = onDevice("com.example.zebra", "Zebra")
        onDevice("com.example.apple", "Apple")
        val picker = Robolectric.buildActivity(SearchListActivity::class.java,
            SearchListActivity.getIntent(context, false, "homepage_but")).setup().get()
        val list = picker.binding.listView
        fun names() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as InstalledAppBean).name }
        await { names().contains("Zebra") }
        assertTrue(names().indexOf("Apple") < names().indexOf("Zebra"))
        // the suggested apps are listed too, and head the strip with MOMO and Tantan first
        assertTrue(names().contains("MOMO陌陌"))
        await { picker.binding.rvHeader.adapter!!.itemCount > 2 }
        assertEquals(listOf("com.immomo.momo", "com.p1.mobile.putong"),
            (picker.binding.rvHeader.adapter as RVAdapter<*>).items.take(2).map { (it as SuggestAppInfo).packageName })
        // the device list is kept for the home suggestions
        assertTrue(SharedPrefUtils.getStringData(context, "install_applist").contains("com.example.zebra"))

        ((picker.binding.searchView as ViewGroup).getChildAt(0) as EditText).setText("zeb")
        assertEquals(listOf("Zebra"), names())
        list.adapter.getView(0, null, list).findViewById<View>(R.id.ll_item).performClick()
        val content = picker.findViewById<ViewGroup>(android.R.id.content)
        content.getChildAt(content.childCount - 1).findViewById<View>(R.id.view_popup_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(zebra, result.getStringExtra("source"))
        assertEquals("com.example.zebra", result.getStringExtra("packageName"))
        assertEquals("homepage_but", result.getStringExtra("addAppMidFrom"))
        assertEquals("app_list", result.getStringExtra("addAppFrom"))
        assertTrue(picker.isFinishing)
    }
}
