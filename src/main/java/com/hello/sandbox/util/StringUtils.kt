package com.hello.sandbox.util

import android.icu.text.Transliterator
import java.util.Locale

/**
 * Index letters of the app list: A-Z, and "#" for names that start with anything else. Chinese
 * names sort under the first letter of their pinyin.
 */
object StringUtils {

    @JvmField
    val ALL_LETTERS: Array<String> = (('A'..'Z').map { it.toString() } + "#").toTypedArray()

    private val toLatin: Transliterator? by lazy {
        runCatching { Transliterator.getInstance("Han-Latin; Latin-ASCII") }.getOrNull()
    }

    /**
     * first: the index letter; second: the name as sorted (pinyin for Chinese, upper case).
     * For example "微信" gives ("W", "WEI XIN") and "123" gives ("#", "123").
     */
    @JvmStatic
    fun getSortLetter(name: String?): Pair<String, String> {
        val text = name?.trim().orEmpty()
        val latin = (if (text.isEmpty()) text else toLatin?.transliterate(text) ?: text)
            .uppercase(Locale.ROOT)
        val first = latin.firstOrNull()
        val letter = if (first != null && first in 'A'..'Z') first.toString() else "#"
        return Pair(letter, latin)
    }
}
