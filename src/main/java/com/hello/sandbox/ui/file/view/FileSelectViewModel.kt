/*
 * Queries the device's MediaStore for files of one category, turns each row into a PrivacyFileInfo
 * with extra metadata, and hands the result to the file-picker screen through LiveData. loadFiles
 * runs loadFilesInner inside launchOnUI, drops files already imported, interleaves ad and
 * date-header rows, and posts the rows plus the count of real file rows to fileListObserver.
 * checkSdcard separately totals the chosen files' sizes against DeviceHelper's data directory size
 * and posts the verdict together with the same list to checkSdcardObserver. Both observers are
 * updated with postValue.
 */
package com.hello.sandbox.ui.file.view

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.FeedAdViewModel
import com.hello.sandbox.ui.file.FileListAdapterData
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import com.hello.sandbox.ui.file.db.getFileSuffixByFileName
import com.hello.sandbox.util.DeviceHelper
import com.hello.sandbox.utils.Slog

class FileSelectViewModel : FeedAdViewModel() {

    /**
     * The Int is the number of real file rows in the posted list, which is the final value of
     * realImgIndex in loadFiles.
     */
    val fileListObserver = MutableLiveData<Pair<MutableList<FileListAdapterData>, /*res_image_size*/Int>>()

    /**
     * Carries back the exact list passed to checkSdcard, so the observer can proceed with the
     * files it checked.
     */
    val checkSdcardObserver = MutableLiveData<Pair<Boolean /*is_sdcard_enough*/, MutableList<PrivacyFileInfo>>>()

