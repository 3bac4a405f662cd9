/*
 * Drives SearchListActivity under Robolectric with apps added to the shadow package manager.
 * onDevice registers a package whose source points at an empty temp file and returns that path.
 * await idles the main looper and polls a condition up to 1000 times at 10 ms. One test turns ads
 * on against a stub server. It checks that feed ads sit on every eighth row both before and after
 * the search filter, and that a dismissed ad stays hidden. The other test checks sorting, the
 * suggested header, the stored app list, filtering, and the result returned after a pick is
 * confirmed.
 */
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
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.adsOn
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import top.drararen.blackboxa.bean.InstalledAppBean
import java.io.File

/** J-E-17/18: the app picker lists the device's apps A–Z under the suggested ones and hands back the pick. */
@RunWith(RobolectricTestRunner::class)
class SearchListActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun onDevice(packageName: String, label: String): String {
        // The temp file stays empty; its path serves as both source dirs and is returned so it can
        // be compared with the result's source extra.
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
        // About ten seconds in all before the wait fails with an AssertionError.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun feedAdsKeepTheirGapWhenTheListIsFilteredAndADislikedOneStaysAway() {
        val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
        adsOn(context)
        // the server's config puts an ad on every eighth row
        await { ADHelper.feedAdGap() == 8 }
        onDevice("com.example.alpha", "Alpha")
        onDevice("com.example.beta", "Beta")
        (1..13).forEach { onDevice("com.example.item%02d".format(it), "Item%02d".format(it)) }
        val controller = Robolectric.buildActivity(SearchListActivity::class.java,
            SearchListActivity.getIntent(context, false, "homepage_but")).setup()
        val list = controller.get().binding.listView
        // rows reads every adapter item as a bean, adRows gives the positions of beans holding a
        // visible ad, and card inflates a new row view to read its ad container.
        fun rows() = (0 until list.adapter.count).map { list.adapter.getItem(it) as InstalledAppBean }
        fun adRows() = rows().withIndex().filter { it.value.adView != null && !it.value.isHideAdView }.map { it.index }
        fun card(position: Int) = list.adapter.getView(position, null, list).findViewById<View>(R.id.fl_ad_container_card)
        try {
            await { rows().size == 17 && adRows() == listOf(0, 8, 16) }
            // the first ad's close mark: its row folds and stays folded when drawn again
            val disliked = rows()[0].adView!!
            (disliked.adView as ViewGroup).getChildAt(0).performClick()
            await { rows()[0].isHideAdView }
            assertEquals(View.GONE, card(0).visibility)
            assertEquals(View.GONE, card(0).visibility)

            // the item rows keep an ad on every eighth row; the disliked ad is released
            ((controller.get().binding.searchView as ViewGroup).getChildAt(0) as EditText).setText("item")
            // After filtering, only the thirteen item rows remain, with ads on rows 0 and 8,
            // keeping the eight-row gap.
            assertEquals(13, rows().size)
            assertEquals(listOf(0, 8), adRows())
            assertNull(disliked.adView)
        } finally {
            // The finally block tears the activity down and stops the server even when an await
            // times out.
            controller.pause().stop().destroy()
            server.stop()
        }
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
        // Apple must sort before Zebra, although it was installed second.
        assertTrue(names().indexOf("Apple") < names().indexOf("Zebra"))
        // the suggested apps are listed too, and head the strip with MOMO and Tantan first
        assertTrue(names().contains("MOMO陌陌"))
        // The header adapter fills later, so the test waits for more than two items before reading
        // the first two.
        await { picker.binding.rvHeader.adapter!!.itemCount > 2 }
        assertEquals(listOf("com.immomo.momo", "com.p1.mobile.putong"),
            (picker.binding.rvHeader.adapter as RVAdapter<*>).items.take(2).map { (it as SuggestAppInfo).packageName })
        // the device list is kept for the home suggestions
        assertTrue(SharedPrefUtils.getStringData(context, "install_applist").contains("com.example.zebra"))

        ((picker.binding.searchView as ViewGroup).getChildAt(0) as EditText).setText("zeb")
        assertEquals(listOf("Zebra"), names())
        // A new view for row 0 is built and its item clicked, which puts a confirm popup on top of
        // the content.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.ll_item).performClick()
        val content = picker.findViewById<ViewGroup>(android.R.id.content)
        content.getChildAt(content.childCount - 1).findViewById<View>(R.id.view_popup_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // source must be the temp path from onDevice, and addAppMidFrom must echo the argument
        // given to getIntent.
        assertEquals(zebra, result.getStringExtra("source"))
        assertEquals("com.example.zebra", result.getStringExtra("packageName"))
        assertEquals("homepage_but", result.getStringExtra("addAppMidFrom"))
        assertEquals("app_list", result.getStringExtra("addAppFrom"))
        assertTrue(picker.isFinishing)
    }
}
