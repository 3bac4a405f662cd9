/*
 * Maps one row of the Room table privacy_file, recording a file's current path, origin path, type,
 * date, size and optional audio metadata. Display helpers turn the stored millisecond date and
 * byte size into text through the shared top-level formatting functions.
 */
package com.hello.sandbox.ui.file.db

import android.text.format.Formatter
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.hello.sandbox.common.util.UtilSDk

/**
 * The unique index on file_origin_path means a second row with the same origin path conflicts on
 * insert.
 */
@Entity(
    tableName = "privacy_file",
    indices = [Index(value = ["file_origin_path"], unique = true)]
)
data class PrivacyFileInfo(
    @ColumnInfo(name = "file_name")
    var fileName: String,
    @ColumnInfo(name = "file_path")
    var filePath: String,
    @ColumnInfo(name = "file_origin_path")
    var fileOriginPath: String,
    @ColumnInfo(name = "file_type")
    var fileType: String,
    @ColumnInfo(name = "origin_date")
    var originDate: Long,
    @ColumnInfo(name = "origin_size")
    var originSize: Long,
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    @ColumnInfo(name = "duration")
    var duration: Long? = null,
    @ColumnInfo(name = "music_title")
    var musicTitle: String? = null,
    @ColumnInfo(name = "music_artist")
    var musicArtist: String? = null,
    @ColumnInfo(name = "file_suffix")
    var suffix: String? = null,
    @ColumnInfo(name = "file_suffix_1")
    var suffix1: String? = null,
) {
    /**
     * Builds a row carrying only a date, with empty strings and zero size.
     */
    @Ignore
    constructor(originDate: Long) : this("", "", "", "", originDate, 0L, null)

    fun dateModified(): String {
        return getFormatFileDate(originDate)
    }

    fun date(): String {
        // Formatted dates are 19 characters long, so this keeps the first 11: the date part plus
        // the following space.
        return if (dateModified().length <= 11)
            "" else dateModified().substring(0, 11)
    }

    /**
     * Computed once, on first access, from fileName; later changes to fileName are not reflected.
     */
    @delegate:Ignore
    val fileSuffix: String by lazy {
        if (fileName.isEmpty())
            "" else getFileSuffixByFileName(fileName)
    }

    fun fileSize(): String {
        return Formatter.formatFileSize(UtilSDk.context, originSize)
    }
}
