/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters. Each of the 16 digest
 * bytes becomes two characters, high nibble first.
 */
package com.hello.sandbox.ui.file

import java.nio.charset.Charset
import java.security.MessageDigest

private val hexDigits = charArrayOf(
    '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'a',
    'b',
    'c',
    'd',
    'e',
    'f'
)

private fun byteArrayToHex(bs: ByteArray): String {
    val ch = CharArray(bs.size * 2)
    bs.foldIndexed(0) { i, acc, byte ->
        ch[acc] = hexDigits[byte.toInt().ushr(4).and(0xf)]
        ch[acc + 1] = hexDigits[byte.toInt().and(0xf)]
        acc + 2
    }
    return String(ch)
}

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(toByteArray(charset("utf-8")))
    return byteArrayToHex(md.digest())
}