    /**
     * 根据系统媒体类型获取文件类型:
     * 获取文件类型
     * The MEDIA_TYPE_NONE column
     * contains 0
     * FileColumns.MEDIA_TYPE_AUDIO 2
     * FileColumns.MEDIA_TYPE_IMAGE 1
     * FileColumns.MEDIA_TYPE_VIDEO 3
     * @param mediaType 媒体类型
     * @param fileTitle 文件名称
     * @return 文件分类的类型标签
     */
    private fun getFileTypeByMediaType(mediaType: Int, fileTitle: String): String? {
        // Image, audio and video come straight from the MediaStore media type; only other rows
        // fall through to suffix matching.
        return when(mediaType) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
                "type_photo"
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ->
                "type_audio"
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
                "type_video"
            else ->  {
                val suffix = getFileSuffixByFileName(fileTitle)
                // The order of checks decides the category when a suffix is in more than one list;
                // a null result makes loadFilesInner skip the file.
                when {
                    suffix in getFileTypes("type_document") ->
                        "type_document"
                    suffix in getFileTypes("type_zip") ->
                        "type_zip"
                    suffix in getFileTypes("type_app") ->
                        "type_app"
                    else -> null
                }
            }
        }

    }

    /**
     * Builds an OR chain of LIKE clauses on the path column, e.g. a list of pdf and doc gives
     * "_data LIKE '%.pdf' OR _data LIKE '%.doc' ".
     */
    private fun getQuerySelectionByFileType(fileType: String): String {
        var selection = ""
        val fileTypes = getFileTypes(fileType)
        fileTypes.forEach {
            selection += if (it == fileTypes.last()) {
                "${MediaStore.Files.FileColumns.DATA} LIKE '%.${it}' "
            } else {
                "${MediaStore.Files.FileColumns.DATA} LIKE '%.${it}' OR "
            }
        }
        return selection
    }

    /**
     * 根据文件时间判断是否已导入
     */
    private fun isFilterFiles(importedFiles: ArrayList<PrivacyFileInfo>?, matchFile: PrivacyFileInfo): Boolean {
        // With no imported list, nothing counts as imported and every file is kept.
        if (importedFiles.isNullOrEmpty()) return false
        // A file counts as imported only if both its modified time and its original path match an
        // imported entry.
        return importedFiles.any { filterFile -> filterFile.originDate == matchFile.originDate && filterFile.fileOriginPath == matchFile.fileOriginPath}
    }

    @SuppressLint("Range")
    private fun loadFilesInner(context: Context, fileType: String): MutableList<PrivacyFileInfo> {
        val result = ArrayList<PrivacyFileInfo>()
        var cursor: Cursor? = null

        try {
            val contentUri: Uri = MediaStore.Files.getContentUri("external")

            val projectionPhotos = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
            )
            //筛选条件
            var selection: String? = null
            // Any other fileType, such as "type_all_file", leaves selection null so every row is
            // fetched and the category check in the loop does the filtering.
            when(fileType) {
                "type_photo" -> {
                    selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
                }
                "type_audio" -> {
                    selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO}"
                }
                "type_video" -> {
                    selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
                }
                "type_app",
                "type_zip",
                "type_document"-> {
                    selection = getQuerySelectionByFileType(fileType)
                }
            }
            // Rows come back sorted ascending by DATE_MODIFIED, which is why the loop starts at
            // the last row and walks back, giving newest first.
            cursor = context.contentResolver?.query(
                contentUri, projectionPhotos, selection, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED)

            //这里以最后修改日期排序，从最后一条开始倒序遍历
            if (null != cursor && cursor.moveToLast()) {
                do {
                    val fileSize: Long = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                    // A continue inside do-while still evaluates moveToPrevious, so skipped rows
                    // do not stall the loop.
                    if (fileSize <= 0) continue

                    val fileMediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                    val filePath: String = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                    val fileTitle = filePath.substring(filePath.lastIndexOf("/") + 1)
                    val fileCategory = getFileTypeByMediaType(fileMediaType, fileTitle)

                    // && binds tighter than ||: the row is skipped when it has no category, or
                    // when its category differs from the request and the request is not
                    // "type_all_file".
                    if (fileCategory == null || fileCategory != fileType && fileType != "type_all_file") continue

                    val originDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                    // DATE_MODIFIED is in seconds and is scaled to milliseconds, e.g. 1,000
                    // becomes 1,000,000; the path is stored twice, as both filePath and
                    // fileOriginPath.
                    val item = PrivacyFileInfo(fileTitle, filePath, filePath, fileCategory, originDate = originDate  * 1000, originSize = fileSize)
                    result.add(item)
                    when (item.fileType) {
                        "type_audio" -> {
                            val retriever = MediaMetadataRetriever()
                            // runCatching keeps one unreadable file from ending the scan: the item
                            // stays listed with empty metadata, and release below runs either way.
                            runCatching {
                                retriever.setDataSource(item.filePath)
                                item.musicTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                                item.musicArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                item.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                            }
                            retriever.release()
                        }
                        "type_video" -> {
                            val retriever = MediaMetadataRetriever()
                            runCatching {
                                retriever.setDataSource(item.filePath)
                                item.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                            }
                            retriever.release()
                        }
                        "type_app" -> {
                            //通过路径拿到app名称
                            val pm = context.packageManager
                            // Setting both source dirs to the archive path lets loadLabel read the
                            // app's label from the file; if the archive cannot be parsed, the file
                            // name is left as the path's last segment.
                            val info = pm.getPackageArchiveInfo(item.filePath, 0)
                            info?.let {
                                info.applicationInfo?.apply {
                                    publicSourceDir = item.filePath
                                    sourceDir = item.filePath
                                    item.fileName = loadLabel(pm).toString()
                                }
                            }
                        }
                    }
                } while (cursor.moveToPrevious())
            }
        } catch (e: Exception) {
            // Any exception ends the scan early, but the rows collected so far are still returned.
            Slog.e("FileSelectActivityViewModel", "根据特定条件 获取文件 ERROR ...")
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return result
    }

    fun checkSdcard(files: MutableList<PrivacyFileInfo>) {
        launchOnUI {
            // Work runs inside launchOnUI, and the result reaches observers through postValue.
            val totalSpace = DeviceHelper.getDataDirectorySize()
            var fileSize: Long = 0
            files.forEach {
                fileSize += it.originSize
            }
            // 预留 50MB 空间
            val isStorageEnough = fileSize + (50L * 1024 * 1024) < totalSpace
            checkSdcardObserver.postValue(Pair(isStorageEnough, files))
        }
    }


    fun loadFiles(context: Context, fileType: String, filterFiles: ArrayList<PrivacyFileInfo>?) {
        launchOnUI {
            val result = loadFilesInner(context, fileType)
            if (result.isEmpty()) {
                // An empty scan posts an empty list with a count of 0 and skips the ad and header
                // logic.
                fileListObserver.postValue(Pair(mutableListOf(), 0))
            } else {
                //添加广告
                val enableAd = ADHelper.adEnabled(ADHelper.AD_ID_FEED, "ad_slot_tag_feed")
                // Photo and video lists use the grid gap and other types the list gap.
                val adGap = if (fileType == "type_photo" || fileType == "type_video") {
                    ADHelper.feedGridAdGap()
                } else {
                    ADHelper.feedAdGap()
                }
                var lastFile: PrivacyFileInfo? = null
                var realImgIndex = 0
                val fileListData = mutableListOf<FileListAdapterData>()
                // Date headers are added only for the non-grid types.
                val showPinned = (fileType != "type_photo" && fileType != "type_video")
                result.forEachIndexed { index, privacyFileInfo ->
                    //判断是否已导入
                    if (!isFilterFiles(filterFiles, privacyFileInfo)) {
                        // realImgIndex counts kept files only, so with a gap of 5 an ad goes
                        // before kept files 0, 5, 10 and so on, whatever was filtered out in
                        // between.
                        if (enableAd && realImgIndex % adGap == 0) {
                            fileListData.add(FileListAdapterData("type_ad"))
                        }
                        // A header is added before the first kept file and whenever date() changes
                        // from the previous kept file; since files arrive newest first, each run
                        // of equal dates shares one header.
                        if (showPinned && (lastFile == null || (lastFile?.date() != privacyFileInfo.date()) == true)) {
                            fileListData.add(FileListAdapterData("type_pinned", privacyFileInfo.date()))
                        }
                        // The row is given the index before it is incremented, so file rows are
                        // numbered 0, 1, 2 regardless of ad and header rows.
                        fileListData.add(FileListAdapterData("type_privacy_file", privacyFileInfo, realImgIndex++))
                        lastFile = privacyFileInfo
                    }
                }
                // The count is of the files kept, the ones not imported yet, which select-all picks.
                fileListObserver.postValue(Pair(fileListData, realImgIndex))
            }
        }
    }

}
