/*
 * Describes one file entry for display and Gson serialization. When date and fileSuffix are not
 * passed, they are derived from the constructor's own dateTime and fileName. The transient fields
 * hold list position and selection state, which Gson skips.
 */
package com.hello.sandbox.ui.file

import com.hello.sandbox.ui.file.db.getFileSuffixByFileName

import com.google.gson.annotations.SerializedName

/**
 * Defaults are evaluated in parameter order, so date sees the dateTime that was passed in. A
 * dateTime of exactly 11 characters yields an empty date, not the whole string.
 */
data class ZFileBean(
    @SerializedName("file_name")
    var fileName: String = "",

    @SerializedName("file_path")
    var filePath: String = "",

    @SerializedName("date_time")
    var dateTime: String = "",

    @SerializedName("original_date")
    var originDate: Long = 0L,

    @SerializedName("size")
    var size: String = "",

    @SerializedName("origin_size")
    var originSize: Long = 0L,

    // Defaults to the first 11 characters of dateTime
    @SerializedName("date")
    var date: String = if (dateTime.length <= 11) "" else dateTime.substring(0, 11),

    var fileSuffix: String = if (fileName.isEmpty()) "" else getFileSuffixByFileName(fileName),

    @Transient
    var itemIndex: Int = 0,

    @Transient
    var isSelect: Boolean = false,

    @Transient
    var fileType: String = ""
)
