/*
 * Drives three ad placements through real screens, against a local stub server whose URL is
 * written into Constant.baseUrl when each test instance is built. Each test calls adsOn first,
 * then acts as a user would: it types a password, taps a popup or asks a view model for feed ads.
 * It then checks the "ad_slot_config" preferences for the key left when a slot was shown.
 * Asynchronous work is waited for with await, which idles the main looper between polls. tearDown
 * destroys every HomeAct a test opened, stops the server and zeroes the static reward count, so
 * the next test starts clean.
 */
package com.hello.sandbox.ad

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.file.view.FileSelectViewModel
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.view.BasePopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/** Ads where the user meets them: the lock screen's splash (J-B-6), the reward (J-B-8), file feed ads (J-B-9). */
@RunWith(RobolectricTestRunner::class)
class AdPlacesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds one instance per test, so each test gets its own server. Port 0 lets the system
     * choose a free port, and the app's base URL points at it before any activity is built.
     */
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
    /**
     * The assertions in this class only check whether a slot's key is present, never the value
     * stored under it.
     */
    private val shown = context.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)

    /**
     * Holds the HomeAct controllers a test opens, so tearDown can take each one through pause,
     * stop and destroy.
     */
    private val opened = mutableListOf<ActivityController<HomeAct>>()

    /** Home is closed, so a late server answer cannot reach it in the next test. */
    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
        // The reward count is static on ADHelper. Zeroing it keeps rewards watched in this test
        // from disabling ads in the next one.
        ADHelper.lookRewardViewCount = 0
    }

    /**
     * Walks the tree depth-first and returns the view itself, then all of its descendants, parents
     * before children. The tests use it to find buttons and popups anywhere under a window's decor
     * view.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun lockScreenPlaysThePreloadedSplashAfterThePasswordThenOpensHome() {
        adsOn(context)
        SharedPrefUtils.saveData(context, "setting_password", "1234")
        // setup() runs create, start and resume, so the lock screen is in front before any key is
        // typed.
        val lock = Robolectric.buildActivity(AppLockActivity::class.java, Intent(context, AppLockActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No splash is recorded before the password is entered, so the record checked below can
        // only come from the unlock.
        assertFalse(shown.contains("YOUR_SPLASH_CODE_ID_ad_slot_tag_splash"))
        "1234=".forEach { key -> views(lock.window.decorView).filterIsInstance<Button>().first { it.text == key.toString() }.performClick() }
        // The splash is shown asynchronously after the last key, so its record is polled for.
        await { shown.contains("YOUR_SPLASH_CODE_ID_ad_slot_tag_splash") }
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity pops the first intent the lock screen started, and that intent must
        // target HomeAct.
        assertEquals(HomeAct::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
    }

    @Test
    fun watchingTheRewardOfferedOnHomeStopsAdsForTheDay() {
        adsOn(context)
        // The controller goes into opened so tearDown destroys this HomeAct.
        val home = Robolectric.buildActivity(HomeAct::class.java).setup().also { opened += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Before the reward, the add-app interstitial slot reports enabled.
        assertTrue(ADHelper.adEnabled(ADHelper.AD_ID_INTERSTITIAL, ADHelper.AD_SLOT_TAG_ADD_APP))
        // single() fails unless exactly one popup in the window carries this title.
        val offer = views(home.window.decorView).filterIsInstance<BasePopup>()
            .single { it.findViewById<TextView>(R.id.view_popup_title).text == "全天免广告福利" }
        offer.findViewById<View>(R.id.view_popup_confirm).performClick()
        // One tap on confirm must bring the count read back from ADHelper to 3.
        await { ADHelper.readLookRewardViewCount() == 3 }
        assertTrue(shown.contains("102802159_ad_slot_tag_no_ad_by_view_ad"))
        // After the reward, the same slot that was enabled above reports disabled.
        assertFalse(ADHelper.adEnabled(ADHelper.AD_ID_INTERSTITIAL, ADHelper.AD_SLOT_TAG_ADD_APP))
        assertEquals("全天已免广告", home.findViewById<TextView>(R.id.tv_look_ad).text.toString())
    }

    @Test
    fun fileListFeedAdsComeFromAPoolThatKeepsRefilling() {
        adsOn(context)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[FileSelectViewModel::class.java]
        // The pool is empty right after the model is created, so the first request returns null.
        assertNull(model.getFeedAd(activity))
        val ads = mutableListOf<TTFeedAd>()
        // Each await keeps calling getFeedAd until it returns an ad, and only non-null ads are
        // added. Five distinct ads show that the pool is refilled rather than handing back one ad
        // again.
        repeat(5) {
            await { model.getFeedAd(activity)?.also { ads.add(it) } != null }
        }
        assertEquals(5, ads.distinct().size)
        // a feed ad shown in the list is recorded; its close mark hands it to the dislike observer
        val view = ads[0].adView as ViewGroup
        // Attaching the ad's view to the activity comes before the feed slot's record is checked.
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown.contains("102802074_ad_slot_tag_feed"))
        view.getChildAt(0).performClick()
        // The check uses identity (===), so the observer must hold the very ad that was closed.
        await { model.tTFeedAdDislikeObserver.value === ads[0] }
    }
}
