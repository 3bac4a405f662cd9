/*
 * Holds the ADN log tag and a helper that writes one debug line per bid result.
 */
package com.hello.sandbox.adn

import com.hello.sandbox.util.Log

/** Shared log tag helpers for ADN plumbing. */
object LogTag {
    const val TAG_ADN = "_mihe_adn"

    /**
     * A null extra prints as null; otherwise each entry prints as key and value, joined by commas.
     */
    @JvmStatic
fun logBidResult(adnType: String, win: Boolean, winnerPrice: Double, loseReason: Int, extra: Map<String, Any?>?) {Log.d(TAG_ADN, "adnType $adnType win $win winnerPrice $winnerPrice loseReason $loseReason extra ${extra?.map { "${it.key} ${it.value}" }?.joinToString()}")}
}
