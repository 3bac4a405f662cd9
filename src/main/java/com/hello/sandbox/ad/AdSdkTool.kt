/*
 * Serializes a mediation eCPM record into a JSON string and writes it to the debug log;
 * logECPMInfo calls format and logs its result.
 */
package com.hello.sandbox.ad

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.hello.sandbox.util.Log

import org.json.JSONObject

object AdSdkTool {
    const val SDK_NAME_PANGLE = "pangle"
    private const val SDK_NAME_GDT = "gdt"
    private const val SDK_NAME_KS = "ks"
    private const val SDK_NAME_BAIDU = "baidu"
    const val TAG = "MixBidding"

    /**
     * Copies fourteen fields into a JSONObject under fixed keys, and a null field leaves its key
     * out. Any exception while building yields null instead of propagating.
     */
    fun format(ecpmInfo: MediationAdEcpmInfo): String? {
        return runCatching {
            val json = JSONObject()
            json.put("sdk_name", ecpmInfo.sdkName)
            json.put("custom_sdk_name", ecpmInfo.customSdkName)
            json.put("slot_id", ecpmInfo.slotId)
            json.put("ecpm", ecpmInfo.ecpm)
            json.put("req_bidding_type", ecpmInfo.reqBiddingType)
            json.put("error_msg", ecpmInfo.errorMsg)
            json.put("request_id", ecpmInfo.requestId)
            json.put("rit_type", ecpmInfo.ritType)
            json.put("abtest_id", ecpmInfo.abTestId)
            json.put("scenario_id", ecpmInfo.scenarioId)
            json.put("segment_id", ecpmInfo.segmentId)
            json.put("channel", ecpmInfo.channel)
            json.put("subChannel", ecpmInfo.subChannel)
            json.put("custom_data", ecpmInfo.customData)
            json.toString()
        }.getOrNull()
    }

    /**
     * Does nothing for a null record or when format returns null. Otherwise it logs under the tag
     * MixBidding_ followed by the given tag, so "splash" gives "MixBidding_splash".
     */
    fun logECPMInfo(tag: String, ecpmInfo: MediationAdEcpmInfo?) {
        if (ecpmInfo == null) {
            return
        }
        val json = format(ecpmInfo)
        json?.let { Log.d("${TAG}_$tag", it) }
    }
}
