/*
 * Runs HttpUtil against the local stub server: a signed post, the callback form of post, and
 * GsonUtils' handling of empty or null JSON. A signature is SHA-256 over the app ID, the secret,
 * the request fields and the timestamp. Changing any field without signing again makes the server
 * refuse the request. The class runs as plain JUnit with no Robolectric runner, and each test gets
 * a fresh server that is stopped afterwards.
 */
package com.hello.sandbox.network

import com.google.gson.reflect.TypeToken
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.AdSwitch
import com.hello.sandbox.ad.RequestInfo as AdRequestInfo
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.ui.home.AdSlotConfig
import com.hello.sandbox.ui.home.ConfigInfoResult
import com.hello.sandbox.ui.upgrade.RequestInfo
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.StubServer

class HttpUtilServerTest {
    private val server = StubServer.start(0)
    /**
     * Seconds since the epoch, the unit both signed requests carry.
     */
    private val time = System.currentTimeMillis() / 1000

    @Before
    fun pointAppAtServer() {
        Constant.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun signedPostIsAnsweredAndBadSignRefused() {
        // signed as ConfigViewModel signs it; the body's "app_id" comes from @SerializedName
        val sign = EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + "android" + time + "cn_mihe_1")
        // post returns the reply body as a string, which is then parsed into ConfigInfoResult.
        val reply = HttpUtil.post(Network.okHttpClient, Constant.CONFIG_URL,
            RequestInfo(Constant.APP_ID, "cn_mihe_1", time, "android", sign), null)
        val result = GsonUtils.fromJson(reply, ConfigInfoResult::class.java)
        assertEquals(200, result.meta.code)
        val config = result.data!!
        assertEquals("com.immomo.momo", config.suggestAppList!![0].packageName)
        // noAdTime is parsed as a Float, hence the 6f.
        assertEquals(6f, config.noAdTime)
        assertTrue(JSONObject(GsonUtils.toJson(config.gameCenterConfig)).getBoolean("enable"))

        // Sending time + 1 with the signature made for time breaks the match, and post then
        // returns "" instead of throwing.
        val refused = HttpUtil.post(Network.okHttpClient, Constant.CONFIG_URL,
            RequestInfo(Constant.APP_ID, "cn_mihe_1", time + 1, "android", sign), null)
        assertEquals("", refused)
    }

    @Test
    fun callbackFormGetsAnswerOrFailure() {
        // Both callbacks feed one queue, so poll takes whichever answer arrives first, waiting up
        // to 10 s.
        val answers = LinkedBlockingQueue<Any>()
        val sign = EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + "guest" + time)
        HttpUtil.postWithCallback(Network.okHttpClient, Constant.AD_SHOW,
            AdRequestInfo("guest", Constant.APP_ID, time, sign), null, { answers.put(it) }, { answers.put(it) })
        // The success callback receives the raw body string.
        val adSwitch = GsonUtils.fromJson(answers.poll(10, TimeUnit.SECONDS) as String, AdSwitch::class.java)
        assertEquals(200, adSwitch.meta.code)
        assertEquals("yes", adSwitch.data)

        // Sending "other" with a signature made for "guest" fails the request, and the failure
        // callback receives an IOException.
        HttpUtil.postWithCallback(Network.okHttpClient, Constant.AD_SHOW,
            AdRequestInfo("other", Constant.APP_ID, time, sign), null, { answers.put(it) }, { answers.put(it) })
        assertTrue(answers.poll(10, TimeUnit.SECONDS) is IOException)
    }

    @Test
    fun missingJsonGivesEmptyMutableCollections() {
        // The casts and add calls below show that an empty or null input yields a mutable
        // ArrayList, not null and not a read-only list.
        val listType = object : TypeToken<ArrayList<String>>() {}.type
        (GsonUtils.getDataList<String>("", listType) as ArrayList<String>).add("a")
        (GsonUtils.getDataList<String>(null, listType) as ArrayList<String>).add("a")
        assertEquals(listOf("x"), GsonUtils.getDataList<String>("[\"x\"]", listType))
        val mapType = object : TypeToken<Map<String, AdSlotConfig>>() {}.type
        // An empty string yields an empty map, not null.
        assertTrue(GsonUtils.getDataMap<String, AdSlotConfig>("", mapType).isEmpty())
    }
}
