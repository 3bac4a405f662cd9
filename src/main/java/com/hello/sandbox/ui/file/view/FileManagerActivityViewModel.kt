package com.hello.sandbox.ui.file.view

import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.FeedAdViewModel
import com.hello.sandbox.ui.file.FileListAdapterData
import com.hello.sandbox.ui.file.PRIVACY_SUFFIX
import com.hello.sandbox.ui.file.db.PrivacyFileDbHelper
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import com.hello.sandbox.ui.file.privacyFolder
import java.io.File

/**
 * The vault's files of one type: rows to show, and the moves into the vault, back out of it and
 * the deletes, each step reported as the count done so far.
 */
class FileManagerActivityViewModel : FeedAdViewModel() {

    val fileListObserver = MutableLiveData<Pair<List<FileListAdapterData>, Int>>()
    val deleteFileDoneObserver = MutableLiveData<Pair<List<FileListAdapterData>, Int>>()
    val exportInOneFileObserver = MutableLiveData<Int>()
    val exportInFileDoneObserver = MutableLiveData<Boolean>()
    val exportOutOneFileObserver = MutableLiveData<Int>()
    val exportOutFileDoneObserver = MutableLiveData<Boolean>()
    val deleteOneFileObserver = MutableLiveData<Int>()

    fun getFileCount(fileType: String): Int = PrivacyFileDbHelper.getPrivacyFiles(fileType).size

    fun loadFiles(fileType: String) {
        launchOnUI {
            PrivacyFileDbHelper.loadAllPrivacyFileFromDb()
            fileListObserver.postValue(fileList(fileType))
        }
    }

    /**
     * Each file moves to privacyFolder() + its origin path + PRIVACY_SUFFIX, the layout the legacy
     * data has, and gets its row; a file that cannot be moved, or whose place in the vault a hidden
     * file of the same path holds, is left out.
     */
    fun exportInFile(files: List<PrivacyFileInfo>) {
        launchOnUI {
            files.forEachIndexed { index, file ->
                val target = File(privacyFolder().absolutePath + file.fileOriginPath + PRIVACY_SUFFIX)
                if (moveFile(File(file.fileOriginPath), target)) {
                    file.filePath = target.absolutePath
                    PrivacyFileDbHelper.insertAll(listOf(file))
                }
                exportInOneFileObserver.postValue(index + 1)
            }
            exportInFileDoneObserver.postValue(true)
        }
    }

    /**
     * Each file moves back to its origin path and loses its row; one that cannot be moved, or whose
     * origin path holds another file now, stays.
     */
    fun exportOutFile(files: List<PrivacyFileInfo>) {
        launchOnUI {
            files.forEachIndexed { index, file ->
                if (moveFile(File(file.filePath), File(file.fileOriginPath))) {
                    PrivacyFileDbHelper.delete(listOf(file))
                }
                exportOutOneFileObserver.postValue(index + 1)
            }
            exportOutFileDoneObserver.postValue(true)
        }
    }

    fun deleteFile(fileType: String, files: List<PrivacyFileInfo>) {
        launchOnUI {
            files.forEachIndexed { index, file ->
                val vaultFile = File(file.filePath)
                if (vaultFile.delete() || !vaultFile.exists()) {
                    PrivacyFileDbHelper.delete(listOf(file))
                }
                deleteOneFileObserver.postValue(index + 1)
            }
            deleteFileDoneObserver.postValue(fileList(fileType))
        }
    }

    /**
     * Newest first, with the picker's ad rows and, outside photo and video, a date header
     * whenever the date changes; the count is of the files.
     */
    private fun fileList(fileType: String): Pair<List<FileListAdapterData>, Int> {
        val files = PrivacyFileDbHelper.getPrivacyFiles(fileType).sortedByDescending { it.originDate }
        val enableAd = ADHelper.adEnabled(ADHelper.AD_ID_FEED, "ad_slot_tag_feed")
        val isMedia = fileType == "type_photo" || fileType == "type_video"
        val adGap = if (isMedia) ADHelper.feedGridAdGap() else ADHelper.feedAdGap()
        val fileListData = mutableListOf<FileListAdapterData>()
        files.forEachIndexed { index, privacyFileInfo ->
            if (enableAd && index % adGap == 0) {
                fileListData.add(FileListAdapterData("type_ad"))
            }
            if (!isMedia && (index == 0 || files[index - 1].date() != privacyFileInfo.date())) {
                fileListData.add(FileListAdapterData("type_pinned", privacyFileInfo.date()))
            }
            fileListData.add(FileListAdapterData("type_privacy_file", privacyFileInfo, index))
        }
        return Pair(fileListData, files.size)
    }

    private fun moveFile(from: File, to: File): Boolean {
        // A file already at the target is never overwritten: the move fails and both stay.
        if (to.exists()) return false
        to.parentFile?.mkdirs()
        if (from.renameTo(to)) {
            return true
        }
        return runCatching {
            from.copyTo(to, true)
            from.delete()
        }.isSuccess
    }
}
