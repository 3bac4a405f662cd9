package com.hello.sandbox.util

import java.security.MessageDigest

object EncryptUtil {

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes. Request signs use it; the server rebuilds the same
     * text and compares.
     */
    @JvmStatic
    fun getSHA256(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
