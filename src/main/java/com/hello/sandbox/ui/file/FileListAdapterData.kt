/*
 * Wraps one list row with its kind and payload and exposes it to the image viewer library through
 * OpenImageUrl, reading the file path and media type from the privacy file payload.
 */
package com.hello.sandbox.ui.file

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.enums.MediaType
import com.hello.sandbox.ui.file.db.PrivacyFileInfo

// data holds a PrivacyFileInfo, a pinned header text or a feed ad, depending on dataType
class FileListAdapterData(
    val dataType: String,
    var data: Any? = null,
    val itemRealIndex: Int = -1,
    var isHideAdView: Boolean = false,
) : OpenImageUrl {
    var isSelect = false

    /**
     * These getters cast data without checking. privacyFileData and pinnedData throw when data
     * holds another kind or null, while adView returns null for null data.
     */
    val privacyFileData: PrivacyFileInfo
        get() = data as PrivacyFileInfo

    val pinnedData: String
        get() = data as String

    var adView: TTFeedAd?
        get() = data as TTFeedAd?
        set(data) {
            this.data = data
        }

    override fun getVideoUrl(): String {
        return privacyFileData.filePath
    }

    override fun getImageUrl(): String {
        return privacyFileData.filePath
    }

    /**
     * Non-file items and files of other types report NONE without touching privacyFileData.
     */
    override fun getType(): MediaType {
        if (dataType == "type_privacy_file") {
            if (privacyFileData.fileType == "type_photo") {
                return MediaType.IMAGE
            }
            if (privacyFileData.fileType == "type_video") {
                return MediaType.VIDEO
            }
        }
        return MediaType.NONE
    }

    override fun getCoverImageUrl(): String {
        return privacyFileData.filePath
    }

}
