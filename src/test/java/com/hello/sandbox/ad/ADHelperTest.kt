/*
 * Robolectric tests for ADHelper. One test starts the ad SDK through init and waits for the config
 * and ad switch stored from a stub server. The other breaks each gating rule in turn and checks
 * adEnabled. Each test instance starts a stub server and points Constant.baseUrl at it; tearDown
 * stops the server and resets the channel and the reward-video count.
 */
package com.hello.sandbox.ad

import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.hello.sandbox.Constant
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J-B-1 init (with J-B-3, the ad switch from the server) and J-B-2 the gating rules. */
@RunWith(RobolectricTestRunner::class)
class ADHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private val sixHours = 6L * 60 * 60 * 1000

    @After
    fun tearDown() {
        server.stop()
        setChannel(null)
        ADHelper.lookRewardViewCount = 0
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with "timed out", since the server's answers are
     * stored asynchronously.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Replaces the app's manifest meta-data in the shadow package manager; null removes CHANNEL
     * entirely, which is how tearDown restores the default.
     */
    private fun setChannel(channel: String?) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData = channel?.let { Bundle().apply { putString("CHANNEL", it) } }
    }

    @Test
    fun initStartsTheSdkAndTakesTheServersConfigAndAdSwitch() {
        server.setAdSwitch(false)
        val slots = context.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)
        // A stored version older than the app's own, together with one per-slot show time, so that
        // init has something to clear.
        slots.edit().putString("ad_slot_config_version", "1.0.52").putLong("102806301_ad_slot_tag_add_app", 1L).commit()

        ADHelper.init(context)

        assertNotNull(TTAdSdk.getMediationManager())
        assertEquals(sixHours, ADHelper.adNewUserOutTime)
        // an old version marker clears the per-slot show times
        assertEquals("1.0.53", slots.getString("ad_slot_config_version", null))
        assertFalse(slots.contains("102806301_ad_slot_tag_add_app"))
        // the server's config (noAdTime 6 h, feed gap 8) and its ad switch ("no") are stored
        await { SharedPrefUtils.getLongData(context, ADHelper.KEY_NO_AD_TIME) == sixHours && ADHelper.feedAdGap() == 8 }
        await { !LocalAppConfig.canShowAD(context) }
        assertFalse(ADHelper.serverADSwitch())
    }

    @Test
    fun adsShowOnlyWhenEveryRuleAllows() {
        val slot = ADHelper.AD_ID_INTERSTITIAL
        val tag = ADHelper.AD_SLOT_TAG_ADD_APP
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        SharedPrefUtils.saveData(context, ADHelper.KEY_NO_AD_TIME, 0L)
        // Read only for its side effect before the first check; the value is discarded.
        UserManager.getInstance().guestId
        // Baseline: consent given, no new-user window and no invalid slot. Each block below breaks
        // one rule and then restores it.
        assertTrue(ADHelper.adEnabled(slot, tag))

        // privacy consent pending
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", true)
        assertFalse(ADHelper.adEnabled(slot, tag))
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)

        // new-user window: only the splash slot shows inside it
        SharedPrefUtils.saveData(context, ADHelper.KEY_NO_AD_TIME, sixHours)
        assertFalse(ADHelper.adEnabled(slot, tag))
        assertTrue(ADHelper.adEnabled(ADHelper.AD_ID_SPLASH, ADHelper.AD_SLOT_TAG_SPLASH))
        SharedPrefUtils.saveData(context, ADHelper.KEY_NO_AD_TIME, 0L)

        // invalid slots from the server
        SharedPrefUtils.saveData(context, ADHelper.KEY_INVALID_AD_SLOT, "102802261:$slot")
        // Invalid slots form a colon-separated id list; the listed interstitial is blocked, while
        // the unlisted feed slot still shows.
        assertFalse(ADHelper.adEnabled(slot, tag))
        assertTrue(ADHelper.adEnabled(ADHelper.AD_ID_FEED, ADHelper.AD_SLOT_TAG_FEED))
        SharedPrefUtils.saveData(context, ADHelper.KEY_INVALID_AD_SLOT, "")

        // server switch off
        LocalAppConfig.saveAdSwitch(context, false)
        assertFalse(ADHelper.adEnabled(slot, tag))
        LocalAppConfig.saveAdSwitch(context, true)

        // a gated channel needs its server flag, and this version must not be excluded
        setChannel("vivo")
        assertFalse(ADHelper.adEnabled(slot, tag))
        SharedPrefUtils.saveData(context, "key_vivo_ad_enable", true)
        assertTrue(ADHelper.adEnabled(slot, tag))
        // The exclusion list holds colon-separated versions; it names the app's 1.0.53, which
        // overrides the enabled vivo flag.
        SharedPrefUtils.saveData(context, "key_vivo_ad_enable_exclude_versions", "1.0.52:1.0.53")
        assertFalse(ADHelper.adEnabled(slot, tag))
        setChannel(null)

        // three reward videos today stop ads; yesterday's count does not
        ADHelper.saveLookRewardViewCount(2)
        // Two views still allow ads; the next save brings today's total to three, which blocks
        // them.
        assertTrue(ADHelper.adEnabled(slot, tag))
        ADHelper.saveLookRewardViewCount(1)
        assertFalse(ADHelper.adEnabled(slot, tag))
        // Dating the saved count one day (86,400,000 ms) back makes it read as 0.
        SharedPrefUtils.saveData(context, ADHelper.KEY_REWARD_VIDEO_DATE, System.currentTimeMillis() - 86_400_000L)
        assertEquals(0, ADHelper.readLookRewardViewCount())
    }
}
