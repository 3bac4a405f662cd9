/*
 * Top-level helpers that the entity uses for suffixes and dates.
 */
@file:JvmName("PrivacyFileInfoKt")

package com.hello.sandbox.ui.file.db

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getFileSuffixByFileName(filePath: String): String {
    // With no dot, lastIndexOf gives -1, so the whole name is returned; "Photo.JPG" gives "jpg".
    return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length)
        .lowercase(Locale.CHINA)
}

fun getFormatFileDate(date: Long): String {
    return simpleDateFormat.format(Date(date))
}

/**
 * One formatter serves every call; its locale is fixed when it is created.
 */
private val simpleDateFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
