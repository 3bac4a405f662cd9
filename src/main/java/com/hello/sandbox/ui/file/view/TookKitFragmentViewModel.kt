package com.hello.sandbox.ui.file.view

import android.media.MediaMetadataRetriever
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.ui.file.PRIVACY_SUFFIX
import com.hello.sandbox.ui.file.ZFileBean
import com.hello.sandbox.ui.file.dataRoot
import com.hello.sandbox.ui.file.privacyFolder
import com.hello.sandbox.ui.file.db.PrivacyFileDbHelper
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import java.io.File
import top.drararen.blackboxa.view.base.BaseViewModel

class TookKitFragmentViewModel : BaseViewModel() {

    val loadFilesObserver = MutableLiveData<Boolean>()

    /**
     * Reads a legacy JSON list from dataRoot and tags every entry with type. A file that parses to
     * null is deleted; one that parses to a list goes into read, to be deleted once its entries
     * are stored. Any exception, such as a missing file or bad JSON, returns null and leaves the
     * file in place.
     */
    private fun loadFileFromJsonFile(name: String, type: String, read: MutableList<File>): List<ZFileBean>? = kotlin.runCatching {
        val src = File(dataRoot(), name)
        val json = src.readText()
        val list: MutableList<ZFileBean>? = GsonUtils.getDataList(json, object : TypeToken<List<ZFileBean>>() {}.type)
        if (list == null) {
            src.delete()
            return@runCatching null
        }
        val newList = mutableListOf<ZFileBean>()
        for (item in list) {
            item.fileType = type
            newList.add(item)
        }
        return@runCatching newList.also { read.add(src) }
    }.getOrNull()

    /**
     * Collects the six legacy per-type lists and stores them with one insertAll. Parsed files are
     * deleted after that, so later runs find nothing to move, and a failed store keeps them.
     */
    private suspend fun loadOldJsonData() {
        val privacyFiles = mutableListOf<ZFileBean>()
        val read = mutableListOf<File>()
        var files = loadFileFromJsonFile("typePhotoJsonFile.conf", "type_photo", read)
        files?.let { privacyFiles.addAll(it) }

        files = loadFileFromJsonFile("typeVideoJsonFile.conf", "type_video", read)
        files?.let { privacyFiles.addAll(it) }

        files = loadFileFromJsonFile("typeAudioJsonFile.conf", "type_audio", read)
        files?.let { privacyFiles.addAll(it) }

        files = loadFileFromJsonFile("typeDocumentJsonFile.conf", "type_document", read)
        files?.let { privacyFiles.addAll(it) }

        files = loadFileFromJsonFile("typeZipJsonFile.conf", "type_zip", read)
        files?.let { privacyFiles.addAll(it) }

        files = loadFileFromJsonFile("typeAppJsonFile.conf", "type_app", read)
        files?.let { privacyFiles.addAll(it) }

        if (privacyFiles.isNotEmpty()) {
            val path = privacyFolder().absolutePath
            val list = privacyFiles.map {
                // strip the privacy folder prefix and the fixed 15-character suffix; a path outside
                // the folder keeps its own start, and a shorter one gives what is left
                val relativePath = it.filePath.removePrefix(path).dropLast(PRIVACY_SUFFIX.length)
                // Normalises originDate to 13 digits: longer values are truncated and shorter ones
                // are right-padded with zeros. For example, 1600000000 becomes 1600000000000. If
                // parsing fails, originDate is kept.
                var dateDigits = it.originDate.toString()
                var i = 13 - dateDigits.length
                if (i < 0) {
                    dateDigits = dateDigits.substring(0, dateDigits.length + i)
                }
                while (i > 0) {
                    i -= 1
                    dateDigits += "0"
                }
                val privacyFileInfo = PrivacyFileInfo(
                    fileName = it.fileName,
                    filePath = it.filePath,
                    fileOriginPath = relativePath,
                    fileType = it.fileType,
                    originDate = runCatching { dateDigits.toLong() }.getOrElse { _ -> it.originDate },
                    originSize = it.originSize
                )
                // Metadata errors are swallowed so one unreadable file does not stop the
                // migration. release runs either way.
                if (privacyFileInfo.fileType == "type_audio") {
                    val mmr = MediaMetadataRetriever()
                    runCatching {
                        mmr.setDataSource(privacyFileInfo.filePath)
                        privacyFileInfo.musicTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                        privacyFileInfo.musicArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        privacyFileInfo.duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    }
                    mmr.release()
                } else if (privacyFileInfo.fileType == "type_video") {
                    val mmr = MediaMetadataRetriever()
                    runCatching {
                        mmr.setDataSource(privacyFileInfo.filePath)
                        privacyFileInfo.duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    }
                    mmr.release()
                }
                return@map privacyFileInfo
            }
            PrivacyFileDbHelper.insertAll(list)
        }
        read.forEach { it.delete() }
    }

    fun loadFiles() {
        // Order matters: the DB load runs before migrating legacy data, and observers are notified
        // only after both.
        launchOnUI {
            PrivacyFileDbHelper.loadAllPrivacyFileFromDb()
            loadOldJsonData()
            loadFilesObserver.postValue(true)
        }
    }

}
